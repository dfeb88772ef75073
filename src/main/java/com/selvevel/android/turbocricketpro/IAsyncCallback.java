/*
 * Declares a unit of work and a handler that takes a Boolean result.
 */
package com.selvevel.android.turbocricketpro;

public interface IAsyncCallback {
	public void workToDo();
	public void onComplete(Boolean bResult);
}
