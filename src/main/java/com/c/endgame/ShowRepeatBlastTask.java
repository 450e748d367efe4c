package com.c.endgame;

import java.util.TimerTask;

class ShowRepeatBlastTask extends TimerTask {
	final TitleState outerState;

    ShowRepeatBlastTask(TitleState outerState_) {
	super();
	outerState = outerState_;
    }

	@Override
	public void run() {
        if (outerState.phase == 2 && outerState.repeatBlastSprite != null) {
        	outerState.repeatBlastSprite.setVisible(true);
        	outerState.repeatBlastSprite.reset();
        }
	}
}
