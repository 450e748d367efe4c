package com.AldeBex;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.b.state.Stage;
import com.b.state.StateManager;
import com.game.GameView;
import com.game.audio.SoundManager;
import com.game.control.ButtonManager;
import com.game.sprite2.Sprite;
import com.game.sprite2.SpriteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the real activity on a landscape 854x480 display, with a fresh process's singletons,
 * and drives it as a player would: touches on the game view, Back, and time as the game loop gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public abstract class GameTest {

    /**
     * One game step in seconds: 30 steps make one second of game time, so tick(30) advances the
     * game by a second.
     */
    static final double STEP = 1d / 30d;
    /**
     * Each class's static "instance" is set to null so the next getInstance builds a new one;
     * Robolectric keeps loaded classes between tests, so without this one test's state would carry
     * into the next.
     */
    static final String[] SINGLETONS = { "com.b.state.StateManager", "com.game.sprite2.SpriteManager",
            "com.game.audio.SoundManager", "com.runner.player.UnicornPlayer", "com.game.level.Background",
            "com.game.ScreenConfig", "com.c.data.GameProgress", "com.c.data.ScreenState",
            "com.game.control.ButtonManager", "com.game.effect.EffectManager", "com.game.effect2.EffectManager",
            "com.game.particles.EmitterManager", "com.renrenix.PointsSparklePool", "com.runner.camera.ScrollController",
            "com.b.geometry.RandomProvider", "com.game.vibration.VibrationManager" };

    ActivityController<AldeBex> controller;
    AldeBex activity;
    GameView view;

    @Before
    public void startGame() {
        // Reset before as well as after, so state left by any earlier test in the same sandbox is
        // gone before the activity is built.
        freshProcess();
        // the host has the game's sound files: let Robolectric's media player play them
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // setup() takes the activity through create, start and resume, so every test starts from a
        // resumed activity.
        controller = Robolectric.buildActivity(AldeBex.class).setup();
        activity = controller.get();
        // The game view is taken to be the first child of the content frame.
        view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @After
    public void freshProcess() {
        for (String name : SINGLETONS) {
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), name), "instance", null);
        }
        // The listener list is replaced rather than cleared, so a list an earlier activity still
        // holds is not shared with the next.
        ReflectionHelpers.setStaticField(UserPresentReceiver.class, "listeners", new ArrayList());
        ReflectionHelpers.setStaticField(UserPresentReceiver.class, "instance", null);
    }

    /** The step the licence check's allow() takes. */
    void pastLicence() {
        activity.disableAdultSwim();
    }

    /** Advances the game as the game loop does, one fixed step at a time. */
    void tick(int steps) {
        for (int i = 0; i < steps; i++) {
            // Screens update before sprites in each step.
            StateManager.getInstance().update(STEP);
            SpriteManager.getInstance().updateSprites(STEP);
        }
        // Runs the work posted to the main thread during the steps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the game until the condition holds, the screens' timers running in real time. */
    void runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1500 steps, each followed by 10 ms of real time: 50 s of game time and at least
        // 15 s of wall time before the test fails.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            tick(1);
            Thread.sleep(10);
        }
        // Checked once more, so a condition that turns true on the last step still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached, on screen " + StateManager.getInstance().getCurrentName());
        }
    }

    void runUntilScreen(String name) throws InterruptedException {
        // Being current is not enough: a screen that has just been changed to is active only once
        // it has opened.
        runUntil(() -> name.equals(StateManager.getInstance().getCurrentName()) && StateManager.getInstance().isActive());
    }

    /** Runs the game until the screen has opened: it is current and turns active on the next step. */
    void runUntilOpened(String name) throws InterruptedException {
        // Stops one step before runUntilScreen would, so a test can check what the screen holds
        // before its first active step.
        runUntil(() -> name.equals(StateManager.getInstance().getCurrentName()) && stage(name).nextPhase == 2);
    }

    /** Past the licence check, opens a screen the way the screens open each other. */
    void open(String name) throws InterruptedException {
        pastLicence();
        StateManager.getInstance().changeState(name, false);
        runUntilScreen(name);
    }

    /** Past the licence check, from the sign-in splash through the title and the intro into the game. */
    void playFromTitle() throws InterruptedException {
        pastLicence();
        runUntilScreen("Title");
        // Each tap waits for the sprite it answers to be visible first.
        runUntil(() -> field("Title", "touchToPlaySprite", Sprite.class).isVisible());
        tap(400, 300);
        runUntil(() -> field("Title", "instructionsSprite", Sprite.class).isVisible());
        tap(400, 300);
        runUntilScreen("IntroAnim");
        runUntilScreen("Game");
    }

    Stage stage(String name) {
        // Screens are registered by name in the manager's "states" map.
        Map states = ReflectionHelpers.getField(StateManager.getInstance(), "states");
        return (Stage) states.get(name);
    }

    <T> T field(String screen, String name, Class<T> type) {
        // The cast fails at once if the field holds another type; primitive fields come back
        // boxed, so Integer.class reads an int.
        return type.cast(ReflectionHelpers.getField(stage(screen), name));
    }

    /** One of a screen's button's images: "upSprite", "downSprite" or "toggledSprite". */
    Sprite buttonImage(String screen, String buttonField, String image) {
        ArrayList buttons = ReflectionHelpers.getField(ButtonManager.getInstance(), "buttons");
        // The screen's field holds the button's index in the ButtonManager list, not the button
        // itself.
        return ReflectionHelpers.getField(buttons.get(field(screen, buttonField, Integer.class)), image);
    }

    /** Taps the middle of a screen's button. */
    void tapButton(String screen, String buttonField) {
        Sprite up = buttonImage(screen, buttonField, "upSprite");
        tick(1);
        // The centre of the up image: at x 100 with width 80 the tap lands at x 140.
        tap(up.getPosition().getX() + up.getWidth() / 2, up.getPosition().getY() + up.getHeight() / 2);
    }

    void touch(int action, float x, float y) {
        // Down and event times of 0 and no modifier keys; the event is recycled once the view has
        // handled it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void back() {
        // Only the key-down is sent.
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    String screen() {
        return StateManager.getInstance().getCurrentName();
    }

    boolean soundPlayed(int resId) {
        SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
        return shadowOf(pool).wasResourcePlayed(resId);
    }

    MediaPlayer music() {
        return ReflectionHelpers.getField(SoundManager.getInstance(), "music");
    }
}
