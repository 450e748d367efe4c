/*
 * Runs the play loop of a side-scrolling run. onIntro waits for onFade to raise fadeValue to 255,
 * then either builds the HUD, registers effects and resets the player for a new run, or, when
 * coming back from Help, reloads sprites and resumes music where it stopped. handleInput turns
 * touches into three one-shot flags that onActive consumes on the next tick before it advances the
 * player, effects, background, scrolling, difficulty and score. The info button, back, death or an
 * in-game request from StateManager sets nextPhase 3. onExit then either hands over to Help and
 * keeps game state, or tears everything down and picks GameOver or LifeOver by the lives left.
 */
package com.c.endgame;

import android.view.MotionEvent;

import com.AldeBex.R;
import com.game.ScreenConfig;
import com.game.TouchEvent;
import com.game.audio.SoundManager;
import com.game.effect.EffectManager;
import com.game.particles.EmitterManager;
import com.b.geometry.Vec2;
import com.game.control.ButtonManager;
import com.game.sprite2.Anchor;
import com.game.sprite2.NumberSprite;
import com.game.sprite2.SpriteManager;
import com.game.sprite.Sprite;
import com.b.state.Stage;
import com.b.state.StateManager;
import com.game.analytics.Analytics;
import com.c.data.GameProgress;
import com.c.data.ScreenState;
import com.renrenix.PointsSparklePool;
import com.c.entity.Dolphin;
import com.game.level.Background;
import com.runner.player.UnicornPlayer;
import com.runner.camera.ScrollController;

public class PlayScreen extends Stage {
	// Layout and effect tables are indexed by the screen density level.
	private static final double[] jumpScales = {0.4, 0.4, 0.4};
	private static final double[] fallScales = {0.5, 0.5, 0.5};
	/**
	 * Gaps between the jump and attack buttons and the bottom and side edges, by density.
	 */
	private static final int[] buttonMarginX = {16, 16, 16};
	private static final int[] buttonMarginY = {14, 14, 14};

	/**
	 * Action of the previous handled event; starting at ACTION_UP makes the first touch count as a
	 * fresh press.
	 */
	private int lastTouchType = MotionEvent.ACTION_UP;
	/**
	 * In gesture mode this is the x where the current press began, or 0 with no finger down; in
	 * button mode it is the x of the previous event.
	 */
	private float lastTouchX = 0.0F;
	/**
	 * Smallest rightward drag, in whole raw units, that counts as a dash in gesture mode.
	 */
	private int swipeThreshold = 10;
	private Sprite jumpButton = null;
	private Sprite attackButton = null;
	private Sprite lifeDisplay = null;
	/**
	 * Last value of distance / 5000 acted on; onActive spawns dolphins when it changes.
	 */
	private int levelMilestone = 0;
	private NumberSprite scoreLabel = null;
	private Sprite scoreGradient = null;
	/**
	 * Set in onIntro before createHud, which centres the score gradient on it.
	 */
	private int screenWidth = 0;
	private int infoButtonId = -1;
	private boolean goToHelp = false;
	private int densityLevel = 0;
	private int[] infoButtonOffsetX = {35, 45, 45};
	private int[] infoButtonOffsetY = {5, 5, 5};
	/**
	 * hasInput marks that an event was accepted since the last tick; while inputBeingProcessed is
	 * true, handleInput drops every event.
	 */
	private boolean hasInput = false;
	private boolean inputBeingProcessed = false;
	/**
	 * One-shot requests for the player; onActive clears all three each tick whether or not they
	 * were acted on.
	 */
	private boolean jumpPressed = false;
	private boolean jumpReleased = false;
	private boolean dashRequested = false;
	/**
	 * Music position captured in onExit and sought back to on return from Help; a fresh run sets
	 * it to 0.
	 */
	private int savedMusicPosition = 0;

	public PlayScreen(String name) {
		super(name);
	}

	/**
	 * Runs before onIntro overwrites currentScreen with Game, so it still names the previous
	 * screen: coming from Help resumes sounds, anything else stops them all. With SFX off the
	 * volume is first forced to 0.
	 */
	private void updateMusic() {
		if (!GameProgress.getInstance().isSfxOn()) {
			SoundManager.getInstance().setSoundVolume(0.0F);
		}

		if (ScreenState.getInstance().currentScreen == "Help") {
			SoundManager.getInstance().resumeSounds();
		} else {
			SoundManager.getInstance().stopAllSounds();
		}
	}

	/**
	 * Needs densityLevel and screenWidth already set, as onIntro does just before. Lives of 1, 2
	 * and 3 pick life0, life1 and life2; any other count leaves lifeDisplay without a node.
	 */
	private void createHud() {
		int width = SpriteManager.getInstance().getWidth();
		int height = SpriteManager.getInstance().getHeight();
		this.lifeDisplay = new Sprite();
		switch(UnicornPlayer.getInstance().getLives()) {
		case 1:
			this.lifeDisplay.createNode(Integer.valueOf(ScreenConfig.getInstance().getDrawableId("life0")), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(Integer.MAX_VALUE - 3), new Vec2(1.0F, 1.0F), false, true);
			break;
		case 2:
			this.lifeDisplay.createNode(Integer.valueOf(ScreenConfig.getInstance().getDrawableId("life1")), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(Integer.MAX_VALUE - 3), new Vec2(1.0F, 1.0F), false, true);
			break;
		case 3:
			this.lifeDisplay.createNode(Integer.valueOf(ScreenConfig.getInstance().getDrawableId("life2")), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(Integer.MAX_VALUE - 3), new Vec2(1.0F, 1.0F), false, true);
			break;
		default:
			break;
		}

		this.jumpButton = new Sprite();
		this.jumpButton.createNode(Integer.valueOf(ScreenConfig.getInstance().getDrawableId("btn_jump_up")), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(Integer.MAX_VALUE), new Vec2(1.0F, 1.0F), false, true);
		// Bottom-left placement: on a screen 480 tall with a button 64 tall, y = 480 - 64 - 14 =
		// 402 and x = 16.
		this.jumpButton.setPosition(new Vec2(buttonMarginX[this.densityLevel], height - this.jumpButton.getNode().getHeight().intValue() - buttonMarginY[this.densityLevel]));
		this.jumpButton.update(0.0D);
		this.attackButton = new Sprite();
		this.attackButton.createNode(Integer.valueOf(ScreenConfig.getInstance().getDrawableId("btn_attack_up")), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(Integer.MAX_VALUE), new Vec2(1.0F, 1.0F), false, true);
		// Bottom-right mirror: on a screen 800 wide with a button 64 wide, x = 800 - 64 - 16 =
		// 720.
		this.attackButton.setPosition(new Vec2(width - this.attackButton.getNode().getWidth().intValue() - buttonMarginX[this.densityLevel], height - this.attackButton.getNode().getHeight().intValue() - buttonMarginY[this.densityLevel]));
		this.attackButton.update(0.0D);
		if (GameProgress.getInstance().isGesturesOn()) {
			this.jumpButton.getNode().setVisible(false);
			this.attackButton.getNode().setVisible(false);
		}

		this.scoreGradient = new Sprite();
		this.scoreGradient.createNode(Integer.valueOf(ScreenConfig.getInstance().getDrawableId("score_gradient")), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(Integer.MAX_VALUE - 3), new Vec2(1.0F, 1.0F), false, true);
		// Centred with integer halves, e.g. 800 / 2 - 301 / 2 = 400 - 150 = 250, and raised 4
		// above the top edge.
		this.scoreGradient.setPosition(new Vec2((float) (this.screenWidth / 2 - this.scoreGradient.getNode().getWidth().intValue() / 2), -4.0F));
		this.scoreGradient.update(0.0D);
		this.scoreLabel = (NumberSprite) SpriteManager.getInstance().addNumberSprite(Integer.valueOf(Integer.MAX_VALUE - 2), new Vec2(1.0F, 1.0F), false);
		this.scoreLabel.setAlignment(Anchor.CENTER);
	}

	/**
	 * Needs createHud to have run on an earlier intro, because the Help return path calls this
	 * without rebuilding the buttons.
	 */
	private void updateButtonVisibility() {
		this.jumpButton.getNode().setVisible(!GameProgress.getInstance().isGesturesOn());
		this.attackButton.getNode().setVisible(!GameProgress.getInstance().isGesturesOn());
	}

	@Override
	public void handleInput(TouchEvent event) {
		if (!this.inputBeingProcessed) {
			// Half the width is cut to a whole number and then held as a float, so 801 gives
			// 400.0; it splits the jump side from the dash side in button mode.
			float halfWidth = (int)((float)SpriteManager.getInstance().getWidth() / 2.0F);
			float touchX = event.getRawX();
			this.hasInput = true;
			ButtonManager.getInstance().onTouch(event);
			// Clicking info goes to Help and skips the lastTouchType update below.
			if (ButtonManager.getInstance().getClickedIndex() == this.infoButtonId) {
				this.goToHelp = true;
				this.nextPhase = 3;
			}
			else {
				// While info is held, the gameplay flags are left alone, but lastTouchType is
				// still recorded.
				if (ButtonManager.getInstance().getHeldIndex() != this.infoButtonId) {
					if (GameProgress.getInstance().isGesturesOn()) {
						// Gesture controls: a drag to the right of at least swipeThreshold requests a dash.
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							// MOVE never updates lastTouchX, so the drag is measured from the
							// press point: a press at 100 and a move to 112 gives 12, which is at
							// least 10, so a dash; 109.9 cuts to 109 and gives only 9.
							if ((int) touchX - (int) this.lastTouchX >= this.swipeThreshold) {
								this.jumpPressed = false;
								this.jumpReleased = false;
								this.dashRequested = true;
							}
						} else if (event.getAction() == MotionEvent.ACTION_DOWN && this.lastTouchType == MotionEvent.ACTION_UP) {
							this.jumpPressed = true;
							this.jumpReleased = false;
							this.dashRequested = false;
							this.lastTouchX = (int) touchX;
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							this.jumpPressed = false;
							this.jumpReleased = true;
							this.dashRequested = false;
							this.lastTouchX = 0.0F;
						}
					} else {
						// Button controls: the left half of the screen jumps, the right half dashes.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							this.jumpPressed = false;
							this.jumpReleased = true;
							this.dashRequested = false;
						} else if (this.lastTouchType == MotionEvent.ACTION_UP) {
							if (touchX < halfWidth) {
								this.jumpPressed = true;
								this.jumpReleased = false;
								this.dashRequested = false;
							} else if (touchX >= halfWidth) {
								this.jumpPressed = false;
								this.jumpReleased = false;
								this.dashRequested = true;
							}
						}

						// A second finger landing on the right half dashes even while the first
						// finger is held on the left.
						if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN && event.getXAt(1) >= halfWidth) {
							this.jumpPressed = false;
							this.jumpReleased = false;
							this.dashRequested = true;
						}

						// Dragging a held finger from the left half into the right half also
						// dashes; here lastTouchX is the previous event's x.
						if (this.lastTouchType == MotionEvent.ACTION_MOVE && event.getAction() == MotionEvent.ACTION_MOVE && this.lastTouchX < halfWidth && touchX >= halfWidth) {
							this.jumpPressed = false;
							this.jumpReleased = false;
							this.dashRequested = true;
						}

						this.lastTouchX = touchX;
					}
				}

				// The next event uses this to tell a fresh press from a continuing one.
				this.lastTouchType = event.getAction();
			}
		}

	}

	@Override
	protected void onActive(double delta) {
		// At distance 10000 the player becomes invincible; the isInvincible check keeps the event
		// from being logged again on later ticks.
		if (!UnicornPlayer.getInstance().isInvincible() && UnicornPlayer.getInstance().getDistance() >= 10000) {
			Analytics.getInstance().logEvent("457114");
			UnicornPlayer.getInstance().setInvincible(true);
		}
		// handleInput ignores events while this block reads the flags.
		if (this.hasInput) {
			this.inputBeingProcessed = true;
			if (this.jumpPressed) {
				UnicornPlayer.getInstance().jump();
			}
			if (this.jumpReleased) {
				UnicornPlayer.getInstance().floatDown();
			}
			if (this.dashRequested) {
				UnicornPlayer.getInstance().dash();
			}
		}
		// Clearing these every tick makes each press cause at most one jump, float or dash.
		this.jumpPressed = false;
		this.jumpReleased = false;
		this.dashRequested = false;
		this.inputBeingProcessed = false;
		this.hasInput = false;
		// An in-game request from StateManager is consumed here and handled like the info button.
		if (StateManager.getInstance().getInGame()) {
			StateManager.getInstance().setInGame(false);
			this.goToHelp = true;
			this.nextPhase = 3;
		}
        else if (this.phase == 2) {
			if (UnicornPlayer.getInstance().getState() == UnicornPlayer.DEAD_STATE) {
				this.nextPhase = 3;
			}
            else {
				// Counts whole steps of 5000, so 12000 gives 2. On each change it adds one Dolphin
				// per step with indices 0 to milestone - 1, so milestone 2 adds two.
				int milestone = UnicornPlayer.getInstance().getDistance() / 5000;
				if (this.levelMilestone != milestone) {
					this.levelMilestone = milestone;
					for (int index = 0; index < this.levelMilestone; index++) {
						Dolphin dolphin = new Dolphin(new Vec2(), index);
						EffectManager.getInstance().add(dolphin);
					}
					if (this.levelMilestone == 3) {
						Analytics.getInstance().logEvent("457094");
					}
                    else if (this.levelMilestone == 7) {
						Analytics.getInstance().logEvent("457104");
					}
				}
                // Starts at 3, climbs one step per 4000 of distance and is capped at 5: 0 gives 3,
                // 4000 gives 4, and 8000 or more gives 5.
                GameProgress.getInstance().setDifficulty(Math.min(UnicornPlayer.getInstance().getDistance() / 4000 + 3, 5));
                UnicornPlayer.getInstance().update(delta);
				EffectManager.getInstance().update(delta);
				com.game.effect2.EffectManager.getInstance().updateEffects(delta);
				PointsSparklePool.getInstance().update(delta);
                if (ScreenConfig.getInstance().getDensityLevel() != 0) {
                    EmitterManager.getInstance().update(delta);
                }
                Integer score = Integer.valueOf(UnicornPlayer.getInstance().getDistance());
                // The label is centred on screenWidth, 4 below the top at density 0 and 8
                // otherwise.
                if (this.densityLevel == 0) {
                    this.scoreLabel.setPosition(new Vec2((float) (this.screenWidth / 2), 4.0F));
                }
                else {
                    this.scoreLabel.setPosition(new Vec2((float) (this.screenWidth / 2), 8.0F));
                }
                this.scoreLabel.setText(score.toString());
                Background.getInstance().update(delta);
                ScrollController.getInstance().update(delta);
				endFadeAnimation(191, 231, 255);
			}
		}
	}

	@Override
	public boolean isScaledView() {
		return true;
	}

	@Override
	protected void onIntro() {
		// No setup happens until onFade has raised fadeValue to 255 or more. After Help, fadeValue
		// was not reset, so setup runs at once.
		if(this.fadeValue < 255) {
			this.nextPhase = 1;
		}
        else {
			this.screenWidth = SpriteManager.getInstance().getWidth();

			this.updateMusic();

			this.densityLevel = ScreenConfig.getInstance().getDensityLevel();
			// Coming from IntroAnim sets level 0 and 3 lives.
			if(ScreenState.getInstance().currentScreen == "IntroAnim") {
                UnicornPlayer.getInstance().setLevel(0);
				UnicornPlayer.getInstance().setLives(3);
			}
            if (ScreenState.getInstance().currentScreen != "Help") {
                UnicornPlayer player = UnicornPlayer.getInstance();
                Background background = Background.getInstance();
                this.createHud();
                EffectManager.getInstance();
                com.game.effect2.EffectManager.getInstance();
                // Among the density-split registrations only starExplodes gets different counts, 4
                // and 8 at density 0 and 3 and 6 otherwise; sparkleEffect and explode pass the
                // same values either way.
                if (ScreenConfig.getInstance().getDensityLevel() == 0) {
                    com.game.effect2.EffectManager.getInstance().registerEffect("starExplodes", Integer.valueOf(ScreenConfig.getInstance().getDrawableId("star_explodes")), Integer.valueOf(2), Integer.valueOf(4), Integer.valueOf(8), 15.0F, 1.0D, false, Integer.valueOf(Integer.MAX_VALUE - 2), new Vec2(1.0F, 1.0F), true);
                }
                else {
                    com.game.effect2.EffectManager.getInstance().registerEffect("starExplodes", Integer.valueOf(ScreenConfig.getInstance().getDrawableId("star_explodes")), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(6), 15.0F, 1.0D, false, Integer.valueOf(Integer.MAX_VALUE - 2), new Vec2(1.0F, 1.0F), true);
                }

                if (ScreenConfig.getInstance().getDensityLevel() == 0) {
                    com.game.effect2.EffectManager.getInstance().registerEffect("sparkleEffect", Integer.valueOf(ScreenConfig.getInstance().getDrawableId("sparkle_effect")), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(6), 15.0F, 1.0D, false, Integer.valueOf(Integer.MAX_VALUE - 2), new Vec2(1.0F, 1.0F), true);
                }
                else {
                    com.game.effect2.EffectManager.getInstance().registerEffect("sparkleEffect", Integer.valueOf(ScreenConfig.getInstance().getDrawableId("sparkle_effect")), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(6), 15.0F, 1.0D, false, Integer.valueOf(Integer.MAX_VALUE - 2), new Vec2(1.0F, 1.0F), true);
                }

                if (ScreenConfig.getInstance().getDensityLevel() == 0) {
                    com.game.effect2.EffectManager.getInstance().registerEffect("explode", Integer.valueOf(ScreenConfig.getInstance().getDrawableId("explode")), Integer.valueOf(2), Integer.valueOf(5), Integer.valueOf(10), 15.0F, 1.0D, false, Integer.valueOf(Integer.MAX_VALUE - 2), new Vec2(1.0F, 1.0F), true);
                }
                else {
                    com.game.effect2.EffectManager.getInstance().registerEffect("explode", Integer.valueOf(ScreenConfig.getInstance().getDrawableId("explode")), Integer.valueOf(2), Integer.valueOf(5), Integer.valueOf(10), 15.0F, 1.0D, false, Integer.valueOf(Integer.MAX_VALUE - 2), new Vec2(1.0F, 1.0F), true);
                }

                com.game.effect2.EffectManager.getInstance().registerEffect("rainbowJump", Integer.valueOf(ScreenConfig.getInstance().getDrawableId("rainbow_jump")), Integer.valueOf(1), Integer.valueOf(9), Integer.valueOf(9), 30.0F, jumpScales[this.densityLevel], false, Integer.valueOf(-1), new Vec2(1.0F, 1.0F), true);
                com.game.effect2.EffectManager.getInstance().registerEffect("rainbowFall", Integer.valueOf(ScreenConfig.getInstance().getDrawableId("rainbow_fall")), Integer.valueOf(1), Integer.valueOf(12), Integer.valueOf(12), 30.0F, fallScales[this.densityLevel], false, Integer.valueOf(-1), new Vec2(1.0F, 1.0F), true);
                com.game.effect2.EffectManager.getInstance().registerEffect("rainbowFallFader", Integer.valueOf(ScreenConfig.getInstance().getDrawableId("rainbow_fall_fader")), Integer.valueOf(1), Integer.valueOf(12), Integer.valueOf(12), 30.0F, fallScales[this.densityLevel], false, Integer.valueOf(-1), new Vec2(1.0F, 1.0F), true);
                com.game.effect2.EffectManager.getInstance().registerEffect("doubleJump", Integer.valueOf(ScreenConfig.getInstance().getDrawableId("tail_double_jump")), Integer.valueOf(2), Integer.valueOf(4), Integer.valueOf(7), 30.0F, 0.5D, false, Integer.valueOf(-1), new Vec2(1.0F, 1.0F), true);
                // Difficulty restarts at 3, the value the onActive formula gives at distance 0.
                player.reset();
                background.update(0.0D);
                ScrollController.getInstance().reset();
                GameProgress.getInstance().setDifficulty(3);
                PointsSparklePool.getInstance();
                this.savedMusicPosition = 0;
            }
            else {
                // Returning from the help screen: resume the music where it stopped.
                SpriteManager.getInstance().loadSprites();
                // Restarts the game track, then seeks to the position onExit saved before Help.
                if (GameProgress.getInstance().isMusicOn()) {
                    SoundManager.getInstance().resumeMusic();
                    SoundManager.getInstance().playMusic(Integer.valueOf(R.raw.game), true);
                    SoundManager.getInstance().restoreMusic();
                    SoundManager.getInstance().seekMusic(this.savedMusicPosition);
                }

                SpriteManager.getInstance().setPaintColor(185, 229, 248);
                SpriteManager.getInstance().disableDeferred();
                // fadeDone stays true so the fade animation is not shown again, and the ACTION_UP
                // reset makes the first touch count as a new press.
                this.fadeDone = true;
                this.lastTouchType = MotionEvent.ACTION_UP;
            }

            // Offset from the top-right corner: at density 0 on a width of 800 the info button
            // sits at (765, 5).
            Vec2 infoButtonPosition = new Vec2(SpriteManager.getInstance().getWidth() - this.infoButtonOffsetX[this.densityLevel], this.infoButtonOffsetY[this.densityLevel]);
            this.infoButtonId = ButtonManager.getInstance().addButton(ScreenConfig.getInstance().getDrawableId("btn_info"), ScreenConfig.getInstance().getDrawableId("btn_info"), 0, infoButtonPosition, Integer.valueOf(Integer.MAX_VALUE - 1), new Vec2(1.0F, 1.0F), false, 2.0D);
            // Set only after the checks above, so those checks and updateMusic see the previous
            // screen.
            ScreenState.getInstance().currentScreen = "Game";
            this.goToHelp = false;
            this.updateButtonVisibility();
            int width = SpriteManager.getInstance().getWidth();
            int height = SpriteManager.getInstance().getHeight();
            this.fadeAnimation = SpriteManager.getInstance().addSprite(R.drawable.nodpi_fad_anim, Integer.valueOf(1), Integer.valueOf(4), Integer.valueOf(4), 12.0D, 1.0D, false, Integer.valueOf(-1), new Vec2(1.0F, 1.0F), false);
            this.fadeAnimation.setVisible(false);
            this.fadeAnimation.setPosition(new Vec2(0.0F, 0.0F));
            // Stretched to fill the screen: a frame 200 wide on a screen 800 wide gets an x scale
            // of 4.
            this.fadeAnimation.setScale(new Vec2((float)width / (float)this.fadeAnimation.getWidth().intValue(), (float)height / (float)this.fadeAnimation.getHeight().intValue()));
            this.ready = true;
            this.lastTouchX = 0.0F;
            this.nextPhase = 2;
            if (!this.fadeDone) {
                this.fadeAnimation.setVisible(true);
            }

            UnicornPlayer.getInstance().startRunSound();
        }
    }

    @Override
    protected void onFade() {
        // Brightens the paint colour by 4 per call; from 0 it takes 64 calls to reach 256, then it
        // requests phase 0 and leaves the colour alone.
        this.fadeValue += 4;
        if(this.fadeValue < 255) {
            SpriteManager.getInstance().setPaintColor(this.fadeValue, this.fadeValue, this.fadeValue);
        }
        else {
            this.nextPhase = 0;
        }
    }

    @Override
    protected void onExit() {
        // Reset so the first touch on the next entry counts as a fresh press.
        this.lastTouchType = MotionEvent.ACTION_UP;
        SpriteManager.getInstance().setPaintColor(0, 0, 0);
        ButtonManager.getInstance().clear();
        this.ready = false;
        // Going to Help keeps the player, effects and HUD for the return path in onIntro; only
        // sprites are cleared for restart.
        if(this.goToHelp) {
            StateManager.getInstance().changeState("Help", true);
            SpriteManager.getInstance().enableDeferred();
            SpriteManager.getInstance().clearForRestart();
        }
        else {
            // A finished run releases shared game state and resets fadeValue to 0, so the next
            // entry fades in again.
            UnicornPlayer.getInstance().releaseNode();
            Background.getInstance().reset();
            EffectManager.getInstance().release();
            com.game.effect2.EffectManager.getInstance().release();
            PointsSparklePool.getInstance().release();
            this.jumpButton = null;
            this.attackButton = null;
            this.lifeDisplay = null;
            this.levelMilestone = 0;
            this.scoreLabel = null;
            this.scoreGradient = null;
            this.fadeAnimation = null;
            this.fadeDone = false;
            this.fadeValue = 0;
            if(UnicornPlayer.getInstance().getLives() == 0) {
                StateManager.getInstance().changeState("GameOver", false);
            }
            else {
                StateManager.getInstance().changeState("LifeOver", false);
            }

            ScrollController.getInstance().halt();
            SoundManager.getInstance().stopAllSounds();
            SpriteManager.getInstance().clearAll();
        }

        UnicornPlayer.getInstance().stopRunSound();
        this.fadeDone = false;
        // Progress is saved and the music position recorded on every exit, including the Help path
        // that onIntro resumes from.
        GameProgress.getInstance().save();
        this.savedMusicPosition = SoundManager.getInstance().getMusicPosition();
        this.nextPhase = 5;
    }

    @Override
    public void onBack() {
        // Back during play acts like the info button, but only once onIntro has set ready.
        if (this.ready) {
            this.goToHelp = true;
            this.nextPhase = 3;
        }

    }
}
