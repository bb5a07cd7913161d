/*
 * Turns proximity alerts from LocationManager into a toast and a status-bar notification.
 * onReceive reads whether the device is entering or leaving the area and posts a notification
 * built by createNotification, with the text chosen by that flag.
 */
package com.dradario.android.p1.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.widget.Toast;

import com.dradario.android.p1.R;

public class ProximityIntentReceiver extends BroadcastReceiver{
	 private static final int NOTIFICATION_ID = 1000;
	 
	    @Override
	    public void onReceive(Context context, Intent intent) {
	 
	        String key = LocationManager.KEY_PROXIMITY_ENTERING;
	 
	        // A missing extra defaults to false, so it is reported as leaving.
	        Boolean entering = intent.getBooleanExtra(key, false);
	        
	        
	        Toast.makeText(context.getApplicationContext(), "Reached Destinition"+entering, Toast.LENGTH_SHORT).show();
	      
	        
	        if (entering) {
	            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	            Notification notification = createNotification();
	            // A null content intent is passed, so no action is attached to the notification.
	            notification.setLatestEventInfo(context, "Proximity Alert!",
	                    "You are near your point of interest.", null);
	            // The fixed ID means each alert replaces the previous notification instead of
	            // adding another.
	            notificationManager.notify(NOTIFICATION_ID, notification);
	        }
	        else {
	            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	            Notification notification = createNotification();
	            notification.setLatestEventInfo(context, "Proximity Alert!",
	                    "You are leaving your point of interest.", null);
	            notificationManager.notify(NOTIFICATION_ID, notification);
	        }
	    }
	 
	    /**
	     * Builds the notification used for both cases: app icon, current time, cancelled when
	     * tapped, default vibration and a white LED blinking 1500 ms on and 1500 ms off.
	     */
	    private Notification createNotification() {
	        Notification notification = new Notification();
	 
	        notification.icon = R.drawable.app_icon;
	        notification.when = System.currentTimeMillis();
	 
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	 
	        notification.defaults |= Notification.DEFAULT_VIBRATE;
	        notification.defaults |= Notification.DEFAULT_LIGHTS;
	 
	        notification.ledARGB = Color.WHITE;
	        notification.ledOnMS = 1500;
	        notification.ledOffMS = 1500;
	 
	        return notification;
	    }
}
