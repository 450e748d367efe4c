/*
 * Lazily created singleton around a Vibrator that must be supplied with setVibrator. Until then,
 * vibrate and cancel do nothing.
 */
package com.game.vibration;

import android.os.Build;
import android.os.Vibrator;

public class VibrationManager
{
	private static VibrationManager instance = null;
	
	private Vibrator vibrator = null;
	
	public static VibrationManager getInstance()
	{
		if( VibrationManager.instance == null )
		{
			VibrationManager.instance = new VibrationManager();
		}
		
		return VibrationManager.instance;
	}
	
	public void vibrate( long milliseconds )
	{
		// Stops any running vibration so the new length replaces it instead of overlapping.
		cancel();
		if( vibrator!=null )
		{
			vibrator.vibrate( milliseconds );
		}
	}

	public void setVibrator( Vibrator v )
	{
		vibrator = v;
	}
	
	public boolean hasVibrator()
	{
		if( Build.VERSION.SDK_INT>=11 )
		{
			return vibrator.hasVibrator();
		}
		else
		{
			// On API levels below 11 the platform has no query, so this returns false only for the
			// listed device model name.
			return !Build.MODEL.toLowerCase().contains( "kindle fire" );
		}
	}

	public void cancel()
	{
		if( vibrator!=null )
		{
			vibrator.cancel();
		}
	}
	
	/* CLONE */
	
	@Override
	public Object clone( ) throws CloneNotSupportedException
	{
        // Refuses copies so the singleton stays unique.
        throw new CloneNotSupportedException();
    }
	
}
