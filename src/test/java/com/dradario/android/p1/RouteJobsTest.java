/*
 * Drives the best-route screens under Robolectric against the backend set up by Wait.backend():
 * the route list, the detail screen it opens, the maps intent the detail sends, and the add-route
 * screen with its camera and gallery picture paths. Each test first sets a country or a profile,
 * then builds an activity. It builds each later screen from the intent the previous one started,
 * so the steps follow the app's own navigation. The preferences, the Thai route table and the
 * current profile are written through the shared application context before the activities under
 * test are built.
 */
package com.dradario.android.p1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradario.android.p1.activity.AddBestRouteActivity;
import com.dradario.android.p1.activity.BestRouteDetailActivity;
import com.dradario.android.p1.activity.BestRouteListActivity;
import com.dradario.android.p1.activity.SelectCountry;
import com.dradario.android.p1.dbcontroller.BestRouteDBHelperThai;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.BestRoute;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.pref.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Best routes: browse, read, step, open in maps, add to my trips; share a new route. */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {

	/**
	 * The Robolectric application context, which the tests use to write preferences, stored routes
	 * and the current profile before each activity is built.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** The list fills from getbestroot; the detail steps, fetches the image and opens maps (TripJobsTest plans a trip from a route). */
	@Test
	public void bestRoutesForMyCountry() {
		Wait.backend();
		SharedPreferenceManager.setSelectedCountry(context, "India");
		BestRouteListActivity list = Robolectric.buildActivity(BestRouteListActivity.class).setup().get();
		ListView listView = list.findViewById(R.id.biketiplist);
		// The rows arrive after setup, so the click on position 1 has to wait until at least two
		// rows are present.
		Wait.until(() -> listView.getAdapter().getCount() >= 2);

		shadowOf(listView).performItemClick(1);
		// The click on row 1 leaves a started-activity intent, and the detail is built from that
		// same intent, so it gets the extras the list really sends.
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(BestRouteDetailActivity.class.getName(), open.getComponent().getClassName());

		// Storage is marked mounted before the detail is built, so the image fetches that the
		// detail and its steps start have a card to write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BestRouteDetailActivity detail = Robolectric.buildActivity(BestRouteDetailActivity.class, open).setup().get();
		TextView head = detail.findViewById(R.id.tvViewHead);
		assertEquals("Bengaluru-Nandi Hills", head.getText().toString());
		// two quick steps: each picture is stored under the row that it was fetched for
		PausedExecutorService tasks = new PausedExecutorService();
		// With the paused executor, each step's image task is queued instead of run. The fetches
		// from both steps are therefore pending together when runAll executes them, and each file
		// must still land under the row it was fetched for.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// Worked trace: from "Bengaluru-Nandi Hills", previous shows "Mumbai-Lonavala" and next
		// returns to "Bengaluru-Nandi Hills", so the two queued tasks belong to two different
		// rows.
		detail.myClickHandlerprevious(null);
		assertEquals("Mumbai-Lonavala", head.getText().toString());
		detail.myClickHandler(null);
		assertEquals("Bengaluru-Nandi Hills", head.getText().toString());
		tasks.runAll();
		// One file per fetched row, named by index 0 and 1 under RiderApp/BestRoutes; both must be
		// non-empty before the test goes on.
		File image = new File(Environment.getExternalStorageDirectory(), "RiderApp/BestRoutes/best_route_0.jpg");
		File next = new File(Environment.getExternalStorageDirectory(), "RiderApp/BestRoutes/best_route_1.jpg");
		Wait.until(() -> image.length() > 0 && next.length() > 0);
		// with no card a step says so
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		detail.myClickHandlerprevious(null);
		tasks.runAll();
		Wait.until(() -> "Error! No SDCARD Found!".equals(ShadowToast.getTextOfLatestToast()));
		// Stepping forward and draining the queue again leaves no image task pending before the
		// maps button is pressed.
		detail.myClickHandler(null);
		tasks.runAll();

		detail.findViewById(R.id.tvViewmapbutton).performClick();
		Intent maps = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// The source of the shown route becomes saddr and its destination becomes daddr, written
		// into the URL as plain text, for example "Bengaluru, Karnataka" to "Nandi Hills,
		// Karnataka".
		assertEquals("http://maps.google.com/maps?saddr=Bengaluru, Karnataka&daddr=Nandi Hills, Karnataka", maps.getDataString());
	}

	/** List rules: the stored rows show first and only routes newer than the newest stored one come back; no country asks for one. */
	@Test
	public void listAsksOnlyForNewerRoutes() {
		Wait.backend();
		SharedPreferenceManager.setSelectedCountry(context, "Thailand");
		BestRoute stored = new BestRoute("4", "Stored, Chiang Mai", "Pai", "135", "", "");
		// This is the only stored Thai row, so its 2016 timestamp is the newest one the list can
		// ask after.
		stored.setUpdated_at("01-01-2016 10:00:00 AM");
		new BestRouteDBHelperThai(context).insertOrUpdate(stored);
		BestRouteListActivity list = Robolectric.buildActivity(BestRouteListActivity.class).setup().get();
		ListView listView = list.findViewById(R.id.biketiplist);
		Wait.backgroundWork();
		// A count of 1 shows that the stored row is listed and that the server sent nothing newer
		// for Thailand.
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals("Stored, Chiang Mai", ((BestRoute) listView.getAdapter().getItem(0)).getBest_route_source());

		SharedPreferenceManager.setSelectedCountry(context, "NoCountry");
		BestRouteListActivity none = Robolectric.buildActivity(BestRouteListActivity.class).setup().get();
		// For an unserved country the list starts SelectCountry instead of loading, and it
		// finishes itself.
		assertEquals(SelectCountry.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
		assertTrue(none.isFinishing());
	}

	/** A new route with a camera picture goes to addbestroot, and the list then shows it. */
	@Test
	public void shareABestRoute() throws Exception {
		Wait.backend();
		Wait.signIn(Wait.rider("Rider", null));
		BestRouteListActivity before = Robolectric.buildActivity(BestRouteListActivity.class).setup().get();
		// The add button is pressed only once the server rows have loaded.
		Wait.until(() -> ((ListView) before.findViewById(R.id.biketiplist)).getAdapter().getCount() >= 2);
		before.findViewById(R.id.layout_add_best_route).performClick();
		Intent share = shadowOf(before).getNextStartedActivity();
		AddBestRouteActivity add = Robolectric.buildActivity(AddBestRouteActivity.class, share).setup().get();
		// The nanoTime suffix makes the source unique for each run, so the final search cannot
		// match a route shared by an earlier run on the same backend.
		String source = "Satara " + System.nanoTime();
		((AutoCompleteTextView) add.findViewById(R.id.editTextSource)).setText(source + ", Maharashtra", false);
		((AutoCompleteTextView) add.findViewById(R.id.editTextDestination)).setText("Kaas Plateau, Maharashtra", false);
		((EditText) add.findViewById(R.id.editTextDistance)).setText("25 km");
		((EditText) add.findViewById(R.id.editText_route_description)).setText("Flowers after the rains.");

		add.findViewById(R.id.button_edit_route_picture).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhotoFromCamera).performClick();
		// No camera app runs here. The test reads the EXTRA_OUTPUT Uri and writes a 64x48 PNG to
		// its path itself, then delivers RESULT_OK with null data, as a camera does when it writes
		// to the output it was given.
		Intent camera = shadowOf(add).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);

		add.findViewById(R.id.button_add_new_route_done).performClick();
		// Sending is asynchronous, and the activity finishes only after success; the toast is
		// checked after that.
		Wait.until(add::isFinishing);
		assertEquals(context.getString(R.string.best_route_added), ShadowToast.getTextOfLatestToast());

		// The next list is built from the intent the add activity started when it finished.
		BestRouteListActivity list = Robolectric.buildActivity(BestRouteListActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		ListView listView = list.findViewById(R.id.biketiplist);
		Wait.until(() -> {
			for (int i = 0; i < listView.getAdapter().getCount(); i++) {
				// Only the part before the first comma is compared, so "Satara <n>, Maharashtra"
				// matches on its unique part.
				if (source.equals(((BestRoute) listView.getAdapter().getItem(i)).getBest_route_source().split(",")[0])) {
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * Rules of sharing: the source is checked first; a route without a picture, also after a cancelled
	 * pick, is refused; with a
	 * gallery picture it is sent, and the server's refusal of an unknown owner is reported.
	 */
	@Test
	public void shareRefusesMissingFieldsAndPicture() throws Exception {
		Wait.backend();
		SharedPreferenceManager.setSelectedCountry(context, "India");
		Profile unknown = new Profile();
		// A fresh id gives an owner the server does not know, which is what makes the final send
		// fail.
		unknown.setId("unknown" + System.nanoTime() + "@mail.example");
		new ProfileManager(context).setCurrentProfile(unknown);
		AddBestRouteActivity add = Robolectric.buildActivity(AddBestRouteActivity.class).setup().get();
		add.findViewById(R.id.button_add_new_route_done).performClick();
		// All fields are empty on this first click, so the source message shows that the source is
		// checked before any other field.
		assertEquals(context.getString(R.string.best_route_source_invalid), ShadowToast.getTextOfLatestToast());
		((AutoCompleteTextView) add.findViewById(R.id.editTextSource)).setText("Pune", false);
		((AutoCompleteTextView) add.findViewById(R.id.editTextDestination)).setText("Lonavala", false);
		((EditText) add.findViewById(R.id.editTextDistance)).setText("64");
		add.findViewById(R.id.button_add_new_route_done).performClick();
		// Source, destination and distance are now filled while the description stays empty, and
		// the missing picture is what gets reported.
		assertEquals(context.getString(R.string.best_route_img_invalid), ShadowToast.getTextOfLatestToast());
		// a cancelled pick leaves the route without a picture
		add.findViewById(R.id.button_edit_route_picture).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnUploadFromGallery).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// The previous toast already had this text, so clearing it means the next assertion passes
		// only if this click raises the message again.
		ShadowToast.reset();
		add.findViewById(R.id.button_add_new_route_done).performClick();
		assertEquals(context.getString(R.string.best_route_img_invalid), ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.button_edit_route_picture).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnUploadFromGallery).performClick();
		Intent gallery = shadowOf(add).getNextStartedActivity();
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		// Inserting a MediaStore row and then reading its DATA column gives the file path behind
		// the picked Uri; the bitmap is written to that path before the Uri is returned.
		Uri picked = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		File picture;
		try (Cursor row = context.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			row.moveToFirst();
			picture = new File(row.getString(0));
		}
		picture.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		ImageView shown = add.findViewById(R.id.imageView_route_picture);
		// A width of 40 shows that the preview holds the bitmap decoded from that 40x30 file at
		// its own size.
		assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		add.findViewById(R.id.button_add_new_route_done).performClick();
		Wait.until(() -> context.getString(R.string.failed_to_add_best_route).equals(ShadowToast.getTextOfLatestToast()));
		// When the server refuses the route, the screen stays open instead of finishing.
		assertFalse(add.isFinishing());
	}
}
