/*
 * Timer task that restarts the screen's life blink, shows and resets its sparkle, then calls
 * startSparkleDelay.
 */
package com.c.endgame;

import java.util.TimerTask;

class SparkleTask extends TimerTask {
    final EndGameScreen2 screen;

    SparkleTask(EndGameScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // If either field is null when the timer fires, the run does nothing.
        if ((screen.lifeBlink != null) && (screen.sparkle != null)) {
            screen.lifeBlink.start();
            screen.sparkle.setVisible(true);
            screen.sparkle.reset();
            screen.startSparkleDelay();
        }
    }
}
