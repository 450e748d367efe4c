package com.c.data;

/**
 * Records which screen is showing, so the activity and the screens know where the game stands.
 */
public class ScreenState {
   // singleton stuff
   private static ScreenState instance = null;

   public static ScreenState getInstance() {
      if (instance == null) {
         instance = new ScreenState();
      }
      return instance;
   }

   /** name of the screen that is showing, "None" between screens */
   public String currentScreen = "None";

   /** whether the intro was shown since the title screen opened */
   public boolean introShown = false;

   /** whether the screen needs its resources reloaded */
   public boolean needsReload = false;

   private ScreenState() {
   }
}
