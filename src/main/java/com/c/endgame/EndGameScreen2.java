/*
 * Runs the end-of-run screen for a finished game. Once the fade reaches 255, onIntro builds the
 * score rows, wish rows, extra-life text, countdown and settings button. onActive steps the
 * life-text blink and removes the fade animation when it reaches frame 3, then starts an
 * eight-second countdown; onCountdownTick re-arms a one-shot timer after each decrement. Hitting
 * zero, tapping the life text, pressing settings, or finding the in-game flag set moves nextPhase
 * to 3. onExit then clears every sprite and button and picks the next state from the goSettings,
 * goHelp and quitGame flags.
 */
package com.c.endgame;

import android.view.MotionEvent;

import com.AldeBex.R;
import com.analytics.session.SessionTracker;
import com.game.ScreenConfig;
import com.game.TouchEvent;
import com.game.audio.SoundManager;
import com.game.control.ButtonManager;
import com.b.geometry.ScaledVec2;
import com.b.geometry.Vec2;
import com.game.sprite2.Anchor;
import com.game.sprite2.AnimatedSprite;
import com.game.sprite2.NumberSprite;
import com.game.sprite2.Sprite;
import com.game.sprite2.SpriteManager;
import com.b.state.Stage;
import com.b.state.StateManager;
import com.game.analytics.Analytics;
import com.c.data.GameProgress;
import com.c.data.ScreenState;
import com.renrenix.Oscillator;
import com.runner.player.UnicornPlayer;

import java.util.Timer;

/**
 * Stage supplies phase, nextPhase, fadeValue, fadeDone, fadeAnimation, ready and name, which this
 * class reads and writes to drive its intro, active and exit steps.
 */
public class EndGameScreen2 extends Stage {

    // Layout tables below are indexed by the screen density level
    private static final ScaledVec2[] headerPositions = {
            new ScaledVec2(0, 0),
            new ScaledVec2(40, 0),
            new ScaledVec2(67, 0)
    };
    private static final ScaledVec2[] countdownGradientPositions = {
            new ScaledVec2(306, 123),
            new ScaledVec2(566, 260),
            new ScaledVec2(593, 260)
    };
    /**
     * Only density level 0 scales the gradient up, by 1.25; the other levels draw it at its
     * natural size.
     */
    private static final ScaledVec2[] countdownGradientScales = {
            new ScaledVec2(1.25f, 1.25f),
            new ScaledVec2(1, 1),
            new ScaledVec2(1, 1)
    };


    /**
     * Holds the same positions as lifeReflectionPositions, so the reflection sprite is drawn at
     * the same spot as the life text.
     */
    private static final ScaledVec2[] lifeTextPositions = {
            new ScaledVec2(0, 276),
            new ScaledVec2(40, 414),
            new ScaledVec2(67, 414)
    };

    private static final ScaledVec2[] lifeReflectionPositions = {
            new ScaledVec2(0, 276),
            new ScaledVec2(40, 414),
            new ScaledVec2(67, 414)
    };
    private static final ScaledVec2[] countdownTextPositions = {
            new ScaledVec2(384, 190),
            new ScaledVec2(627, 295),
            new ScaledVec2(654, 295)
    };
    /**
     * The three score rows sit 30 apart at level 0 (37, 67, 97) and 42 apart at the other levels;
     * each table places both the background and the wish sprite of its row.
     */
    private static final ScaledVec2[] firstScorePositions = {
            new ScaledVec2(0, 37),
            new ScaledVec2(40, 49),
            new ScaledVec2(67, 49)
    };
    private static final ScaledVec2[] secondScorePositions = {
            new ScaledVec2(0, 67),
            new ScaledVec2(40, 91),
            new ScaledVec2(67, 91)
    };
    private static final ScaledVec2[] thirdScorePositions = {
            new ScaledVec2(0, 97),
            new ScaledVec2(40, 133),
            new ScaledVec2(67, 133)
    };
    /**
     * Only the X of this table is used; the Y of the pulse comes from pulseBaseYs and pulseStepYs.
     */
    private static final ScaledVec2[] pulseXPositions = {
            new ScaledVec2(0, 0),
            new ScaledVec2(40, 0),
            new ScaledVec2(67, 0)
    };
    private static final ScaledVec2[] pulseBaseYs = {
            new ScaledVec2(0, 40),
            new ScaledVec2(0, 52),
            new ScaledVec2(0, 52)
    };
    /**
     * Added once for each star beyond the first; for example, starCount 3 at level 1 gives 52 + 2
     * * 42 = 136.
     */
    private static final ScaledVec2[] pulseStepYs = {
            new ScaledVec2(0, 30),
            new ScaledVec2(0, 42),
            new ScaledVec2(0, 42)
    };
    private static final ScaledVec2[] lifeDigitBaseYs = {
            new ScaledVec2(0, 40),
            new ScaledVec2(0, 54),
            new ScaledVec2(0, 54)
    };
    /**
     * Row spacing for the life digits; at level 0, digit index 2 lands at 40 + 2 * 30 = 100.
     */
    private static final ScaledVec2[] lifeDigitStepYs = {
            new ScaledVec2(0, 30),
            new ScaledVec2(0, 42),
            new ScaledVec2(0, 42)
    };
    private static final ScaledVec2[] tearPositions = {
            new ScaledVec2(225, 213),
            new ScaledVec2(352, 325),
            new ScaledVec2(379, 325)
    };
    private static final ScaledVec2[] sparkleTextPositions = {
            new ScaledVec2(50, 278),
            new ScaledVec2(99, 414),
            new ScaledVec2(126, 414)
    };
    /**
     * At level 0 onIntro shifts the sparkle by a further 10 on each axis.
     */
    private static final ScaledVec2[] sparklePositions = {
            new ScaledVec2(50, 228),
            new ScaledVec2(103, 350),
            new ScaledVec2(130, 350)
    };
    private static final ScaledVec2[] sparkleScales = {
            new ScaledVec2(1, 1),
            new ScaledVec2(1.18f, 1.18f),
            new ScaledVec2(1.18f, 1.18f)
    };
    private static final ScaledVec2[] settingsButtonPositions = {
            new ScaledVec2(322, 251),
            new ScaledVec2(547, 377),
            new ScaledVec2(574, 377)
    };
    private Sprite scoreText = null;
    private Sprite countdownGradient = null;
    private Sprite firstScoreBg = null;
    private Sprite secondScoreBg = null;
    private Sprite thirdScoreBg = null;
    private Sprite firstScoreWish = null;
    private Sprite secondScoreWish = null;
    private Sprite thirdScoreWish = null;
    private Sprite tear = null;
    private Sprite headerText = null;
    Sprite sparkle = null;
    private Sprite sparkleText = null;
    private Sprite lifeText = null;
    private Sprite lifeReflection = null;
    private Sprite pulse = null;
    /**
     * Created in onIntro once lifeText exists, stepped each frame in onActive while running, and
     * released then cleared in onExit.
     */
    Oscillator lifeBlink = null;
    /**
     * Stays -1 until onIntro registers the button; handleInput compares the ButtonManager clicked
     * index against it.
     */
    private int settingsButtonId = -1;
    /**
     * Has one entry per star, so its length is starCount (1 to 3).
     */
    private NumberSprite[] lifeDigits;
    private NumberSprite countdownText;
    /**
     * Set in onIntro: a scaled 32 on screens wider than 480, else a raw 16.
     */
    private double digitOffsetX = 0;
    /**
     * Starts at 8 and is reset to 8 only on the quit and continue paths of onExit, so leaving for
     * Settings or Help keeps the remaining count for the return.
     */
    private Integer secondsLeft = 8;
    /**
     * The previous level plus one, clamped to 1..3; it sets the number of life digits, the pulse
     * row and the level used when play continues.
     */
    private int starCount;
    private java.util.Timer countdownTimer = null;
    private java.util.Timer delayTimer = null;
    /**
     * Read in onExit, with priority settings, then help, then quit, then continue.
     */
    private boolean goSettings = false;
    private boolean goHelp = false;
    private boolean quitGame = false;
    /**
     * Saved at the start of onExit and used to seek the music when the screen comes back from
     * Help.
     */
    private int musicPosition = 0;

    public EndGameScreen2(String name) {
        super(name);
    }

    /**
     * Cancels any pending timer before scheduling a fresh one-shot task one second out, so only
     * one tick is ever pending; each tick calls this again to keep the chain going.
     */
    private void startCountdown() {
        if (countdownTimer != null)
            countdownTimer.cancel();
        countdownTimer = new Timer();
        countdownTimer.schedule(new CountdownTask(this), 1000);
    }

    /**
     * Acts only while phase is 2. Each call lowers secondsLeft by one, shows it, re-arms the timer
     * and beeps. From 8, eight ticks reach 0 and the ninth takes the else branch. That branch
     * leaves goSettings and goHelp false, so onExit falls to the quit or continue branch.
     */
    final void onCountdownTick() {
        if (phase == 2) {
            if (secondsLeft > 0) {
                secondsLeft--;
                countdownText.setText(secondsLeft.toString());
                startCountdown();
                SoundManager.getInstance().playSound(R.raw.scoremenutimerbeep, false);
            } else {
                if (countdownTimer != null)
                    countdownTimer.cancel();
                if (delayTimer != null)
                    delayTimer.cancel();
                goSettings = false;
                goHelp = false;
                nextPhase = 3;
            }
        }
    }

    /**
     * Schedules a SparkleTask two seconds out, only in phase 0 or 2, replacing any pending delay.
     */
    final void startSparkleDelay() {
        if ((phase == 0) || (phase == 2)) {
            if (delayTimer != null)
                delayTimer.cancel();
            delayTimer = new Timer();
            delayTimer.schedule(new SparkleTask(this), 2000);
        }
    }

    /**
     * Places the pulse on the row that matches the star count, using the same base-plus-step rule
     * as the life digits with slightly different base values.
     */
    private void addPulse() {
        int densityLevel = ScreenConfig.getInstance().getDensityLevel();
        //Set y position based on the star count
        int y = (int) (pulseBaseYs[densityLevel].getY() + ((starCount - 1) * pulseStepYs[densityLevel].getY()));
        pulse = SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("wish_pulse"), 6, 1, 6, 8.0, 1, true, -1, new ScaledVec2(1.0f, 1.0f), false);
        pulse.setPosition(new Vec2(pulseXPositions[densityLevel].getX(), y));
        pulse.setVisible(true);
    }

    /**
     * The thresholds add up rather than replace one another: a distance of 25000 submits the first
     * two achievements. Progress is saved after them in every case.
     */
    private void reportScoreMilestones() {
        int distance = UnicornPlayer.getInstance().getDistance();
        if (distance >= 10000)
            Analytics.getInstance().submitAchievement("457024");
        if (distance >= 20000)
            Analytics.getInstance().submitAchievement("457034");
        if (distance >= 30000)
            Analytics.getInstance().submitAchievement("457044");
        GameProgress.getInstance().save();
    }

    @Override
    public void handleInput(TouchEvent event) {
        // Must run first so that getClickedIndex reflects this event and not an earlier one.
        ButtonManager.getInstance().onTouch(event);

        // Cancels both timers before leaving so that no tick or sparkle task fires into a screen
        // that is being torn down.
        if (ButtonManager.getInstance().getClickedIndex() == settingsButtonId) {
            if (countdownTimer != null)
                countdownTimer.cancel();
            if (delayTimer != null)
                delayTimer.cancel();
            goSettings = true;
            goHelp = false;
            quitGame = false;
            nextPhase = 3;
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Uses raw screen coordinates for the hit test against the life text bounds.
                Vec2 touchPoint = new Vec2(event.getRawX(), event.getRawY());
                // Tapping the extra-life text continues the game
                if (lifeText.containsPoint(touchPoint)) {
                    // All three flags end up false, so onExit takes the continue branch: it sets
                    // the player level to starCount and changes to the Game state.
                    if (countdownTimer != null)
                        countdownTimer.cancel();
                    if (delayTimer != null)
                        delayTimer.cancel();
                    goSettings = false;
                    goHelp = false;
                    quitGame = false;
                    nextPhase = 3;
                }
            }
        }
    }

    @Override
    protected void onActive(double delta) {
        // When the in-game flag is still set, the screen is left for Help at once and the flag is
        // cleared so that this happens only once.
        if (StateManager.getInstance().getInGame()) {
            StateManager.getInstance().setInGame(false);
            if (countdownTimer != null)
                countdownTimer.cancel();
            if (delayTimer != null)
                delayTimer.cancel();
            goSettings = false;
            goHelp = true;
            nextPhase = 3;
        } else {
            if (lifeBlink.isRunning())
                lifeBlink.step();
            // Assumes onIntro created fadeAnimation through addSprite as an animated sprite; the
            // cast would fail otherwise.
            AnimatedSprite animatedSprite = (AnimatedSprite) fadeAnimation;
            // Once the fade animation reaches its last frame, remove it and start the countdown
            if (!fadeDone && animatedSprite.getCurrentFrame() == 3) {
                SpriteManager.getInstance().setPaintColor(0, 0, 0);
                SpriteManager.getInstance().removeSprite(fadeAnimation);
                fadeDone = true;
                startCountdown();
            }
        }
    }

    @Override
    protected void onIntro() {
        // Nothing is built until the fade value reaches 255; until then nextPhase is set back to 1
        // so the intro step repeats.
        if (fadeValue >= 255) {
            int width = SpriteManager.getInstance().getWidth();
            int height = SpriteManager.getInstance().getHeight();
            int densityLevel;

            if (width > 480) {
                digitOffsetX = new ScaledVec2(32, 0).getX();
            } else {
                digitOffsetX = 16;
            }
            // For example, level 0 gives 1 star and level 5 is clamped to 3.
            starCount = UnicornPlayer.getInstance().getLevel() + 1;

            if (starCount < 1)
                starCount = 1;
            else if (starCount > 3)
                starCount = 3;

            densityLevel = ScreenConfig.getInstance().getDensityLevel();
            int drawableId = 0;
            // Any density level other than 0 to 2 leaves drawableId at 0.
            switch (densityLevel) {
                case 0:
                    drawableId = ScreenConfig.getInstance().getDrawableId("endgame_scores");
                    break;
                case 1:
                    drawableId = ScreenConfig.getInstance().getDrawableId("endgame_scores_n");
                    break;
                case 2:
                    drawableId = ScreenConfig.getInstance().getDrawableId("endgame_scores_d");
                    break;
                default:
                    break;
            }
            scoreText = SpriteManager.getInstance().addBitmapSprite(drawableId, 0, 0, -1, new ScaledVec2(1.0f, 1.0f), false);
            scoreText.setVisible(true);

            countdownGradient = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("gfx_countdowngradient"), 0, 0, -1, new ScaledVec2(1.0f, 1.0f), false);
            countdownGradient.setScale(countdownGradientScales[densityLevel]);
            countdownGradient.setPosition(countdownGradientPositions[densityLevel]);
            countdownGradient.setVisible(true);
            firstScoreBg = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("score_1st_wish_bg"), 0, 0, -1, new ScaledVec2(1.0f, 1.0f), false);
            firstScoreBg.setPosition(firstScorePositions[densityLevel]);
            firstScoreBg.setVisible(true);
            secondScoreBg = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("score_2nd_wish_bg"), 0, 0, -1, new ScaledVec2(1.0f, 1.0f), false);
            secondScoreBg.setPosition(secondScorePositions[densityLevel]);
            secondScoreBg.setVisible(true);
            thirdScoreBg = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("score_3rd_wish_bg"), 0, 0, -1, new ScaledVec2(1.0f, 1.0f), false);
            thirdScoreBg.setPosition(thirdScorePositions[densityLevel]);
            thirdScoreBg.setVisible(true);
            addPulse();
            firstScoreWish = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("score_1st_wish"), 0, 0, -1, new ScaledVec2(1.0f, 1.0f), false);
            firstScoreWish.setPosition(firstScorePositions[densityLevel]);
            firstScoreWish.setVisible(true);
            secondScoreWish = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("score_2nd_wish"), 0, 0, -1, new ScaledVec2(1.0f, 1.0f), false);
            secondScoreWish.setPosition(secondScorePositions[densityLevel]);
            secondScoreWish.setVisible(true);
            thirdScoreWish = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("score_3rd_wish"), 0, 0, -1, new ScaledVec2(1.0f, 1.0f), false);
            thirdScoreWish.setPosition(thirdScorePositions[densityLevel]);
            thirdScoreWish.setVisible(true);
            tear = SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("tear"), 4, 10, 40, 40.0, 1, true, -1, new ScaledVec2(1.0f, 1.0f), false);
            tear.setPosition(tearPositions[densityLevel]);
            tear.setVisible(true);
            // Picks the header by death cause: 2 uses header3, 1 uses header2, and any other value
            // uses header1.
            if (UnicornPlayer.getInstance().getDeathCause() == 2)
                headerText = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("txt_end_game_header3"), 0, 0, -1, new ScaledVec2(1.0f, 1.0f), false);
            else if (UnicornPlayer.getInstance().getDeathCause() == 1)
                headerText = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("txt_end_game_header2"), 0, 0, -1, new ScaledVec2(1.0f, 1.0f), false);
            else
                headerText = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("txt_end_game_header1"), 0, 0, -1, new ScaledVec2(1.0f, 1.0f), false);
            headerText.setPosition(headerPositions[densityLevel]);
            headerText.setVisible(true);

            // This check calls getDensityLevel again rather than using the local value.
            if (ScreenConfig.getInstance().getDensityLevel() == 0) {
                sparkle = SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("sparkle_effect"), 2, 3, 6, 30.0, 1, false, -1, new ScaledVec2(1.0f, 1.0f), false);
                sparkle.setPosition(new ScaledVec2(sparklePositions[densityLevel].getX() + 10, sparklePositions[densityLevel].getY() + 10));
            } else {
                sparkle = SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("sparkle_effect"), 2, 3, 6, 30.0, 1, false, -1, new ScaledVec2(1.0f, 1.0f), false);
                sparkle.setPosition(sparklePositions[densityLevel]);
            }
            sparkle.setScale(sparkleScales[densityLevel]);
            sparkleText = SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("sparkle_over_text"), 5, 3, 15, 20.0, 1, true, -1, new ScaledVec2(0.44f, 0.44f), false);
            sparkleText.setVisible(true);
            sparkleText.setPosition(sparkleTextPositions[densityLevel]);

            lifeText = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("txt_end_life"), 0, 0, -1, new ScaledVec2(1.0f, 1.0f), false);
            lifeText.setPosition(lifeTextPositions[densityLevel]);
            lifeText.setVisible(true);
            // Built right after lifeText so the oscillator has its target sprite; the sparkle
            // delay is armed at the same point.
            lifeBlink = new Oscillator(lifeText, 0, -1, 5);
            startSparkleDelay();

            lifeReflection = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("txt_end_life_reflection"), 0, 0, -1, new ScaledVec2(1.0f, 1.0f), false);
            lifeReflection.setPosition(lifeReflectionPositions[densityLevel]);
            lifeReflection.setVisible(true);
            // Shows the current secondsLeft, which may be below 8 when returning from Settings or
            // Help.
            countdownText = (NumberSprite) SpriteManager.getInstance().addNumberSprite(-1, new ScaledVec2(1.0f, 1.0f), true);
            countdownText.setAlignment(Anchor.CENTER);
            countdownText.setText(secondsLeft.toString());
            countdownText.setPosition(countdownTextPositions[densityLevel]);

            lifeDigits = new NumberSprite[starCount];

            // Each digit shows the wish score for its index, centred at half the screen width plus
            // digitOffsetX, one row step lower per index.
            for (int index = 0; index < starCount; index++) {
                lifeDigits[index] = (NumberSprite) SpriteManager.getInstance().addNumberSprite(-1, new ScaledVec2(1.0f, 1.0f), false);
                lifeDigits[index].setAlignment(Anchor.CENTER);
                Integer i = UnicornPlayer.getInstance().getWishScore(index);
                lifeDigits[index].setText(i.toString());
                lifeDigits[index].setPosition(new Vec2(width / 2 + (int) digitOffsetX, lifeDigitBaseYs[densityLevel].getY() + (index * lifeDigitStepYs[densityLevel].getY())));
            }
            settingsButtonId = ButtonManager.getInstance().addButton(
                    ScreenConfig.getInstance().getDrawableId("btn_settings_up"),
                    ScreenConfig.getInstance().getDrawableId("btn_settings_down"),
                    0,
                    settingsButtonPositions[densityLevel],
                    -1,
                    new ScaledVec2(1.0f, 1.0f),
                    false,
                    3.0);
            // Scaled on each axis to cover the whole screen, using screen width and height divided
            // by the frame size.
            fadeAnimation = SpriteManager.getInstance().addSprite(R.drawable.nodpi_fad_anim, 1, 4, 4, 12.0, 1, false, -1, new Vec2(1.0f, 1.0f), false);
            fadeAnimation.setVisible(false);
            fadeAnimation.setPosition(new Vec2(0.0f, 0.0f));
            fadeAnimation.setScale(new Vec2((float) width / fadeAnimation.getWidth(), (float) height / fadeAnimation.getHeight()));
            // Entering phase 2 lets onCountdownTick and startSparkleDelay act.
            ready = true;
            nextPhase = 2;
            quitGame = false;
            // On a first entry the fade is shown and onActive starts the countdown when the fade
            // ends. On a return where fadeDone is still true, the countdown restarts at once from
            // the kept secondsLeft.
            if (!fadeDone)
                fadeAnimation.setVisible(true);
            else
                startCountdown();
            // Runs on every completed intro, including returns from Settings or Help.
            reportScoreMilestones();
            // When coming back from Help, resumes sound effects and music as the progress settings
            // allow, and seeks the game track to the position saved in onExit.
            if (ScreenState.getInstance().currentScreen == "Help") {
                if (GameProgress.getInstance().isSfxOn())
                    SoundManager.getInstance().resumeSounds();
                if (GameProgress.getInstance().isMusicOn()) {
                    SoundManager.getInstance().resumeMusic();
                    SoundManager.getInstance().playMusic(R.raw.game, true);
                    SoundManager.getInstance().restoreMusic();
                    SoundManager.getInstance().seekMusic(musicPosition);
                }
            }
            ScreenState.getInstance().currentScreen = name;
        } else
            nextPhase = 1;
    }

    /**
     * Empty, so the back action does nothing on this screen.
     */
    @Override
    public void onBack() {
    }

    @Override
    protected void onExit() {
        // Read before clearAll so the position can be restored if the player returns from Help.
        musicPosition = SoundManager.getInstance().getMusicPosition();
        SpriteManager.getInstance().clearAll();
        ButtonManager.getInstance().clear();
        ready = false;
        scoreText = null;
        countdownGradient = null;
        firstScoreBg = null;
        secondScoreBg = null;
        thirdScoreBg = null;
        firstScoreWish = null;
        secondScoreWish = null;
        thirdScoreWish = null;
        tear = null;
        headerText = null;
        sparkle = null;
        sparkleText = null;
        lifeText = null;
        lifeReflection = null;
        pulse = null;
        countdownText = null;
        // Bounded by starCount, which is the length onIntro gave the array.
        for (int i = 0; i < starCount; i++)
            lifeDigits[i] = null;
        // Released before the reference is dropped; the timers are not cancelled here because
        // every path that sets nextPhase to 3 has already cancelled them.
        lifeBlink.release();
        lifeBlink = null;
        countdownTimer = null;
        delayTimer = null;
        // The settings and help branches keep fadeDone, fadeValue and secondsLeft, so a return
        // skips the fade and resumes the countdown.
        if (goSettings)
            StateManager.getInstance().changeState("Settings", true);
        else if (goHelp)
            StateManager.getInstance().changeState("Help", true);
        else if (quitGame) {
            SessionTracker.logEvent("Quit");
            // Quitting resets the count and sets the player back to level 0 with 3 lives before
            // going to Title.
            secondsLeft = 8;
            UnicornPlayer.getInstance().setLevel(0);
            UnicornPlayer.getInstance().setLives(3);
            StateManager.getInstance().changeState("Title", false);
        } else {
            // Continuing resets the fade so the next entry replays it, and moves the player to
            // level starCount, which is the old level plus one, capped at 3.
            fadeDone = false;
            fadeValue = 0;
            UnicornPlayer.getInstance().setLevel(starCount);
            secondsLeft = 8;
            StateManager.getInstance().changeState("Game", false);
        }
        // Cleared on every exit path, after the state change has been requested.
        ScreenState.getInstance().currentScreen = "None";
        nextPhase = 5;
    }
}
