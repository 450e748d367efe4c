package com.game.audio;

import java.util.TimerTask;

class CooldownTask extends TimerTask {
    final SoundManager manager;

    CooldownTask(SoundManager nManager) {
        manager = nManager;
    }

    @Override
    public void run() {
        //	Mark that we are done loading sounds
        manager.markReady();
    }
}
