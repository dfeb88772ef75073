/*
 * Exposes an Android manifest permission name as a compile-time string constant.
 */
package org.anddev.andengine;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.selvevel.android.turbocricketpro.permission.C2D_MESSAGE";
	}
}
