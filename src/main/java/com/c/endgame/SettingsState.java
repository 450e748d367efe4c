/*
 * Settings screen where the player switches music, sound effects, vibration and the
 * buttons-or-gestures control mode, or opens credits or goes back. onIntro builds the sprites and
 * buttons for the current density level and sets each on/off pair from GameProgress. handleInput
 * updates GameProgress and the matching pair's toggle state together. Credits, back and onBack set
 * a request flag and nextPhase 4, after which onExit saves progress and either pops this state or
 * changes to Credits. Button indices live in the shared ButtonManager and are only valid between
 * onIntro and onExit, which clears it.
 */
package com.c.endgame;

import com.AldeBex.R;
import com.game.ScreenConfig;
import com.game.TouchEvent;
import com.b.geometry.ScaledVec2;
import com.b.state.Stage;
import com.b.state.StateManager;
import com.c.data.GameProgress;
import com.c.data.ScreenState;
import com.game.audio.SoundManager;
import com.game.control.ButtonManager;
import com.game.sprite2.Sprite;
import com.game.sprite2.SpriteManager;
import com.game.vibration.VibrationManager;

public class SettingsState extends Stage {

	/**
	 * Each position table holds one entry per density level 0, 1 and 2 and is indexed directly by
	 * ScreenConfig's density level, so at level 1 the container is placed at (32, 0).
	 */
	public static final ScaledVec2[] containerPositions = { new ScaledVec2(0.f, 0.f), new ScaledVec2(32.f, 0.f),
			new ScaledVec2(59.f, 0.f) };

	public static final ScaledVec2[] settingsTextPositions = { new ScaledVec2(0.f, 0.f), new ScaledVec2(40.f, 0.f),
			new ScaledVec2(67.f, 0.f) };

	public static final ScaledVec2[] soundOnPositions = { new ScaledVec2(190.f, 32.f), new ScaledVec2(324.f, 54.f),
			new ScaledVec2(351.f, 54.f) };

	public static final ScaledVec2[] soundOffPositions = { new ScaledVec2(280.f, 32.f), new ScaledVec2(464.f, 54.f),
			new ScaledVec2(491.f, 54.f) };

	public static final ScaledVec2[] musicOnPositions = { new ScaledVec2(190.f, 76.f), new ScaledVec2(324.f, 119.f),
			new ScaledVec2(351.f, 119.f) };

	public static final ScaledVec2[] musicOffPositions = { new ScaledVec2(280.f, 76.f), new ScaledVec2(464.f, 119.f),
			new ScaledVec2(491.f, 119.f) };

	public static final ScaledVec2[] effectsOnPositions = { new ScaledVec2(190.f, 120.f), new ScaledVec2(324.f, 184.f),
			new ScaledVec2(351.f, 184.f) };

	public static final ScaledVec2[] effectsOffPositions = { new ScaledVec2(280.f, 120.f), new ScaledVec2(464.f, 184.f),
			new ScaledVec2(491.f, 184.f) };

	public static final ScaledVec2[] buttonsPositions = { new ScaledVec2(190.f, 164.f), new ScaledVec2(324.f, 250.f),
			new ScaledVec2(351.f, 250.f) };

	public static final ScaledVec2[] gesturesPositions = { new ScaledVec2(319.f, 164.f), new ScaledVec2(516.f, 250.f),
			new ScaledVec2(543.f, 250.f) };

	public static final ScaledVec2[] creditsPositions = { new ScaledVec2(30.f, 260.f), new ScaledVec2(87.f, 396.f),
			new ScaledVec2(114.f, 396.f) };

	public static final ScaledVec2[] backPositions = { new ScaledVec2(322.f, 271.f), new ScaledVec2(553.f, 396.f),
			new ScaledVec2(580.f, 396.f) };

	public static final ScaledVec2[] creditsTextPositions = { new ScaledVec2(67.f, 214.f),
			new ScaledVec2(145.f, 320.f), new ScaledVec2(172.f, 320.f) };

	public static final ScaledVec2[] backTextPositions = { new ScaledVec2(255.f, 215.f), new ScaledVec2(426.f, 320.f),
			new ScaledVec2(453.f, 320.f) };

	public SettingsState(String name) {
		super(name);
	}

	private Sprite titleSprite = null;

	private Sprite containerSprite = null;

	private Sprite settingsTextSprite = null;

	/**
	 * Indices returned by ButtonManager.addButton and compared with the clicked index in
	 * handleInput; they stay -1 until onIntro assigns them.
	 */
	private int soundOnButton = -1;
	private int soundOffButton = -1;

	private int musicOnButton = -1;
	private int musicOffButton = -1;

	/**
	 * The effects pair is only created on devices with a vibrator, so without one these keep their
	 * earlier value, which is -1 on first entry.
	 */
	private int effectsOnButton = -1;
	private int effectsOffButton = -1;

	private int buttonsButton = -1;
	private int gesturesButton = -1;

	private int creditsButton = -1;
	private int backButton = -1;

	/**
	 * Set by the credits button, the back button or onBack before nextPhase 4 is requested; onExit
	 * reads them to choose between popping this state and changing to Credits.
	 */
	private boolean creditsRequested = false;
	private boolean quitRequested = false;

	@Override
	public void handleInput(TouchEvent event) {
		// The touch goes to ButtonManager first so that getClickedIndex can report a button hit by
		// this event.
		ButtonManager.getInstance().onTouch(event);

		int clickedIndex = ButtonManager.getInstance().getClickedIndex();

		// The soundOn/soundOff pair drives the music flag in GameProgress. Each branch acts only
		// when the flag differs from the tapped choice, so tapping the button that is already
		// toggled does nothing; otherwise it flips the flag, toggles the on button to the flag and
		// the off button to its inverse.
		if (clickedIndex == soundOnButton) {

			if (!GameProgress.getInstance().isMusicOn()) {
				GameProgress.getInstance().setMusicOn(true);

				ButtonManager.getInstance().setButtonToggled(soundOnButton, GameProgress.getInstance().isMusicOn());
				ButtonManager.getInstance().setButtonToggled(soundOffButton, !GameProgress.getInstance().isMusicOn());

				// Turning music on here starts the game track, not the title screen's opening
				// track.
				SoundManager.getInstance().resumeMusic();
				SoundManager.getInstance().playMusic(R.raw.game, true);
				SoundManager.getInstance().restoreMusic();
			}
		} else if (clickedIndex == soundOffButton) {
			if (GameProgress.getInstance().isMusicOn()) {
				GameProgress.getInstance().setMusicOn(false);

				ButtonManager.getInstance().setButtonToggled(soundOnButton, GameProgress.getInstance().isMusicOn());
				ButtonManager.getInstance().setButtonToggled(soundOffButton, !GameProgress.getInstance().isMusicOn());

				SoundManager.getInstance().pauseMusic();
			}
		} else if (clickedIndex == musicOnButton) {
			if (!GameProgress.getInstance().isSfxOn()) {
				GameProgress.getInstance().setSfxOn(true);

				ButtonManager.getInstance().setButtonToggled(musicOnButton, GameProgress.getInstance().isSfxOn());
				ButtonManager.getInstance().setButtonToggled(musicOffButton, !GameProgress.getInstance().isSfxOn());
			}
		} else if (clickedIndex == musicOffButton) {
			if (GameProgress.getInstance().isSfxOn()) {
				GameProgress.getInstance().setSfxOn(false);

				ButtonManager.getInstance().setButtonToggled(musicOnButton, GameProgress.getInstance().isSfxOn());
				ButtonManager.getInstance().setButtonToggled(musicOffButton, !GameProgress.getInstance().isSfxOn());
			}
		} else if (clickedIndex == buttonsButton) {
			if (GameProgress.getInstance().isGesturesOn()) {
				GameProgress.getInstance().setGesturesOn(false);

				ButtonManager.getInstance().setButtonToggled(buttonsButton, !GameProgress.getInstance().isGesturesOn());
				ButtonManager.getInstance().setButtonToggled(gesturesButton, GameProgress.getInstance().isGesturesOn());
			}
		} else if (clickedIndex == gesturesButton) {
			if (!GameProgress.getInstance().isGesturesOn()) {
				GameProgress.getInstance().setGesturesOn(true);

				ButtonManager.getInstance().setButtonToggled(buttonsButton, !GameProgress.getInstance().isGesturesOn());
				ButtonManager.getInstance().setButtonToggled(gesturesButton, GameProgress.getInstance().isGesturesOn());
			}
		} else if (clickedIndex == effectsOnButton && VibrationManager.getInstance().hasVibrator()) {
			if (!GameProgress.getInstance().isVibrationOn()) {
				GameProgress.getInstance().setVibrationOn(true);

				ButtonManager.getInstance().setButtonToggled(effectsOnButton,
						GameProgress.getInstance().isVibrationOn());
				ButtonManager.getInstance().setButtonToggled(effectsOffButton,
						!GameProgress.getInstance().isVibrationOn());
			}
		} else if (clickedIndex == effectsOffButton && VibrationManager.getInstance().hasVibrator()) {
			if (GameProgress.getInstance().isVibrationOn()) {
				GameProgress.getInstance().setVibrationOn(false);

				ButtonManager.getInstance().setButtonToggled(effectsOnButton,
						GameProgress.getInstance().isVibrationOn());
				ButtonManager.getInstance().setButtonToggled(effectsOffButton,
						!GameProgress.getInstance().isVibrationOn());
			}
		} else if (clickedIndex == creditsButton) {
			creditsRequested = true;
			nextPhase = 4;
		} else if (clickedIndex == backButton) {
			quitRequested = true;
			nextPhase = 4;
		}
	}

	/**
	 * No per-frame work; every change on this screen happens in handleInput.
	 */
	@Override
	protected void onActive(double time) {

	}

	@Override
	protected void onIntro() {
		creditsRequested = false;
		quitRequested = false;

		// densityLevel must be 0, 1 or 2 because every position table has three entries; for any
		// other value the switch leaves densityId at 0.
		int densityLevel = ScreenConfig.getInstance().getDensityLevel();
		int densityId = 0;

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

		// The title uses the drawable chosen by the switch; the other sprites are looked up by one
		// name and placed from the density's table.
		titleSprite = SpriteManager.getInstance().addBitmapSprite(densityId, 0, 0,
				-1, new ScaledVec2(1.f, 1.f), false);
		titleSprite.setVisible(true);

		containerSprite = SpriteManager.getInstance().addBitmapSprite(
				ScreenConfig.getInstance().getDrawableId("screen_container"), 0, 0,
				-1, new ScaledVec2(1.f, 1.f), false);
		containerSprite.setPosition(containerPositions[densityLevel]);
		containerSprite.setVisible(true);

		settingsTextSprite = SpriteManager.getInstance().addBitmapSprite(
				ScreenConfig.getInstance().getDrawableId("txt_settings"), 0, 0,
				-1, new ScaledVec2(1.f, 1.f), false);
		settingsTextSprite.setPosition(settingsTextPositions[densityLevel]);
		settingsTextSprite.setVisible(true);

		// The four on/off pairs reuse the same btn_on and btn_off drawables and differ only in
		// their position tables.
		soundOnButton = ButtonManager.getInstance().addButton(ScreenConfig.getInstance().getDrawableId("btn_on_up"),
				ScreenConfig.getInstance().getDrawableId("btn_on_selected"),
				ScreenConfig.getInstance().getDrawableId("btn_on_selected"), soundOnPositions[densityLevel],
				-1, new ScaledVec2(1.f, 1.f), false, 1.5);

		soundOffButton = ButtonManager.getInstance().addButton(ScreenConfig.getInstance().getDrawableId("btn_off_up"),
				ScreenConfig.getInstance().getDrawableId("btn_off_selected"),
				ScreenConfig.getInstance().getDrawableId("btn_off_selected"), soundOffPositions[densityLevel],
				-1, new ScaledVec2(1.f, 1.f), false, 1.5);

		musicOnButton = ButtonManager.getInstance().addButton(ScreenConfig.getInstance().getDrawableId("btn_on_up"),
				ScreenConfig.getInstance().getDrawableId("btn_on_selected"),
				ScreenConfig.getInstance().getDrawableId("btn_on_selected"), musicOnPositions[densityLevel],
				-1, new ScaledVec2(1.f, 1.f), false, 1.5);

		musicOffButton = ButtonManager.getInstance().addButton(ScreenConfig.getInstance().getDrawableId("btn_off_up"),
				ScreenConfig.getInstance().getDrawableId("btn_off_selected"),
				ScreenConfig.getInstance().getDrawableId("btn_off_selected"), musicOffPositions[densityLevel],
				-1, new ScaledVec2(1.f, 1.f), false, 1.5);

		if (VibrationManager.getInstance().hasVibrator()) {

			effectsOnButton = ButtonManager.getInstance().addButton(ScreenConfig.getInstance().getDrawableId("btn_on_up"),
					ScreenConfig.getInstance().getDrawableId("btn_on_selected"),
					ScreenConfig.getInstance().getDrawableId("btn_on_selected"), effectsOnPositions[densityLevel],
					-1, new ScaledVec2(1.f, 1.f), false, 1.5);

			effectsOffButton = ButtonManager.getInstance().addButton(
					ScreenConfig.getInstance().getDrawableId("btn_off_up"),
					ScreenConfig.getInstance().getDrawableId("btn_off_selected"),
					ScreenConfig.getInstance().getDrawableId("btn_off_selected"), effectsOffPositions[densityLevel],
					-1, new ScaledVec2(1.f, 1.f), false, 1.5);

		}

		buttonsButton = ButtonManager.getInstance().addButton(
				ScreenConfig.getInstance().getDrawableId("btn_buttons_up"),
				ScreenConfig.getInstance().getDrawableId("btn_buttons_selected"),
				ScreenConfig.getInstance().getDrawableId("btn_buttons_selected"), buttonsPositions[densityLevel],
				-1, new ScaledVec2(1.f, 1.f), false, 1.5);

		gesturesButton = ButtonManager.getInstance().addButton(
				ScreenConfig.getInstance().getDrawableId("btn_gestures_up"),
				ScreenConfig.getInstance().getDrawableId("btn_gestures_selected"),
				ScreenConfig.getInstance().getDrawableId("btn_gestures_selected"), gesturesPositions[densityLevel],
				-1, new ScaledVec2(1.f, 1.f), false, 1.5);

		creditsButton = ButtonManager.getInstance().addButton(ScreenConfig.getInstance().getDrawableId("btn_credits_up"),
				ScreenConfig.getInstance().getDrawableId("btn_credits_down"), 0, creditsPositions[densityLevel],
				-1, new ScaledVec2(1.f, 1.f), false, 2.0);

		backButton = ButtonManager.getInstance().addButton(ScreenConfig.getInstance().getDrawableId("btn_back_up"),
				ScreenConfig.getInstance().getDrawableId("btn_back_down"), 0, backPositions[densityLevel],
				-1, new ScaledVec2(1.f, 1.f), false, 1.0);

		// Toggle states are set only after every button exists, mirroring GameProgress so the
		// screen opens showing the stored settings, with one button of each pair toggled.
		ButtonManager.getInstance().setButtonToggled(soundOnButton, GameProgress.getInstance().isMusicOn());
		ButtonManager.getInstance().setButtonToggled(soundOffButton, !GameProgress.getInstance().isMusicOn());

		ButtonManager.getInstance().setButtonToggled(musicOnButton, GameProgress.getInstance().isSfxOn());
		ButtonManager.getInstance().setButtonToggled(musicOffButton, !GameProgress.getInstance().isSfxOn());

		if (VibrationManager.getInstance().hasVibrator()) {
			ButtonManager.getInstance().setButtonToggled(effectsOnButton,
					GameProgress.getInstance().isVibrationOn());
			ButtonManager.getInstance().setButtonToggled(effectsOffButton,
					!GameProgress.getInstance().isVibrationOn());
		}
		
		ButtonManager.getInstance().setButtonToggled(buttonsButton, !GameProgress.getInstance().isGesturesOn());
		ButtonManager.getInstance().setButtonToggled(gesturesButton, GameProgress.getInstance().isGesturesOn());

		// ready lets onBack act only once the buttons exist.
		ScreenState.getInstance().currentScreen = name;

		ready = true;

		nextPhase = 1;
	}

	@Override
	protected void onFade() {
		// The fade step only advances to phase 2.
		nextPhase = 2;
	}

	@Override
	protected void onExit() {
		// Clearing ButtonManager invalidates every stored button index, and ready is dropped so
		// onBack ignores presses until the next onIntro.
		SpriteManager.getInstance().clearForRestart();
		ButtonManager.getInstance().clear();
		
		ready = false;
				
		titleSprite = null;
		containerSprite = null;
		settingsTextSprite = null;
		
		// Settings changed on this screen are saved on every exit, before leaving for either
		// destination.
		GameProgress.getInstance().save();

		// Back wins if both flags were set; with neither, onExit changes no state.
		if (quitRequested) {
			StateManager.getInstance().popState();
		} else if (creditsRequested) {
			StateManager.getInstance().changeState("Credits", false);
		}
		
		nextPhase = 5;
	}

	@Override
	public void onBack() {
		// Back is honoured only after onIntro has finished, and then acts like the back button.
		if (ready) {
			quitRequested = true;
			nextPhase = 4;
		}
	}

}
