/*
 * Runs a pooled particle effect. The constructor builds every particle up front, each with a
 * random speed, lifetime and direction. Update then revives the lowest-indexed dead particle once
 * per emit interval, at the emitter position. The emitter stops itself after its duration (unless
 * duration is -1) or when stop is called, and the finished flag tells an owner when release may
 * follow.
 */
package com.game.particles;

import com.b.geometry.RandomProvider;
import com.b.geometry.Vec2;

import java.util.ArrayList;

public class Emitter
{
	private Vec2 position = new Vec2();
	private int textureId = 0;
	private int particleCount = 0;
	private double duration = 0;
	private float angleStart = 0;
	private float angleRange = 0;
	private double speedMin = 0;
	private double speedRange = 0;
	private double lifeMin = 0;
	private double lifeRange = 0;
	private double startScale = 0;
	private double endScale = 0;
	private double emitInterval = 0;
	private int layer = 0;
	private boolean clipped = false;
	private boolean oneShot = false;
	
	private boolean finished = false;
	private double elapsed = 0;
	private boolean running = true;
	private double timer = 0;
	private ArrayList particles = null;
	
	public Emitter( Vec2 pos, int texId, int count, double dur, float aStart, float aRange, double spdMin, double spdRange, double lifeMin, double lifeRange, double sStart, double sEnd, double rate, int layer, boolean clipped, boolean oneShot )
	{
		position.copyFrom( pos );
		textureId = texId;
		particleCount = count;
		duration = dur;
		angleStart = aStart;
		angleRange = aRange;
		speedMin = spdMin;
		speedRange = spdRange;
		this.lifeMin = lifeMin;
		this.lifeRange = lifeRange;
		startScale = sStart;
		endScale = sEnd;
		// Rate is spawns per second, so a rate of 20 gives one spawn every 0.05 s; a rate of 0
		// gives an infinite interval and nothing ever spawns.
		emitInterval = 1.0/rate;
		this.layer = layer;
		this.clipped = clipped;
		this.oneShot = oneShot;
		
		particles = new ArrayList( particleCount );
		for( int i=0; i<particleCount; i++ )
		{
			Particle p = new Particle();
			p.createNode( textureId, 0, 0, layer, new Vec2( 1.0f, 1.0f ), clipped, false );
			double speed = speedMin + RandomProvider.getInstance( ).getRandom( ).nextDouble( )*speedRange;
			double life = lifeMin + RandomProvider.getInstance( ).getRandom( ).nextDouble( )*lifeRange;
			double angle = RandomProvider.getInstance( ).getRandom( ).nextDouble( )*angleRange + angleStart;
			// For angles from 180 up to 360 the remap gives -(a-180), whose sine equals sin(a);
			// for example, 200 becomes -20. Negative angles keep their sign under %, so they skip
			// the branch.
			double angleB = angle%360.0;
			if( angleB>=180.0 )
			{
				angleB = -( angleB-180.0 );
			}
			Vec2 velocity = new Vec2( (float) (Math.cos( Math.toRadians( angle ) )*speed), (float) (Math.sin( Math.toRadians( angleB ) )*speed) );
			p.configure( velocity, life, startScale, endScale );
			particles.add( p );
		}
		
		timer = 0;
	}
	
	public void update( double dt )
	{
		timer = timer + dt;
		elapsed = elapsed + dt;
		
		if( duration!=-1 && elapsed>=duration )
		{
			running = false;
			finished = true;
		}
		
		if( running==true )
		{
			// particleCount marks that no slot is free; the loop keeps the lowest index of any
			// dead particle, so spawns reuse the front of the pool first.
			int free_particle = particleCount;
			for( int i=0; i<particles.size( ); i++ )
			{
				( (Particle) particles.get( i ) ).update( dt );
				if( ( (Particle) particles.get( i ) ).isAlive( ) == false )
				{
					if( i<free_particle )
					{
						free_particle = i;
					}
				}
			}

			if( timer>=emitInterval )
			{
				// The timer resets to zero rather than subtracting the interval, so at most one
				// particle spawns per update and any overshoot is dropped.
				timer = 0;
				
				if( free_particle<particleCount )
				{
					// Each spawn gets its own copy because the particle keeps the vector as its
					// position and moves it.
					Vec2 nPos = new Vec2();
					nPos.copyFrom( position );
					( (Particle) particles.get( free_particle ) ).spawn( nPos );
				}
				
			}
		}
		else
		{
			// While stopped, all particles are hidden again on every update.
			for( int i=0; i<particleCount; i++ )
			{
				( (Particle) particles.get( i ) ).deactivate( );
			}
		}
	}

	public void setPosition( Vec2 pos )
	{
		position = pos;
	}
	
	public boolean isRunning( )
	{
		return running;
	}
	
	public boolean isFinished( )
	{
		return finished;
	}
	
	public void stop( )
	{
		running = false;
		// Only one-shot emitters count as finished here, so the manager releases them; the others
		// remain and can be restarted with start.
		finished = oneShot;
	}
	
	public void start( )
	{
		running = true;
		timer = 0;
		elapsed = 0;
	}
	
	public void release( )
	{
		for( int i=0; i<particles.size( ); i++ )
		{
			( (Particle) particles.get( i ) ).releaseNode( );
		}
		particles.clear( );
		// The list is null afterwards, so release must be the emitter's last call.
		particles = null;
	}

}
