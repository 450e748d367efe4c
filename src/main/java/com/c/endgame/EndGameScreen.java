/*
 * Runs the end-of-run results screen as a Stage. onIntro waits for the fade to reach 255, then
 * builds every sprite: three wish score rows and their total on the first page, and the high score
 * list one screen width to the right. onActive steps the text blink and any scroll in progress.
 * handleInput turns horizontal swipes into an 8-frame slide between the two pages, and taps into
 * exit requests. RevealTask, fed by startRevealTimer, replays the sparkle every two seconds, and
 * onExit clears the sprites and chooses the next state from the request flags.
 */
package com.c.endgame;

import android.view.MotionEvent;

import com.AldeBex.R;
import com.game.ScreenConfig;
import com.game.TouchEvent;
import com.game.audio.SoundManager;
import com.game.control.ButtonManager;
import com.b.geometry.ScaledVec2;
import com.b.geometry.Vec2;
import com.game.sprite2.Anchor;
import com.game.sprite2.NumberSprite;
import com.game.sprite2.Sprite;
import com.game.sprite2.SpriteManager;
import com.b.state.Stage;
import com.b.state.StateManager;
import com.analytics.session.SessionTracker;
import com.game.analytics.Analytics;
import com.c.data.GameProgress;
import com.c.data.ScreenState;
import com.renrenix.Oscillator;
import com.runner.player.UnicornPlayer;

import java.util.Timer;

public class EndGameScreen extends Stage {
	
	// Each table holds one entry per density level (0, 1, 2).
	private static final ScaledVec2 [] HEADER_POS	={
		new ScaledVec2(0,0),
		new ScaledVec2(40,0),
		new ScaledVec2(67,0),};

	/**
	 * The end game text and its reflection share the same anchor, so the reflection overlaps the
	 * text for every density.
	 */
	private static final ScaledVec2 [] END_GAME_TEXT_POS	={
		new ScaledVec2(  0,276),
		new ScaledVec2( 40,414),
		new ScaledVec2( 67,414),};
	
	private static final ScaledVec2 [] REFLECTION_POS	={
		new ScaledVec2(  0,276),
		new ScaledVec2( 40,414),
		new ScaledVec2( 67,414),};
	
	private static final ScaledVec2 [] SWIPE_HIGH_SCORE_POS	={
		new ScaledVec2(266,206),
		new ScaledVec2(405,288),
		new ScaledVec2(432,288),};
	
	private static final ScaledVec2 [] SWIPE_GAME_SCORE_POS	={
		new ScaledVec2(266,206),
		new ScaledVec2(405,288),
		new ScaledVec2(432,288),};
	
	private static final ScaledVec2 [] HIGH_SCORES_POS	={
		new ScaledVec2(0,0),
		new ScaledVec2(119,0),
		new ScaledVec2(146,0),};
	
	private static final ScaledVec2 [] FIRST_WISH_POS	={
		new ScaledVec2(0,37),
		new ScaledVec2(40,49),
		new ScaledVec2(67,49),};
	
	private static final ScaledVec2 [] SECOND_WISH_POS	={
		new ScaledVec2(0,67),
		new ScaledVec2(40,91),
		new ScaledVec2(67,91),};
	
	private static final ScaledVec2 [] THIRD_WISH_POS	={
		new ScaledVec2(0,97),
		new ScaledVec2(40,133),
		new ScaledVec2(67,133),};
		
	private static final ScaledVec2 [] FINAL_SCORE_POS	={
		new ScaledVec2(0,127),
		new ScaledVec2(93,175),
		new ScaledVec2(120,175),};
	
	private static final ScaledVec2 [] PULSE_POS	={
		new ScaledVec2(0,0),
		new ScaledVec2(40,0),
		new ScaledVec2(67,0),};
	
	/**
	 * Vertical offset and per-rank step used by showScoreHighlight to line the pulse up with a
	 * high score row.
	 */
	private static final ScaledVec2 [] PULSE_OFFSET	={
		new ScaledVec2(0,49),
		new ScaledVec2(0,68),
		new ScaledVec2(0,68),};
	
	private static final ScaledVec2 [] PULSE_SPACING	={
		new ScaledVec2(0,30),
		new ScaledVec2(0,45),
		new ScaledVec2(0,45),};
	
	/**
	 * Y of the first wish score row and the gap between rows; only the Y parts are read, since X
	 * is computed from the screen width.
	 */
	private static final ScaledVec2 [] SCORE_ROW_POS	={
		new ScaledVec2(0,40),
		new ScaledVec2(0,54),
		new ScaledVec2(0,54),};
	
	private static final ScaledVec2 [] SCORE_ROW_SPACING	={
		new ScaledVec2(0,30),
		new ScaledVec2(0,42),
		new ScaledVec2(0,42),};
	
	/**
	 * Same scheme as the score rows, applied to the five high score rows on the second page.
	 */
	private static final ScaledVec2 [] HIGH_SCORE_ROW_POS	={
		new ScaledVec2(0,50),
		new ScaledVec2(0,69),
		new ScaledVec2(0,69),};
	
	private static final ScaledVec2 [] HIGH_SCORE_ROW_SPACING	={
		new ScaledVec2(0,30),
		new ScaledVec2(0,45),
		new ScaledVec2(0,45),};
	
	private static final ScaledVec2 [] TOTAL_SCORE_POS	={
		new ScaledVec2(0,132),
		new ScaledVec2(0,180),
		new ScaledVec2(0,180),};
	
	private static final ScaledVec2 [] TEAR_POS	={
		new ScaledVec2(225,213),
		new ScaledVec2(352,325),
		new ScaledVec2(379,325),};
	
	private static final ScaledVec2 [] SPARKLE_OVER_TEXT_POS = {
		new ScaledVec2(40, 278),
		new ScaledVec2(69, 414),
		new ScaledVec2(96, 414),
	};
	
	private static final ScaledVec2 [] FINAL_SPARKLE_POS = {
		new ScaledVec2(152, 130),
		new ScaledVec2(290, 179),
		new ScaledVec2(317, 179),
	};
	
	/**
	 * Applied after the position is set, so the scale does not shift the table anchor.
	 */
	private static final ScaledVec2 [] FINAL_SPARKLE_SCALE = {
		new ScaledVec2(0.8f, 0.6f),
		new ScaledVec2(0.63f, 0.63f),
		new ScaledVec2(0.63f, 0.63f),
	};
	
	private static final ScaledVec2 [] SPARKLE_EFFECT_POS = {
		new ScaledVec2(40, 228),
		new ScaledVec2(73, 350),
		new ScaledVec2(100, 350),
	};
	
	private static final ScaledVec2 [] SPARKLE_EFFECT_SCALE = {
		new ScaledVec2(1f, 1f),
		new ScaledVec2(1.18f, 1.18f),
		new ScaledVec2(1.18f, 1.18f),
	};
	
	private static final ScaledVec2 [] SETTINGS_BUTTON_POS = {
		new ScaledVec2(322, 251),
		new ScaledVec2(547, 377),
		new ScaledVec2(574, 377),
	};
	
	/**
	 * Three wish score rows and five high score rows; onIntro creates both arrays and onExit
	 * empties them, so scrollSprites needs onIntro to have run first.
	 */
	private NumberSprite [] scoreRowSprites;
	private NumberSprite totalScoreSprite;
	private NumberSprite [] highScoreSprites;
	/**
	 * 0 means the game score page is shown, 1 the high score page, and 2 a scroll in progress;
	 * swipes are only accepted in 0 or 1.
	 */
	private int state=0;
	/**
	 * -1 slides content left toward the high score page, +1 slides it back.
	 */
	private int scrollDirection;
	/**
	 * Frames scrolled so far in the current slide; updateSwipeHints resets it after 8.
	 */
	private int frameCount=0;
	/**
	 * width/8 pixels per frame, so 8 frames move one screen width; at width 800 that is 100 px per
	 * frame.
	 */
	private float scrollSpeed=0;
	private double centerOffset=0;
	/**
	 * Rank returned by insertHighScore for this run, or -1 when no pulse should be shown.
	 */
	private int rankIndex=-1;
	private int lastSwipeX=0;
	/**
	 * Horizontal pixels that one move event must cover to count as a swipe.
	 */
	private int swipeThreshold=50;
	
	/**
	 * Recreated by every startRevealTimer call; each exit request cancels it before nextPhase is
	 * set to 3.
	 */
	private Timer revealTimer=null;
	
	private Integer totalScore=3;
	private Sprite scoreSprite=null;
	private Sprite firstWishBg=null;
	private Sprite secondWishBg=null;
	private Sprite thirdWishBg=null;
	private Sprite firstWish=null;
	private Sprite secondWish=null;
	private Sprite thirdWish=null;
	private Sprite finalScore=null;
	private Sprite tearEffect=null;
	private Sprite headerText=null;
	/**
	 * Package-visible because RevealTask reads this and endGameTextBlink; onExit sets both to
	 * null, which stops that task from rescheduling.
	 */
	Sprite sparkleEffect=null;
	private Sprite sparkleOverText=null;
	private Sprite finalSparkleOverText=null;
	private Sprite endGameText=null;
	private Sprite endGameReflection=null;
	private Sprite highScoresText=null;
	private Sprite hiScorePulse=null;
	private Sprite swipeHighScoreText=null;
	private Sprite swipeGameScoreText=null;
	Oscillator endGameTextBlink=null;
	
	private int buttonId=-1;
	
	/**
	 * Read by onExit in this order of priority: settings, help, quit. If none is set, the game
	 * replays from the intro.
	 */
	private boolean settingsRequested=false;
	private boolean helpRequested=false;
	private boolean quitRequested=false;
	
	/**
	 * Captured in onExit and used to resume the music at the same point when the screen is
	 * re-entered from Help.
	 */
	private int savedMusicPosition=0;
	
	public EndGameScreen(String name) {
		super(name);
	}
	
	/**
	 * Starts a slide; onActive then calls scrollSprites each frame until 8 frames have passed.
	 */
	private void setScrollDirection(int direction){
		state=2;
		scrollDirection=direction;
	}
	
	/**
	 * The pulse Y is the offset plus rank times the spacing. For density 1 and rank 2 the tables
	 * give 68 + 2*45 = 158. X adds the screen width so the pulse starts off screen next to the
	 * high score rows and scrolls in with them.
	 */
	private void showScoreHighlight(int rankIndex){
		
		int d=ScreenConfig.getInstance().getDensityLevel();
		float screenWidth=SpriteManager.getInstance().getWidth();
		
		if(rankIndex>-1){
			
			int positionY=(int)(PULSE_OFFSET[d].getY()+(rankIndex*PULSE_SPACING[d].getY()));
			
			hiScorePulse=SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("hi_score_pulse"), 6, 1, 6, 8, 1, true, -1, new ScaledVec2(1,1), false);
			
			hiScorePulse.setPosition(new Vec2(PULSE_POS[d].getX()+screenWidth,positionY));
			hiScorePulse.setVisible(true);
		}
	}
	
	/**
	 * Moves only the page content by scrollSpeed in the current direction. The end game text,
	 * reflection, tear, sparkles, swipe hints and settings button are not moved and stay fixed.
	 */
	private void scrollSprites(){
		
		float val=scrollSpeed*scrollDirection;
		
		headerText.setPosition(new Vec2(headerText.getPosition().getX()+val,headerText.getPosition().getY()));
		
		firstWishBg.setPosition(new Vec2(firstWishBg.getPosition().getX()+val,firstWishBg.getPosition().getY()));
		secondWishBg.setPosition(new Vec2(secondWishBg.getPosition().getX()+val,secondWishBg.getPosition().getY()));
		thirdWishBg.setPosition(new Vec2(thirdWishBg.getPosition().getX()+val,thirdWishBg.getPosition().getY()));
		
		firstWish.setPosition(new Vec2(firstWish.getPosition().getX()+val,firstWish.getPosition().getY()));
		secondWish.setPosition(new Vec2(secondWish.getPosition().getX()+val,secondWish.getPosition().getY()));
		thirdWish.setPosition(new Vec2(thirdWish.getPosition().getX()+val,thirdWish.getPosition().getY()));
		finalScore.setPosition(new Vec2(finalScore.getPosition().getX()+val,finalScore.getPosition().getY()));

		for(int i=0; i<3; i++){
			scoreRowSprites[i].setPosition(new Vec2(scoreRowSprites[i].getPosition().getX()+val,scoreRowSprites[i].getPosition().getY()));
		}
		
		totalScoreSprite.setPosition(new Vec2(totalScoreSprite.getPosition().getX()+val,totalScoreSprite.getPosition().getY()));
		
		finalSparkleOverText.setPosition(new Vec2(finalSparkleOverText.getPosition().getX()+val,finalSparkleOverText.getPosition().getY()));
		highScoresText.setPosition(new Vec2(highScoresText.getPosition().getX()+val,highScoresText.getPosition().getY()));
		
		// The pulse exists only when showScoreHighlight got a rank above -1.
		if(hiScorePulse!=null){
			hiScorePulse.setPosition(new Vec2(hiScorePulse.getPosition().getX()+val,hiScorePulse.getPosition().getY()));
		}
		
		for(int i=0; i<5; i++){
			highScoreSprites[i].setPosition(new Vec2(highScoreSprites[i].getPosition().getX()+val,highScoreSprites[i].getPosition().getY()));
		}
		
		frameCount++;
	}
	
	/**
	 * Ends a slide. A negative direction means the high score page is now shown, so the hint
	 * switches to the one for swiping back.
	 */
	private void updateSwipeHints(){
		
		frameCount=0;
    	
    	if(scrollDirection<0){
			state=1;
			swipeHighScoreText.setVisible(false);
			swipeGameScoreText.setVisible(true);
		}else{
			state=0;
			swipeGameScoreText.setVisible(false);
			swipeHighScoreText.setVisible(true);
		}
	}

	/**
	 * Cancels any pending timer before scheduling one 2000 ms shot. RevealTask calls this again,
	 * so the reveal repeats every two seconds until a timer is cancelled or the screen is torn
	 * down.
	 */
	final void startRevealTimer(){
		if(revealTimer!=null) revealTimer.cancel();
		revealTimer=new Timer();
		revealTimer.schedule(new RevealTask(this), 2000);
}
	
	private void reportScores(){
		
		// The threshold checks are independent, so a distance of 25000 logs both the 10000 and the
		// 20000 events.
		int distance=UnicornPlayer.getInstance().getDistance();
		
		if(distance >= 10000) Analytics.getInstance().logEvent("457024");
		if(distance >= 20000) Analytics.getInstance().logEvent("457034");
		if(distance >= 30000) Analytics.getInstance().logEvent("457044");
		
		// The stored count is raised here, so gamesPlayed is this run's number; only runs 1, 25,
		// 100 and 250 log an event.
		int gamesPlayed=GameProgress.getInstance().getGamesPlayed()+1;
		if(gamesPlayed == 1) Analytics.getInstance().logEvent("450724");
		else if(gamesPlayed == 25) Analytics.getInstance().logEvent("450734");
		else if(gamesPlayed == 100) Analytics.getInstance().logEvent("450754");
		else if(gamesPlayed == 250) Analytics.getInstance().logEvent("450764");
		
		GameProgress.getInstance().setGamesPlayed(gamesPlayed);
		
		if(totalScore >= 30000) Analytics.getInstance().logEvent("457054");
		if(totalScore >= 50000) Analytics.getInstance().logEvent("457064");
		if(totalScore >= 80000) Analytics.getInstance().logEvent("457074");
		
		int allTimeScore=GameProgress.getInstance().getAllTimeScore();
		
		// Logs only on the run that crosses 10,000,000. For example, 9,990,000 plus 15,000 crosses
		// it, while any later run starts at or above the line.
		if(allTimeScore < 10000000) {
			if((allTimeScore+totalScore) >= 10000000) Analytics.getInstance().logEvent("457084");
		}
		
		allTimeScore+=totalScore;
		
		GameProgress.getInstance().setAllTimeScore(allTimeScore);
		// Counters and the all-time total are persisted together after every update.
		GameProgress.getInstance().save();
	}
	
	@Override
	public void handleInput(TouchEvent event) {
		
		// Runs first so the clicked and held indices reflect this event.
		ButtonManager.getInstance().onTouch(event);
		int clicked=ButtonManager.getInstance().getClickedIndex();
    	int held=ButtonManager.getInstance().getHeldIndex();
		
		if(clicked==buttonId){
			settingsRequested=true;
			helpRequested=false;
			quitRequested=false;
			if(revealTimer!=null){ 
				revealTimer.cancel();
			}
			nextPhase=3;
		}else if(event.getAction()==MotionEvent.ACTION_DOWN && held!=buttonId){
			Vec2 vec=new Vec2(event.getRawX(),event.getRawY());
			if(endGameText.containsPoint(vec)){
				settingsRequested=false;
				helpRequested=false;
				quitRequested=false;
				
				if(revealTimer!=null){ 
					revealTimer.cancel();
				}
				
				nextPhase=3;
				
			}else{
				lastSwipeX=(int)event.getRawX();
			}
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			// lastSwipeX is updated after every move, so the delta is measured between consecutive
			// move events, not from the press.
			int delta=(int)event.getRawX()-lastSwipeX;
			
			if(delta>=swipeThreshold){
				// A right swipe only counts from the high score page and a left swipe only from
				// the game score page, so a slide cannot overshoot either page.
				if(state==1) {
					setScrollDirection(1);
				}
			}
			else if(delta<=-swipeThreshold){
				if(state==0) {
					setScrollDirection(-1);
				}
			}
			
			lastSwipeX=(int)event.getRawX();
		}
	}

	@Override
	protected void onActive(double dt) {
		
		// When the StateManager in-game flag is set, this screen leaves at once toward Help,
		// clearing that flag so this happens only once.
		if(StateManager.getInstance().getInGame()){
			StateManager.getInstance().setInGame(false);
			
			if(revealTimer!=null){ 
				revealTimer.cancel();
			}
			
			settingsRequested=false;
			helpRequested=true;
			
			nextPhase=3;
		}else{
			
			if(endGameTextBlink.isRunning()) endGameTextBlink.step();
			
			if(state==2){
				if(frameCount<8){
					scrollSprites();
				}else{
					updateSwipeHints();
				}
			}
			
			// The horizontal offsets remain when no slide is running.
			endFadeAnimation(0,0,0);
		}
	}

	@Override
	protected void onIntro() {
		
		// Until the fade reaches 255, nextPhase stays 1 and setup is retried on the next intro
		// call.
		if(fadeValue>=255){
		
			int width=SpriteManager.getInstance().getWidth();
			int height=SpriteManager.getInstance().getHeight();;
			
			// Wider screens take a scaled 32 px shift for the centred numbers; others use a fixed
			// 16.
			if(width>480){
				centerOffset=new ScaledVec2(32,0).getX();
			}else{
				centerOffset=16.0;
			}
			
			// Integer division before the float store: width 800 gives 100, while 854 gives 106
			// and 8 frames move 848 px.
			scrollSpeed=width/8;
			
			int density=ScreenConfig.getInstance().getDensityLevel();
			int drawableId = 0;
			
			// Picks the background variant for the density; any other level leaves drawableId at
			// 0.
			switch(density){
			case 0:
				drawableId=ScreenConfig.getInstance().getDrawableId("endgame_scores");
				break;
			case 1:
				drawableId=ScreenConfig.getInstance().getDrawableId("endgame_scores_n");
				break;
			case 2:
				drawableId=ScreenConfig.getInstance().getDrawableId("endgame_scores_d");
				break;
			}
			
			scoreSprite=SpriteManager.getInstance().addBitmapSprite(drawableId, 0, 0, -1, new ScaledVec2(1,1), false);
			scoreSprite.setVisible(true);
			
			tearEffect=SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("tear"), 4, 10, 40, 40, 1, true, -1, new ScaledVec2(1,1), false);
			tearEffect.setPosition(TEAR_POS[density]);
			tearEffect.setVisible(true);
			
			if(ScreenConfig.getInstance().getDensityLevel()==0){
				sparkleEffect=SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("sparkle_effect"), 2, 3, 6, 30, 1, false, -1, new ScaledVec2(1,1), false);
				// At density 0 the sparkle is placed 10 px right and down from its table position.
				sparkleEffect.setPosition(new ScaledVec2(SPARKLE_EFFECT_POS[density].getX()+10,SPARKLE_EFFECT_POS[density].getY()+10));
			}else{
				sparkleEffect=SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("sparkle_effect"), 2, 3, 6, 30, 1, false, -1, new ScaledVec2(1,1), false);
				sparkleEffect.setPosition(SPARKLE_EFFECT_POS[density]);
			}
			
			sparkleEffect.setScale(SPARKLE_EFFECT_SCALE[density]);
			
			sparkleOverText=SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("sparkle_over_text"), 5, 3, 15, 20, 1, true, -1, new ScaledVec2(.44f,.44f), false);
			sparkleOverText.setVisible(true);
			sparkleOverText.setPosition(SPARKLE_OVER_TEXT_POS[density]);
			
			endGameText=SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("txt_end_game"), 0, 0, -1, new ScaledVec2(1,1), false);
			endGameText.setPosition(END_GAME_TEXT_POS[density]);
	    	endGameText.setVisible(true);
	    	
	    	// The oscillator must exist before startRevealTimer, because RevealTask does nothing
	    	// while endGameTextBlink is null.
	    	endGameTextBlink = new Oscillator(endGameText, 0, -1, 5);
	    	
	    	startRevealTimer();
	    	
			endGameReflection=SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("txt_end_game_reflection"), 0, 0, -1, new ScaledVec2(1,1), false);
			endGameReflection.setPosition(REFLECTION_POS[density]);
	    	endGameReflection.setVisible(true);
	    	
	    	swipeHighScoreText = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("swipe_high_score"), 0, 0, -1, new ScaledVec2(1,1), false);
	    	swipeHighScoreText.setPosition(SWIPE_HIGH_SCORE_POS[density]);
	    	swipeHighScoreText.setVisible(true);
	    	
	    	swipeGameScoreText = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("swipe_game_score"), 0, 0, -1, new ScaledVec2(1,1), false);
	    	swipeGameScoreText.setPosition(SWIPE_GAME_SCORE_POS[density]);
	    	swipeGameScoreText.setVisible(false);
	    	// Starts on the game score page with the hint for swiping toward high scores.
	    	state=0;
	    	
			// Death cause 2 and 1 choose their own header; any other value uses the first header.
			if(UnicornPlayer.getInstance().getDeathCause() == 2){
				headerText=SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("txt_end_game_header3"), 0, 0, -1, new ScaledVec2(1,1), false);
			}else if(UnicornPlayer.getInstance().getDeathCause() == 1) {
				headerText=SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("txt_end_game_header2"), 0, 0, -1, new ScaledVec2(1,1), false);
			}else{
				headerText=SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("txt_end_game_header1"), 0, 0, -1, new ScaledVec2(1,1), false);
			}
			
			headerText.setPosition(HEADER_POS[density]);
			headerText.setVisible(true);
			
			firstWishBg=SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("score_1st_wish_bg"), 0, 0, -1, new ScaledVec2(1,1), false);
			firstWishBg.setPosition(FIRST_WISH_POS[density]);
			firstWishBg.setVisible(true);
			
			secondWishBg=SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("score_2nd_wish_bg"), 0, 0, -1, new ScaledVec2(1,1), false);
			secondWishBg.setPosition(SECOND_WISH_POS[density]);
			secondWishBg.setVisible(true);
			
			thirdWishBg=SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("score_3rd_wish_bg"), 0, 0, -1, new ScaledVec2(1,1), false);
			thirdWishBg.setPosition(THIRD_WISH_POS[density]);
			thirdWishBg.setVisible(true);
			
			// Each wish sprite sits at the same position as its background, drawn above it because
			// it is added later.
			firstWish=SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("score_1st_wish"), 0, 0, -1, new ScaledVec2(1,1), false);
			firstWish.setPosition(FIRST_WISH_POS[density]);
			firstWish.setVisible(true);
			
			secondWish=SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("score_2nd_wish"), 0, 0, -1, new ScaledVec2(1,1), false);
			secondWish.setPosition(SECOND_WISH_POS[density]);
			secondWish.setVisible(true);
			
			thirdWish=SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("score_3rd_wish"), 0, 0, -1, new ScaledVec2(1,1), false);
			thirdWish.setPosition(THIRD_WISH_POS[density]);
			thirdWish.setVisible(true);
			
			finalScore=SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("finalscore"), 0, 0, -1, new ScaledVec2(1,1), false);
			finalScore.setPosition(FINAL_SCORE_POS[density]);
			finalScore.setVisible(true);
			
			finalSparkleOverText=SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("sparkle_over_text"), 5, 3, 15, 20, 1, true, -1, new ScaledVec2(1,1), false);
			finalSparkleOverText.setVisible(true);
			finalSparkleOverText.setPosition(FINAL_SPARKLE_POS[density]);
			finalSparkleOverText.setScale(FINAL_SPARKLE_SCALE[density]);
			
			// Resets the field before summing the three wish scores for this run.
			totalScore=0;
			
			scoreRowSprites=new NumberSprite[3];
			
			for(int i=0; i<3; i++){
				
				scoreRowSprites[i]=(NumberSprite)SpriteManager.getInstance().addNumberSprite(-1, new ScaledVec2(1,1),false);
				scoreRowSprites[i].setAlignment(Anchor.CENTER);
				
				Integer score=UnicornPlayer.getInstance().getWishScore(i);
				totalScore+=score;
				
				scoreRowSprites[i].setText(score.toString());
				// X is the screen centre plus centerOffset; at width 480 that is 240 + 16 = 256.
				scoreRowSprites[i].setPosition(new Vec2((width/2)+(int)centerOffset,SCORE_ROW_POS[density].getY()+(i*SCORE_ROW_SPACING[density].getY())));
			}
			
			totalScoreSprite= (NumberSprite)SpriteManager.getInstance().addNumberSprite(-1, new ScaledVec2(1,1),true);
			totalScoreSprite.setAlignment(Anchor.CENTER);
			totalScoreSprite.setText(totalScore.toString());
			totalScoreSprite.setPosition(new Vec2((width/2)+(int)centerOffset,TOTAL_SCORE_POS[density].getY()));
			
			highScoresText=SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("high_scores"), 0, 0, -1, new ScaledVec2(1,1), false);
			// Placed one screen width to the right, off screen until a left slide moves it in.
			highScoresText.setPosition(new Vec2(HIGH_SCORES_POS[density].getX()+width,HIGH_SCORES_POS[density].getY()));
			highScoresText.setVisible(true);
			
			// A run is scored only once no lives remain. Insertion happens before the high score
			// rows are read below, so the list already includes this run.
			if(UnicornPlayer.getInstance().getLives()==0){
				rankIndex=GameProgress.getInstance().insertHighScore(totalScore);
				reportScores();
			}
			
			showScoreHighlight(rankIndex);
			
			highScoreSprites=new NumberSprite[5];
			
			for(int i=0; i<5; i++){
				
				highScoreSprites[i]=(NumberSprite)SpriteManager.getInstance().addNumberSprite(-1,new ScaledVec2(1,1),false);
				highScoreSprites[i].setAlignment(Anchor.CENTER);
				
				Integer score=GameProgress.getInstance().getHighScore(i);
				
				highScoreSprites[i].setText(score.toString());
				// Centred on the second page: width/2 plus one full width.
				highScoreSprites[i].setPosition(new Vec2((width/2)+width,HIGH_SCORE_ROW_POS[density].getY()+(i*HIGH_SCORE_ROW_SPACING[density].getY())));
			}
			
			buttonId=ButtonManager.getInstance().addButton(
					ScreenConfig.getInstance().getDrawableId("btn_settings_up"),
					ScreenConfig.getInstance().getDrawableId("btn_settings_down"),
					0, SETTINGS_BUTTON_POS[density], -1, new ScaledVec2(1,1), false, 1.5);
			
	    	fadeAnimation=SpriteManager.getInstance().addSprite(
	    			R.drawable.nodpi_fad_anim, 1, 4, 4, 12,1, false,
	    			-1, new Vec2(1,1), false);
	    	fadeAnimation.setVisible(false);
	    	fadeAnimation.setPosition(new Vec2(0,0));
	    	// Stretches the fade frame to cover the whole screen, for example a 480 px wide screen
	    	// over a 240 px frame gives 2.0.
	    	fadeAnimation.setScale(new Vec2((float)width/fadeAnimation.getWidth(),(float)height/fadeAnimation.getHeight()));
	    	
			ready=true;
			nextPhase=2;
			if(!fadeDone) fadeAnimation.setVisible(true);
			
			// Coming back from Help, the sounds and music are resumed and the track is restarted
			// and sought to the position saved in onExit.
			if(ScreenState.getInstance().currentScreen=="Help"){
				if(GameProgress.getInstance().isSfxOn()){
					SoundManager.getInstance().resumeSounds();
				}
				if(GameProgress.getInstance().isMusicOn()){
					SoundManager.getInstance().resumeMusic();
					SoundManager.getInstance().playMusic(R.raw.game, true);
					SoundManager.getInstance().restoreMusic();
					SoundManager.getInstance().seekMusic(savedMusicPosition);
				}
			}
			
			ScreenState.getInstance().currentScreen=name;
			
			SessionTracker.logEvent("Game_Complete");
			
		}else{
			nextPhase=1;
		}
		
	}

	@Override
	protected void onExit() {
		
		// Read before clearAll so the position can be restored after a Help visit.
		savedMusicPosition=SoundManager.getInstance().getMusicPosition();
		
		SpriteManager.getInstance().clearAll();
		ready=false;
		
		scoreSprite=null;
		firstWishBg=null;
		secondWishBg=null;
		thirdWishBg=null;
		firstWish=null;
		secondWish=null;
		thirdWish=null;
		tearEffect=null;
		headerText=null;
		sparkleEffect=null;
		sparkleOverText=null;
		finalSparkleOverText=null;
		endGameText=null;
		endGameReflection=null;
		highScoresText=null;
		hiScorePulse=null;
		swipeHighScoreText=null;
		swipeGameScoreText=null;
		
		// The arrays are kept and only their slots are cleared; onIntro allocates new arrays on
		// the next entry.
		for(int i=0; i<3; i++){
			scoreRowSprites[i]=null;
		}
		
		totalScoreSprite=null;
		
		for(int i=0; i<5; i++){
			highScoreSprites[i]=null;
		}
		
		// Setting both this and sparkleEffect to null makes any RevealTask that is still pending
		// skip its work and stop rescheduling.
		endGameTextBlink.release();
		endGameTextBlink=null;
		
		frameCount=0;
		revealTimer=null;
		
		// Restores lives after a scored game so the next run starts with 3.
		if(UnicornPlayer.getInstance().getLives()==0) {
			UnicornPlayer.getInstance().setLives(3);
		}
		
		if(settingsRequested ){
			StateManager.getInstance().changeState("Settings", true);
		}else if(helpRequested){
			StateManager.getInstance().changeState("Help", true);
		}else if(quitRequested){
			SessionTracker.logEvent("Quit");
			fadeDone=false;
			fadeValue=0;
			UnicornPlayer.getInstance().setLevel(0);
			StateManager.getInstance().changeState("Title", false);
		}else{
			// Replay path: the fade state and level are reset, the game goes to the intro
			// animation, and its music starts.
			SessionTracker.logEvent("Game_Start", "0", "Replay");
			fadeDone=false;
			fadeValue=0;
			UnicornPlayer.getInstance().setLevel(0);
			StateManager.getInstance().changeState("IntroAnim", false);
	    	SoundManager.getInstance().stopMusic();
	    	SoundManager.getInstance().changeMusic(R.raw.unicornintrosequence, false);
		}
		
		ScreenState.getInstance().currentScreen="None";
		// Value set after every exit route here.
		nextPhase=5;
	}

	@Override
	public void onBack() {
		
		// Ignored until onIntro has finished building the screen; otherwise it requests leaving to
		// the title screen.
		if(ready){
			if(revealTimer!=null){ 
				revealTimer.cancel();
			}
			
			settingsRequested=false;
			helpRequested=false;
			quitRequested=true;
			
			nextPhase=3;
		}
	}
}
