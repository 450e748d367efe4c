/*
 * Holds a sprite's placement, size, scale and texture id, and reaches its bitmap through the
 * SpriteManager singleton by that id. The width and height fields are set by the caller, while
 * getWidth and getHeight read the loaded bitmap itself. The texture id ties the sprite to a shared
 * bitmap: load asks the manager for it, unload gives it back and keeps the id, and dispose gives
 * it back and clears the id. Hit tests use the bounds rect, which nothing in this class fills in.
 * draw, update and reset are empty here.
 */
package com.game.sprite2;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.b.geometry.Vec2;

public class Sprite
{
	// common
	protected Integer layer = 0;
	protected Integer group = 0;
	protected Vec2 position = new Vec2();
	protected Integer width = 0;
	protected Integer height = 0;
	protected Vec2 scale = new Vec2( 1.0f, 1.0f );
	protected boolean flipped = false;
	protected float rotation = 0;
	protected Vec2 pivot = new Vec2();
	
	protected double timeAccumulator = 0;
	protected int textureId = -1;
	protected boolean visible = false;
	protected Rect bounds = new Rect();
	protected boolean clipped = true;
	protected boolean inView = false;
	protected Matrix matrix = new Matrix();
	protected Rect srcRect = new Rect();
	protected Rect dstRect = new Rect();

	public Sprite( int imageId, Integer w, Integer h, Integer g, Vec2 s, boolean c )
	{
		textureId = imageId;
		width = w;
		height = h;
		group = g;
		scale = s;
		clipped = c;
	}
	
	/**
	 * Returns 0 when there is no texture or the point falls outside the bitmap, so a 0 pixel
	 * cannot be told apart from a miss. The bitmap is looked up from the manager again for each
	 * check.
	 */
	public int getPixel( int ax, int ay )
	{
		int result = 0;
		if( textureId!=-1 )
		{
			if( ax>=0 && ax<SpriteManager.getInstance().getBitmap( textureId ).bitmap.getWidth() && ay>=0 && ay<SpriteManager.getInstance().getBitmap( textureId ).bitmap.getHeight() )
			{
				result = SpriteManager.getInstance().getBitmap( textureId ).bitmap.getPixel( ax, ay );
			}
		}
		return result;
	}
	
	/**
	 * Reads the bitmap's real pixel width rather than the width field, and gives -1 when no
	 * texture is set.
	 */
	public Integer getWidth()
	{
		if( textureId!=-1 )
		{
			return SpriteManager.getInstance().getBitmap( textureId ).bitmap.getWidth();
		}
		return -1;
	}
	
	public void setRotation( float angle )
	{
		rotation = angle;
	}
	
	public void draw( Canvas canvas, double dt )
	{
	}

	public void setLayer( Integer l )
	{
		layer = l;
	}
	
	public void setFlipped( boolean b )
	{
		flipped = b;
	}
	
	public boolean containsPoint( Vec2 point )
	{
		if( bounds.contains( (int) point.getX(), (int) point.getY() )==true )
		{
			return true;
		}
		return false;
	}

	/**
	 * Shrinks or grows bounds around its centre by rate. For example, with left 0, right 100 and
	 * rate 0.5, scaledW is 50, so the box runs from 0+50-25=25 to 75. Casts truncate, so small
	 * boxes can lose a pixel.
	 */
	public boolean containsScaledPoint( Vec2 point, double rate )
	{
		Rect maxBound = new Rect();
		double scaledW = (bounds.right-bounds.left)*rate;
		double scaledH = (bounds.bottom-bounds.top)*rate;
		maxBound.left = bounds.left + bounds.width()/2 - ((int) scaledW)/2;
		maxBound.right = maxBound.left + ((int) scaledW);
		maxBound.top = bounds.top + bounds.height()/2 - ((int) scaledH)/2;
		maxBound.bottom = maxBound.top + ((int) scaledH);
		
		if( maxBound.contains( (int) point.getX(), (int) point.getY() )==true )
		{
			return true;
		}
		return false;
	}

	/**
	 * Keeps textureId, so load can fetch the same bitmap again later.
	 */
	public void unload()
	{
		if( textureId!=-1 )
		{
			SpriteManager.getInstance().releaseBitmap( textureId );
		}
	}
	
	public Integer getHeight()
	{
		if( textureId!=-1 )
		{
			return SpriteManager.getInstance().getBitmap( textureId ).bitmap.getHeight();
		}
		return -1;
	}
	
	public void setWidth( Integer w )
	{
		width = w;
	}
	
	public void setPosition( Vec2 pos )
	{
		position = pos;
	}
	
	public void setVisible( boolean b )
	{
		visible = b;
	}
	
	public void update( double dt )
	{
	}
	
	public void load( )
	{
		SpriteManager.getInstance().loadBitmap( textureId );
	}
	
	public void setHeight( Integer h )
	{
		height = h;
	}
	
	public void setScale( Vec2 s )
	{
		scale = s;
	}
	
	public void setPivot( Vec2 p )
	{
		pivot = p;
	}
	
	public void reset()
	{
	}
	
	/**
	 * Uses the width field, not the bitmap's width, and truncates: width 40 at scale 1.5 gives 60.
	 */
	public Integer getScaledWidth( )
	{
		return (int)( width*scale.getX() );
	}

	public Integer getScaledHeight( )
	{
		return (int)( height*scale.getY() );
	}

	/**
	 * After the id is set to -1, getWidth and getHeight return -1, getPixel returns 0, and a
	 * second dispose releases nothing.
	 */
	public void dispose()
	{
		if( textureId!=-1 )
		{
			SpriteManager.getInstance().releaseBitmap( textureId );
			textureId = -1;
		}
	}
	
	public Integer getGroup()
	{
		return group;
	}
	
	public Vec2 getPosition()
	{
		return position;
	}

	public Vec2 getScale()
	{
		return scale;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
}
