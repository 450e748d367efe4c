/*
 * Title screen that takes the player through two taps before play begins. onIntro builds every
 * sprite, three timers and the opening music; onFade schedules ShowPromptTask, whose
 * showTouchPrompt plays the text blast, and onActive shows the touch-to-play text once it ends.
 * The first tap replays the blast and schedules ShowRepeatBlastTask, and when that blast ends
 * onActive reveals the instructions. The second tap schedules StartGameTask, whose startGame sets
 * nextPhase 3. The timer tasks run on each Timer's own thread and read and write this object's
 * fields.
 */
package com.c.endgame;

import android.view.MotionEvent;

import com.AldeBex.R;
import com.AldeBex.AldeBex;
import com.game.ScreenConfig;
import com.game.TouchEvent;
import com.b.geometry.ScaledVec2;
import com.b.geometry.Vec2;
import com.b.state.Stage;
import com.b.state.StateManager;
import com.analytics.session.SessionTracker;
import com.c.data.GameProgress;
import com.c.data.ScreenState;
import com.runner.player.UnicornPlayer;
import com.game.audio.SoundManager;
import com.game.control.ButtonManager;
import com.game.sprite2.AnimatedSprite;
import com.game.sprite2.Sprite;
import com.game.sprite2.SpriteManager;

import java.util.Timer;

public class TitleState extends Stage {

	/**
	 * Tables are indexed by density level 0 to 2; sparkleScales and touchPlayPositions give where
	 * the sparkle moves after the first tap's blast ends.
	 */
	public static final ScaledVec2[] startPositions = { new ScaledVec2(0.f, 0.f), new ScaledVec2(32.f, 0.f),
			new ScaledVec2(59.f, 0.f) };

	public static final ScaledVec2[] copyrightPositions = { new ScaledVec2(112.f, 256.f),
			new ScaledVec2(300.f, 362.f), new ScaledVec2(327.f, 362.f) };

	public static final ScaledVec2[] sparklePositions = { new ScaledVec2(97.f, 251.f), new ScaledVec2(187.f, 377.f),
			new ScaledVec2(214.f, 377.f) };

	public static final ScaledVec2[] repeatBlastPositions = { new ScaledVec2(115.f, 197.f),
			new ScaledVec2(220.f, 308.f), new ScaledVec2(247.f, 308.f) };

	public static final ScaledVec2[] textBlastPositions = { new ScaledVec2(119.f, 161.f),
			new ScaledVec2(230.f, 250.f), new ScaledVec2(257.f, 250.f) };

	public static final ScaledVec2[] touchPlayPositions = { new ScaledVec2(117.f, 234.f),
			new ScaledVec2(214.f, 362.f), new ScaledVec2(241.f, 362.f) };

	public static final ScaledVec2[] sparkleScales = { new ScaledVec2(0.36f, 0.54f),
			new ScaledVec2(0.38f, 0.38f), new ScaledVec2(0.38f, 0.38f) };

	public static final ScaledVec2[] sparkleEndPositions = { new ScaledVec2(424.f, 264.f),
			new ScaledVec2(725.f, 405.f), new ScaledVec2(779.f, 405.f) };

	public TitleState(String name) {
		super(name);
	}

	/**
	 * Set by the first accepted tap so that the next accepted tap starts the game instead of
	 * replaying the blast.
	 */
	private boolean introPlayed = false;

	private Sprite titleSprite = null;
	private Sprite copyrightSprite = null;
	private Sprite touchToPlaySprite = null;
	private Sprite instructionsSprite = null;
	private Sprite leftInstructionsSprite = null;
	private Sprite rightInstructionsSprite = null;
	private Sprite sparkleSprite = null;
	/**
	 * Package-private so ShowRepeatBlastTask can show and restart it.
	 */
	Sprite repeatBlastSprite = null;
	private Sprite textBlastSprite = null;

	/**
	 * One Timer per delayed step; onIntro creates fresh ones on each entry because a cancelled
	 * java.util.Timer cannot schedule new tasks.
	 */
	private Timer introTimer = null;
	private Timer startTimer = null;
	private Timer blinkTimer = null;

	/**
	 * introReady and touchPromptShown are set by showTouchPrompt, sparkleStarted by the first tap
	 * and started by the second; onExit clears all of them.
	 */
	private boolean introReady = false;
	private boolean started = false;
	private boolean touchPromptShown = false;
	private boolean sparkleStarted = false;

	@Override
	public void handleInput(TouchEvent event) {

		// This screen adds no buttons; the touch still goes through ButtonManager, and the clicked
		// index is reset so no click lingers in the shared manager.
		ButtonManager.getInstance().onTouch(event);

		ButtonManager.getInstance().getClickedIndex();

		ButtonManager.getInstance().resetClickedIndex();

		// Taps are ignored once the game start is scheduled, before the prompt has appeared, and
		// while either blast animation is playing; only ACTION_DOWN counts.
		if (started) {
			return;
		}

		if (!introReady) {
			return;
		}

		if (touchPromptShown) {
			return;
		}

		if (sparkleStarted) {
			return;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!introPlayed) {
				// First accepted tap: replay the text blast, whose end onActive detects through
				// sparkleStarted, and 1500 ms later show the repeating blast if the screen is
				// still in phase 2.
				sparkleStarted = true;
				textBlastSprite.reset();
				textBlastSprite.setVisible(true);
				introPlayed = true;
				SoundManager.getInstance().playSound(R.raw.splashscreenclicksparkle, false);			    								

				blinkTimer.schedule(new ShowRepeatBlastTask(this), 1500);
			} else {
				SoundManager.getInstance().playSound(R.raw.splashscreenclicksparkle, false);			    												
				// Second tap: the blink timer is cancelled so a pending repeat blast cannot fire,
				// and the game starts 1000 ms later.
				started = true;

				if (blinkTimer != null) {
					blinkTimer.cancel();
					blinkTimer = null;
				}

				startTimer.schedule(new StartGameTask(this), 1000);
			}
		}
	}

	/**
	 * Called from ShowPromptTask on introTimer's thread; does nothing if onExit has already nulled
	 * the sprite.
	 */
	final void showTouchPrompt() {
		if (textBlastSprite != null) {
			introReady = true;
			touchPromptShown = true;
			textBlastSprite.reset();
			textBlastSprite.setVisible(true);
		}
	}

	final void startGame() {
		// The null check makes startGame act once, because it cancels and drops startTimer before
		// requesting phase 3.
		if (startTimer != null) {
			SessionTracker.logEvent("Game_Start", "0", "Play");            
			startTimer.cancel();
			startTimer = null;
			nextPhase = 3;
		}
	}

	@Override
	protected void onActive(double time) {
		if (touchPromptShown && ((AnimatedSprite)textBlastSprite).isFinished()) {
			touchPromptShown = false;
			copyrightSprite.setVisible(false);
			textBlastSprite.setVisible(false);
			touchToPlaySprite.setVisible(true);
		}

		if (sparkleStarted && ((AnimatedSprite)textBlastSprite).isFinished()) {

			int densityLevel = ScreenConfig.getInstance().getDensityLevel();

			sparkleStarted = false;
			touchToPlaySprite.setVisible(false);
			textBlastSprite.setVisible(false);
			instructionsSprite.setVisible(true);
			leftInstructionsSprite.setVisible(true);
			rightInstructionsSprite.setVisible(true);
			sparkleSprite.setPosition(touchPlayPositions[densityLevel]);
			sparkleSprite.setScale(sparkleScales[densityLevel]);

		}
	}

	@Override
	protected void onIntro() {
		// densityLevel must be 0 to 2 to index the tables; the title drawable is picked as on the
		// settings screen, and any other level leaves it at 0.
		int densityLevel = ScreenConfig.getInstance().getDensityLevel();
		int densityId = 0;
		int densityInstructions = ScreenConfig.getInstance().getDrawableId("instructions");
		int densityLeftInstructions = ScreenConfig.getInstance().getDrawableId("instructions_left");
		int densityRightInstructions = ScreenConfig.getInstance().getDrawableId("instructions_right");

		switch (densityLevel) {
		case 0:
			densityId = ScreenConfig.getInstance().getDrawableId("ititle");
			break;
		case 1:
			densityId = ScreenConfig.getInstance().getDrawableId("ititle_n");
			break;
		case 2:
			densityId = ScreenConfig.getInstance().getDrawableId("ititle_d");
			break;
		default:
			break;
		}

		int bufferWidth = SpriteManager.getInstance().getWidth();
		int bufferHeight = SpriteManager.getInstance().getHeight();

		titleSprite = SpriteManager.getInstance().addBitmapSprite(densityId, 0, 0,
				-1, new ScaledVec2(1.f, 1.f), false);
		titleSprite.setVisible(true);

		copyrightSprite = SpriteManager.getInstance().addBitmapSprite(
				ScreenConfig.getInstance().getDrawableId("copyright"), 0, 0,
				-1, new ScaledVec2(1.f, 1.f), false);
		copyrightSprite.setPosition(copyrightPositions[densityLevel]);
		copyrightSprite.setVisible(true);

		touchToPlaySprite = SpriteManager.getInstance().addBitmapSprite(
				ScreenConfig.getInstance().getDrawableId("touch_to_play"), 0, 0,
				-1, new ScaledVec2(1.f, 1.f), false);
		// Centred horizontally and raised from the bottom by a scaled offset: with bufferWidth 800
		// and a 200-wide sprite, x = (800 - 200) / 2 = 300.
		touchToPlaySprite.setPosition(new Vec2((bufferWidth - touchToPlaySprite.getScaledWidth()) / 2, bufferHeight
				- touchToPlaySprite.getScaledHeight() - ScreenConfig.getInstance().scaleHeight(R.dimen.DIM_TITLESTATE_TOUCHTOPLAY_BOTTOM_OFFSET)));

		instructionsSprite = SpriteManager.getInstance().addBitmapSprite(densityInstructions, 0, 0,
				-1, new ScaledVec2(1.f, 1.f), false);
		instructionsSprite.setPosition(new Vec2((bufferWidth - instructionsSprite.getScaledWidth()) / 2, bufferHeight
				- instructionsSprite.getScaledHeight() - ScreenConfig.getInstance().scaleHeight(R.dimen.DIM_TITLESTATE_INSTRUCTIONS_BOTTOM_OFFSET)));
		
		leftInstructionsSprite = SpriteManager.getInstance().addBitmapSprite(densityLeftInstructions, 0, 0,
				-1, new ScaledVec2(1.f, 1.f), false);
		// The left instructions sit a scaled offset from the left edge; the right ones mirror this
		// with x = bufferWidth - width - right offset.
		leftInstructionsSprite.setPosition(new Vec2(ScreenConfig.getInstance().scaleWidth(R.dimen.DIM_TITLESTATE_LEFT_OFFSET), bufferHeight
				- leftInstructionsSprite.getScaledHeight() - ScreenConfig.getInstance().scaleHeight(R.dimen.DIM_TITLESTATE_BOTTOM_OFFSET)));

		// The right instructions share the bottom line of the left ones
		rightInstructionsSprite = SpriteManager.getInstance().addBitmapSprite(densityRightInstructions, 0, 0,
				-1, new ScaledVec2(1.f, 1.f), false);
		rightInstructionsSprite.setPosition(new Vec2((bufferWidth - rightInstructionsSprite.getScaledWidth()) -  ScreenConfig.getInstance().scaleWidth(R.dimen.DIM_TITLESTATE_RIGHT_OFFSET), bufferHeight
				- leftInstructionsSprite.getScaledHeight() -  ScreenConfig.getInstance().scaleHeight(R.dimen.DIM_TITLESTATE_BOTTOM_OFFSET)));
		
		
		sparkleSprite = SpriteManager.getInstance().addSprite(
				ScreenConfig.getInstance().getDrawableId("sparkle_over_text"), 5, 3, 15, 20, 1, true,
				-1, new ScaledVec2(1.f, 1.f), false);
		sparkleSprite.setPosition(sparklePositions[densityLevel]);
		sparkleSprite.setVisible(true);

		if (ScreenConfig.getInstance().getDensityLevel() == 0) {
			repeatBlastSprite = SpriteManager.getInstance().addSprite(
					ScreenConfig.getInstance().getDrawableId("repeat_blast_text"), 1, 8, 8, 36, 1, false,
					-1, new ScaledVec2(1.f, 1.f), false);
		} else {
			repeatBlastSprite = SpriteManager.getInstance().addSprite(
					ScreenConfig.getInstance().getDrawableId("repeat_blast_text"), 1, 5, 5, 36, 1, false,
					-1, new ScaledVec2(1.f, 1.f), false);
		}
		repeatBlastSprite.setPosition(repeatBlastPositions[densityLevel]);

		textBlastSprite = SpriteManager.getInstance().addSprite(
				ScreenConfig.getInstance().getDrawableId("text_blast"), 2, 4, 8, 48, 1, false,
				-1, new ScaledVec2(1.f, 1.f), false);
		textBlastSprite.setPosition(textBlastPositions[densityLevel]);

		introTimer = new Timer();
		startTimer = new Timer();
		blinkTimer = new Timer();

		// Sounds and music are resumed only if enabled; the opening track then starts at half
		// volume, and restoreMusic is likewise called only while music is on.
		if (GameProgress.getInstance().isSfxOn()) {
			SoundManager.getInstance().resumeSounds();
		}

		if (GameProgress.getInstance().isMusicOn()) {
			SoundManager.getInstance().resumeMusic();
		}
		
		SoundManager.getInstance().playSound(R.raw.splashscreenclicksparkle, false);			    
		
		SoundManager.getInstance().setMusicVolume(0.5f);
		SoundManager.getInstance().playMusic(R.raw.opening, true);

		if (GameProgress.getInstance().isMusicOn()) {
			SoundManager.getInstance().restoreMusic();
		}

		ScreenState.getInstance().currentScreen = "Title";
		ScreenState.getInstance().introShown = false;

		// Entering the title resets the player to level 0 with 3 lives for the next game.
		UnicornPlayer.getInstance().setLevel(0);
		UnicornPlayer.getInstance().setLives(3);

		SessionTracker.logEvent("BGO_APP_PAGEVIEW", "0", "Home");

		nextPhase = 1;

	}

	@Override
	protected void onFade() {
		// The touch prompt appears 1000 ms after the fade, through ShowPromptTask on introTimer.
		introTimer.schedule(new ShowPromptTask(this), 1000);
		nextPhase = 2;
	}

	@Override
	protected void onExit() {
		// All sprites are cleared and every flag reset so the next onIntro starts the tap sequence
		// from the beginning.
		SpriteManager.getInstance().clearAll();
		ButtonManager.getInstance().clear();
		titleSprite = null;
		copyrightSprite = null;
		touchToPlaySprite = null;
		instructionsSprite = null;
		leftInstructionsSprite = null;
		rightInstructionsSprite = null;
		sparkleSprite = null;
		textBlastSprite = null;
		repeatBlastSprite = null;
		introPlayed = false;
		introReady = false;
		started = false;
		touchPromptShown = false;
		sparkleStarted = false;

		if (introTimer != null) {
			introTimer.cancel();
			introTimer = null;
		}

		// onIntro sets introShown to false and nothing in this class sets it true, so the state
		// changes to IntroAnim unless other code has set it in between.
		if (!ScreenState.getInstance().introShown) {
			StateManager.getInstance().changeState("IntroAnim", false);
		}

		SoundManager.getInstance().pauseMusic();
		SoundManager.getInstance().stopAllSounds();

		nextPhase = 5;
	}

	@Override
	public void onBack() {
		// Yes runs QuitHandler, which finishes the active AldeBex instance; No is given null.
		AldeBex.showConfirmDialog("Quit", "Do you want to quit?", "Yes", "No",
				new QuitHandler(this), null);
	}

}
