/*
 * Empty screen-reporting hook: sendScreen accepts a Tracker and a name but does nothing.
 */
package com.dradario.android.p1.util;

import com.google.android.gms.analytics.Tracker;

public class GATracker
{
	   public void sendScreen(Tracker t, String ScreenName)
       {
	    }
	
}
