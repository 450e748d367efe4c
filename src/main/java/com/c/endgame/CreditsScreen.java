/*
 * Shows a three-page credits screen with previous, done and next buttons, then switches to the
 * Settings state. onIntro builds the title, the container, all three page sprites and the buttons,
 * shows only the current page and disables previous. handleInput passes each touch to
 * ButtonManager and acts on whichever button index was clicked. The page methods keep pageIndex
 * between 0 and 2 and keep the buttons' enabled state in step with it. The density level from
 * ScreenConfig picks the entry used from each position table. onExit clears the sprites and
 * buttons and changes state.
 */
package com.c.endgame;

import com.AldeBex.R;
import com.game.ScreenConfig;
import com.game.TouchEvent;
import com.game.audio.SoundManager;
import com.game.control.ButtonManager;
import com.b.geometry.ScaledVec2;
import com.game.sprite2.Sprite;
import com.game.sprite2.SpriteManager;
import com.b.state.Stage;
import com.b.state.StateManager;

import java.util.ArrayList;

public class CreditsScreen extends Stage {

   /**
    * Each position table has one entry per density level 0, 1 and 2, indexed directly by
    * getDensityLevel.
    */
   public static final ScaledVec2[] containerPositions = {
      new ScaledVec2(0.0F, 0.0F), new ScaledVec2(32.0F, 0.0F), new ScaledVec2(59.0F, 0.0F)
   };

   public static final ScaledVec2[] pagePositions = {
      new ScaledVec2(0.0F, 0.0F), new ScaledVec2(40.0F, 0.0F), new ScaledVec2(67.0F, 0.0F)
   };

   public static final ScaledVec2[] prevButtonPositions = {
      new ScaledVec2(44.0F, 268.0F), new ScaledVec2(87.0F, 396.0F), new ScaledVec2(114.0F, 396.0F)
   };

   public static final ScaledVec2[] doneButtonPositions = {
      new ScaledVec2(177.0F, 268.0F), new ScaledVec2(320.0F, 396.0F), new ScaledVec2(347.0F, 396.0F)
   };

   public static final ScaledVec2[] nextButtonPositions = {
      new ScaledVec2(336.0F, 268.0F), new ScaledVec2(553.0F, 396.0F), new ScaledVec2(580.0F, 396.0F)
   };

   /**
    * Index into pageSprites of the page currently shown, from 0 to 2; onIntro shows whatever page
    * it names.
    */
   private int pageIndex = 0;
   private Sprite titleSprite = null; 
   private Sprite containerSprite = null;
   private ArrayList pageSprites = null;  
   /**
    * Button indices returned by ButtonManager.addButton; they stay -1 until onIntro assigns them.
    */
   private int prevButton = -1; 
   private int doneButton = -1; 
   private int nextButton = -1; 

   public CreditsScreen(String stateName) {
      super(stateName);
   }

   private void showPreviousPage() {
      int densityLevel = ScreenConfig.getInstance().getDensityLevel();

      // Button states change before the index moves: leaving page 2 re-enables next, and going
      // from page 1 to page 0 disables previous. On page 0 neither branch runs and the guard below
      // skips the move.
      if (pageIndex == 2)
         ButtonManager.getInstance().enableButton(nextButton);
      else if (pageIndex == 1) {
         ButtonManager.getInstance().disableButton(prevButton);
      }

      if (pageIndex >= 1) {
         ((Sprite)pageSprites.get(pageIndex)).setVisible(false);
         // The current page is hidden before the step back, then the new page is placed and shown;
         // a page is only given its position when it is about to be shown.
         pageIndex -= 1;
         ((Sprite)pageSprites.get(pageIndex)).setPosition(pagePositions[densityLevel]);
         ((Sprite)pageSprites.get(pageIndex)).setVisible(true);
      }
   }

   private void exitCredits() {
      // Resetting to 0 before leaving makes the next onIntro open on page one.
      pageIndex = 0;
      nextPhase = 4;
   }

   private void showNextPage() {
      int densityLevel = ScreenConfig.getInstance().getDensityLevel();

      // Mirrors showPreviousPage: leaving page 0 enables previous, and going from 1 to 2 disables
      // next. For pageIndex 1 the guard passes, page 1 is hidden, and page 2 is placed and shown.
      if (pageIndex == 0)
         ButtonManager.getInstance().enableButton(prevButton);
      else if (pageIndex == 1) {
         ButtonManager.getInstance().disableButton(nextButton);
      }

      if (pageIndex <= 1) {
         ((Sprite)pageSprites.get(pageIndex)).setVisible(false);
         pageIndex += 1;
         ((Sprite)pageSprites.get(pageIndex)).setPosition(pagePositions[densityLevel]);
         ((Sprite)pageSprites.get(pageIndex)).setVisible(true);
      }
   }

   @Override
   public void handleInput(TouchEvent e) {
      // The touch must reach ButtonManager first so that getClickedIndex reflects this event.
      ButtonManager.getInstance().onTouch(e);
      int buttonClicked = ButtonManager.getInstance().getClickedIndex();

      if (buttonClicked == prevButton) showPreviousPage();
      else if (buttonClicked == doneButton) exitCredits();
      else if (buttonClicked == nextButton) showNextPage();
   }

   @Override
   protected void onActive(double time)
   {
   }

   @Override
   protected void onIntro() {
      int densityLevel = ScreenConfig.getInstance().getDensityLevel();

      int titleId = 0;
      // Picks the title image variant for the density level; a level outside 0 to 2 leaves titleId
      // at 0.
      switch (densityLevel)
      {
      case 0:
         titleId = ScreenConfig.getInstance().getDrawableId("ititle");
         break;
      case 1:
         titleId = ScreenConfig.getInstance().getDrawableId("ititle_n");
         break;
      case 2:
         titleId = ScreenConfig.getInstance().getDrawableId("ititle_d");
      }

      titleSprite = SpriteManager.getInstance().addBitmapSprite(titleId, 0, 0, -1, new ScaledVec2(1.0F, 1.0F), false);
      titleSprite.setVisible(true);

      containerSprite = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("screen_container"), 
          0, 0, -1, new ScaledVec2(1.0F, 1.0F), false);
      containerSprite.setPosition(containerPositions[densityLevel]);
      containerSprite.setVisible(true);

      // List order is page order, so pageIndex indexes it directly.
      pageSprites = new ArrayList(3);

      pageSprites.add(SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("txt_credits_page1"), 0, 0, -1, 
          new ScaledVec2(1.0F, 1.0F), false));

      pageSprites.add(SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("txt_credits_page2"), 0, 0, -1, 
          new ScaledVec2(1.0F, 1.0F), false));

      pageSprites.add(SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("txt_credits_page3"), 0, 0, -1, 
          new ScaledVec2(1.0F, 1.0F), false));

      ((Sprite)pageSprites.get(pageIndex)).setPosition(pagePositions[densityLevel]);
      ((Sprite)pageSprites.get(pageIndex)).setVisible(true);

      prevButton = ButtonManager.getInstance().addButton(ScreenConfig.getInstance().getDrawableId("btn_prev_up"), 
          ScreenConfig.getInstance().getDrawableId("btn_prev_down"), 0, prevButtonPositions[densityLevel], -1, new ScaledVec2(1.0F, 1.0F), false, 1.0D);

      doneButton = ButtonManager.getInstance().addButton(ScreenConfig.getInstance().getDrawableId("btn_done_up"), 
          ScreenConfig.getInstance().getDrawableId("btn_done_down"), 0, doneButtonPositions[densityLevel], -1, new ScaledVec2(1.0F, 1.0F), false, 1.0D);

      nextButton = ButtonManager.getInstance().addButton(ScreenConfig.getInstance().getDrawableId("btn_next_up"), 
          ScreenConfig.getInstance().getDrawableId("btn_next_down"), 0, nextButtonPositions[densityLevel], -1, new ScaledVec2(1.0F, 1.0F), false, 1.0D);

      // The screen starts on page one, so previous stays disabled until showNextPage enables it.
      ButtonManager.getInstance().disableButton(prevButton);
      SoundManager.getInstance().playSound(R.raw.unicornjumpsparkle, false);

      // ready lets onBack act only once setup is complete.
      ready = true;
      nextPhase = 1;
   }

   @Override
   protected void onFade() {
      nextPhase = 2;
   }

   @Override
   protected void onExit() {
      // Sprites and buttons are cleared before the references are dropped. pageSprites ends up
      // null, so the page methods depend on onIntro rebuilding it first.
      SpriteManager.getInstance().clearForRestart();
      ButtonManager.getInstance().clear();
      ready = false;
      titleSprite = null;
      containerSprite = null;
      pageSprites.clear();
      pageSprites = null;
      StateManager.getInstance().changeState("Settings", false);
      nextPhase = 5;
   }

   @Override
   public void onBack()
   {
      // Back acts like done, but only while ready is set, which is from the end of onIntro until
      // onExit.
      if (ready) exitCredits();
   }
}
