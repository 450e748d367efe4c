/*
 * Plays a sprite-sheet animation laid out in rows and columns. Update advances the frame from
 * accumulated time, picks the source cell and builds the destination and world bounds. It prepares
 * the transform matrix only when those bounds meet the visible area, and draw then renders the
 * cell with that matrix. Speed scales frame timing, and a non-looping animation holds its last
 * frame and reports finished.
 */
package com.game.sprite2;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.b.geometry.Vec2;
import com.b.state.StateManager;
import com.runner.camera.ScrollController;

public class AnimatedSprite extends Sprite
{
	protected double speed = 1.0;
	protected double frameRate = 0;
	protected double frameInterval = 0;
	protected Integer frameCount = 0;
	protected Integer currentFrame = 0;
	protected Integer frameWidth = 0;
	protected Integer frameHeight = 0;
	protected Integer rows = 0;
	protected Integer columns = 0;
	protected Integer row = 0;
	protected Integer column = 0;
	protected Integer frameX = 0;
	protected Integer frameY = 0;
	protected boolean loop = false;
	protected boolean finished = false;
	
	private float[] matrixValues = new float[9];
	
	public AnimatedSprite( int asset, Integer r, Integer c, Integer count, double fps, double spd, boolean l, Integer g, Vec2 s, boolean cl )
	{
		super( asset, SpriteManager.getInstance().getBitmap( asset ).bitmap.getWidth(), SpriteManager.getInstance().getBitmap( asset ).bitmap.getHeight(), g, s, cl );

		rows = r;
		columns = c;
		// Integer division: a 256-pixel sheet with 3 columns gives 85-pixel frames.
		frameWidth = width/columns;
		frameHeight = height/rows;
		frameCount = count;
		frameRate = fps;
		frameInterval = 1.0/fps;
		speed = spd;
		// Speed multiplies the frame rate, so 12 fps at speed 2 gives 1/24 s per frame; zero or
		// negative speed sets the interval to 0, which update treats as never advancing.
		if( speed>0 )
		{
			frameInterval = 1.0/( frameRate*speed );
		}
		else
		{
			frameInterval = 0;
		}
		loop = l;
	}
	
	@Override
	public int getPixel( int ax, int ay )
	{
		int result = 0;
		if( textureId!=-1 )
		{
			int px = frameX + ax;
			int py = frameY + ay;
			// ax and ay are relative to the current frame, so this keeps reads inside that cell;
			// outside it, or with no texture, the result is 0.
			if( px>=frameX && px<frameX+frameWidth && py>=frameY && py<frameY+frameHeight )
			{
				result = SpriteManager.getInstance().getBitmap( textureId ).bitmap.getPixel( px, py );
			}
		}
		return result;
	}
	
	@Override
	public Integer getWidth()
	{
		return frameWidth;
	}
	
	public void setSpeed( double s )
	{
		speed = s;
		if( speed>0 )
		{
			speed = s;
			frameInterval = 1.0/( frameRate*speed );
		}
		else
		{
			frameInterval = 0;
		}
	}
	
	@Override
	public void draw( Canvas canvas, double dt )
	{
		if( inView==true && canvas!=null )
		{
			if( SpriteManager.getInstance().hasBitmap( textureId )==true )
			{
				if( StateManager.isScaledView() )
				{
					// The matrix is saved before scaling and restored after drawing, so repeated
					// draws between updates do not compound the view scale.
					matrix.getValues( matrixValues );
					matrix.postScale( SpriteManager.getInstance().getScale(), SpriteManager.getInstance().getScale() );
				}		
				canvas.setMatrix( matrix );
				canvas.drawBitmap( SpriteManager.getInstance().getBitmap( textureId ).bitmap, srcRect, dstRect, null );
				if( StateManager.isScaledView() )
				{
					matrix.setValues( matrixValues );
				}
			}
		}
	}
	
	@Override
	public Integer getHeight()
	{
		return frameHeight;
	}

	@Override
	public void update( double dt )
	{
		inView = false;
		
		if( SpriteManager.getInstance().hasBitmap( textureId )==true )
		{	
			// handle animation time
			timeAccumulator = timeAccumulator + dt;
			boolean changeFrame = false;
			if( frameInterval>0 && timeAccumulator>=frameInterval )
			{
				// Rounds the elapsed time to whole frames, so a late update can skip frames: 0.13
				// s with a 0.04 s interval advances 3 frames, and the leftover time is dropped.
				double frameCorrection = (int)( timeAccumulator/frameInterval+0.5 );
				timeAccumulator = 0;
				currentFrame = currentFrame + (int)( frameCorrection );
				changeFrame = true;
			}
			if( currentFrame>=frameCount )
			{
				// Looping restarts at frame 0 rather than carrying the overshoot into the next
				// cycle.
				if( loop == true )
				{
					currentFrame = 0;
				}
				else
				{
					currentFrame = frameCount - 1;
					finished = true;
				}
			}
			
			// handle frame position
			if( changeFrame==true )
			{
				if( currentFrame>0 )
				{
					// Frames run row by row: frame 7 with 3 columns is row 2, column 1.
					row = currentFrame/columns;
					column = currentFrame - row*columns;
				}
				else
				{
					column = 0;
					row = 0;
				}
				frameX = column*frameWidth;
				frameY = row*frameHeight;
			}

			// source rect
			srcRect.set( frameX, frameY, frameX + frameWidth, frameY + frameHeight );
			
			// destination rect
			dstRect.setEmpty();
			// A scale of exactly 1, or a negative scale, on either axis draws the frame at full
			// size.
			if( scale.getX()==1 || scale.getX()<0 || scale.getY()==1 || scale.getY()<0 )
			{
				dstRect = new Rect( 0, 0, (int) frameWidth, (int) frameHeight );
			}
			else
			{
				if( flipped == true )
				{
					// Flipped sprites scale about the frame centre: a 64-pixel frame at scale 0.5
					// spans -16 to 16, and the shift of 32 moves it to 16 to 48.
					dstRect = new Rect( (int)( -(frameWidth/2)*scale.getX() ), (int)( -(frameHeight/2)*scale.getY() ), (int)( (frameWidth/2)*scale.getX() ), (int)( (frameHeight/2)*scale.getY() ) );
					dstRect.top = dstRect.top + frameHeight/2;
					dstRect.bottom = dstRect.bottom + frameHeight/2;
					dstRect.left = dstRect.left + frameWidth/2;
					dstRect.right = dstRect.right + frameWidth/2;
				}
				else
				{
					dstRect = new Rect( 0, 0, (int)( frameWidth*scale.getX() ), (int)( frameHeight*scale.getY() ) );
				}
			}
			
			// for collision detection
			bounds.set( dstRect );
			// Bounds are the destination rect moved to the sprite's position; they feed the
			// visibility test and collision checks.
			bounds.top = (int)( bounds.top + position.getY() );
			bounds.bottom = (int)( bounds.bottom + position.getY() );
			bounds.left = (int)( bounds.left + position.getX() );
			bounds.right = (int)( bounds.right + position.getX() );
			
			Rect mainBounds = new Rect();
			if( clipped==true )
			{
				mainBounds.set( ScrollController.getInstance().getBounds() );
			}
			else
			{
				mainBounds.set( SpriteManager.getInstance().getClipRect() );
			}
					
			// Android's Rect.intersect shrinks mainBounds to the overlap and returns false when
			// there is none; inView then stays false, so draw skips the sprite.
			if( mainBounds.intersect( bounds )==true )
			{
				inView = true;
				matrix.reset();
				if( rotation!=0 )
				{
					// Rotates about the pivot by moving it to the origin, rotating and moving it
					// back.
					matrix.setTranslate( -pivot.getX(), -pivot.getY() );
					matrix.postRotate( rotation );
					matrix.postTranslate( pivot.getX(), pivot.getY() );
				}
				matrix.postTranslate( position.getX(), position.getY() );
				if( clipped==true )
				{					
					Vec2 scrollPosition = new Vec2();
					scrollPosition.copyFrom( ScrollController.getInstance().getPosition() );
					matrix.postTranslate( scrollPosition.getX(), scrollPosition.getY() );
				}
			}
		}
	}
	
	public Integer getCurrentFrame()
	{
		return currentFrame;
	}

	public boolean isFinished()
	{
		return finished;
	}
	
	@Override
	public void reset()
	{
		timeAccumulator = 0;
		currentFrame = 0;
		finished = false;
		frameX = 0;
		frameY = 0;
	}

}
