/*
 * Shows a centered logo while a LoginClient works, then records the outcome in GameProgress and
 * moves to the Title state. onIntro creates the client and schedules its start one second later on
 * a Timer. Success is detected by onActive polling the public loginReady flag each frame, and
 * failure arrives through onLoginError. Both paths set needsTitle and nextPhase 3, and onExit
 * cancels any timers and changes state only when needsTitle is set.
 */
package com.c.endgame;

import com.c.data.GameProgress;
import com.c.data.ScreenState;
import com.app.login.LoginClient;
import com.game.ScreenConfig;
import com.b.geometry.Vec2;
import com.game.sprite2.Sprite;
import com.game.sprite2.SpriteManager;
import com.b.state.Stage;
import com.b.state.StateManager;

import java.util.Timer;

public class LoginScreen extends Stage {

   private Sprite logo = null;
   private Timer loginTimer = null;
   private Timer retryTimer = null;
   
   public boolean loginReady = false;
   
   LoginClient loginClient = null;

   private boolean needsTitle = false;

   public LoginScreen(String stateName) {
      super(stateName);
   }

   @Override
   protected void onActive(double frameTime) {
      if (loginReady) {
         GameProgress.getInstance().setLoginStatus("LoggedIn");
         needsTitle = true;
         nextPhase = 3;
      }
   }

   @Override
   protected void onIntro() {
      loginReady = false;

      String name = "adultswim";
      ScreenState.getInstance().currentScreen = "AdultSwim";
      
      int id = ScreenConfig.getInstance().getDrawableId(name);

      // create the login client and set this as its screen
      loginClient = new LoginClient();
      // The client gets a reference back to this screen so it can report to it.
      loginClient.screen = this;
      
      // start the login client after a delay
      loginTimer = new Timer();
      // Timer runs the task on its own thread after 1000 ms, separate from the frame loop.
      loginTimer.schedule(new LoginStartTask(this), 1000L);

      logo = SpriteManager.getInstance().addBitmapSprite(id, 0, 0, -1, new Vec2(1.0F, 1.0F), false);
      logo.setVisible(true);
      // Centering uses integer division; a 480-wide screen and a 200-wide logo give x = 140.
      logo.setPosition(new Vec2((SpriteManager.getInstance().getWidth() - logo.getWidth().intValue()) / 2, 
                                (SpriteManager.getInstance().getHeight() - logo.getHeight().intValue()) / 2));

      needsTitle = false;
      nextPhase = 1;
   }

   @Override
   protected void onFade() {
      nextPhase = 2;
   }

   @Override
   protected void onExit() {
      SpriteManager.getInstance().clearAll();

      logo = null;
      
      if (loginTimer != null) {
         loginTimer.cancel();
         loginTimer = null;
      }
      if (retryTimer != null) {
         retryTimer.cancel();
         retryTimer = null;
      }

      if (needsTitle) {
         needsTitle = false;
         StateManager.getInstance().changeState("Title", false);
      }

      // Clean-up login client
      loginClient = null;

      nextPhase = 5;
   }

   public void onLoginError() {
      handleLoginError();
   }
   public void handleLoginError() {
      // logo is non-null only between onIntro and onExit, so an error reported outside that window
      // changes nothing.
      if (logo != null) {
         GameProgress.getInstance().setLoginStatus("LoginFailed");

         needsTitle = true;
         nextPhase = 3;
      }
   }
}
