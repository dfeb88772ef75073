/*
 * Holds one permission-name constant, reached as Manifest.permission.C2D_MESSAGE.
 */
package com.belnelor;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.example.android.sportsgame.permission.C2D_MESSAGE";
	}
}
