/*
 * Checks GameProgress on its own: values saved to the preferences come back after a fresh start,
 * and insertHighScore ranks scores in a five-entry table.
 */
package com.AldeBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.c.data.GameProgress;

import org.junit.Test;

/** The high scores and settings kept in "UnicornPrefs", and the high-score table's rules. */
public class ProgressTest extends GameTest {

    @Test
    public void highScoresAndSettingsAreSavedAndLoadedOnTheNextLaunch() {
        GameProgress.getInstance().insertHighScore(1200);
        GameProgress.getInstance().setMusicOn(false);
        GameProgress.getInstance().setGesturesOn(true);
        GameProgress.getInstance().setTotalStars(7);
        GameProgress.getInstance().save();

        // Clearing every singleton before the restart means the values can only come from the
        // saved preferences.
        freshProcess();
        startGame();

        assertEquals(1200, GameProgress.getInstance().getHighScore(0));
        assertFalse(GameProgress.getInstance().isMusicOn());
        assertTrue(GameProgress.getInstance().isGesturesOn());
        assertEquals(7, GameProgress.getInstance().getTotalStars());
    }

    @Test
    public void aNewHighScoreTakesItsRankAndShiftsTheLowerOnesDown() {
        GameProgress progress = GameProgress.getInstance();
        assertEquals(0, progress.insertHighScore(300));
        assertEquals(1, progress.insertHighScore(100));
        assertEquals(1, progress.insertHighScore(200));
        // An equal score goes below the one already there: with 300, 200, 100 held, a second 100
        // takes rank 3.
        assertEquals(3, progress.insertHighScore(100));
        assertEquals(0, progress.insertHighScore(900));

        // The table is full with 900, 300, 200, 100, 100, so 50 is refused with -1.
        assertEquals(-1, progress.insertHighScore(50));

        int[] expected = { 900, 300, 200, 100, 100 };
        for (int rank = 0; rank < 5; rank++) {
            assertEquals(expected[rank], progress.getHighScore(rank));
        }
    }
}
