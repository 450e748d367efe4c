package com.c.endgame;

import java.util.TimerTask;

class ShowPromptTask extends TimerTask {
	final TitleState outerState;

    ShowPromptTask(TitleState outerState_) {
	super();
	outerState = outerState_;
    }

	@Override
	public void run() {
		outerState.showTouchPrompt();
	}
}
