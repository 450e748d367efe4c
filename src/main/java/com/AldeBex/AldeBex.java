/*
 * Hosts the game as a single full-screen landscape activity. onCreate builds the GameView, seeds
 * shared singletons, registers nine screens with the StateManager by name, loads saved progress,
 * and starts a license check and an analytics session. onPause and onStop halt sound and the game
 * loop. onResume and onUserPresent call restoreGameState to restart them, but only when the paused
 * and screenOn flags allow it. onDestroy saves progress, resets singletons and ends the process.
 */
package com.AldeBex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;

import com.analytics.session.SessionTracker;
import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.game.GameView;
import com.game.ScreenConfig;
import com.game.audio.SoundManager;
import com.game.effect.EffectManager;
import com.game.particles.EmitterManager;
import com.game.sprite2.SpriteManager;
import com.b.state.StateManager;
import com.b.geometry.RandomProvider;
import com.c.data.GameProgress;
import com.c.data.ScreenState;
import com.renrenix.PointsSparklePool;
import com.game.level.Background;
import com.runner.player.UnicornPlayer;
import com.c.endgame.LoginScreen;
import com.c.endgame.CreditsScreen;
import com.c.endgame.EndGameScreen;
import com.c.endgame.EndGameScreen2;
import com.c.endgame.IntroInterstitial;
import com.c.endgame.MenuScreen;
import com.c.endgame.PlayScreen;
import com.c.endgame.SettingsState;
import com.c.endgame.TitleState;

/**
 * Our main activity. This is the first entry point for the game.
 * Will then establish any global libraries, settings, and update the state
 * machine controlling the various game screens.
 */
public class AldeBex extends Activity implements ScreenStateListener {

    /**
     * Created on the main thread in onCreate. NegativeRunnableListener posts button Runnables to
     * it, so it must exist before showConfirmDialog is used.
     */
    static Handler mainHandler;
	/**
	 * Set by restoreGameState to the most recently restored activity. showConfirmDialog builds its
	 * dialogs against it, so it stays null until the first restore.
	 */
	public static Activity activeInstance;
	
    private GameView gameView;
	private LicenseChecker licenseChecker;
	private LicenseCheckerCallback licenseCallback;
    // Replace with your own random salt.
    private static final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * True between onPause and onResume. onUserPresent checks it so that unlocking the device does
     * not restart the game while the activity is in the background.
     */
    private boolean paused;
	
    // State for the license dialog built in onCreateDialog
	boolean licenseError = false;
	/**
	 * Body text for the error variant of the dialog; it is only read when licenseError is true.
	 */
	String errorMessage = "";

	/**
	 * Cleared by onScreenOff. It is set again on unlock, or on resume when no keyguard is showing.
	 * It starts true so the first onResume restores state.
	 */
	private boolean screenOn = true;
	
    /**
     * Builds a cancellable two-button dialog on activeInstance, with each Runnable wrapped in its
     * button's listener. It is synchronized on the class, so concurrent callers build dialogs one
     * at a time.
     */
    public static synchronized void showConfirmDialog(String title, String message, String okText, String cancelText, Runnable okRunnable, Runnable cancelRunnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activeInstance);
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setMessage(message);
        builder.setPositiveButton(okText, new PositiveRunnableListener(okRunnable));
        builder.setNegativeButton(cancelText, new NegativeRunnableListener(cancelRunnable));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
	/**
	 * Switches the StateManager to the state registered in onCreate with a LoginScreen.
	 */
	final void disableAdultSwim() {
		StateManager.getInstance().changeState("AdultSwim", false);
	}

	/**
	 * Check whether we have a valid Market License
	 */
	private void checkLicense() {
		// The outcome is reported to licenseCallback, so both it and licenseChecker must be built
		// first.
		licenseChecker.checkAccess(licenseCallback);
	}
	

    @Override
    public void onScreenOff() {
    	// Only records the state; the game is restored later by onUserPresent or onResume.
    	screenOn = false;
    }

    @Override
    public void onUserPresent() {
    	screenOn = true;
    	
    	// While backgrounded, restoring is left to onResume when the activity returns.
    	if (paused == false) {
    		restoreGameState();
    	}
    }
    
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {

		super.onActivityResult(requestCode, responseCode, intent);		
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
        // Re-applies full screen and landscape after every configuration change, matching
        // restoreGameState.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {        
	    super.onCreate(savedInstanceState);

	    // Built here on the main thread, so Runnables posted to it run on the UI thread.
	    mainHandler = new Handler();

		licenseError = false;
		errorMessage = "";
		
		// Used below to mute game music when music is already active on the device.
		AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        
		/* Create the main game view. */
		gameView = new GameView(this);
		setContentView(gameView);
		
		/* Seed the shared random generator. */
		RandomProvider.getInstance();
		// A fixed seed makes the shared Random produce the same sequence on every launch.
		RandomProvider.getInstance().getRandom().setSeed(0);
		
		/* Prime the sound manager. */
		SoundManager.getInstance();
		// Music starts muted if music is already playing when the game launches.
		SoundManager.getInstance().setMusicMuted(audio.isMusicActive());
		SoundManager.getInstance().setSilenced(false);

		/* Initialize game graphics. */
		if (ScreenConfig.getInstance().getDensityLevel() != 0) {
			// The emitter manager is created only when the screen density level is nonzero.
			EmitterManager.getInstance();
		}
		
		/* Configure all of the screen components of the state machine. */
		StateManager.getInstance();
		// restoreGameState compares ScreenState.currentScreen and the previous state name against
		// these same registration names.
		StateManager.getInstance().register("AdultSwim", new LoginScreen("AdultSwim"));		
		StateManager.getInstance().register("Title", new TitleState("Title"));
		StateManager.getInstance().register("IntroAnim", new IntroInterstitial("IntroAnim"));
		StateManager.getInstance().register("Game", new PlayScreen("Game"));
		StateManager.getInstance().register("LifeOver", new EndGameScreen2("LifeOver"));
		StateManager.getInstance().register("GameOver", new EndGameScreen("GameOver"));
		StateManager.getInstance().register("Settings", new SettingsState("Settings"));
		StateManager.getInstance().register("Credits", new CreditsScreen("Credits"));
		StateManager.getInstance().register("Help", new MenuScreen("Help"));

		/* Fetch saved preferences. */
    	GameProgress.getInstance();
		// Mode 0 keeps the file private to the app. Progress is loaded once here, and onDestroy
		// writes it back with save().
		SharedPreferences preferences = getSharedPreferences("UnicornPrefs", 0);
		GameProgress.getInstance().setPreferences(preferences);
		GameProgress.getInstance().load();
		
		ScreenState.getInstance();

        // Construct the LicenseCheckerCallback. The library calls this when done.
		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // onCreateDialog later reads licenseError and errorMessage on this activity to choose
        // which dialog to build.
        licenseCallback = new LicenseResultHandler(this);

        // Construct the LicenseChecker with a Policy.
        licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
                new AESObfuscator(salt, getPackageName(), android_id)),
                "YOUR_LICENSE_PUBLIC_KEY"
        );
        // Runs only after both the checker and its callback exist.
        checkLicense();
        
        try {
        	// startSession must come before flush and logEvent. The session-start event is logged
        	// after the first flush.
        	SessionTracker.setDistributionChannel("App Store");
        	SessionTracker.setAppVersion("Release 1.0");
        	SessionTracker.startSession(this, "YOUR_APP_ID");
        	SessionTracker.flush();
        	SessionTracker.logEvent("BGO_APP_SESSION_START");
        } catch (Exception ex) {
        	// Ignore analytics failures
        }
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	
    	// Both dialogs are non-cancelable, so the user must press a button. The error dialog
    	// offers only Quit, while the unlicensed dialog offers Buy and Quit.
    	if (licenseError) {
	    	dialog = new AlertDialog.Builder(this)
	        .setTitle(R.string.application_error)
	        .setMessage(errorMessage)
	        .setCancelable(false)
	        .setNegativeButton(R.string.quit_button, new ErrorQuitListener(this))
	        .create();
    	} else {
	    	dialog = new AlertDialog.Builder(this)
	        .setTitle(R.string.unlicensed_dialog_title)
	        .setMessage(R.string.unlicensed_dialog_body)
	        .setCancelable(false)
	        .setPositiveButton(R.string.buy_button, new BuyButtonListener(this))
	        .setNegativeButton(R.string.quit_button, new UnlicensedQuitListener(this))
	        .create();
    	}
    	
    	return dialog;
    }
	
    @Override
	public void onDestroy() {
        
        super.onDestroy();
        
        // Teardown order matters. The analytics session ends first, then progress is saved, player
        // and screen singletons are reset, state, sound, sprites and effects are released, and the
        // license checker goes last.
        try {
	        SessionTracker.logEvent("BGO_APP_SESSION_END");
	        SessionTracker.flush();
	        SessionTracker.endSession(this);
	        
	    	// Progress is saved before any singleton is reset or released.
	    	GameProgress.getInstance().save();

	    	/* Set these back to the initial values prior to a restart. */
	    	UnicornPlayer.getInstance().setLevel(0);
	    	UnicornPlayer.getInstance().setLives(3);
	        ScreenState.getInstance().currentScreen = "None";

	        // StateManager and SoundManager each get their own try block, so a failure in either
	        // still lets the later releases run.
	        try {
		        StateManager.getInstance().dispose();
	        } catch (Exception e) { }
	        try {
		        SoundManager.getInstance().release();
		    } catch (Exception e) { }
	        
	        // Deferred sprite work is turned off before the player node, background and effect
	        // pools are released and the sprite manager is destroyed.
	        SpriteManager.getInstance().disableDeferred();

	        UnicornPlayer.getInstance().releaseNode();
	        Background.getInstance().reset();
	        EffectManager.getInstance().release();
	        com.game.effect2.EffectManager.getInstance().release();
	        PointsSparklePool.getInstance().release();
	        SpriteManager.getInstance().destroy();
	        ScreenState.getInstance().currentScreen = "None";

	        // licenseChecker is null only if onCreate never reached its construction.
	        if (licenseChecker != null)
	        	licenseChecker.onDestroy();

        } catch (Throwable err) { /* Eat it */ }
        finally {
        	// Runs even if teardown throws. Ending the process means every static singleton starts
        	// fresh on the next launch.
        	android.os.Process.killProcess(android.os.Process.myPid());
        }
	}

	@Override
	public void onPause() {
        
        super.onPause();
        
        // Read by onUserPresent so that unlocking does not resume a backgrounded game.
        paused = true;

		SoundManager.getInstance().pauseAll();
		// The in-game flag is set on pause and cleared again in onStop.
		StateManager.getInstance().setInGame(true);
	}

	@Override
	public void onRestart() {

		super.onRestart();
		// Pairs with the idle-start event logged in onStop.
		SessionTracker.logEvent("BGO_APP_IDLE_END");
	}

    @Override
    public void onResume() {
        
    	super.onResume();

    	// The containment check keeps repeated resumes from registering this activity more than
    	// once for screen-off and user-present callbacks.
    	if (UserPresentReceiver.containsListener(this, this) == false) {
    		UserPresentReceiver.addListener(this, this);
    	}
    	
    	paused = false;
    	
        KeyguardManager myKM = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        // With no keyguard showing, the screen is usable and screenOn is forced true. If it is
        // locked, restoring waits for onUserPresent unless onScreenOff never fired.
        if(myKM.inKeyguardRestrictedInputMode() == false) {
        	screenOn = true;
        }
        
        if (screenOn == true) {
        	restoreGameState();
        }
	}

	@Override
	public void onStart() {

        super.onStart();

	}

	@Override
	public void onStop() {
        
		super.onStop();
        SessionTracker.logEvent("BGO_APP_IDLE_START");
        SessionTracker.flush();
		// Stopped here; restoreGameState restarts it only when the view reports it is stopped and
		// its surface is ready.
		gameView.stopGame();
		StateManager.getInstance().setInGame(false);
	}

    /**
     * Restarts the game loop if needed and restores music, sound and
     * full screen landscape mode.
     */
    private void restoreGameState() {

    	// Refreshed on every restore so showConfirmDialog targets the activity now in front.
    	activeInstance = this;

    	/* Restart the main game loop. */
    	if (gameView.isStopped())
	    	if (gameView.isSurfaceReady())
	    		gameView.startGame();    	
    	
		AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);

		// A silenced SoundManager is un-silenced with music unmuted. Otherwise music is muted
		// whenever music is active on the device.
		if (SoundManager.getInstance().getSilenced()) {
			SoundManager.getInstance().setMusicMuted(false);
			SoundManager.getInstance().setSilenced(false);
		} else {
	        SoundManager.getInstance().setMusicMuted(audio.isMusicActive());
		}

    	// Effects resume only on the title, intro, life-over and game-over screens, or on settings
    	// when the previous state was not Help. Music below follows the same screens, and the
    	// title also restarts its looping track.
    	if (GameProgress.getInstance().isSfxOn()) {
    		if ((ScreenState.getInstance().currentScreen == "Title") ||
    			(ScreenState.getInstance().currentScreen == "IntroAnim") ||
    			(ScreenState.getInstance().currentScreen == "LifeOver") ||
    			(ScreenState.getInstance().currentScreen == "GameOver")) {

    			SoundManager.getInstance().resumeSounds();
    		}
    		
        	if (ScreenState.getInstance().currentScreen == "Settings" && StateManager.getInstance().getPreviousName() != "Help")
        		SoundManager.getInstance().resumeSounds();
    	}

    	if (GameProgress.getInstance().isMusicOn()) {
    		if (ScreenState.getInstance().currentScreen == "Title") {
    			SoundManager.getInstance().resumeMusic();
    			SoundManager.getInstance().playMusic(R.raw.opening, true);	// Ensure the title screens loop is appropriately configured
        		SoundManager.getInstance().restoreMusic();
    		}
        	
        	if (ScreenState.getInstance().currentScreen == "IntroAnim" ||
        		ScreenState.getInstance().currentScreen == "LifeOver" ||
        		ScreenState.getInstance().currentScreen == "GameOver")
        		SoundManager.getInstance().resumeMusic();
        	
        	if (ScreenState.getInstance().currentScreen == "Settings" && StateManager.getInstance().getPreviousName() != "Help")
        		SoundManager.getInstance().resumeMusic();        	
    	}
    	
        // Full screen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// Every restore ends with the state machine frozen and needsReload cleared.
		StateManager.getInstance().setFrozen(true);
		ScreenState.getInstance().needsReload = false;
    }
}
