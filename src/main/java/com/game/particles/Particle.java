/*
 * Moves one pooled sprite particle. Configure sets its velocity, lifetime and scale range while it
 * is hidden, and spawn places and shows it. Update then ages it, moves it by velocity times dt and
 * grows or shrinks it until its lifetime runs out.
 */
package com.game.particles;

import com.game.sprite.Sprite;
import com.b.geometry.Vec2;

public class Particle extends Sprite
{	
	private double lifetime = 0;
	private double startScale = 0;
	private Vec2 velocity = new Vec2();
	private double endScale = 0;
	private double age = 0;
	private boolean alive = false;
	private Vec2 scale = new Vec2();
	private double scaleRange = 0;
	private double nodeWidth = 0;
	
	public Particle( )
	{
	}

	public void deactivate( )
	{
		node.setVisible( false );
	}
	
	public void configure( Vec2 vel, double life, double sStart, double sEnd )
	{
		velocity = vel;
		lifetime = life;
		startScale = sStart;
		endScale = sEnd;
		alive = false;
		
		// Scales are given in pixels and divided by the node width, so configure must follow
		// createNode; for example, 64 and 32 on a 64-pixel texture give 1.0 and 0.5.
		nodeWidth = node.getWidth( ).intValue( );
		startScale = startScale/nodeWidth;
		endScale = endScale/nodeWidth;

		if( startScale!=endScale )
		{
			scaleRange = sStart - sEnd;
		}
		scale = new Vec2( (float) startScale, (float) startScale );

		node.setScale( scale );
		
		node.setFlipped( true );
		
		node.setPosition( position );
		node.setVisible( false );
	}
	
	@Override
	public void update( double dt )
	{
		if( alive == true )
		{
			age = age + dt;
			
			if( age>=lifetime )
			{
				alive = false;
				node.setVisible( false );
			}	
			else
			{
				position.translate( velocity.getX()*dt, velocity.getY()*dt );

				node.setPosition( position );
				
				if( startScale!=endScale )
				{
					Vec2 scaleVector;
					// Interpolates from the start scale to the end scale: with sStart 64, sEnd 32
					// and a width of 64, halfway through gives 0.5 + 32*0.5/64 = 0.75.
					double scaleLocal = endScale + scaleRange*( 1.0 - age/lifetime )/nodeWidth;
					scaleVector = new Vec2( (float) scaleLocal, (float) scaleLocal );
					node.setScale( scaleVector );
				}			
			}
		}
	}
	
	public boolean isAlive( )
	{
		return alive;
	}
	
	public void spawn( Vec2 pos )
	{
		position = pos;
		age = 0;
		alive = true;
		node.setScale( scale );
		node.setVisible( true );
	}
	
}
