package com.AldeBex;

/**
 * Interface reports any State changes for the Entire Screen
 * 
 */
public interface ScreenStateListener {

	public void onUserPresent();
	public void onScreenOff();
}
