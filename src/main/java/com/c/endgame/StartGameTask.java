package com.c.endgame;

import java.util.TimerTask;

class StartGameTask extends TimerTask {
	final TitleState outerState;

    StartGameTask(TitleState outerState_) {
	super();
	outerState = outerState_;
    }

	@Override
	public void run() {		
		outerState.startGame();		
	}
}
