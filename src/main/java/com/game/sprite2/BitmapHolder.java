/*
 * Pairs a bitmap with a use count, which starts at one when the holder is built.
 */
package com.game.sprite2;

import android.graphics.Bitmap;

public class BitmapHolder
{
	public Bitmap bitmap = null;
	public int refCount = 0;
	
	public BitmapHolder( Bitmap b )
	{
		bitmap = b;
		refCount = 1;
	}
	
}
