/*
 * Plays the game screen through touches and fixed steps, then checks the unicorn's states, its
 * deaths, the wish and game-over screens, the saved scores, and how Background picks the next
 * platform. A touch on the left half (x 100) jumps and one on the right half (x 700) dashes. A
 * test sets the wishes to 1 where it needs the game to end at the first fall. Several tests read
 * fields by reflection, or place the unicorn or a star by hand, so that a rule can be checked
 * within a single step.
 */
package com.AldeBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.b.geometry.Vec2;
import com.c.data.GameProgress;
import com.c.entity.Star;
import com.game.effect.EffectManager;
import com.game.level.Background;
import com.game.level.LevelData;
import com.game.level.LevelNode;
import com.game.level.SpriteActor;
import com.game.particles.EmitterManager;
import com.game.sprite2.Sprite;
import com.runner.player.UnicornPlayer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The run, a lost wish and the end of the game, and the rules they rest on. */
public class PlayTest extends GameTest {

    UnicornPlayer player() {
        return UnicornPlayer.getInstance();
    }

    void runUntilOnTheGround() throws InterruptedException {
        // A first jump is expected only from here: the default state with a vertical velocity
        // under 30.
        runUntil(() -> player().getState() == UnicornPlayer.DEFAULT_STATE && player().getVerticalVelocity() < 30);
    }

    @Test
    public void theUnicornRunsJumpsLandsAndDashesAndTheInfoButtonPausesTheGame() throws Exception {
        playFromTitle();
        // Twenty steps of 1/30 s each are two thirds of a second of play, enough for the distance
        // to rise above zero.
        tick(20);
        assertTrue(player().getDistance() > 0);
        runUntilOnTheGround();

        touch(MotionEvent.ACTION_DOWN, 100, 300);
        tick(1);
        assertEquals(UnicornPlayer.FIRST_JUMP_STATE, player().getState());
        touch(MotionEvent.ACTION_UP, 100, 300);
        runUntilOnTheGround();

        touch(MotionEvent.ACTION_DOWN, 700, 300);
        tick(1);
        assertEquals(UnicornPlayer.DASHING_STATE, player().getState());
        touch(MotionEvent.ACTION_UP, 700, 300);

        // The tap lands near the top-right corner of the 854x480 screen, where the info button
        // sits, and it opens Help.
        tap(829, 25);
        runUntilScreen("Help");
    }

    /** The player jumps where the ground in front of the unicorn ends, and again in the air. */
    void jumpWhereTheGroundEnds() throws InterruptedException {
        // Waiting for the falling state makes the jumps begin after the unicorn has left the edge.
        // Two down-up pairs, each held for 8 steps and released for 8, give a jump and then a
        // second one in the air.
        runUntil(() -> player().getState() == UnicornPlayer.FALLING_STATE);
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, 100, 300);
            tick(8);
            touch(MotionEvent.ACTION_UP, 100, 300);
            tick(8);
        }
        // Either state ends the wait, so a missed platform shows up in the caller's assertion and
        // not as a timeout.
        runUntil(() -> player().getState() == UnicornPlayer.LANDING_STATE || player().getState() == UnicornPlayer.DYING_STATE);
    }

    @Test
    public void jumpingWhereTheGroundEndsTheUnicornLandsOnTheNextPlatformAndRunsAlongIt() throws Exception {
        open("Game");
        runUntilOnTheGround();
        jumpWhereTheGroundEnds();
        // off the platform it landed on, onto the first one Background picks from LevelData
        jumpWhereTheGroundEnds();

        // Landing comes first, and 10 steps (a third of a second) later the unicorn is running
        // again in the default state.
        assertEquals(UnicornPlayer.LANDING_STATE, player().getState());
        tick(10);
        assertEquals(UnicornPlayer.DEFAULT_STATE, player().getState());
    }

    @Test
    public void withGesturesATapJumpsAndASwipeDashes() throws Exception {
        GameProgress.getInstance().setGesturesOn(true);
        open("Game");
        runUntilOnTheGround();

        // With gestures on, a touch on the right half jumps rather than dashes, and moving the
        // same finger 40 pixels to the right turns the jump into a dash.
        touch(MotionEvent.ACTION_DOWN, 600, 300);
        tick(1);
        assertEquals(UnicornPlayer.FIRST_JUMP_STATE, player().getState());
        touch(MotionEvent.ACTION_MOVE, 640, 300);
        tick(1);

        assertEquals(UnicornPlayer.DASHING_STATE, player().getState());
    }

    @Test
    public void aSecondFingerOnTheRightHalfDashes() throws Exception {
        open("Game");
        runUntilOnTheGround();
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        tick(1);

        MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        fingers[0].id = 0;
        // The second finger has id 7 rather than 1, so the dash cannot depend on the pointer ids
        // running 0, 1.
        fingers[1].id = 7;
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        at[0].x = 100;
        at[0].y = 300;
        at[1].x = 700;
        at[1].y = 300;
        // ACTION_POINTER_2_DOWN puts the second finger down on the right half while the first
        // finger still holds its jump on the left half.
        view.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_POINTER_2_DOWN, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        tick(1);

        assertEquals(UnicornPlayer.DASHING_STATE, player().getState());
    }

    @Test
    public void aFallEndsTheLifeAndTheWishScreenCountsDownToTheNextLife() throws Exception {
        open("Game");
        // With no touch the unicorn runs off the first platform, which records death cause 0 and
        // leaves 2 wishes.
        runUntilScreen("LifeOver");
        assertEquals(0, player().getDeathCause());
        assertEquals(2, player().getLives());

        // the countdown's timer thread beeps just after it counts down
        runUntil(() -> field("LifeOver", "secondsLeft", Integer.class) == 7 && soundPlayed(R.raw.scoremenutimerbeep));
        // Once the countdown has reached 7 and beeped, a tap 10 pixels inside the life text's
        // corner starts the next life without waiting.
        Sprite lifeText = field("LifeOver", "lifeText", Sprite.class);
        tap(lifeText.getPosition().getX() + 10, lifeText.getPosition().getY() + 10);

        runUntilScreen("Game");
        assertEquals(1, player().getLevel());
    }

    @Test
    public void losingTheLastWishEndsTheGameSavesTheScoreAndBackReturnsToTheTitle() throws Exception {
        open("Game");
        // With a single wish, the first fall ends the game.
        player().setLives(1);
        runUntilScreen("GameOver");
        int score = player().getWishScore(0);
        assertTrue(score > 0);
        assertEquals(0, player().getLives());

        // The score is rank 0 in memory and is also written to UnicornPrefs, with one game played
        // and an all-time total equal to this score.
        assertEquals(score, GameProgress.getInstance().getHighScore(0));
        SharedPreferences preferences = activity.getSharedPreferences("UnicornPrefs", 0);
        assertEquals(score, preferences.getInt("highScore0", 0));
        assertEquals(1, preferences.getInt("gamesPlayed", 0));
        assertEquals(score, preferences.getInt("allTimeScore", 0));

        // to the settings and back: the same game is not counted again
        tapButton("GameOver", "buttonId");
        runUntilScreen("Settings");
        tapButton("Settings", "backButton");
        runUntilScreen("GameOver");
        assertEquals(1, preferences.getInt("gamesPlayed", 0));
        assertEquals(score, preferences.getInt("allTimeScore", 0));

        // Back on the game-over screen returns to the title.
        back();
        runUntilScreen("Title");
    }

    @Test
    public void afterAGameOverLeftThroughThePauseMenuTheNextGameSavesItsScore() throws Exception {
        open("Game");
        player().setLives(1);
        runUntilScreen("GameOver");
        // A pause and resume on game over brings up Help, and the way back runs through quit to
        // the title. A second game must then count as the second game played and store its own
        // high score.
        controller.pause().resume();
        runUntilScreen("Help");
        tapButton("Help", "quitButtonId");
        runUntilScreen("Title");

        open("Game");
        player().setLives(1);
        runUntilScreen("GameOver");

        assertEquals(2, GameProgress.getInstance().getGamesPlayed());
        assertTrue(GameProgress.getInstance().getHighScore(1) > 0);
    }

    @Test
    public void theWishShownAtTheStartOfALifeReleasesItsSparklesWhenItEnds() throws Exception {
        open("Game");
        ArrayList emitters = ReflectionHelpers.getField(EmitterManager.getInstance(), "emitters");
        int withTheWish = emitters.size();

        // The emitter count is taken with the wish's sparkles present. One step after the wish
        // effect turns inactive, its emitter is gone, so the count drops by one.
        runUntil(() -> !ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(player(), "wishEffect"), "active"));
        tick(1);

        assertEquals(withTheWish - 1, emitters.size());
    }

    @Test
    public void tappingTheEndTextOnTheGameOverScreenReplays() throws Exception {
        open("Game");
        player().setLives(1);
        runUntilScreen("GameOver");
        Sprite endText = field("GameOver", "endGameText", Sprite.class);

        tap(endText.getPosition().getX() + 10, endText.getPosition().getY() + 10);

        runUntilScreen("IntroAnim");
    }

    Star starBeforeTheUnicorn() {
        // The star sits 30 pixels inside the unicorn's right edge plus twice its run speed, and 40
        // pixels from its bottom, so the next step brings the two together.
        Star star = new Star(new Vec2(player().getBounds().right - 30 + (float) player().getRunSpeed() * 2, player().getBounds().bottom - 40));
        EffectManager.getInstance().add(star);
        return star;
    }

    @Test
    public void aStarHitEndsTheLifeWithTheStarsLaunchUnlessTheUnicornDashesThroughIt() throws Exception {
        open("Game");
        runUntilOnTheGround();
        // While dashing, the star is smashed and the multiplier becomes 2. Without a dash the same
        // placement kills, with death cause 1 and a vertical velocity of -575 give or take 30.
        player().dash();
        Star smashed = starBeforeTheUnicorn();
        tick(1);
        assertTrue(smashed.isFinished());
        assertEquals(2, player().getMultiplier());
        runUntilOnTheGround();

        starBeforeTheUnicorn();
        tick(1);

        assertEquals(UnicornPlayer.DYING_STATE, player().getState());
        assertEquals(1, player().getDeathCause());
        assertEquals(-575.0, player().getVerticalVelocity(), 30.0);
        runUntilScreen("LifeOver");
    }

    @Test
    public void aPlatformSideTooTallToStepOntoIsAWall() throws Exception {
        open("Game");
        runUntilOnTheGround();
        float ground = player().getPosition().getY();
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        tick(1);

        // in the air, in front of the platform's side, too far below its top to step onto it
        player().getPosition().setY(ground + 95);
        tick(1);

        assertEquals(UnicornPlayer.DYING_STATE, player().getState());
        assertEquals(2, player().getDeathCause());
    }

    @Test
    public void theNextPlatformIsOneTheDifficultyAllowsElseTheEasiest() throws Exception {
        open("Game");
        Background background = Background.getInstance();
        LevelData level = new LevelData();
        ArrayList cursors = ReflectionHelpers.getField(background, "cursors");
        // Forty rounds cycle the difficulty through 0 to 5. Each round takes the easiest
        // difficulty among the rooms reached from the other cursor's room (active ^ 1), and
        // starting from 9 lets any listed difficulty lower it.
        for (int i = 0; i < 40; i++) {
            int difficulty = i % 6;
            GameProgress.getInstance().setDifficulty(difficulty);
            int active = ReflectionHelpers.getField(background, "activeCursor");
            LevelNode from = (LevelNode) level.rooms.get(ReflectionHelpers.<Integer>getField(cursors.get(active ^ 1), "room"));
            int easiest = 9;
            for (int c = 0; c < from.childCount; c++) {
                easiest = Math.min(easiest, LevelData.difficulties[((LevelNode) level.rooms.get(from.children[c].room)).platformIndex]);
            }
            SpriteActor next = (SpriteActor) ((ArrayList) ReflectionHelpers.getField(background, "platforms")).get(1);
            // Moving the second platform to x -1 makes update(0) place a new platform, which the
            // active cursor then records.
            next.setPosition(new Vec2(-1, next.getPosition().getY()));

            background.update(0);

            int picked = LevelData.difficulties[ReflectionHelpers.<Integer>getField(cursors.get(active), "platform")];
            // The pick is never harder than the larger of the set difficulty and the easiest
            // choice. For example, with difficulty 1 and choices of 2 and 3, the pick must be
            // exactly 2.
            assertTrue(picked <= Math.max(difficulty, easiest));
            if (difficulty < easiest) {
                assertEquals(easiest, picked);
            }
        }
    }
}
