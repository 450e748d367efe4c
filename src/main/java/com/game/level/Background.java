/*
 * Builds and scrolls the level backdrop, which is made of strips of cloud sprites and a pair of
 * platform sprites that take turns as the next platform. Background is a lazily created singleton.
 * The constructor lays out the clouds and the first two platforms. Each update shifts the clouds
 * and wraps them around, and once platform 1 reaches x <= 0 it swaps the pair and calls
 * fillPlatforms. fillPlatforms then calls placeNextPlatform, which picks a following room from
 * LevelData, re-textures and moves the rear platform, and spawns a fairy and maybe a star through
 * addPlatformBody. In mode 0 the geometry is at base size; otherwise it is scaled by 1.4277343750
 * (1462/1024).
 */
package com.game.level;

import android.graphics.Rect;

import com.AldeBex.R;
import com.game.ScreenConfig;
import com.game.effect.EffectManager;
import com.b.geometry.RandomProvider;
import com.b.geometry.Vec2;
import com.game.sprite2.SpriteManager;
import com.game.sprite.Sprite;
import com.c.data.GameProgress;
import com.c.entity.Fairy;
import com.c.entity.Star;
import com.runner.player.UnicornPlayer;

import java.util.ArrayList;

public class Background {

	/**
	 * Created on the first getInstance call; reset sets it back to null so the next getInstance
	 * builds a fresh Background.
	 */
	private static Background instance = null;
	
	/**
	 * These three tables are indexed by mode, so mode must stay in 0..2. The mode 1 and 2 entries
	 * are the mode 0 values scaled by 1.4277343750: 1024 becomes 1462, 96 becomes about 137, and
	 * 66 becomes about 94.
	 */
	private static final int[] startYs = { 96, 137, 137 };
	private static final int[] levelWidths = { 1024, 1462, 1462 };
	private static final int[] speedScales = { 66, 94, 94 };
	
	// platform offsets (base resolution)
	private static final Vec2[] platformOffsets = { new Vec2(44,438), new Vec2(243,24),
		new Vec2(43,6), new Vec2(43,205),
		new Vec2(179,24), new Vec2(39,294),
		new Vec2(3,6), new Vec2(0,378),
		new Vec2(43,297), new Vec2(246,274),
		new Vec2(44,236), new Vec2(74,203), 
		new Vec2(0,205), new Vec2(60,6),
		new Vec2(313,209), new Vec2(261,54),
		new Vec2(100,107), new Vec2(63,375),
		new Vec2(0,307), new Vec2(0,88) };
	
	// alt platform offsets
	private static final Vec2[] platformOffsetsAlt = { new Vec2(63,626), new Vec2(334,34),
		new Vec2(62,9), new Vec2(62,293),
		new Vec2(257,34), new Vec2(55,420),
		new Vec2(5,9), new Vec2(1,540),
		new Vec2(62,424), new Vec2(352,391),
		new Vec2(64,338), new Vec2(106,289), 
		new Vec2(0,293), new Vec2(87,8),
		new Vec2(448,298), new Vec2(373,78),
		new Vec2(142,152), new Vec2(88,536),
		new Vec2(1,439), new Vec2(0,126) };
	
	/**
	 * Sprite index taken from SpriteManager after the cloud indices; it is passed to every
	 * platform createNode call.
	 */
	private int platformLayer = 0;
	/**
	 * Holds exactly two SpriteActors once fillPlatforms has run. Index 0 is the mirrored platform
	 * and index 1 the one placed next, and update keeps this order by rotating the list.
	 */
	private ArrayList platforms = null;
	/**
	 * Two or three sprites depending on density; the rewind logic in update always treats index 0
	 * as the leftmost.
	 */
	private ArrayList backClouds = null;
	private ArrayList frontClouds = null;
	/**
	 * Drawable ids in platform-index order, so entry i goes with platformOffsets[i] and with
	 * LevelData platform i.
	 */
	private ArrayList platformDrawables = null;
	
	/**
	 * Source of the room graph (rooms, children, offsetY) and of the per-platform spawn points
	 * read by addPlatformBody and placeNextPlatform.
	 */
	private LevelData levelMap = null;
	private int halfViewHeight = 0;
	/**
	 * Copied from the screen density level. 0 selects unscaled offsets and drawables; any other
	 * value applies the 1.4277343750 scale.
	 */
	private int mode = 0;
	
	private int cloudBaseY = 0;
	
	/**
	 * Two cursors that alternate. The one at activeCursor is written by the next placeNextPlatform
	 * call, and the other holds the room and platform placed most recently.
	 */
	private ArrayList cursors = null;
	/**
	 * Flipped with ^1 after every placement, so it only alternates between 0 and 1.
	 */
	private int activeCursor = 0;
	
	/**
	 * Order matters here: mode and halfViewHeight must be set before fillPlatforms reads them, and
	 * platformDrawables and levelMap must exist before the first platform is created.
	 */
	private Background() {
		this.mode = ScreenConfig.getInstance().getDensityLevel();
		this.halfViewHeight = SpriteManager.getInstance().getHeight() / 2;
		
		this.activeCursor = 0;
		// Cursor 1 starts in room 21 with its buffer y set to startYs[mode]. fillPlatforms uses
		// that y as the vertical step between the first two platforms, and the first
		// placeNextPlatform reads room 21 as the last room.
		this.cursors = new ArrayList( 2 );
		this.cursors.add( new Cursor() );
		this.cursors.add( new Cursor() );
		
		((Cursor)this.cursors.get( 1 )).room = 21;
		((Cursor)this.cursors.get( 1 )).buffer.setPosition( 0.0f, Background.startYs[this.mode] );
		
		// Twenty entries, matching the twenty platformOffsets entries, so any platform index from
		// the level data maps to both tables.
		this.platformDrawables = new ArrayList( 20 );
		this.platformDrawables.add( R.drawable.nodpi_platform1 );
		this.platformDrawables.add( R.drawable.nodpi_platform2 );
		this.platformDrawables.add( R.drawable.nodpi_platform3 );
		this.platformDrawables.add( R.drawable.nodpi_platform4 );
		this.platformDrawables.add( R.drawable.nodpi_platform5 );
		this.platformDrawables.add( R.drawable.nodpi_platform6 );
		this.platformDrawables.add( R.drawable.nodpi_platform7 );
		this.platformDrawables.add( R.drawable.nodpi_platform8 );
		this.platformDrawables.add( R.drawable.nodpi_platform9 );
		this.platformDrawables.add( R.drawable.nodpi_platform10 );
		this.platformDrawables.add( R.drawable.nodpi_platform11 );
		this.platformDrawables.add( R.drawable.nodpi_platform12 );
		this.platformDrawables.add( R.drawable.nodpi_platform13 );
		this.platformDrawables.add( R.drawable.nodpi_platform14 );
		this.platformDrawables.add( R.drawable.nodpi_platform15 );
		this.platformDrawables.add( R.drawable.nodpi_platform16 );
		this.platformDrawables.add( R.drawable.nodpi_platform17 );
		this.platformDrawables.add( R.drawable.nodpi_platform18 );
		this.platformDrawables.add( R.drawable.nodpi_platform19 );
		this.platformDrawables.add( R.drawable.nodpi_platform20 );
		
		this.levelMap = new LevelData();
		
		/* init the backgrounds */
		this.backClouds = new ArrayList( 3 );
		this.frontClouds = new ArrayList( 3 );
		
		// Computed the same way as halfViewHeight; this is the y at which the cloud strips sit
		// when the density is neither 0 nor 2.
		this.cloudBaseY = SpriteManager.getInstance().getHeight() / 2;
		
		// All back-cloud sprites share this one sprite index; the front clouds take a new one
		// below.
		int nextIndex = SpriteManager.getInstance().getNextIndex();

		/* cloud layer 1 */
		Sprite sprite1 = new Sprite();

		// Three cases. Densities other than 0 and 2 use the full textures at scale 2.8554687500,
		// which is 2 × 1.4277343750. Density 0 uses the "h" textures at scale 1 at y -75. Density
		// 2 uses the "h" textures at 2.8554687500 at y -107.08008, which is -75 × 1.4277343750.
		if( ScreenConfig.getInstance().getDensityLevel() != 0
				&& ScreenConfig.getInstance().getDensityLevel() != 2 ) {
			sprite1.createNode( ScreenConfig.getInstance().getDrawableId( "clouds_0" ), 
					0, 0, nextIndex,
					new Vec2( 2.8554687500f, 2.8554687500f) , true, true );
			sprite1.setPosition( new Vec2( 0.0f, this.cloudBaseY ));
		}
		else if( ScreenConfig.getInstance().getDensityLevel() == 0 ) {
			sprite1.createNode( ScreenConfig.getInstance().getDrawableId( "clouds_0h" ), 
					0, 0, nextIndex,
					new Vec2( 1.0f, 1.0f), true, true );
			sprite1.setPosition( new Vec2( 0.0f, -75.0f ));
			
			// At density 0 the node is drawn at twice its texture size by doubling width and
			// height instead of passing a scale, so later wrap checks use the width directly.
			sprite1.getNode().setWidth( sprite1.getNode().getWidth() * 2 );
			sprite1.getNode().setHeight( sprite1.getNode().getHeight() * 2 );
		}
		else {
			sprite1.createNode( ScreenConfig.getInstance().getDrawableId( "clouds_0h" ), 
					0, 0, nextIndex,
					new Vec2( 2.8554687500f, 2.8554687500f ), true, true );
			sprite1.setPosition( new Vec2( 0.0f, -107.08008f ));
		}
			
		this.backClouds.add( sprite1 );
		
		/* cloud layer 2 */
		Sprite sprite2 = new Sprite();
		if( ScreenConfig.getInstance().getDensityLevel() != 0
				&& ScreenConfig.getInstance().getDensityLevel() != 2 ) {
			sprite2.createNode( ScreenConfig.getInstance().getDrawableId( "clouds_1" ), 
					0, 0, nextIndex,
					new Vec2( 2.8554687500f, 2.8554687500f ), true, true );
			// Starts the second strip at the first strip's drawn width (node width ×
			// 2.8554687500), so the two tiles touch without a gap.
			sprite2.setPosition( new Vec2(sprite1.getNode().getWidth() * 1.4277343750f * 2, this.cloudBaseY));

		}
		else if( ScreenConfig.getInstance().getDensityLevel() == 0 ) {
			sprite2.createNode( ScreenConfig.getInstance().getDrawableId( "clouds_1h" ), 
					0, 0, nextIndex,
					new Vec2( 1.0f, 1.0f ), true, true );
			// At density 0 strips are spaced by their doubled width plus 512; the density 0 wrap
			// in update uses the same 512 gap.
			sprite2.setPosition( new Vec2(sprite1.getNode().getWidth() + 512, -75.0f));
			
			sprite2.getNode().setWidth( sprite2.getNode().getWidth() * 2 );
			sprite2.getNode().setHeight( sprite2.getNode().getHeight() * 2 );
		}
		else {
			sprite2.createNode( ScreenConfig.getInstance().getDrawableId( "clouds_1h" ), 
					0, 0, nextIndex,
					new Vec2( 2.8554687500f, 2.8554687500f ), true, true );
			sprite2.setPosition( new Vec2(sprite1.getNode().getWidth() * 1.4277343750f * 2, -107.08008f));
		}

		this.backClouds.add( sprite2 );
		
		/* cloud layer 3 */
		Sprite sprite3 = new Sprite();
		// A third back strip exists only for densities other than 0, so at density 0 backClouds
		// holds two sprites and the wrap code must use index 0 rather than 1.
		if( ScreenConfig.getInstance().getDensityLevel() != 0
				&& ScreenConfig.getInstance().getDensityLevel() != 2 ) {
			sprite3.createNode( ScreenConfig.getInstance().getDrawableId( "clouds_0" ), 
					0, 0, nextIndex,
					new Vec2( 2.8554687500f, 2.8554687500f ), true, true );
			sprite3.setPosition( new Vec2(sprite1.getNode().getWidth() * 1.4277343750f * 2 +
					sprite2.getNode().getWidth() * 1.4277343750f * 2, this.cloudBaseY));
			this.backClouds.add( sprite3 );
		}
		else if( ScreenConfig.getInstance().getDensityLevel() == 2 ) {
			sprite3.createNode( ScreenConfig.getInstance().getDrawableId( "clouds_0h" ), 
					0, 0, nextIndex,
					new Vec2( 2.8554687500f, 2.8554687500f ), true, true );
			sprite3.setPosition( new Vec2(sprite1.getNode().getWidth() * 1.4277343750f * 2 +
					sprite2.getNode().getWidth() * 1.4277343750f * 2, -107.08008f));
			this.backClouds.add( sprite3 );
		}
		
		// Front clouds exist only for densities other than 0 and 2; update skips them in those
		// cases, so frontClouds stays empty there.
		if( ScreenConfig.getInstance().getDensityLevel() != 0
				&& ScreenConfig.getInstance().getDensityLevel() != 2 ) {
			nextIndex = SpriteManager.getInstance().getNextIndex();

			/* front cloud layer 1 */
			Sprite sprite4 = new Sprite();
			sprite4.createNode( ScreenConfig.getInstance().getDrawableId( "clouds_2" ),
					0, 0, nextIndex,
					new Vec2( 2.8554687500f, 2.8554687500f ), true, true );
			// Subtracting half the drawn height centres each front strip vertically on cloudBaseY.
			sprite4.setPosition( new Vec2( 0.0f, this.cloudBaseY - sprite4.getNode().getHeight() * 1.4277343750f * 2 / 2 ));
			this.frontClouds.add( sprite4 );
			
			/* front cloud layer 2 */
			Sprite sprite5 = new Sprite();
			sprite5.createNode( ScreenConfig.getInstance().getDrawableId( "clouds_3" ),
					0, 0, nextIndex,
					new Vec2( 2.8554687500f, 2.8554687500f ), true, true );
			sprite5.setPosition( new Vec2(sprite4.getNode().getWidth() * 1.4277343750f * 2, 
					this.cloudBaseY - sprite5.getNode().getHeight() * 1.4277343750f * 2 / 2 ));
			this.frontClouds.add( sprite5 );
		
			/* front cloud layer 3 */
			Sprite sprite6 = new Sprite();
			sprite6.createNode( ScreenConfig.getInstance().getDrawableId( "clouds_2" ),
					0, 0, nextIndex,
					new Vec2( 2.8554687500f, 2.8554687500f ), true, true );
			sprite6.setPosition( new Vec2(sprite4.getNode().getWidth() * 1.4277343750f * 2 +
					sprite5.getNode().getWidth() * 1.4277343750f * 2,
					this.cloudBaseY - sprite6.getNode().getHeight() * 1.4277343750f * 2 / 2 ));
			this.frontClouds.add( sprite6 );
		}
		// Taken after all cloud indices, so platforms get an index distinct from both cloud
		// indices.
		this.platformLayer = SpriteManager.getInstance().getNextIndex();

		/* platforms */
		this.platforms = new ArrayList( 2 );
		// The list is still empty here, so fillPlatforms takes its initial branch and builds both
		// platforms.
		this.fillPlatforms();
	}
	
	/**
	 * No synchronization; the instance is created on the first call from whichever thread calls
	 * it.
	 */
	public static Background getInstance() {
		if( null == Background.instance ) {
			Background.instance = new Background();
		}
		return Background.instance;
	}

	/**
	 * Spawns a fairy at fairyPoints[fairyPoint] of the given platform. Unless fairyOnly is set, it
	 * has a 50% chance of also spawning a star. The callers pass the actor position, which already
	 * includes the platform offset, so that offset is taken back out here.
	 */
	private void addPlatformBody( int platform, Vec2 position, boolean fairyOnly, int fairyPoint ) {
		Vec2 adjPos = new Vec2();
		// adjPos is the same offset the caller added to the actor position, scaled in non-zero
		// modes, so subtracting it recovers the texture's upper-left corner.
		if( this.mode == 0 ) {
			adjPos.copyFrom( Background.platformOffsets[platform]);
		}
		else {
			Vec2 calc = new Vec2();
			calc.translate( Background.platformOffsets[platform].getX() * 1.4277343750d,
					Background.platformOffsets[platform].getY() * 1.4277343750d );
			adjPos.copyFrom( calc );
		}

		Vec2 entityPos = new Vec2();
		// In scaled modes the point is multiplied and 0.5 is added. For example, fairy point (100,
		// 50) becomes (143.27, 71.89).
		entityPos.copyFrom( this.levelMap.getPlatformPoints(platform).fairyPoints[fairyPoint] );
		if( this.mode != 0 ) {
			entityPos.setX( (float)(entityPos.getX() * 1.4277343750d) );
			entityPos.addX( 0.5f );
			entityPos.setY( (float)(entityPos.getY() * 1.4277343750d) );
			entityPos.addY( 0.5f );
		}
		entityPos.addVector( position );
		// Net result: texture origin + spawn point. With position (500, 60), adjPos (44, 438) and
		// point (100, 50) in mode 0, the fairy goes to (556, -328).
		entityPos.subtractVector( adjPos );
		
		Fairy fairy = new Fairy( entityPos );

		// center the fairy on its spawn point
		Vec2 centered = new Vec2();
		// Shifts by half the node size so the spawn point becomes the sprite's centre rather than
		// its top-left corner.
		centered.setPosition( -fairy.getNode().getWidth() / 2, -fairy.getNode().getHeight() / 2 );
		centered.addVector( fairy.getPosition() );
		fairy.setPosition( centered );
		EffectManager.getInstance().add( fairy );
		// A zero-time update applies the new position to the sprite before the first frame.
		fairy.update( 0.0d );
		
		// randomly place a star as well
		if( fairyOnly ) {
			return;
		}
		// nextInt(4) gives 0..3. Only 0 and 1 index a star point, so a star is tried half the
		// time. A star point whose x is 0 (the default) or -1 counts as unset and is skipped.
		int starOffset = RandomProvider.getInstance().getRandom().nextInt(4);
		if( starOffset < 2 ) {
			// place star
			if( this.levelMap.getPlatformPoints(platform).starPoints[starOffset].getX() != 0.0f
					&& this.levelMap.getPlatformPoints(platform).starPoints[starOffset].getX() != -1.0f ) {
				Vec2 starPos = new Vec2();
				starPos.copyFrom( this.levelMap.getPlatformPoints(platform).starPoints[starOffset] );
				if( this.mode != 0 ) {
					starPos.setX( (float)(starPos.getX() * 1.4277343750d) );
					starPos.addX( 0.5f );
					starPos.setY( (float)(starPos.getY() * 1.4277343750d) );
					starPos.addY( 0.5f );
				}
				starPos.addVector( position );
				
				Star star = new Star( starPos );

				Vec2 centeredStar = new Vec2();
				centeredStar.setPosition( -star.getNode().getWidth() / 2, -star.getNode().getHeight() / 2 );
				centeredStar.addVector( star.getPosition() );
				// The offset is subtracted after centring rather than before; the sum is the same
				// as for the fairy.
				centeredStar.subtractVector( adjPos );
				star.setPosition( centeredStar );
				EffectManager.getInstance().add( star );
				star.update( 0.0d );
			}
		}
		
		return;
	}
	
	/**
	 * With an empty list it builds the first pair of platforms. Otherwise update has just rotated
	 * the list, and the rear platform is re-placed by placeNextPlatform.
	 */
	private void fillPlatforms() {
		if( this.platforms.size() == 0 ) {
			// init platform position
			SpriteActor actor = null;
			if( this.mode == 0 ) {
				// -(-halfViewHeight + 450) is halfViewHeight - 450. The mode != 0 values 71 and
				// 642 are the 50 and 450 scaled by 1.4277343750 and rounded.
				actor = new SpriteActor( new Vec2( -50, -(-this.halfViewHeight + 450) ), true );
			}
			else {
				actor = new SpriteActor( new Vec2( -71, -(-this.halfViewHeight + 642) ), true );
			}
			
			Vec2 vec = actor.getPosition();
			if( this.mode == 0 ) {
				// The platform's own offset is added to the start position and also stored on the
				// actor. addPlatformBody relies on this: it removes the offset again.
				vec.addVector( Background.platformOffsets[((Cursor)this.cursors.get( 0 )).platform] );
				actor.setPlatformOffset( Background.platformOffsets[((Cursor)this.cursors.get( 0 )).platform] );
			}
			else {
				Vec2 alt = new Vec2();
				alt.translate( Background.platformOffsets[((Cursor)this.cursors.get( 0 )).platform].getX() * 1.4277343750d,
						Background.platformOffsets[((Cursor)this.cursors.get( 0 )).platform].getY() * 1.4277343750d );
				vec.addVector( alt );
				actor.setPlatformOffset( alt );
			}
			
			actor.setPosition( vec );
			
			/* init drawable */
			if( this.mode == 0 ) {
				actor.createNode( (Integer)this.platformDrawables.get( ((Cursor)this.cursors.get( 0 )).platform ),
					0, 0,
					this.platformLayer,
					new Vec2( 1.0f, 1.0f), true, true  );
			}
			else {
				actor.createNode( (Integer)this.platformDrawables.get( ((Cursor)this.cursors.get( 0 )).platform ),
						0, 0,
						this.platformLayer,
						new Vec2( 1.4277343750f, 1.4277343750f ), true, true );
			}
			// Platform 0 is drawn mirrored and platform 1 unmirrored; update swaps these flags
			// when it rotates the list.
			actor.setMirrored( true );
			this.platforms.add( actor );
			
			// second platform, one level width further right
			float farX = ((SpriteActor)this.platforms.get(0)).getPosition().getX() + Background.levelWidths[this.mode];
			float baseY = actor.getPosition().getY();
			// The vertical step is cursor 1's buffer y, which the constructor set to
			// startYs[mode]; the sum is truncated to int. Unlike the first actor, this position
			// does not add the platform offset.
			int farY = (int)(baseY + ((Cursor)this.cursors.get(1)).buffer.getY());
			
			actor = new SpriteActor( new Vec2( farX, farY ), true );
			actor.setMirrored( false );
			/* init drawable */
			if( this.mode == 0 ) {
				actor.createNode( (Integer)this.platformDrawables.get( ((Cursor)this.cursors.get( 1 )).platform ),
					0, 0,
					this.platformLayer,
					new Vec2( 1.0f, 1.0f ), true, true );
			}
			else {
				actor.createNode( (Integer)this.platformDrawables.get( ((Cursor)this.cursors.get( 1 )).platform ),
						0, 0,
						this.platformLayer,
						new Vec2( 1.4277343750f, 1.4277343750f ), true, true );
			}
			
			if( this.mode == 0 ) {
				actor.setPlatformOffset( Background.platformOffsets[((Cursor)this.cursors.get( 1 )).platform] );
			}
			else {
				Vec2 alt = new Vec2();
				alt.translate( Background.platformOffsets[((Cursor)this.cursors.get( 1 )).platform].getX() * 1.4277343750d,
						Background.platformOffsets[((Cursor)this.cursors.get( 1 )).platform].getY() * 1.4277343750d );
				actor.setPlatformOffset( alt );
			}

			this.platforms.add( actor );
			/* add the bodies */
			Vec2 bodyPosition = new Vec2();
			// Both initial platforms get only a fairy, from fairy point 1. Stars appear only on
			// platforms placed later.
			bodyPosition.copyFrom( ((SpriteActor)(this.platforms.get( 0 ))).getPosition() );
			this.addPlatformBody( ((Cursor)this.cursors.get( 0 )).platform, bodyPosition, true, 1 );
			bodyPosition.copyFrom( ((SpriteActor)(this.platforms.get( 1 ))).getPosition() );
			this.addPlatformBody( ((Cursor)this.cursors.get( 1 )).platform, bodyPosition, true, 1 );
		}
		else {
			// This path is reached from update after the pair has been rotated, so
			// platforms.get(1) is the actor to be re-placed.
			this.placeNextPlatform();
		}
		return;
	}
	
	/* picks a child connection whose platform difficulty the current difficulty allows,
	 * else the easiest one */
	private int pickNextPlatform() {
		// The other cursor holds the room of the platform placed last. The return value is a child
		// index within that room, not a room number.
		int otherCursor = this.activeCursor ^ 1;
		int targetRoom = 0;
		int lowestEntry = 9999;
		int lowestIndex = 0;
		int[] candidates = new int[8];
		int candidateSize = 0;
		
		int lastNodeIndex = ((Cursor)this.cursors.get( otherCursor )).room;
		int nodeSize = ((LevelNode)this.levelMap.rooms.get(lastNodeIndex)).childCount;
		
		// The strict < keeps the first child on ties for the lowest difficulty. The candidates
		// array has room for 8, the size of LevelNode.children. With no children, the loop is
		// skipped and 0 is returned.
		for( int x = 0; x < nodeSize; x++ ) {
			targetRoom = ((LevelNode)this.levelMap.rooms.get(lastNodeIndex)).children[x].room;
			int nodeIdx = ((LevelNode)this.levelMap.rooms.get(targetRoom)).platformIndex;
			if( LevelData.difficulties[nodeIdx] < lowestEntry ) {
				lowestIndex = x;
				lowestEntry = LevelData.difficulties[nodeIdx];
			}
			if( LevelData.difficulties[nodeIdx] <= GameProgress.getInstance().getDifficulty() ) {
				candidates[candidateSize++] = x;
			}
		}
		// Example: child difficulties [3, 1, 5] with current difficulty 2 leave only child 1 as a
		// candidate, so 1 is returned. At difficulty 0 there are no candidates, so the easiest
		// child, index 1, is returned.
		if( candidateSize != 0 ) {
			return candidates[RandomProvider.getInstance().getRandom().nextInt(candidateSize)];
		}
		return lowestIndex;
	}
	
	/* Places the next platform:
	 * 1. Determine next platform
	 * 2. Compute the gap to the current platform from the overhangs and the run speed
	 * 3. Replace the drawable of the second platform
	 * 4. Move it into position and spawn its fairy and star */
	private void placeNextPlatform() {
		Vec2 pos1 = new Vec2();
		
		// Reads the last room from the other cursor and writes the new room and platform into the
		// active cursor; the cursors are swapped at the end.
		int lastNodeIndex = ((Cursor)this.cursors.get( this.activeCursor ^ 1 )).room;
		
		int pickedChild = this.pickNextPlatform();
		int adjacentNode = ((LevelNode)this.levelMap.rooms.get(lastNodeIndex)).children[pickedChild].room;
		
		// determine the platform distance to the next possible node
		// calculate the overhang of the last platform
		int lastPlatform = ((Cursor)this.cursors.get( this.activeCursor ^ 1 )).platform;
		
		/* get width of the last nodes rightoverhang */
		Vec2 lastPlatformPoints = new Vec2();
		lastPlatformPoints.copyFrom( this.levelMap.getPlatformPoints(lastPlatform).origin );
		// The gap is computed in base units (levelWidths[0], speedScales[0]) and scaled later for
		// non-zero modes. For example, with origin.x 900 and the next platform's position.x 50,
		// widthOverhang is 1024 - 900 + 50 = 174.
		double widthOverhang = (int)(Background.levelWidths[0] - lastPlatformPoints.getX());
		int nextPlatform= ((LevelNode)this.levelMap.rooms.get(adjacentNode)).platformIndex;
		// get offset of the current nodes leftoverhang
		Vec2 nextPlatformPoints = new Vec2();
		nextPlatformPoints.copyFrom( this.levelMap.getPlatformPoints(nextPlatform).position );
		widthOverhang += (int)nextPlatformPoints.getX();
		// calc how much we have to scroll before we drop
		double virtualOffset = (int)UnicornPlayer.getInstance().getVisualSpeed() * Background.speedScales[0];
		
		// This is virtualOffset minus min(virtualOffset, widthOverhang), so it is never negative.
		// With visual speed 3, virtualOffset is 3 × 66 = 198, giving 198 - 174 = 24. With speed 2,
		// 132 < 174 gives 0.
		float nextOffset = (float)(virtualOffset - (virtualOffset < widthOverhang ? virtualOffset : widthOverhang));
		// offset is calculated, push the buffer out the new location
		((Cursor)this.cursors.get( this.activeCursor )).buffer.setX( nextOffset );
		// and the height, accounting for how much we drop
		if( this.mode != 0 ) {
			((Cursor)this.cursors.get( this.activeCursor )).buffer.setY( (int)(((LevelNode)this.levelMap.rooms.get(lastNodeIndex)).children[pickedChild].offsetY * 1.4277343750d) );
		}
		else {
			((Cursor)this.cursors.get( this.activeCursor )).buffer.setY( ((LevelNode)this.levelMap.rooms.get(lastNodeIndex)).children[pickedChild].offsetY );
		}
		
		Vec2 startPos = new Vec2();
		// The same start point the initial first platform used, so the new platform is placed
		// relative to that fixed point, not to where platform 0 currently is.
		if( this.mode != 0 ) {
		    startPos = new Vec2( -71, -(-this.halfViewHeight + 642) );
		}
		else {
	        startPos = new Vec2( -50, -(-this.halfViewHeight + 450) );
		}
		
		/* scale the offset for the higher density modes */
		if( this.mode != 0 ) {
			((Cursor)this.cursors.get( this.activeCursor )).buffer.setX( (float)(((Cursor)this.cursors.get( this.activeCursor )).buffer.getX() * 1.4277343750d) );
		}
		
		// x = start + levelWidths[mode] + gap and y = start - offsetY, so a positive child offsetY
		// raises the next platform. In mode 0 with a gap of 24, x = -50 + 1024 + 24 = 998 before
		// the platform offset is added.
		pos1.setPosition( startPos.getX() + Background.levelWidths[this.mode] +
				((Cursor)this.cursors.get( this.activeCursor )).buffer.getX(),
				startPos.getY() - ((Cursor)this.cursors.get( this.activeCursor )).buffer.getY() );
		
		((Cursor)this.cursors.get( this.activeCursor )).room = adjacentNode;
		((Cursor)this.cursors.get( this.activeCursor )).platform = ((LevelNode)this.levelMap.rooms.get(adjacentNode)).platformIndex;
		
		int offset = ((Cursor)this.cursors.get( this.activeCursor )).platform;
		// Index 1 is the actor update just moved to the back; it is re-textured and moved rather
		// than newly created.
		SpriteActor act = (SpriteActor)(this.platforms.get( 1 ));
	
		/* add the drawable */
		if( this.mode == 0 ) {
			act.createNode( (Integer)this.platformDrawables.get( offset ),
				0, 0,
				this.platformLayer,
				new Vec2( 1.0f, 1.0f ), true, true );
		}
		else {
			act.createNode( (Integer)this.platformDrawables.get( offset ),
					0, 0,
					this.platformLayer,
					new Vec2( 1.4277343750f, 1.4277343750f ), true, true );
		}
		
		if( this.mode == 0 ) {
			pos1.addVector( Background.platformOffsets[offset]);
			act.setPlatformOffset( Background.platformOffsets[offset]);
		}
		else {
			Vec2 converted = new Vec2();
			converted.translate( Background.platformOffsets[offset].getX() * 1.4277343750d,
					Background.platformOffsets[offset].getY() * 1.4277343750d );			
			pos1.addVector( converted );
			act.setPlatformOffset( converted );
		}

		act.setPosition( pos1 );

		// Later platforms use fairy point 0 and may also get a star.
		this.addPlatformBody( ((Cursor)this.cursors.get( this.activeCursor )).platform, pos1, false, 0 );
		
		// The cursor just written becomes the "last" cursor for the next placement.
		this.activeCursor = this.activeCursor ^ 1;
		return;
	}

	/**
	 * Turns a world position into actor-local coordinates. In non-zero densities it also
	 * multiplies by 0.7004104, about 1024/1462, to get back to unscaled texture pixels. It returns
	 * the pixel value there, or 0 if the list slot is null.
	 */
	public int getPlatformHitAt( Vec2 worldPosition, int index ) {
		SpriteActor act = (SpriteActor)(this.platforms.get( index ));
		if( act != null ) {
			float x = -act.getPosition().getX() + worldPosition.getX();
			float y = -act.getPosition().getY() + worldPosition.getY();
			
			// back to the unscaled drawable
			if( ScreenConfig.getInstance().getDensityLevel() != 0 ) {
				// Example: actor at (100, 200) and world point (243, 343) give local (143, 143),
				// which becomes (100.16, 100.16) and truncates to pixel (100, 100).
				x *= 0.7004104f;
				y *= 0.7004104f;
			}
			
			int result = act.getNode().getPixel( (int)x, (int)y );
			
			return result;
		}
		return 0;
	}
	
	public void update( double time ) {
		// Clouds move by the truncated distance divided with integer division. For example, a
		// distance of 7.9 with speedOver 4 moves them (int)7.9 / 4 = 1, and a distance under 4
		// moves them 0.
		double scrollDistance = 60.0d * (UnicornPlayer.getInstance().getRunSpeed() * time);
		
		int speedOver = 4;
		if( ScreenConfig.getInstance().getDensityLevel() == 0 ) {
			speedOver = 2;
		}
		
		// Back clouds move at a quarter of the distance (half at density 0); front clouds below
		// move at half.
		for( int x = 0; x < this.backClouds.size(); x++ ) {
			Sprite spr = (Sprite)(this.backClouds.get( x ));
			float cloudX = spr.getPosition().getX() - ((int)scrollDistance / speedOver);
			float cloudY = spr.getPosition().getY();
			spr.setPosition( new Vec2( cloudX, cloudY ));
			spr.update( time );
		}
		
		if( ScreenConfig.getInstance().getDensityLevel() != 0
				&& ScreenConfig.getInstance().getDensityLevel() != 2 ) {
			/* check for cloud rewind */
			Sprite spr = (Sprite)(this.backClouds.get( 0 ));
			// A strip is wrapped once it is a full drawn width past the left edge. After remove(0)
			// and add, index 1 is the former last strip, and the wrapped strip is placed right
			// after it.
			if( spr.getPosition().getX() <= -(spr.getNode().getWidth()
					* 1.4277343750f * 2) ) {
				this.backClouds.remove( 0 );
				this.backClouds.add( spr );
				// set the spr position
				float cloudX = ((Sprite)(this.backClouds.get(1))).getPosition().getX()
						+ ((Sprite)(this.backClouds.get(1))).getNode().getWidth()
						* 1.4277343750f * 2;
				float cloudY = spr.getPosition().getY();
				spr.setPosition( new Vec2( cloudX, cloudY ));
				spr.update( time );
			}
		
			// Only this branch moves the front clouds, matching the constructor, which creates
			// them only for these densities.
			for( int x = 0; x < this.frontClouds.size(); x++ ) {
				spr = (Sprite)(this.frontClouds.get( x ));
				float cloudX = spr.getPosition().getX() - ((int)scrollDistance / 2);
				float cloudY = spr.getPosition().getY();
				spr.setPosition( new Vec2( cloudX, cloudY ));
				spr.update( time );
			}
		
			/* check for cloud rewind */
			spr = (Sprite)(this.frontClouds.get(0));
			if( spr.getPosition().getX() <= -(spr.getNode().getWidth()
					* 1.4277343750f * 2) ) {
				this.frontClouds.remove( 0 );
				this.frontClouds.add( spr );
				// set the spr position
				float cloudX = ((Sprite)(this.frontClouds.get(1))).getPosition().getX()
						+ ((Sprite)(this.frontClouds.get(1))).getNode().getWidth()
						* 1.4277343750f * 2;
				float cloudY = spr.getPosition().getY();
				spr.setPosition( new Vec2( cloudX, cloudY ));
				spr.update( time );
			}
		}
		else if( ScreenConfig.getInstance().getDensityLevel() == 0 ) {
			Sprite spr = (Sprite)(this.backClouds.get(0));
			// With only two strips, after the swap index 0 is the remaining strip. The wrapped one
			// is placed 512 past that strip's right edge, the same spacing the constructor used.
			if( spr.getPosition().getX() <= -(spr.getNode().getWidth()+512) ) {
				this.backClouds.remove( 0 );
				this.backClouds.add( spr );
				// set the spr position
				float cloudX = 512.0f + (((Sprite)(this.backClouds.get(0))).getNode().getWidth()
						+ ((Sprite)(this.backClouds.get(0))).getPosition().getX());
				float cloudY = ((Sprite)(this.backClouds.get(0))).getPosition().getY();
				spr.setPosition( new Vec2( cloudX, cloudY ));
				spr.update( time );
			}
		}
		else {
			/* check for cloud rewind */
			Sprite spr = (Sprite)(this.backClouds.get(0));
			if( spr.getPosition().getX() <= -(spr.getNode().getWidth()
					* 1.4277343750f * 2) ) {
				this.backClouds.remove( 0 );
				this.backClouds.add( spr );
				// set the spr position
				float cloudX = ((Sprite)(this.backClouds.get(1))).getPosition().getX()
						+ ((Sprite)(this.backClouds.get(1))).getNode().getWidth()
						* 1.4277343750f * 2;
				float cloudY = ((Sprite)(this.backClouds.get(1))).getPosition().getY();
				spr.setPosition( new Vec2( cloudX, cloudY ));
				spr.update( time );
			}
		}
		
		
		for( int x = 0; x < this.platforms.size(); x++ ) {
			SpriteActor act = (SpriteActor)(this.platforms.get( x ));
			act.update( time );
		}

		// once the second platform reaches the left edge, recycle the first one
		if( this.platforms.size() == 2 ) {
			// When platform 1 reaches x <= 0, the list is rotated so it becomes index 0. The old
			// front actor is unmirrored, sent to index 1, and re-placed by fillPlatforms.
			SpriteActor act = (SpriteActor)(this.platforms.get( 0 ));
			if( ((SpriteActor)(this.platforms.get( 1 ))).getPosition().getX() <= 0.0f ) {
				act.setMirrored( false );
				this.platforms.remove( 0 );
				// flip the new first one
				((SpriteActor)(this.platforms.get( 0 ))).setMirrored( true );
				this.platforms.add( act );
				this.fillPlatforms();
			}
		}
		return;
	}
	
	public boolean intersectsPlatform( Rect rect, int index ) {
		Rect rect2 = new Rect();
		// Rect.intersect overwrites the rect it is called on with the intersection, so a copy is
		// used to leave the caller's rect unchanged.
		rect2.set( rect );

		return rect2.intersect( ((SpriteActor)(this.platforms.get( index ))).getBounds() );
	}
	
	public int getLevelWidth() {
		return Background.levelWidths[this.mode];
	}

	/**
	 * Releases every sprite node and empties all lists, including the drawable ids, so this
	 * instance cannot place platforms afterwards.
	 */
	public void recycle() {
		// release all the sprites
		for( SpriteActor act : (ArrayList<SpriteActor>)this.platforms ) {
			act.releaseNode();
		}
		for( Sprite spr : (ArrayList<Sprite>)this.backClouds ) {
			spr.releaseNode();
		}
		for( Sprite spr : (ArrayList<Sprite>)this.frontClouds ) {
			spr.releaseNode();
		}
		this.platforms.clear();
		this.backClouds.clear();
		this.frontClouds.clear();
		this.platformDrawables.clear();
	}
	
	/**
	 * Throwing here keeps getInstance as the only way to obtain a Background.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	/**
	 * Clears the static instance so the next getInstance call runs the constructor again. The
	 * fields of this instance are nulled, so any caller still holding it must not use it.
	 */
	public void reset() {
		this.recycle();
		Background.instance = null;
		this.platformLayer = 0;
		this.platforms = null;
		this.backClouds = null;
		this.frontClouds = null;
		this.platformDrawables = null;
		this.levelMap = null;
	}
}
