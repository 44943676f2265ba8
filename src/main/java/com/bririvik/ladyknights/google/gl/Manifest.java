package com.bririvik.ladyknights.google.gl;

/**
 * Permission names of this application.
 */
public final class Manifest {
	
	public static final class permission {
		public static final String C2D_MESSAGE="com.bririvik.ladyknights.google.gl.permission.C2D_MESSAGE";
	}
}
