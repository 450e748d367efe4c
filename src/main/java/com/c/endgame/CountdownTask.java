/*
 * Timer task whose every firing just calls the screen's onCountdownTick, on the timer's thread.
 */
package com.c.endgame;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final EndGameScreen2 screen;

    CountdownTask(EndGameScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.onCountdownTick();
    }
}
