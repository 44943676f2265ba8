/*
 * Server root and charset; IllegalToolDetector reads BASE_URL once into a static URL.
 */
package com.bririvik.sdk2.def;

import com.bririvik.sdk2.DontProguard;

public class PictoSDKDefine implements DontProguard {
	public static String BASE_URL = "https://sdk.example";
	public static final String CHARSET = "UTF-8";
}
