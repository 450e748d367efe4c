/*
 * Holds one shared copy of the player's settings and score records, built lazily by getInstance,
 * and copies most of it to and from Android SharedPreferences. A caller must pass in the
 * preferences object with setPreferences before calling load or save, because both use that field
 * directly. load restores the five high scores, the four toggles and the running totals, using
 * defaults that match the constructor. Both load and setSfxOn pass the sound-effects flag to
 * SoundManager as full or zero volume. Difficulty and loginStatus live only in memory, since save
 * writes neither.
 */
package com.c.data;

import android.content.SharedPreferences;

import com.game.audio.SoundManager;

public class GameProgress {
   // singleton stuff
   private static GameProgress instance = null;

   /**
    * Creates the instance on the first call and returns that same object on every later call.
    */
   public static GameProgress getInstance() {
      if (instance == null) {
         instance = new GameProgress();
      }
      return instance;
   }

   // game variabls
   private int difficulty = 0;
   private boolean musicOn = true;
   private boolean sfxOn = true;
   private boolean vibrationOn = true;
   private boolean gesturesOn = false;
   
   private String loginStatus = null;

   // high score stuff
   private int[] highScores = new int[5];
   private int totalFairies = 0;
   private int totalStars = 0;
   
   private int allTimeScore = 0;
   private int gamesPlayed = 0;

   // moves the scores from rank i onwards down one rank, dropping the last one
   private void shiftScores(int i) {
      // Walks from the bottom up so each value is copied before it is overwritten, and the j == 4
      // pass copies nothing so the lowest score falls off. For i = 2 it copies [3] to [4], then
      // [2] to [3], which leaves [2] free for the caller.
      for (int j = 4; j >= i; j--) {
         if (j < 4) {
            highScores[(j + 1)] = highScores[j];
         }
      }
   }

   public void setDifficulty(int difficulty) {
      this.difficulty = difficulty;
   }
   
   public void setPreferences(SharedPreferences prefs) {
      this.preferences = prefs;
   }
   
   public void setLoginStatus(String status) {
      this.loginStatus = status;
   }
   
   public void setMusicOn(boolean flag) {
      this.musicOn = flag;
   }

   public int getDifficulty() {
      return difficulty;
   }

   /**
    * Rank must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException.
    */
   public int getHighScore(int rank) {
      return highScores[rank];
   }

   public void setSfxOn(boolean flag) {
      this.sfxOn = flag;

      // Sound effects are switched by volume rather than by stopping playback.
      if (this.sfxOn) {
         SoundManager.getInstance().setSoundVolume(1.0F);
      } else {
         SoundManager.getInstance().setSoundVolume(0.0F);
      }
   }

   /**
    * Returns the rank the score took, or -1 if it beat none of the five. A tie does not place
    * because the comparison is strict. With [50,40,30,20,10] and 35, slot 2 is the first one
    * beaten, so the table becomes [50,40,35,30,20] and 2 is returned.
    */
   public int insertHighScore(int score) {
      int index = -1;

      for (int j = 0; j < 5; j++) {
         if (score > highScores[j]) {
            shiftScores(j);
            this.highScores[j] = score;
            index = j;
            break;
         }
      }
      
      return index;
   }

   public void setVibrationOn(boolean flag) {
      this.vibrationOn = flag;
   }

   public boolean isMusicOn() {
      return musicOn;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      throw new CloneNotSupportedException();
   }
   
   public void setTotalFairies(int total) {
      this.totalFairies = total;
   }

   public void setGesturesOn(boolean flag) {
      this.gesturesOn = flag;
   }

   public boolean isSfxOn() {
      return sfxOn;
   }
   
   public void setTotalStars(int stars) {
      this.totalStars = stars;
   }

   public boolean isVibrationOn() {
      return vibrationOn;
   }
   
   public void setAllTimeScore(int score) {
      this.allTimeScore = score;
   }

   public boolean isGesturesOn() {
      return gesturesOn;
   }

   public int getTotalFairies() {
      return totalFairies;
   }
   
   public void setGamesPlayed(int games) {
      this.gamesPlayed = games;
   }

   public int getTotalStars() {
      return totalStars;
   }

   public int getAllTimeScore() {
      return allTimeScore;
   }
   
   public int getGamesPlayed() {
      return gamesPlayed;
   }

   /**
    * Set only through setPreferences; save and load dereference it, so calling them before it is
    * set throws NullPointerException.
    */
   private SharedPreferences preferences = null;

   public void save() {
      SharedPreferences.Editor edit = preferences.edit();

      // Keys highScore0 to highScore4 must match the ones load reads.
      for (int i = 0; i < 5; i++) {
         edit.putInt("highScore" + i, highScores[i]);
      }

      edit.putBoolean("music", this.musicOn);
      edit.putBoolean("sfx", this.sfxOn);
      edit.putBoolean("vibration", this.vibrationOn);
      edit.putBoolean("gestures", this.gesturesOn);

      edit.putInt("totalFairies", this.totalFairies);
      edit.putInt("totalStars", this.totalStars);
      edit.putInt("allTimeScore", this.allTimeScore);
      edit.putInt("gamesPlayed", this.gamesPlayed);

      // commit writes synchronously before returning; its boolean result is not checked here.
      edit.commit();
   }

   public void load() {
      for (int i = 0; i < 5; i++) {
         highScores[i] = preferences.getInt("highScore" + i, 0);
      }

      this.musicOn = preferences.getBoolean("music", true);
      this.sfxOn = preferences.getBoolean("sfx", true);
      this.vibrationOn = preferences.getBoolean("vibration", true);
      this.gesturesOn = preferences.getBoolean("gestures", false);

      this.totalFairies = preferences.getInt("totalFairies", 0);
      this.totalStars = preferences.getInt("totalStars", 0);
      this.allTimeScore = preferences.getInt("allTimeScore", 0);
      this.gamesPlayed = preferences.getInt("gamesPlayed", 0);
      
      // Re-applies the loaded flag in the same way as setSfxOn, so the audio volume matches the
      // restored setting.
      if (sfxOn) {
         SoundManager.getInstance().setSoundVolume(1.0F);
      } else {
         SoundManager.getInstance().setSoundVolume(0.0F);
      }
   }

   private GameProgress() {
      this.difficulty = 0;
      this.musicOn = true;
      this.sfxOn = true;
      this.vibrationOn = true;
      this.gesturesOn = false;
      this.highScores = new int[5];

      this.totalFairies = 0;
      this.totalStars = 0;
      this.allTimeScore = 0;
      this.gamesPlayed = 0;
      
      // Replaces the field's null initializer, so the status reads "None" until setLoginStatus is
      // called.
      this.loginStatus = "None";
   }
}
