/*
 * Drives the pre-ride checklist tab of the Resources screen under Robolectric: it reads the nine
 * default rows, ticks one, adds and deletes items, and reopens the tab in a fresh activity to
 * check that the changes were stored. The backend and bundled database are made ready first, and
 * the country is chosen before the activity is built. Every row lookup goes through rows(), which
 * lays the list out each time so that getChildAt has child views to return.
 */
package com.dradario.android.p1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dradario.android.p1.activity.ResourcesActivity;
import com.dradario.android.p1.pref.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** The pre-ride checklist tab, whose open/close cycle of ChecklistDbHelper the fragment drives. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void defaultsTickAddAndDelete() throws Exception {
		Wait.backend();
		Wait.bundledDatabase();
		// Set before setup so the screen is built with this country already chosen.
		SharedPreferenceManager.setSelectedCountry(context, "India");
		ActivityController<ResourcesActivity> controller = Robolectric.buildActivity(ResourcesActivity.class).setup();
		View page = checklist(controller.get());
		assertEquals(9, rows(page).getCount());
		assertEquals(context.getString(R.string.cl_type_pressure), box(page, 0).getText().toString());
		assertEquals(context.getString(R.string.cl_helmet), box(page, 8).getText().toString());

		box(page, 2).performClick();
		// The tick on row 2 must survive a pause and resume of the same activity, and row 1 is
		// checked as well so that a tick landing on the wrong row is caught.
		controller.pause().resume();
		assertTrue(box(page, 2).isChecked());
		assertFalse(box(page, 1).isChecked());

		page.findViewById(R.id.AddCheckListItem).performClick();
		EditText item = page.findViewById(R.id.etaddtochecklist);
		assertTrue(item.isEnabled());
		// Pressing done with nothing typed is refused: a toast shows, the count stays at 9 and the
		// field is disabled again, so the add button must be pressed anew before the next entry.
		page.findViewById(R.id.Additemdone).performClick();
		assertEquals("Empty text can not be added to checklist", ShadowToast.getTextOfLatestToast());
		assertEquals(9, rows(page).getCount());
		assertFalse(item.isEnabled());

		page.findViewById(R.id.AddCheckListItem).performClick();
		item.setText("Rain jacket");
		page.findViewById(R.id.Additemdone).performClick();
		assertEquals(10, rows(page).getCount());
		// A new item is appended at the end, so the tenth row sits at position 9.
		assertEquals("Rain jacket", box(page, 9).getText().toString());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.Additemdone).getVisibility());
		// the tab opened again keeps the added item and the tick
		View reopened = checklist(Robolectric.buildActivity(ResourcesActivity.class).setup().get());
		assertEquals(10, rows(reopened).getCount());
		assertTrue(box(reopened, 2).isChecked());

		// This uses the first activity's page. Deleting row 0 shifts every row up by one: the
		// former row 1 (tyre condition) becomes row 0, and the former row 2, ticked earlier,
		// becomes row 1.
		View row = rows(page).getChildAt(0);
		row.performLongClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.checklistoption).getVisibility());
		row.findViewById(R.id.checklistdeleteButton).performClick();
		assertEquals(9, rows(page).getCount());
		assertEquals(context.getString(R.string.cl_type_condition), box(page, 0).getText().toString());
		assertTrue(box(page, 1).isChecked());
	}

	/** Opens the checklist tab of the Resources screen and returns its page. */
	private static View checklist(FragmentActivity activity) {
		activity.findViewById(R.id.linear_resource_checklist_button).performClick();
		// Idling the main looper runs the pending pager switch, so the tab's fragment has a view
		// before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The tag follows the naming FragmentPagerAdapter uses for the page at position 3 of the
		// pager.
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.resourcepager + ":3").getView();
	}

	private static ListView rows(View page) {
		ListView list = page.findViewById(R.id.listView1);
		// A ListView creates child views only during layout, so getChildAt returns null until the
		// list is measured and laid out; the large fixed height lets rows beyond a normal
		// screenful be created.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 3000);
		return list;
	}

	private static CheckBox box(View page, int position) {
		// Child indexes match adapter positions only while the list is scrolled to its top, which
		// a freshly laid-out list is.
		return rows(page).getChildAt(position).findViewById(R.id.checkBox1);
	}
}
