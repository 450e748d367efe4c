/*
 * Timer task that, when fired, makes its menu screen reveal the blast text.
 */
package com.c.endgame;

import java.util.TimerTask;

class DelayedRevealTask extends TimerTask {
	final MenuScreen owner;

	DelayedRevealTask(MenuScreen owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.revealBlastText();
	}
}
