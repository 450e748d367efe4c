/*
 * Draws a string of decimal digits using one bitmap per digit, taken from either a large or a
 * small set; the sprite has no texture of its own. The ten ids are looked up and loaded at
 * construction. Load and unload reload and release them, and dispose releases them for good. Draw
 * lays the digits left to right with a fixed advance taken from digit zero, shifts them for centre
 * or right alignment, and skips any character that is not a digit.
 */
package com.game.sprite2;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.game.ScreenConfig;
import com.b.geometry.Vec2;
import com.b.state.StateManager;

import java.util.ArrayList;

public class NumberSprite extends Sprite
{
	private ArrayList digitFrames = null;
	private String text = "";
	private int alignment = Anchor.LEFT;
	private boolean large = false;
	
	public NumberSprite( int g, Vec2 s, boolean lg )
	{
		// Uses texture id -1 and zero size, since every pixel drawn comes from the digit bitmaps.
		super( -1, 0, 0, g, s, false );
		
		large = lg;
		
		loadDigits();
		
		visible = true;
	}
	
	/**
	 * Maps '0' to '9' onto indices into digitFrames; any other character gives -1 and is skipped
	 * by draw.
	 */
	private int digitValue( char c )
	{
		int value = -1;
		
		switch( c )
		{
			case '0':
				value = 0;
				break;
			case '1':
				value = 1;
				break;
			case '2':
				value = 2;
				break;
			case '3':
				value = 3;
				break;
			case '4':
				value = 4;
				break;
			case '5':
				value = 5;
				break;
			case '6':
				value = 6;
				break;
			case '7':
				value = 7;
				break;
			case '8':
				value = 8;
				break;
			case '9':
				value = 9;
				break;
		}
		
		return value;
	}

	private void loadDigits( )
	{
		if( large==true )
		{
			digitFrames = new ArrayList();
			// The list index must equal the digit value, so the ids are added in order from 0 to
			// 9.
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num_l_0" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num_l_1" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num_l_2" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num_l_3" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num_l_4" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num_l_5" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num_l_6" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num_l_7" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num_l_8" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num_l_9" ) );
		}
		else
		{
			digitFrames = new ArrayList();
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num0" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num1" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num2" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num3" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num4" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num5" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num6" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num7" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num8" ) );
			digitFrames.add( ScreenConfig.getInstance().getDrawableId( "num9" ) );
		}
		for( int i=0; i<digitFrames.size(); i++ )
		{
			SpriteManager.getInstance().loadBitmap( ( (Integer)digitFrames.get( i ) ).intValue() );
		}
	}

	public void setAlignment( int a )
	{
		alignment = a;
	}
	
	@Override
	public void draw( Canvas canvas, double dt )
	{
		if( canvas!=null )
		{
			int digit = 0;
			int offset = 0;
			Rect drawSrc = null;
			Rect drawDst = null;
			// Every digit advances by digit zero's width times the x scale, so the digits are
			// spaced evenly whatever their own widths.
			float displacementX = SpriteManager.getInstance().getBitmap( (Integer)digitFrames.get( 0 ) ).bitmap.getWidth()*scale.getX();

			if( alignment == Anchor.CENTER )
			{
				int len = text.length();
				// The operations run left to right on the truncated width: a width of 20.6 with 5
				// characters gives 20/2*5 = 50, roughly centring the text on position x.
				offset = (int)( displacementX )/2*len;
			}
			else if( alignment == Anchor.RIGHT )
			{
				int len = text.length();
				// Right alignment shifts back by the full advance per character, so with all-digit
				// text the last digit ends near position x; the length counts every character,
				// digits or not.
				offset = (int)( displacementX )*len;
			}
			
			// draw
			int positionX = 0;
			
			for( int i=0; i<text.length(); i++ )
			{
				digit = digitValue( text.charAt( i ) );
				if( digit!=-1 )
				{
					int digitWidth = SpriteManager.getInstance().getBitmap( (Integer)digitFrames.get( digit ) ).bitmap.getWidth();
					int digitHeight = SpriteManager.getInstance().getBitmap( (Integer)digitFrames.get( digit ) ).bitmap.getHeight();
					drawSrc = new Rect( 0, 0, digitWidth, digitHeight );
					// A scale of exactly 1, or a negative scale, on either axis draws the digit at
					// its bitmap size.
					if( scale.getX()==1 || scale.getX()<0 || scale.getY()==1 || scale.getY()<0 )
					{
						drawDst = new Rect( (int) position.getX() + -offset + positionX, (int) position.getY(), (int) position.getX() + -offset + positionX + SpriteManager.getInstance().getBitmap( (Integer)digitFrames.get( digit ) ).bitmap.getWidth(), (int) position.getY() + SpriteManager.getInstance().getBitmap( (Integer)digitFrames.get( digit ) ).bitmap.getHeight() );				
					}
					else
					{
						drawDst = new Rect( (int) position.getX() + -offset + positionX, (int) position.getY(), (int) position.getX() + -offset + positionX + (int)( SpriteManager.getInstance().getBitmap( (Integer)digitFrames.get( digit ) ).bitmap.getWidth()*scale.getX() ), (int) position.getY() + (int)( SpriteManager.getInstance().getBitmap( (Integer)digitFrames.get( digit ) ).bitmap.getHeight()*scale.getY() ) );				
					}
					// In the scaled view the rect is scaled into screen coordinates here and the
					// canvas matrix is reset to identity, so a matrix set by an earlier draw does
					// not apply.
					if( StateManager.isScaledView() )
					{				
						drawDst.bottom = (int)( drawDst.bottom*SpriteManager.getInstance().getScale() );
						drawDst.top = (int)( drawDst.top*SpriteManager.getInstance().getScale() );
						drawDst.left = (int)( drawDst.left*SpriteManager.getInstance().getScale() );
						drawDst.right = (int)( drawDst.right*SpriteManager.getInstance().getScale() );
					}
					canvas.setMatrix( null );
					canvas.drawBitmap( SpriteManager.getInstance().getBitmap( (Integer)digitFrames.get( digit ) ).bitmap, drawSrc, drawDst, null );
					// Only digits move the pen; skipped characters take no space.
					positionX = (int)( positionX + displacementX );
				}
			}
		}
	}

	public void setText( String t )
	{
		text = t;
	}

	@Override
	public void unload()
	{
		for( int i=0; i<digitFrames.size(); i++ )
		{
			SpriteManager.getInstance().releaseBitmap( (Integer)digitFrames.get( i ) );
		}
	}

	@Override
	public void load( )
	{
		for( int i=0; i<digitFrames.size(); i++ )
		{
			SpriteManager.getInstance().loadBitmap( ( (Integer)digitFrames.get( i ) ).intValue() );
		}
	}

	@Override
	public Integer getScaledWidth( )
	{
		// Gives the size of a single digit at the current scale, measured from digit zero, not the
		// size of the whole text.
		return (int)( SpriteManager.getInstance().getBitmap( (Integer)digitFrames.get( 0 ) ).bitmap.getWidth()*scale.getX() );
	}

	@Override
	public Integer getScaledHeight( )
	{
		return (int)( SpriteManager.getInstance().getBitmap( (Integer)digitFrames.get( 0 ) ).bitmap.getHeight()*scale.getY() );
	}

	@Override
	public void dispose()
	{
		for( int i=0; i<digitFrames.size(); i++ )
		{
			SpriteManager.getInstance().releaseBitmap( (Integer)digitFrames.get( i ) );
		}
		digitFrames.clear( );
		// The list is null afterwards, so no other method may be called after dispose.
		digitFrames = null;
	}
	
}
