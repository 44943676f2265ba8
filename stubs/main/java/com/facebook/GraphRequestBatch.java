/*
 * Stand-in for the Facebook SDK's GraphRequestBatch: Graph API requests sent together.
 */
package com.facebook;

import java.util.Arrays;
import java.util.List;

public class GraphRequestBatch
{
	final List<GraphRequest> m_requests;

	public GraphRequestBatch(GraphRequest... requests)
	{
		m_requests = Arrays.asList(requests);
	}
}
