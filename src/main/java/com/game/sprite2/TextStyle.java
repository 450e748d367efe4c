/*
 * Keeps an optional paint and typeface, which reset clears back to null.
 */
package com.game.sprite2;

import android.graphics.Paint;
import android.graphics.Typeface;

public class TextStyle
{
	private Paint paint = null;
	private Typeface typeface = null;

	public void reset()
	{
		paint = null;
		typeface = null;
	}
	
}
