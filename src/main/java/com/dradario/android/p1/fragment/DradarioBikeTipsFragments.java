/*
 * Lists bike tips for the selected country from a local database and opens a detail screen when a
 * row is tapped. Each time the view is created it first shows what is already stored, then asks
 * BikeTipsManager for tips from the server. A successful result is written to the database, and
 * the list is rebuilt from it. A progress dialog appears only on first login and is dismissed on
 * every outcome of the server request. Database cursors go to a SimpleCursorAdapter and are closed
 * when the adapter is replaced.
 */
package com.dradario.android.p1.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.dradario.android.p1.R;
import com.dradario.android.p1.activity.BikeTipDetailActivity;
import com.dradario.android.p1.activity.DradarioApplication;
import com.dradario.android.p1.dbcontroller.BikeTipsDbHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BikeTipsManager;
import com.dradario.android.p1.model.BikingTips;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.drarofen.android.sharedlib.model.CustomError;

import java.util.List;
import java.util.ListIterator;

public class DradarioBikeTipsFragments extends ListFragment {
    private static String TAG = DradarioBikeTipsFragments.class.getName();


    SimpleCursorAdapter bikeTipsAdapter;
    ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tip_list_activity, container, false);

        ((DradarioApplication) getActivity().getApplication()).sendScreen(TAG);

        // The user waits on a cancelable dialog only on first login, presumably when no tips are
        // stored yet.
        if (SharedPreferenceManager.isFirstLogin(getActivity())) {

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.loading_bike_tips));
            progressDialog.show();

        }
        // Stored tips are shown immediately; the server request then refreshes them.
        fillData();
        getServerBikeTips();
        return v;
    }

    /**
     * Fetches bike tips from the server.
     */
    private void getServerBikeTips() {


        if (getActivity() != null) {

            BikeTipsManager objBikeTipsManager = new BikeTipsManager(getActivity());
            objBikeTipsManager.getBikingTips(new CustomListener.BikeTipsListener() {

                @Override
                public void onNoConnectionAvailable() {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }

                @Override
                public void onFailed(CustomError errorDataError) {
                    // Failures and no connection only close the dialog; the list keeps showing
                    // stored tips.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onComplete(List<BikingTips> bikeTips) {

                    saveTipsInDB(bikeTips);
                }
            });

        }


    }

    /**
     * Save bike tips received from the server in db
     *
     * @param bikeTips get list of incoming bike tips.
     */
    protected void saveTipsInDB(List<BikingTips> bikeTips) {

        // The dialog is dismissed before the activity check, so it closes even if the fragment has
        // been detached by the time the tips arrive.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


        if (getActivity() != null) {

            BikeTipsDbHelper bikeTipDbHelper = new BikeTipsDbHelper(getActivity());
            bikeTipDbHelper.openToRead();
            BikingTips objBikingTips = new BikingTips();

            ListIterator<BikingTips> listBikingTips = bikeTips.listIterator();

            // Only the result of the last insertOrUpdate is kept. The list is refilled when the
            // final tip's write returns a positive value, and an empty server list leaves this at
            // 0 and skips the refill.
            long returnCount = 0;

            while (listBikingTips.hasNext()) {

                objBikingTips = listBikingTips.next();
                returnCount = bikeTipDbHelper.insertOrUpdate(objBikingTips);

            }
            bikeTipDbHelper.close();
            if (returnCount > 0) {

                fillData();
            }
        }


    }

    @Override
    public void onResume() {

        super.onResume();
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {


        Intent opendetail = new Intent(getActivity(),BikeTipDetailActivity.class);
        // Only the row position is passed to the detail screen; IsHealthTipEnabled is false for
        // this list.
        opendetail.putExtra("myclickedrow", position);
        opendetail.putExtra("IsHealthTipEnabled", false);
        startActivity(opendetail);
    }

    private void fillData() {


        // Get all of the tips from the database and create the item list
        BikeTipsDbHelper bikeTipDbHelper = new BikeTipsDbHelper(getActivity());

        bikeTipDbHelper.openToRead();

        // The cursor covers only tips for the country saved in shared preferences.
        Cursor tipCursor = bikeTipDbHelper.queueAll(SharedPreferenceManager.getSelectedCountry(getActivity()));


        if (tipCursor != null) {

            tipCursor.moveToFirst();

            String[] from = new String[]{"tip_title", "tip_description"};

            // There is one target view for two source columns; SimpleCursorAdapter binds one
            // column per target view, so only tip_title is shown in each row.
            int[] to = new int[]{R.id.tvViewRow};

            // Closing the old adapter's cursor before it is replaced keeps a cursor from leaking
            // on every refill.
            if (bikeTipsAdapter != null && bikeTipsAdapter.getCursor() != null) {
                bikeTipsAdapter.getCursor().close();
            }
            bikeTipsAdapter = new SimpleCursorAdapter(getActivity()
                    ,
                    R.layout.biketips_view_row ,
                    tipCursor,
                    from,
                    to);

            setListAdapter(bikeTipsAdapter);

        }
        // The adapter keeps the cursor; the previous one is closed when the list is filled again.
        bikeTipDbHelper.close();
    }


}
