/*
 * Binds a list of notifications to list rows. Each row gets a thumbnail, the title, the owner's
 * name and a relative age such as "3 minutes ago". The thumbnail is loaded with Picasso from the
 * notification's URL. Its placeholder or fallback image depends on the object NotificationManager
 * maps the notification to. Rows are recycled through the convert view, and every field is rebound
 * on each call.
 */
package com.dradario.android.p1.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.manager.NotificationManager;
import com.dradario.android.p1.model.AppNotification;
import com.dradario.android.p1.model.Profile;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppNotificationAdapter extends BaseAdapter {

    private final static String TAG = AppNotificationAdapter.class.getName();
    private List<AppNotification> appNotifications;
    private Context context;
    private NotificationManager notificationManager;

    /**
     * Keeps the caller's list itself. getCount, getItem and getView read it directly, so changes
     * to that list show up on the next bind.
     */
    public AppNotificationAdapter(Context context, List<AppNotification> appNotifications) {
        this.context = context;
        this.appNotifications = appNotifications;
        this.notificationManager = new NotificationManager(context);
    }

    @Override
    public int getCount() {
        return appNotifications.size();
    }

    @Override
    public Object getItem(int position) {
        return appNotifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the notification rather than its position, so ids stay stable if
        // items move.
        return appNotifications.get(position).getId();
    }

    @Override
    public View getView(int position, View v, ViewGroup arg2) {
        // A recycled row is reused as is. Every view below is reset, so nothing from its previous
        // item is left showing.
        if (v == null) {
            v = View.inflate(context, R.layout.app_notification_row, null);
        }

        final ImageView thumbnailImageView = (ImageView) v.findViewById(R.id.imageView_app_notification_thumbnail);
        final TextView titleTextView = (TextView) v.findViewById(R.id.textView_app_notification_text);
        final TextView notificationOwnerTextView = (TextView) v.findViewById(R.id.textView_app_notification_owner);
        final TextView timeTextView = (TextView) v.findViewById(R.id.textView_app_notification_time);


        AppNotification appNotification = appNotifications.get(position);

        // With no thumbnail URL, no load is started. A recycled row then shows the placeholder
        // instead.
        if (!TextUtils.isEmpty(appNotification.getNotificationThumbnailUrl())) {
            String thumbnailUrl = appNotification.getNotificationThumbnailUrl();

            Picasso.with(context)
                    .load(thumbnailUrl)
                    .placeholder(getThumbnailResource(notificationManager.getMappedObjectForNotification(appNotification)))
                    .into(thumbnailImageView, new Callback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else {
            // Cancelling any earlier load into this recycled ImageView keeps a late download from
            // replacing the fallback image set next.
            Picasso.with(context).cancelRequest(thumbnailImageView);
            thumbnailImageView.setImageResource(getThumbnailResource(notificationManager.getMappedObjectForNotification(appNotification)));
        }

        String notificationText = appNotification.getNotificationTitle();
        String ownerName = appNotification.getNotificationOwnerName() ;

        titleTextView.setText(notificationText);
        // The selected state lets a TextView with marquee ellipsizing scroll long text.
        timeTextView.setSelected(true);
        timeTextView.setText("l " + AppNotificationAdapter.timeAgoInWords(appNotification.getNotificationTimeStamp()));
        notificationOwnerTextView.setText(ownerName + " ");
        notificationOwnerTextView.setSelected(true);

        return v;
    }

    /**
     * Returns the blank profile picture when the mapped object is a Profile. For null or any other
     * type it returns the club thumbnail.
     */
    private int getThumbnailResource(Object object) {
        int resource = R.drawable.default_club_thumbnail;
        if (object != null) {
            if (object instanceof Profile) {
                resource = R.drawable.com_facebook_profile_picture_blank_square;
            }
        }

        return resource;
    }

    /**
     * Takes an epoch time in milliseconds and measures whole minutes elapsed, with integer
     * division truncating. Boundary values match the earlier branch, so 1 minute gives "Less than
     * 1 minute ago" and 45 gives "45 minutes ago". A future time gives negative minutes, fails
     * every range and falls to the years branch, so 5 minutes ahead becomes "About 0 years ago".
     */
    private static String timeAgoInWords(long timeStamp) {

        String result;

		Calendar gmtCal = Calendar.getInstance();
		gmtCal.setTimeInMillis(timeStamp);
        long currentTimeInmillis = Calendar.getInstance().getTimeInMillis();

        long distanceInMin = (currentTimeInmillis - timeStamp) / 60000;
        long distanceInHours;
        long distanceInDays;

        SimpleDateFormat localTieme = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String formatted_date = localTieme.format(gmtCal.getTime());
        if (0 <= distanceInMin && distanceInMin <= 1) {
            result = "Less than 1 minute ago";
        } else if (1 <= distanceInMin && distanceInMin <= 45) {
            result = distanceInMin + " minutes ago";
        } else if (45 <= distanceInMin && distanceInMin <= 89) {
            result = "About 1 hour";
        } else if (90 <= distanceInMin && distanceInMin <= 24 * 60 - 1) {
            distanceInHours = (distanceInMin / 60);
            result = "About " + distanceInHours + " hours ago";
        } else if (24 * 60 <= distanceInMin && distanceInMin <= 2529) {
            result = "1 day";
        } else if (2530 <= distanceInMin && distanceInMin <= 60 * 24 * 30 - 1) {
            distanceInDays = (distanceInMin / (60 * 24));
            result = distanceInDays + " days ago";
        } else if (60 * 24 * 30 <= distanceInMin && distanceInMin <= 60 * 24 * 30 * 2 - 1) {
            result = "About 1 month ago";
        } else if (60 * 24 * 30 * 2 <= distanceInMin && distanceInMin <= 60 * 24 * 365 - 1) {
            // Months are counted as 30 days, so 100000 minutes / 43200 = 2 gives "About 2 months
            // ago".
            distanceInDays = (distanceInMin / (60 * 24 * 30));
            result = "About " + distanceInDays + " months ago";
        } else {
            distanceInDays = (distanceInMin / (60 * 24 * 365));
            result = "About " + distanceInDays + " years ago";
        }

        return result;

    }


}
