/*
 * Runnable given to the quit dialog; running it finishes the active AldeBex instance.
 */
package com.c.endgame;

import com.AldeBex.AldeBex;

class QuitHandler implements Runnable {
	final TitleState screen;	

	QuitHandler(TitleState screen) {
		this.screen = screen;		
	}	
	
	@Override
	public void run() {
		AldeBex.activeInstance.finish();		
	}	
}
