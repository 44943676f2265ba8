package com.bririvik.ladyknights.google.gl.resources;

/**
 * Resource IDs used by PictoSDK2.
 */
public final class R {
	public static final class xml {
		public static final int picto_sdk_settings=0x7f050000;
	}
	
	public static final class string {
		public static final int facebook_app_id=0x7f0600e8;
		public static final int ga_tracking_id=0x7f0600ea;
		public static final int gpapp_id=0x7f0600eb;
		public static final int kakao_app_key=0x7f0600f3;
	}
	
	public static final class integer {
		public static final int google_play_services_version=0x7f0a0009;
	}
}
