/*
 * Keeps one shared list of emitters. It creates them through createEmitter and drives them all
 * from update, releasing and dropping each one that has stopped and reports finished.
 */
package com.game.particles;

import com.b.geometry.Vec2;

import java.util.ArrayList;

public class EmitterManager
{
	private static EmitterManager instance = null;
	private ArrayList emitters = null;
	
	public static EmitterManager getInstance( )
	{
		if( EmitterManager.instance==null )
		{
			// Created lazily on first request; the private constructor and the clone override keep
			// it the only instance.
			EmitterManager.instance = new EmitterManager();
		}
		
		return EmitterManager.instance;
	}
		
	public Emitter createEmitter( Vec2 pos, int texId, int count, double dur, float aStart, float aRange, double spdMin, double spdRange, double lifeMin, double lifeRange, double sStart, double sEnd, double rate, int layer, boolean clipped, boolean oneShot )
	{
		Emitter e = new Emitter( pos, texId, count, dur, aStart, aRange, spdMin, spdRange, lifeMin, lifeRange, sStart, sEnd, rate, layer, clipped, oneShot );
		emitters.add( e );
		return e;
	}
	
	public void update( double dt )
	{
		for( int i=0; i<emitters.size( ); i++ )
		{
			( (Emitter) emitters.get( i ) ).update( dt );
			if( ( (Emitter) emitters.get( i ) ).isRunning( ) ==false && ( (Emitter) emitters.get( i ) ).isFinished( )==true )
			{
				( (Emitter) emitters.get( i ) ).release( );
				emitters.remove( i );
				// Stepping back one keeps the loop on the element that shifted into the removed
				// slot.
				i = i - 1;
			}
		}
	}
	
	/* PRIVATE */
	
	private EmitterManager( )
	{
		emitters = new ArrayList();
	}
	
	/* CLONE */
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
        throw new CloneNotSupportedException();
    }
}
