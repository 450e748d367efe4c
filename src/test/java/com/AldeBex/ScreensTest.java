/*
 * Drives the screens around the game through taps, Back and button presses, and checks what each
 * screen shows, which screen comes next, and what is saved. tapButton finds a button's up image
 * through ButtonManager and taps its middle, while tap(400, 300) touches near the middle of the
 * screen. shownPage names the visible credits page by its texture.
 */
package com.AldeBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;

import com.c.data.GameProgress;
import com.c.data.ScreenState;
import com.game.ScreenConfig;
import com.game.sprite2.SpriteManager;
import com.game.sprite2.Sprite;
import com.runner.player.UnicornPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The splash, title, intro, help, settings and credits screens. */
public class ScreensTest extends GameTest {

    @Test
    public void signInSplashShowsTheLogoAndGoesOnToTheTitle() throws Exception {
        pastLicence();
        runUntilScreen("AdultSwim");
        // ScreenState's currentScreen follows the current screen, first on the splash and then on
        // the title.
        assertEquals("AdultSwim", ScreenState.getInstance().currentScreen);
        assertTrue(field("AdultSwim", "logo", Sprite.class).isVisible());

        runUntilScreen("Title");

        assertEquals("Title", ScreenState.getInstance().currentScreen);
    }

    @Test
    public void titleFirstTouchPlaysTheTextBlastAndTheNextStartsTheIntro() throws Exception {
        open("Title");
        runUntil(() -> field("Title", "touchToPlaySprite", Sprite.class).isVisible());

        // The first touch shows the text blast and keeps the title up. Only a touch after the
        // instructions appear opens the intro.
        tap(400, 300);
        assertTrue(field("Title", "textBlastSprite", Sprite.class).isVisible());
        runUntil(() -> field("Title", "instructionsSprite", Sprite.class).isVisible());
        assertEquals("Title", screen());

        tap(400, 300);
        runUntilScreen("IntroAnim");
    }

    @Test
    public void backOnTheTitleAsksToQuitAndYesFinishes() throws Exception {
        open("Title");

        back();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to quit?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void introShowsItsFramesAndTextsWithTheGameMusicThenStartsAGameWithThreeWishes() throws Exception {
        // The wishes are set to 1 before the intro, so the 3 counted later show that the intro
        // began a new game.
        UnicornPlayer.getInstance().setLives(1);
        open("IntroAnim");

        // The intro holds 54 frame sprites and has already switched the music to the game track.
        assertEquals(54, field("IntroAnim", "frameSprites", ArrayList.class).size());
        assertEquals(R.raw.game, ((ShadowMediaPlayer) shadowOf(music())).getSourceResId());
        assertEquals("IntroAnim", ScreenState.getInstance().currentScreen);
        // The wait ends just before the game screen turns active, before any step of play, so the
        // distance is still 0.
        runUntilOpened("Game");

        assertEquals(0, UnicornPlayer.getInstance().getDistance());
        assertEquals(3, UnicornPlayer.getInstance().getLives());
    }

    @Test
    public void helpMenuGoesBackToTheGameWhereItStopped() throws Exception {
        open("Game");
        tick(30);
        back();
        runUntilScreen("Help");
        int distance = UnicornPlayer.getInstance().getDistance();

        // A tap at the top middle of the screen leaves Help. The distance holds until the game
        // screen is active again and then grows.
        tap(427, 20);
        runUntilOpened("Game");

        assertEquals(distance, UnicornPlayer.getInstance().getDistance());
        tick(10);
        assertTrue(UnicornPlayer.getInstance().getDistance() > distance);
        // the info button's up and down images, not those of the button dropped for the menu as well
        int infoImages = 0;
        for (Object sprite : (ArrayList) ReflectionHelpers.getField(SpriteManager.getInstance(), "sprites")) {
            if (ReflectionHelpers.<Integer>getField(sprite, "textureId") == ScreenConfig.getInstance().getDrawableId("btn_info")) {
                infoImages++;
            }
        }
        assertEquals(2, infoImages);
    }

    @Test
    public void helpMenuOpensTheSettingsWhoseDoneComesBackAndQuitGoesToTheTitle() throws Exception {
        open("Game");
        back();
        runUntilScreen("Help");

        tapButton("Help", "settingsButtonId");
        runUntilScreen("Settings");
        tapButton("Settings", "backButton");
        runUntilScreen("Help");
        tapButton("Help", "quitButtonId");

        runUntilScreen("Title");
    }

    @Test
    public void settingsTogglesAreSavedToThePreferences() throws Exception {
        open("Help");
        tapButton("Help", "settingsButtonId");
        runUntilScreen("Settings");

        // Each toggle is pressed once before Back, and by the time Help shows, the preferences
        // already hold the new values.
        tapButton("Settings", "soundOffButton");
        tapButton("Settings", "musicOffButton");
        tapButton("Settings", "effectsOffButton");
        tapButton("Settings", "gesturesButton");
        tapButton("Settings", "backButton");
        runUntilScreen("Help");

        SharedPreferences preferences = activity.getSharedPreferences("UnicornPrefs", 0);
        assertFalse(preferences.getBoolean("music", true));
        assertFalse(preferences.getBoolean("sfx", true));
        assertFalse(preferences.getBoolean("vibration", true));
        assertTrue(preferences.getBoolean("gestures", false));
        assertFalse(GameProgress.getInstance().isMusicOn());
    }

    @Test
    public void aSelectedSettingShowsOnlyItsSelectedImageUntilItIsPressed() throws Exception {
        open("Settings");
        // On opening, the selected sound-on button hides its up image. A tap away at (1, 1) keeps
        // it hidden and shows the toggled image, and pressing the button swaps the toggled image
        // for the down image.
        assertFalse(buttonImage("Settings", "soundOnButton", "upSprite").isVisible());

        tap(1, 1);
        assertFalse(buttonImage("Settings", "soundOnButton", "upSprite").isVisible());
        assertTrue(buttonImage("Settings", "soundOnButton", "toggledSprite").isVisible());

        Sprite up = buttonImage("Settings", "soundOnButton", "upSprite");
        touch(MotionEvent.ACTION_DOWN, up.getPosition().getX() + up.getWidth() / 2, up.getPosition().getY() + up.getHeight() / 2);
        assertTrue(buttonImage("Settings", "soundOnButton", "downSprite").isVisible());
        assertFalse(buttonImage("Settings", "soundOnButton", "toggledSprite").isVisible());
    }

    int shownPage() {
        ArrayList pages = field("Credits", "pageSprites", ArrayList.class);
        // Returns -1 when no page is visible; a visible page that is neither page 1 nor page 2
        // counts as page 3.
        int shown = -1;
        for (int i = 0; i < pages.size(); i++) {
            if (((Sprite) pages.get(i)).isVisible()) {
                int texture = ReflectionHelpers.getField(pages.get(i), "textureId");
                shown = texture == ScreenConfig.getInstance().getDrawableId("txt_credits_page1") ? 1
                        : texture == ScreenConfig.getInstance().getDrawableId("txt_credits_page2") ? 2 : 3;
            }
        }
        return shown;
    }

    @Test
    public void creditsShowPagesOneToThreeWithinTheirBoundsAndDoneGoesToTheSettings() throws Exception {
        open("Credits");
        tick(2);
        assertEquals(1, shownPage());

        // Prev on page 1 and Next on page 3 leave the page as it is, so the shown page stays
        // within 1 to 3.
        tapButton("Credits", "prevButton");
        assertEquals(1, shownPage());
        tapButton("Credits", "nextButton");
        assertEquals(2, shownPage());
        tapButton("Credits", "nextButton");
        assertEquals(3, shownPage());
        tapButton("Credits", "nextButton");
        assertEquals(3, shownPage());
        tapButton("Credits", "prevButton");
        assertEquals(2, shownPage());

        tapButton("Credits", "doneButton");
        runUntilScreen("Settings");
    }
}
