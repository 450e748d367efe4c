package com.AldeBex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Helper class for alerting interested listeners when the user returns to their phone, or turns the screen off.
 * 
 */
public class UserPresentReceiver extends BroadcastReceiver {

	/**
	 * Weak references let listeners be collected; cleared entries stay in the list and are
	 * skipped, never removed.
	 */
	private static ArrayList listeners = new ArrayList();
	private static UserPresentReceiver instance;

	/**
	 * Listens for when the user screen turns off.
	 */
	private static void registerScreenReceiver(Context context) {

		// Registers only once, on the application context, so the receiver is not tied to the
		// caller's lifetime.
		if (instance == null) {
			instance = new UserPresentReceiver();

			IntentFilter activityFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			activityFilter.addAction(Intent.ACTION_USER_PRESENT);
			context.getApplicationContext().registerReceiver(instance, activityFilter);
		}
	}

	/**
	 * Adds a listener to the broadcast receiver.
	 */
	public static void addListener(ScreenStateListener listener, Context context) {

		registerScreenReceiver(context);
		// No duplicate check: a listener added twice is notified twice per broadcast.
		listeners.add(new WeakReference(listener));
	}
	
	/**
	 * Checks if the provided listener was added to the broadcast receiver previously, or not.
	 */
	public static boolean containsListener(ScreenStateListener listener, Context context) {
		
		boolean check = false;
		// Registers the receiver as a side effect, even when only querying.
		registerScreenReceiver(context);
						
		for (Iterator i = listeners.iterator(); i.hasNext(); ) {
			
			WeakReference wkRef = (WeakReference) i.next();
			ScreenStateListener target = (ScreenStateListener)wkRef.get();
			
			if (target != null) {
				// Compared by identity, not equals().
				if (target == listener) {					
					check = true;
					break;
				}
			}
		}
		
		return check;
	}
	
	/**
	 * Notifies all the listeners when the user returns or the screen turns off.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	    
        // Only user-present and screen-off are handled; other actions are ignored.
        if (intent.getAction() != null) {

            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            	
        		for (Iterator i = listeners.iterator(); i.hasNext(); ) {
        			
        			WeakReference wkRef = (WeakReference) i.next();
        			ScreenStateListener target = (ScreenStateListener)wkRef.get();
        			if (target != null) {
        				target.onUserPresent();
        			}
        		}
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            	
        		for (Iterator i = listeners.iterator(); i.hasNext(); ) {
        			
        			WeakReference wkRef = (WeakReference) i.next();
        			ScreenStateListener target = (ScreenStateListener)wkRef.get();
        			if (target != null) {
        				target.onScreenOff();
        			}
        		}
            }
        }
	}
}
