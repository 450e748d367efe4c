/*
 * Builds a menu overlay of density-specific bitmaps, an animated sparkle, a blast-text sprite and
 * quit and settings buttons, then waits for touches. onIntro lays everything out and starts a 3000
 * ms Timer. Each press that is not on a button schedules another DelayedRevealTask 500 ms out, and
 * revealBlastText shows and restarts the blast text. Releasing on quit, on settings or on no
 * button, or pressing back, sets one choice flag and requests phase 4. onExit then cancels the
 * timer, drops the sprites and acts on the flag.
 */
package com.c.endgame;

import android.view.MotionEvent;

import com.game.ScreenConfig;
import com.game.TouchEvent;
import com.game.audio.SoundManager;
import com.game.effect.EffectManager;
import com.b.geometry.ScaledVec2;
import com.game.control.ButtonManager;
import com.game.sprite2.Sprite;
import com.game.sprite2.SpriteManager;
import com.b.state.Stage;
import com.b.state.StateManager;
import com.c.data.ScreenState;
import com.renrenix.PointsSparklePool;
import com.game.level.Background;
import com.runner.player.UnicornPlayer;
import com.analytics.session.SessionTracker;

import java.util.Timer;

public class MenuScreen extends Stage{
	// Layout tables are indexed by the screen density level.
	public static final ScaledVec2[] containerOffsets = {
		new ScaledVec2(0.0F, 0.0F), 
		new ScaledVec2(32.0F, 0.0F), 
		new ScaledVec2(59.0F, 0.0F)
	};
	public static final ScaledVec2[] textOffsets = {
		new ScaledVec2(0.0F, 0.0F), 
		new ScaledVec2(40.0F, 0.0F), 
		new ScaledVec2(67.0F, 0.0F)
	};
	public static final ScaledVec2[] sparkleOffsets = {
		new ScaledVec2(47.0F, 217.0F),
		new ScaledVec2(116.0F, 320.0F),
		new ScaledVec2(143.0F, 320.0F)
	};
	public static final ScaledVec2[] blastOffsets = {
		new ScaledVec2(56.0F, 168.0F),
		new ScaledVec2(153.0F, 270.0F),
		new ScaledVec2(180.0F, 270.0F)
	};
	/**
	 * Every table here has three entries, so onIntro only works for density levels 0, 1 and 2,
	 * which it uses as a direct index.
	 */
	public static final ScaledVec2[] quitButtonPositions = {
		new ScaledVec2(100.0F, 271.0F),
		new ScaledVec2(207.0F, 396.0F),
		new ScaledVec2(234.0F, 396.0F)
	};
	public static final ScaledVec2[] settingsButtonPositions = {
		new ScaledVec2(252.0F, 271.0F),
		new ScaledVec2(433.0F, 396.0F),
		new ScaledVec2(460.0F, 396.0F)
	};
	
	/**
	 * onExit tests the choices in the order quit, settings, then play or back, so if more than one
	 * were set the earliest wins.
	 */
	private boolean quitRequested;
	private boolean settingsRequested;
	private boolean playRequested;
	private boolean gameStartRequested;
	/**
	 * Stays zero only until the first press off the buttons or the first reveal, and handleInput
	 * uses that to cancel the intro timer once.
	 */
	private int actionCount;
	private Sprite titleImage = null;
	private Sprite containerSprite = null;
	private Sprite menuTextSprite = null;
	private Sprite sparkleText = null;
	private Sprite repeatBlastText = null;
	/**
	 * Holds the Timer most recently made by scheduleDelay; only that one is cancelled by
	 * handleInput and onExit.
	 */
	private Timer delayTimer = null;
	/**
	 * Stay -1 until onIntro registers the buttons; handleInput treats -1 from ButtonManager as no
	 * button.
	 */
	private int quitButtonId = -1;
	private int settingsButtonId = -1;

	public MenuScreen(String name) {
		super(name);
	}
	
	/**
	 * Each call makes a fresh Timer and overwrites delayTimer without cancelling the previous one,
	 * so callers cancel first when they need to.
	 */
	private void scheduleDelay(int delayMs) {
		this.delayTimer = new Timer();
		this.delayTimer.schedule(new DelayedRevealTask(this), delayMs);
	}
	
	/**
	 * Does nothing once onExit has nulled repeatBlastText; otherwise every reveal also raises
	 * actionCount.
	 */
	final void revealBlastText() {
		if(this.repeatBlastText != null) {
			this.repeatBlastText.setVisible(true);
			this.repeatBlastText.reset();
			++this.actionCount;
		}
	}

	@Override
	public void handleInput(TouchEvent event) {
		// ButtonManager must see the event first so that getHeldIndex and getClickedIndex below
		// reflect this touch.
		ButtonManager.getInstance().onTouch(event);
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(ButtonManager.getInstance().getHeldIndex() == -1) {
				// Only the first press off the buttons cancels the pending 3000 ms timer from
				// onIntro; every such press, first or not, then schedules a reveal 500 ms later.
				if(this.actionCount == 0) {
					if(this.delayTimer != null) {
						this.delayTimer.cancel();
					}
					++this.actionCount;
				}

				this.scheduleDelay(500);
			}
		}
        else if(event.getAction() == MotionEvent.ACTION_UP) {
			// A release on no button (-1) counts as play; a release on any other registered button
			// changes nothing.
			int clicked = ButtonManager.getInstance().getClickedIndex();
			if(clicked == this.quitButtonId) {
				this.quitRequested = true;
				this.nextPhase = 4;
			}
            else if(clicked == this.settingsButtonId) {
				this.settingsRequested = true;
				this.nextPhase = 4;
			}
			else if(clicked == -1) {
				this.playRequested = true;
				this.nextPhase = 4;
			}
		}

	}

	@Override
	protected void onActive(double delta) {

	}

	@Override
	protected void onIntro() {
		// Cleared on every intro so that a choice from an earlier visit cannot carry over into
		// onExit.
		this.quitRequested = false;
		this.settingsRequested = false;
		this.playRequested = false;
		this.gameStartRequested = false;
		this.actionCount = 0;
		int density = ScreenConfig.getInstance().getDensityLevel();
		// Stays 0 for a density level outside 0 to 2, and the offset tables below would then throw
		// ArrayIndexOutOfBoundsException.
		int backgroundId = 0;
		switch(density) {
		case 0:
			backgroundId = ScreenConfig.getInstance().getDrawableId("menu_settings");
			break;
		case 1:
			backgroundId = ScreenConfig.getInstance().getDrawableId("menu_settings_n");
			break;
		case 2:
			backgroundId = ScreenConfig.getInstance().getDrawableId("menu_settings_d");
			break;
		default:
			break;
		}

		this.titleImage = SpriteManager.getInstance().addBitmapSprite(backgroundId, Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(-1), new ScaledVec2(1.0F, 1.0F), false);
		this.titleImage.setVisible(true);
		this.containerSprite = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("screen_container"), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(-1), new ScaledVec2(1.0F, 1.0F), false);
		this.containerSprite.setPosition(containerOffsets[density]);
		this.containerSprite.setVisible(true);
		this.menuTextSprite = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("txt_menu"), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(-1), new ScaledVec2(1.0F, 1.0F), false);
		this.menuTextSprite.setPosition(textOffsets[density]);
		this.menuTextSprite.setVisible(true);
		this.sparkleText = SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("sparkle_over_text"), Integer.valueOf(5), Integer.valueOf(3), Integer.valueOf(15), 20.0D, 1.0D, true, Integer.valueOf(-1), new ScaledVec2(1.0F, 1.0F), false);
		this.sparkleText.setVisible(true);
		this.sparkleText.setPosition(sparkleOffsets[density]);
		this.sparkleText.setScale(new ScaledVec2(0.54F, 0.54F));
		// The two cases differ only in the counts passed, 8 and 8 at density 0 and 5 and 5
		// otherwise; the sprite is not made visible here, only by revealBlastText.
		if(ScreenConfig.getInstance().getDensityLevel() == 0) {
			this.repeatBlastText = SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("repeat_blast_text"), Integer.valueOf(1), Integer.valueOf(8), Integer.valueOf(8), 36.0D, 1.0D, false, Integer.valueOf(-1), new ScaledVec2(1.0F, 1.0F), false);
		}
        else {
			this.repeatBlastText = SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("repeat_blast_text"), Integer.valueOf(1), Integer.valueOf(5), Integer.valueOf(5), 36.0D, 1.0D, false, Integer.valueOf(-1), new ScaledVec2(1.0F, 1.0F), false);
		}

		this.repeatBlastText.setPosition(blastOffsets[density]);
		this.quitButtonId = ButtonManager.getInstance().addButton(ScreenConfig.getInstance().getDrawableId("btn_quit_up"), ScreenConfig.getInstance().getDrawableId("btn_quit_down"), 0, quitButtonPositions[density], Integer.valueOf(-1), new ScaledVec2(1.0F, 1.0F), false, 2.0D);
		this.settingsButtonId = ButtonManager.getInstance().addButton(ScreenConfig.getInstance().getDrawableId("btn_settings_up"), ScreenConfig.getInstance().getDrawableId("btn_settings_down"), 0, settingsButtonPositions[density], Integer.valueOf(-1), new ScaledVec2(1.0F, 1.0F), false, 2.0D);
		// The first reveal is due 3000 ms after the menu opens, unless a press cancels it first.
		this.scheduleDelay(3000);
		SoundManager.getInstance().pauseMusic();
		ScreenState.getInstance().currentScreen = this.name;
		this.ready = true;
		this.nextPhase = 1;
	}

	@Override
	protected void onFade() {
		this.nextPhase = 2;
	}

	@Override
	protected void onExit() {
		// The timer is cancelled before the sprites are nulled; a task that has already started
		// still meets the null check in revealBlastText.
		ButtonManager.getInstance().clear();
		this.ready = false;
		if(this.delayTimer != null) {
			this.delayTimer.cancel();
			this.delayTimer = null;
		}

		this.titleImage = null;
		this.containerSprite = null;
		this.menuTextSprite = null;
		this.sparkleText = null;
		this.repeatBlastText = null;
		// Quit releases the shared player, background, effect and sparkle state before going to
		// Title, and marks no screen as current.
		if(this.quitRequested) {
			SessionTracker.logEvent("Quit");
			SpriteManager.getInstance().disableDeferred();
			StateManager.getInstance().changeState("Title", false);
			UnicornPlayer.getInstance().releaseNode();
			Background.getInstance().reset();
			EffectManager.getInstance().release();
			com.game.effect2.EffectManager.getInstance().release();
			PointsSparklePool.getInstance().release();
			SpriteManager.getInstance().clearAll();
			ScreenState.getInstance().currentScreen = "None";
		}
        else if(this.settingsRequested) {
			// Settings leaves the player and effects in place and only clears sprites for a
			// restart.
			StateManager.getInstance().changeState("Settings", true);
			ScreenState.getInstance().currentScreen = "None";
			SpriteManager.getInstance().clearForRestart();
		}
        else if(this.playRequested || this.gameStartRequested) {
			StateManager.getInstance().popState();
			SpriteManager.getInstance().clearForRestart();
			SpriteManager.getInstance().disableDeferred();
		}

		this.nextPhase = 5;
	}

	@Override
	public void onBack() {
		// Back is ignored before onIntro finishes and after onExit clears ready; otherwise it
		// leads to the same exit as play.
		if(this.ready) {
			this.gameStartRequested = true;
			this.nextPhase = 4;
		}

	}
}
