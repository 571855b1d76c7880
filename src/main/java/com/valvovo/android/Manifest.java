/*
 * Holds the name string of the app's own JPush message permission, nested like the platform's
 * generated Manifest.permission class.
 */
package com.valvovo.android;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.valvovo.android.permission.JPUSH_MESSAGE";
	}
}
