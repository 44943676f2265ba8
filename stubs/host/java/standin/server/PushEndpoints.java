/*
 * Stand-in for the push server push.vendor.example (the vendor's GCM relay), reached through the SDK server
 * stand-in as the device's http proxy. gcm.php keeps and prints each client's registration; gcm_message.php
 * prints the message to push and answers "1" when that device is registered for the app, else "0".
 */
package standin.server;

import java.util.HashMap;
import java.util.Map;

import standin.Events;

public class PushEndpoints
{
	/** appname + " " + clientid -> the registration */
	private final Map<String, Map<String, String>> m_registrations = new HashMap<String, Map<String, String>>();

	PushEndpoints(SdkServer server)
	{
		server.on("push.vendor.example", "/gcm/gcm.php", this::register);
		server.on("push.vendor.example", "/gcm/gcm_message.php", this::message);
	}

	private synchronized String register(Request r)
	{
		m_registrations.put(r.param("appname") + " " + r.param("clientid"), r.params);
		Events.post("push-server", "registered " + r.params);
		return "1";
	}

	private synchronized String message(Request r)
	{
		boolean bKnown = m_registrations.containsKey(r.param("appname") + " " + r.param("deviceuid"));
		Events.post("push-server", (bKnown ? "push " : "no registration for ") + r.params);
		return bKnown ? "1" : "0";
	}
}
