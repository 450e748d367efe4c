/*
 * Runs as a timer job that starts the given screen's login client.
 */
package com.c.endgame;

import java.util.TimerTask;

class LoginStartTask extends TimerTask {
   final LoginScreen screen;

   LoginStartTask(LoginScreen screen) {
      this.screen = screen;
   }

   @Override
   public void run() {
      screen.loginClient.start();
   }
}
