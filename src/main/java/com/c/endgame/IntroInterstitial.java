/*
 * Plays a 54-frame intro animation over a background, with a randomly picked interstitial text and
 * a three-wishes image, then hands control to the "Game" state. On entry, onIntro builds the frame
 * resource ids and per-frame positions through initFrames, creates one sprite per frame and shows
 * only the first. On each tick, onActive hides the current frame, shows and places the next one,
 * and restarts the game music once at frame 32. After the last frame, it starts a one-second Timer
 * whose IntroTimeoutTask sets nextPhase to 3. The task shares musicRestarted and nextPhase with
 * this class. onExit cancels that timer, clears sprites and frame lists, resets the flags and
 * player values, and switches to "Game".
 */
package com.c.endgame;

import com.AldeBex.R;
import com.c.data.GameProgress;
import com.c.data.ScreenState;
import com.runner.player.UnicornPlayer;
import com.game.ScreenConfig;
import com.game.audio.SoundManager;
import com.game.sprite2.Sprite;
import com.game.sprite2.SpriteManager;
import com.b.geometry.ScaledVec2;
import com.b.geometry.Vec2;
import com.b.state.Stage;
import com.b.state.StateManager;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;

/**
 * Intro state that plays the animated intro frames and shows the
 * three wishes text before switching to the game.
 */
public class IntroInterstitial extends Stage {

	/**
	 * Because onActive tests elapsed > tickThreshold and the threshold is 0, the frame advances on
	 * every call in which some positive delta time has built up since the last advance.
	 */
	private int tickThreshold = 0;
	/**
	 * Must equal the number of entries initFrames adds to frameIds and to each branch of
	 * framePositions (54 each). The finishing check in onActive compares frameIndex + 1 against
	 * it, so adding a frame means adding an id and a position in both branches.
	 */
	private int frameCount = 54;
	private int frameIndex = 0;
	private double elapsed = 0;

	private ArrayList frameIds = null;
	private ArrayList frameSprites = null;
	private ArrayList framePositions = null;

	/**
	 * initFrames adds this offset to every low-resolution frame position, and adds hdBasePosition
	 * to every high-resolution one. For example, HD frame 38 at (84, 0) plus (0, 26) gives (84,
	 * 26).
	 */
	private ScaledVec2 basePosition = new ScaledVec2(0.00f, 41.00f);
	private ScaledVec2 hdBasePosition = new ScaledVec2(0.00f, 26.00f);

	private boolean isFinishing = false;
	/**
	 * Holds the Timer started after the last frame so onExit can cancel it; it stays null until
	 * then.
	 */
	private Timer timer = null;

	/**
	 * Package-visible because IntroTimeoutTask reads and sets it from the Timer thread. It makes
	 * the music restart happen at most once per run, whether at frame 32 or at the timeout.
	 */
	boolean musicRestarted = false;

	/**
	 * Stops onIntro from replaying the intro sound each time it is re-entered during the fade;
	 * onExit resets it.
	 */
	private boolean introSoundPlayed = false;

	/**
	 * constructor
	 *
	 * @param p_configName
	 */
	public IntroInterstitial( String p_configName ) {
		super( p_configName );
	}

	/**
	 * Fills frameIds with drawable ids for "inter_0" to "inter_53" in playback order and fills
	 * framePositions with one screen position per frame. The index in each list matches the frame
	 * sprite index used by onIntro and onActive.
	 */
	private void initFrames() {
		frameIds = new ArrayList( frameCount );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_0" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_1" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_2" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_3" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_4" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_5" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_6" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_7" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_8" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_9" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_10" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_11" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_12" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_13" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_14" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_15" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_16" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_17" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_18" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_19" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_20" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_21" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_22" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_23" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_24" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_25" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_26" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_27" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_28" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_29" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_30" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_31" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_32" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_33" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_34" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_35" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_36" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_37" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_38" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_39" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_40" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_41" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_42" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_43" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_44" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_45" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_46" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_47" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_48" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_49" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_50" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_51" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_52" ) ) );
		frameIds.add( Integer.valueOf( ScreenConfig.getInstance().getDrawableId( "inter_53" ) ) );

		framePositions = new ArrayList( frameCount );

		// Chooses the position table by the sprite surface height. A height of 480 takes the first
		// table, and 320 or less takes the second.
		if( SpriteManager.getInstance().getHeight() > 320 ) {
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );

			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) ); //20

			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) ); //30

			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 0.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 84.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 130.00f, 0.00f ) ); //40

			framePositions.add( new ScaledVec2( 184.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 240.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 280.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 331.00f, 0.00f ) ); //44
			framePositions.add( new ScaledVec2( 377.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 410.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 460.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 508.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 554.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 550.00f, 0.00f ) ); //50

			framePositions.add( new ScaledVec2( 604.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 660.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 704.00f, 0.00f ) );
			framePositions.add( new ScaledVec2( 754.00f, 0.00f ) ); //54

			// Only from frame 38 on does the first table vary, and only along x; every y comes
			// from hdBasePosition.
			for( int i = 0; i < framePositions.size(); i++ ) {
				ScaledVec2 temp = ( ScaledVec2 )framePositions.get( i );
				temp.addVector( hdBasePosition );
			}

			// Returning here keeps the low-resolution positions from being appended after the 54
			// high-resolution ones, which would leave framePositions with 108 entries.
			return;
		}

		framePositions.add( new ScaledVec2( 0.00f, 82.00f ) );
		framePositions.add( new ScaledVec2( 0.00f, 84.00f ) );
		framePositions.add( new ScaledVec2( 0.00f, 86.00f ) );
		framePositions.add( new ScaledVec2( 0.00f, 90.00f ) );
		framePositions.add( new ScaledVec2( 4.00f, 94.00f ) );
		framePositions.add( new ScaledVec2( 12.00f, 96.00f ) );
		framePositions.add( new ScaledVec2( 20.00f, 97.00f ) );
		framePositions.add( new ScaledVec2( 30.00f, 99.00f ) );
		framePositions.add( new ScaledVec2( 39.00f, 99.00f ) );
		framePositions.add( new ScaledVec2( 47.00f, 99.00f ) );

		framePositions.add( new ScaledVec2( 56.00f, 97.00f ) );
		framePositions.add( new ScaledVec2( 63.00f, 95.00f ) );
		framePositions.add( new ScaledVec2( 72.00f, 94.00f ) );
		framePositions.add( new ScaledVec2( 85.00f, 89.00f ) );
		framePositions.add( new ScaledVec2( 94.00f, 83.00f ) );
		framePositions.add( new ScaledVec2( 127.00f, 77.00f ) );
		framePositions.add( new ScaledVec2( 134.00f, 72.00f ) );
		framePositions.add( new ScaledVec2( 139.00f, 66.00f ) );
		framePositions.add( new ScaledVec2( 146.00f, 57.00f ) );
		framePositions.add( new ScaledVec2( 151.00f, 56.00f ) ); //20

		framePositions.add( new ScaledVec2( 156.00f, 46.00f ) );
		framePositions.add( new ScaledVec2( 209.00f, 39.00f ) );
		framePositions.add( new ScaledVec2( 213.00f, 32.00f ) );
		framePositions.add( new ScaledVec2( 218.00f, 27.00f ) );
		framePositions.add( new ScaledVec2( 0.00f, 23.00f ) );
		framePositions.add( new ScaledVec2( 0.00f, 18.00f ) );
		framePositions.add( new ScaledVec2( 0.00f, 15.00f ) );
		framePositions.add( new ScaledVec2( 0.00f, 12.00f ) );
		framePositions.add( new ScaledVec2( 0.00f, 9.0f ) );
		framePositions.add( new ScaledVec2( 0.00f, 7.00f ) ); //30

		framePositions.add( new ScaledVec2( 0.00f, 7.00f ) );
		framePositions.add( new ScaledVec2( 0.00f, 8.00f ) );
		framePositions.add( new ScaledVec2( 0.00f, 10.00f ) );
		framePositions.add( new ScaledVec2( 0.00f, 19.00f ) );
		framePositions.add( new ScaledVec2( 0.00f, 36.00f ) );
		framePositions.add( new ScaledVec2( 0.00f, 42.00f ) );
		framePositions.add( new ScaledVec2( 0.00f, 48.00f ) );
		framePositions.add( new ScaledVec2( 13.00f, 54.00f ) );
		framePositions.add( new ScaledVec2( 54.00f, 56.00f ) );
		framePositions.add( new ScaledVec2( 78.00f, 54.00f ) ); //40

		framePositions.add( new ScaledVec2( 110.00f, 55.00f ) );
		framePositions.add( new ScaledVec2( 140.00f, 54.00f ) );
		framePositions.add( new ScaledVec2( 169.00f, 54.00f ) );
		framePositions.add( new ScaledVec2( 191.00f, 53.00f ) ); //44
		framePositions.add( new ScaledVec2( 219.00f, 50.00f ) );
		framePositions.add( new ScaledVec2( 243.00f, 48.00f ) );
		framePositions.add( new ScaledVec2( 268.00f, 48.00f ) );
		framePositions.add( new ScaledVec2( 296.00f, 75.00f ) );
		framePositions.add( new ScaledVec2( 322.00f, 77.00f ) );
		framePositions.add( new ScaledVec2( 350.00f, 81.00f ) ); //50

		framePositions.add( new ScaledVec2( 376.00f, 83.00f ) );
		framePositions.add( new ScaledVec2( 402.00f, 83.00f ) );
		framePositions.add( new ScaledVec2( 428.00f, 83.00f ) );
		framePositions.add( new ScaledVec2( 460.00f, 84.00f ) ); //54
		// Shifts each low-resolution position by basePosition; for example, frame 0 at (0, 82)
		// plus (0, 41) gives (0, 123).
		for( int i = 0; i < framePositions.size(); i++ ) {
			ScaledVec2 temp = ( ScaledVec2 )framePositions.get( i );
			temp.addVector( basePosition );
		}
	}

	@Override
	protected void onActive( double p_deltaTime ) {
		elapsed += p_deltaTime;

		// Once frameIndex has reached 53, this branch only checks the finishing flag.
		if( elapsed > tickThreshold ) {
			elapsed = 0.00;

			// Trace: at frameIndex 52 the else branch moves to 53. On the next tick 53 + 1 equals
			// 54, so frame 53 is hidden and the timer is armed once; isFinishing then blocks both
			// branches until the phase changes.
			if( ( frameIndex + 1 ) == frameCount && !isFinishing ) {
				( ( Sprite )frameSprites.get( frameIndex ) ).setVisible( false );
				isFinishing = true;

				// leave the intro one second after the last frame
				timer = new Timer();
				// java.util.Timer runs the task on its own background thread after about 1000 ms.
				// The task, not this method, moves the state on by setting nextPhase to 3.
				timer.schedule( new IntroTimeoutTask( this ), 1000 );
			} else if( !isFinishing ) {
				( ( Sprite )frameSprites.get( frameIndex ) ).setVisible( false );
				// The old frame is hidden before the index moves, so at most one frame sprite is
				// visible at a time.
				++frameIndex;
				( ( Sprite )frameSprites.get( frameIndex ) ).setVisible( true );
				( ( Sprite )frameSprites.get( frameIndex ) ).setPosition( ( Vec2 )framePositions.get( frameIndex ) );

				// Restarts the music from position 0 once the animation reaches frame 32. It
				// resumes playback only if music is enabled in GameProgress.
				if( frameIndex >= 32 && !musicRestarted ) {
					musicRestarted = true;
					SoundManager.getInstance().pauseMusic();
					SoundManager.getInstance().seekMusic( 0 );
					if( GameProgress.getInstance().isMusicOn() ) {
						SoundManager.getInstance().resumeMusic();
					}
				}
			}
		}

		// Called on every tick, including ticks where no frame changes and ticks after finishing
		// has started.
		endFadeAnimation( 0, 0, 0 );
	}

	@Override
	protected void onIntro() {
		if( !introSoundPlayed ) {
			// Plays the intro sound without looping, once per entry, before the fade check, so it
			// starts while the screen is still fading in.
			SoundManager.getInstance().playSound( R.raw.unicornintrosequence, false );
			introSoundPlayed = true;
		}
		// keep fading in until the fade is complete
		if( ( fadeValue < 255 ) && ( StateManager.getInstance().isFrozen() == true ) ) {
			nextPhase = 1; // intro
			return;
		}

		// clear any existing fx
		SpriteManager.getInstance().clearAll();

		// re-init on each play!
		frameIndex = 0;
		// Resets the playback counters so a replayed intro starts at frame 0 with no leftover
		// time.
		elapsed = 0.00;

		// Must run before the sprite loop below, which reads frameIds, and before the first frame
		// is placed from framePositions.
		initFrames();

		if( !GameProgress.getInstance().isSfxOn() ) {
			// With sound effects off, the sound volume is set to zero here rather than the sound
			// calls being skipped, so the intro sound call above still runs.
			SoundManager.getInstance().setSoundVolume( 0.0F );
		}

		if( !GameProgress.getInstance().isMusicOn() ) {
			// Pausing first means that, with music off, the music should stay silent until the
			// frame 32 restart, which resumes only when music is on.
			SoundManager.getInstance().pauseMusic();
		}

		// Starts the game music looping during the intro; onActive later rewinds it to the start.
		SoundManager.getInstance().playMusic( Integer.valueOf( R.raw.game ), true );

		// get the dimensions for later use
		int screenWidth = SpriteManager.getInstance().getWidth();
		int screenHeight = SpriteManager.getInstance().getHeight();

		// spawn the background
		SpriteManager.getInstance().addBitmapSprite( R.drawable.nodpi_inter_bg, Integer.valueOf( 0 ), Integer.valueOf( 0 ), Integer.valueOf( -1 ), new Vec2( screenWidth, screenHeight ), false ).setVisible( true );

		// spawn one of the interstitial texts, picked at random
		String interText = "txt_interstitial_" + new Random( System.currentTimeMillis() ).nextInt( 4 );
		// The Random seeded with the current time gives 0 to 3, so one of txt_interstitial_0 to
		// txt_interstitial_3 is looked up.
		int resId = ScreenConfig.getInstance().getDrawableId( interText );

		Sprite textFx = SpriteManager.getInstance().addBitmapSprite( resId, Integer.valueOf( 0 ), Integer.valueOf( 0 ), Integer.valueOf( Integer.MAX_VALUE ), new ScaledVec2( 1, 1 ), false );
		// Centres the text horizontally with integer division and lifts it off the bottom edge by
		// the scaled bottom offset. For a 480-wide screen and a 200-wide text, x is 140.
		textFx.setPosition( new Vec2( ( screenWidth - textFx.getWidth().intValue() ) / 2,
				screenHeight - textFx.getHeight().intValue() - ScreenConfig.getInstance().scaleHeight( R.dimen.DIM_INTROANIMSTATE_BOTTOM_OFFSET ) ) );
		textFx.setVisible( true );

		// spawn the three wishes image at the given offset from the top
		resId = ScreenConfig.getInstance().getDrawableId( "you_get_three_wishes" );

		Sprite threeWishes = SpriteManager.getInstance().addBitmapSprite( resId, Integer.valueOf( 0 ), Integer.valueOf( 0 ), Integer.valueOf( Integer.MAX_VALUE ), new ScaledVec2( 1, 1 ), false );
		// Centred the same way, with y taken directly from the scaled top offset.
		threeWishes.setPosition( new Vec2( ( screenWidth - threeWishes.getWidth().intValue() ) / 2, ScreenConfig.getInstance().scaleHeight( R.dimen.DIM_INTROANIMSTATE_TOP_OFFSET ) ) );
		threeWishes.setVisible( true );

		// spawn the frames
		frameSprites = new ArrayList();

		// Creates one sprite per frame id in list order, so frameSprites.get(i) pairs with
		// framePositions.get(i).
		for( int i = 0; i < frameIds.size(); i++ ) {
			Sprite temp = SpriteManager.getInstance().addBitmapSprite( ( ( Integer )frameIds.get( i ) ).intValue(), Integer.valueOf( 0 ), Integer.valueOf( 0 ), Integer.valueOf( -1 ),
					new ScaledVec2( 1, 1 ), false );

			frameSprites.add( temp );
		}

		// enable the first frame
		( ( Sprite )frameSprites.get( frameIndex ) ).setVisible( true );
		( ( Sprite )frameSprites.get( frameIndex ) ).setPosition( ( Vec2 )framePositions.get( frameIndex ) );

		// Cleared so a replayed intro can reach the last-frame branch in onActive again.
		isFinishing = false;

		// spawn the fade quad
		fadeAnimation = SpriteManager.getInstance().addSprite( R.drawable.nodpi_fad_anim, Integer.valueOf( 1 ), Integer.valueOf( 4 ), Integer.valueOf( 4 ), 12, 1, false,
				Integer.valueOf( -1 ), new Vec2( 1, 1 ), false );
		fadeAnimation.setVisible( false );
		fadeAnimation.setPosition( new Vec2( 0, 0 ) );
		// Stretches the fade sprite to cover the screen: each scale factor is the screen size
		// divided by the sprite size, so a 16-pixel-wide sprite on a 480-wide screen gets an x
		// scale of 30.
		fadeAnimation.setScale( new Vec2( ( float )( screenWidth ) / fadeAnimation.getWidth().intValue(), ( float )( screenHeight ) / fadeAnimation.getHeight().intValue() ) );

		// When the state manager was not frozen, this call freezes it and marks the fade as done,
		// so the fade sprite below stays hidden.
		if( StateManager.getInstance().isFrozen() == false ) {
			StateManager.getInstance().setFrozen( true );
			fadeDone = true;
		}

		// Moves the phase off 1, the value the early return above uses to repeat this method.
		nextPhase = 2;

		// The fade sprite is shown only when a fade is still in progress.
		if( !fadeDone ) {
			fadeAnimation.setVisible( true );
		}

		// Resets the player to level 0 with 3 lives before the game starts; onExit sets the same
		// values again.
		UnicornPlayer.getInstance().setLevel( 0 );
		UnicornPlayer.getInstance().setLives( 3 );

		musicRestarted = false;

		// Records this state's name as the current screen in the shared ScreenState.
		ScreenState.getInstance().currentScreen = name;
	}

	@Override
	protected void onExit() {
		// Cleared so the next run can restart the music again.
		musicRestarted = false;

		if( timer != null ) {
			// Cancelling stops a pending IntroTimeoutTask from running later and changing
			// nextPhase after this state has been left.
			timer.cancel();
			timer = null;
		}

		// clear remaining fx
		SpriteManager.getInstance().clearAll();

		// Lets the intro sound play again the next time this state is entered.
		introSoundPlayed = false;

		// clear frames
		frameSprites.clear();
		// Both lists are emptied; onIntro rebuilds them through initFrames on the next entry.
		framePositions.clear();

		fadeDone = false;
		// Resetting fadeDone and fadeValue makes the next onIntro fade in from the start again.
		fadeValue = 0;

		UnicornPlayer.getInstance().setLevel( 0 );
		UnicornPlayer.getInstance().setLives( 3 );

		// Hands control to the state registered as "Game".
		StateManager.getInstance().changeState( "Game", false );

		// Sets the phase to 5 after the state change has been requested.
		nextPhase = 5;
	}
}
