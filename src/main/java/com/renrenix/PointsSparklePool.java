/*
 * Keeps one shared, growable pool of points sparkles, created on the first getInstance call with
 * six ready objects. show hands the effect to the first sparkle that reports itself inactive and
 * allocates a new one only when all are busy, so the pool grows to the peak number shown at once
 * and never shrinks. update passes each frame's delta to every sparkle, and release tears the pool
 * down and clears the singleton so the next getInstance builds a fresh one.
 */
package com.renrenix;

import com.b.geometry.Vec2;

import java.util.ArrayList;

//*************************************************************
//** Points Sparkle Pool
//***************************************************

public class PointsSparklePool {

	//***************************************************
	//** Members
	//***************************************************
	
	private static PointsSparklePool instance = null;
	/**
	 * Raw list that holds only PointsSparkle objects; the casts below rely on that.
	 */
	private ArrayList sparkles = null;
	
	
	//***************************************************
	//** Constructor
	//***************************************************
	
	private PointsSparklePool()
	{
		sparkles = new ArrayList();
		
		// Add new sparkle objects to list
		for(int i = 0; i < 6; i++)
		{
			PointsSparkle newSparkle = new PointsSparkle();
			sparkles.add(newSparkle);
		}
	}
	
	
	//***************************************************
	//** Singleton accessor
	//***************************************************
	
	public static PointsSparklePool getInstance()
	{
		if(instance == null)
		{
			instance = new PointsSparklePool();
		}
		
		return instance;
	}
	
	
	//***************************************************
	//** Update
	//***************************************************
	
	public void update(double delta)
	{
		// Inactive sparkles receive the delta too, not just those currently showing.
		for(int i = 0; i < sparkles.size(); i++)
		{
			PointsSparkle sparkle = (PointsSparkle)(sparkles.get(i));
			sparkle.update(delta);
		}
	}
	
	
	//***************************************************
	//** Show effect
	//***************************************************
	
	public void show(boolean faerie, int pointValue, Vec2 pos)
	{
		for(int i = 0; i < sparkles.size(); i++)
		{
			// The scan runs in list order, so lower-index sparkles are reused first.
			if(!((PointsSparkle)(sparkles.get(i))).isActive()) // Available
			{
				((PointsSparkle)(sparkles.get(i))).show(faerie, pointValue, pos);
				return;
			}
		}
		
		// If we got this far, we don't have a free sparkle, create a new one
		PointsSparkle newSparkle = new PointsSparkle();
		// The new sparkle stays in the list after its effect ends and becomes reusable like the
		// first six.
		newSparkle.show(faerie, pointValue, pos);
		sparkles.add(newSparkle);
	}
	
	
	//***************************************************
	//** Release
	//***************************************************
	
	public void release()
	{
		for(PointsSparkle sparkle : (ArrayList<PointsSparkle>) sparkles)
		{
			sparkle.release();
		}
		
		// After this, this object has no list; only a fresh getInstance, which builds six new
		// sparkles, gives a usable pool.
		sparkles.clear();
		sparkles = null;
		
		// Null the instance
		instance = null;
	}
	
	
	//***************************************************
	//** Clone method *PREVENTING CALLS*
	//***************************************************
	
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
	     // Blocks cloning so the single pool cannot be duplicated.
	     throw new CloneNotSupportedException(); 
	}
	
}
