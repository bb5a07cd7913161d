/*
 * Shows best routes as list rows. Each row has a "source To destination" title, with each end cut
 * at its first comma, and a short description. Tapping a row opens the route detail screen with
 * the row position. The row's button opens the new-trip screen with source, destination and
 * distance. The adapter reads the same list it hands to ArrayAdapter, and each getView call
 * rebinds the views and listeners for its position.
 */
package com.dradario.android.p1.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.activity.AddNewTripActivity;
import com.dradario.android.p1.activity.BestRouteDetailActivity;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.model.BestRoute;

import java.util.ArrayList;
import java.util.List;

public class BestRouteListAdapter extends ArrayAdapter<BestRoute> {
    private Context context;
    private List<BestRoute> listData;
    /**
     * These view fields are reassigned on every getView call, so they only hold the views of the
     * most recently bound row.
     */
    TextView RouteName, ShortDiscription;
    ImageView Arrow;
    ImageView Icon;
    Bitmap defaultimage = null;
    String LoggedInUserId;
    boolean isbuddy;
    BuddyDBHelper buddyDbHelper;
    ImageButton addRouteToTrip;
    public static boolean databasechanged =false;

    public BestRouteListAdapter(Context context, int resourceId,
                                List<BestRoute> rowItems) {
        super(context, resourceId, rowItems);
        this.context = context;
        // The same list is passed to super and kept here. getCount and getItem read it directly.
        listData = rowItems;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items move.
        return position;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public BestRoute getItem(int position) {
        return listData.get(position);
    }

    @Override
    public View getView(final int position, View v, ViewGroup arg2) {
        if (v == null) {
            v = View.inflate(context, R.layout.best_route_view_row, null);
        }

        RouteName = (TextView) v.findViewById(R.id.tvViewSourceRow);
        ShortDiscription = (TextView) v.findViewById(R.id.tvViewShortDiscriptionRow);
        final BestRoute bestRoute = listData.get(position);

        addRouteToTrip = (ImageButton) v.findViewById(R.id.addRoute_to_trip);
        // The listener is replaced on each bind and captures this row's route, so a recycled row
        // never adds the route it showed before.
        addRouteToTrip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent addToMyTrip = new Intent(context, AddNewTripActivity.class);
                Log.d("best route source", "source: " + bestRoute.getBest_route_source());
                Log.d("best route destination", "destination: " + bestRoute.getBest_route_destination());
                Log.d("best route distance", "distance: " + bestRoute.getBest_route_distance());

                // The order is fixed: index 0 is the source, 1 the destination and 2 the distance.
                // All three are sent under "best_route_detail".
                ArrayList<String> bestRouteDetails = new ArrayList<String>();
                bestRouteDetails.add(0, bestRoute.getBest_route_source());
                bestRouteDetails.add(1, bestRoute.getBest_route_destination());
                bestRouteDetails.add(2, bestRoute.getBest_route_distance());


                addToMyTrip.putStringArrayListExtra("best_route_detail", bestRouteDetails);
                context.startActivity(addToMyTrip);

            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent opendetail = new Intent(context, BestRouteDetailActivity.class);
                // Only the row position is sent under "myclickedrow", not the route itself.
                opendetail.putExtra("myclickedrow", position);
                context.startActivity(opendetail);
            }
        });

        String Title = "";

        // The title stays empty when either end is null. For example, "Pune, Maharashtra" and
        // "Mumbai" give "Pune To Mumbai".
        if (!(bestRoute.getBest_route_source() == null) && !(bestRoute.getBest_route_destination() == null)) {
            Title = (bestRoute.getBest_route_source().contains(",")
                    ? bestRoute.getBest_route_source().substring(0, bestRoute.getBest_route_source().indexOf(","))
                    : bestRoute.getBest_route_source())
                    + " To " +
                    (bestRoute.getBest_route_destination().contains(",")
                            ? bestRoute.getBest_route_destination().substring(0, bestRoute.getBest_route_destination().indexOf(","))
                            : bestRoute.getBest_route_destination())
            ;
        }
        RouteName.setText(Title);
        // The selected state lets a title too long for the row scroll when the view uses marquee
        // ellipsizing.
        RouteName.setSelected(true);
        ShortDiscription.setText(bestRoute.getBest_route_short_description());

        return v;

    }

}
