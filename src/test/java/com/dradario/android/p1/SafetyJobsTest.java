/*
 * Drives the resources screen of ResourcesActivity through Robolectric: its emergency-number page
 * (pager position 1) and its SOS page (position 2). Both pages are filled through a contacts
 * picker whose result start.Phone answers, because Phone is registered as the contacts provider.
 * Each test clicks real views, then reads the outcome back from toasts, shared preferences,
 * started intents and services, registered receivers, and the SMS messages that EverySms records.
 * setUp empties EverySms.SENT before each test, so indices 0 and 1 in a test refer only to that
 * test's sends. The helpers page, rows and cell find the pager's fragments and lay out their lists
 * so that rows exist as child views, while pick and longPressAndDelete add and remove rows the way
 * a user does.
 */
package com.dradario.android.p1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradario.android.p1.activity.ResourcesActivity;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.dradario.android.p1.receiver.SOSReceiver;
import com.dradario.android.p1.service.SOSService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import start.Phone;

/** Emergency numbers and SOS on the resources screen, with a contacts picker answered by the phone's contacts (start.Phone). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SafetyJobsTest.EverySms.class)
public class SafetyJobsTest {

	/**
	 * The Robolectric application, so the shared preferences, broadcasts and system services read
	 * through it are the ones the activities under test use.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Wait.backend();
		// SENT is static, so without this it would still hold the messages of an earlier test.
		EverySms.SENT.clear();
		// Registers Phone under the contacts authority so that the picker result URIs built in
		// pick resolve against it.
		Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void emergencyNumbersDialAddAndDelete() throws Exception {
		Wait.bundledDatabase();
		// India is the country whose list gives the five rows asserted below, with 100 at position
		// 0 and 108 at position 4.
		SharedPreferenceManager.setSelectedCountry(context, "India");
		FragmentActivity activity = Robolectric.buildActivity(ResourcesActivity.class).setup().get();
		// The emergency button moves the pager to position 1, and page then finds that fragment by
		// its switcher tag.
		activity.findViewById(R.id.linear_resource_emergency_button).performClick();
		ListFragment fragment = page(activity, 1);
		assertEquals(5, rows(fragment).getCount());

		ListView list = rows(fragment);
		// performItemClick needs the row's view; rows has just laid the list out, so getChildAt(0)
		// is not null.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:100", dial.getDataString());

		// A picked contact is appended, so 5 rows become 6 and the new number sits at position 5.
		pick(activity, fragment, "Asha Mother", "9800000001");
		assertEquals(6, rows(fragment).getCount());
		assertEquals("9800000001", cell(fragment, 5, R.id.tvcallViewRow));
		// Picking the same number again is refused with a toast, and the count stays at 6.
		pick(activity, fragment, "Asha Mother", "9800000001");
		assertEquals("Contact Already Exist", ShadowToast.getTextOfLatestToast());
		assertEquals(6, rows(fragment).getCount());

		// Deleting the added row at position 5 brings the list back to the 5 numbers it started
		// with, the last being 108.
		longPressAndDelete(fragment, 5);
		assertEquals(5, rows(fragment).getCount());
		assertEquals("108", cell(fragment, 4, R.id.tvcallViewRow));
	}

	@Test
	public void sosSwitchMessageAndSendNow() {
		FragmentActivity activity = sosScreen();
		ListFragment fragment = page(activity, 2);
		View root = fragment.getView();
		// With SOS still off, send-now only shows the power-button hint; nothing reaches SENT,
		// which holds exactly the two sends asserted further down.
		root.findViewById(R.id.sendnowSOS).performClick();
		assertEquals(context.getString(R.string.sos_press_power_button_hint), ShadowToast.getTextOfLatestToast());

		// Switching SOS on stores the flag under "is sos active" and starts SOSService.
		root.findViewById(R.id.btnsosonoff).performClick();
		assertTrue(context.getSharedPreferences("CPB_Shared_Preferences", 0).getBoolean("is sos active", false));
		// Robolectric only records the service start, so the service is built from that intent and
		// its onStartCommand is run by hand.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SOSService.class.getName(), started.getComponent().getClassName());
		ServiceController<SOSService> service = Robolectric.buildService(SOSService.class, started).create().startCommand(0, 1);
		// After startCommand, exactly one SOSReceiver listening for screen-off is expected to be
		// registered.
		assertEquals(1, sosReceivers().size());

		// The message field stays disabled until the edit button is pressed; saving disables it
		// again and stores the text under "sos msg".
		root.findViewById(R.id.enableeditbtn).performClick();
		EditText message = root.findViewById(R.id.sosmsgtextet);
		assertTrue(message.isEnabled());
		message.setText("Crashed, come quick.");
		root.findViewById(R.id.editsavebtn).performClick();
		assertFalse(message.isEnabled());
		assertEquals("Crashed, come quick.", context.getSharedPreferences("CPB_Shared_Preferences", 0).getString("sos msg", null));

		pick(activity, fragment, "Ravi", "9800000011");
		pick(activity, fragment, "Mina", "9800000012");
		// A fix is simulated before sending so that the message ends in a map link built from it:
		// 12.97 and 77.59 give "?q=12.97,77.59".
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location(12.97, 77.59));
		root.findViewById(R.id.sendnowSOS).performClick();
		// One message goes to each picked contact, in the order the contacts were added.
		assertEquals(2, EverySms.SENT.size());
		assertEquals("9800000011", EverySms.SENT.get(0).getDestinationAddress());
		assertEquals("9800000012", EverySms.SENT.get(1).getDestinationAddress());
		// The parts are joined because the app sends multipart messages; EverySms.divideMessage
		// keeps each text as a single part.
		assertEquals("Crashed, come quick. My Location is: http://maps.google.com?q=12.97,77.59",
				String.join("", EverySms.SENT.get(1).getParts()));

		// Firing the sent PendingIntent with a result code plays the radio's report. RESULT_OK
		// gives the sent toast, an error code gives the not-sent toast, and the delivery intent
		// gives the delivered toast.
		report(EverySms.SENT.get(0).getSentIntents().get(0), Activity.RESULT_OK);
		assertEquals("SOS SMS sent", ShadowToast.getTextOfLatestToast());
		report(EverySms.SENT.get(0).getSentIntents().get(0), SmsManager.RESULT_ERROR_RADIO_OFF);
		assertEquals("SOS SMS not sent", ShadowToast.getTextOfLatestToast());
		report(EverySms.SENT.get(0).getDeliveryIntents().get(0), Activity.RESULT_OK);
		assertEquals("SOS SMS delivered", ShadowToast.getTextOfLatestToast());

		// Switching SOS off clears the flag and stops the service.
		root.findViewById(R.id.btnsosonoff).performClick();
		assertFalse(context.getSharedPreferences("CPB_Shared_Preferences", 0).getBoolean("is sos active", true));
		assertEquals(SOSService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The stop is only recorded, so destroy runs onDestroy, and after it no screen-off
		// SOSReceiver should remain.
		service.destroy();
		assertTrue(sosReceivers().isEmpty());
	}

	@Test
	public void sosContactsLimitAndDelete() {
		FragmentActivity activity = sosScreen();
		ListFragment fragment = page(activity, 2);
		for (int i = 1; i <= 5; i++) {
			// Numbers 9800000021 to 9800000025 are added, one per rider.
			pick(activity, fragment, "Rider " + i, "980000002" + i);
		}
		assertEquals(5, rows(fragment).getCount());
		// A sixth add is refused with a toast before any picker is started, so no
		// activity-for-result is recorded.
		fragment.getView().findViewById(R.id.AddContactButton).performClick();
		assertEquals("Maximum 5 numbers allowed to list", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// Deleting position 1 (9800000022) shifts 9800000023 up into position 1, which leaves room
		// for one more pick, bringing the count back to 5.
		longPressAndDelete(fragment, 1);
		assertEquals(4, rows(fragment).getCount());
		assertEquals("9800000023", cell(fragment, 1, R.id.tvcallViewRow));
		pick(activity, fragment, "Rider 6", "9800000026");
		assertEquals(5, rows(fragment).getCount());
	}

	/** Six screen broadcasts within 10 s send the SOS; with no fix yet, the first fix sends it again with the link. */
	@Test
	public void powerButtonSendsSos() {
		FragmentActivity activity = sosScreen();
		ListFragment fragment = page(activity, 2);
		pick(activity, fragment, "Ravi", "9800000031");
		// Switching SOS on here starts the service that registers the screen receiver, and the
		// next line runs it by hand.
		fragment.getView().findViewById(R.id.btnsosonoff).performClick();
		Robolectric.buildService(SOSService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);

		for (int i = 0; i < 5; i++) {
			// Five alternating broadcasts (off, on, off, on, off) count as presses but are not yet
			// enough to send.
			screen(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON);
		}
		assertTrue(EverySms.SENT.isEmpty());
		screen(Intent.ACTION_SCREEN_OFF);
		assertEquals(1, EverySms.SENT.size());
		// No fix has arrived yet, so the first message is the please-contact text alone, with no
		// link.
		assertEquals(context.getString(R.string.sos_msg_please_contact), String.join("", EverySms.SENT.get(0).getParts()));

		// The first fix after that sends the message a second time, now ending in the link for
		// 13.75,100.5.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location(13.75, 100.5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, EverySms.SENT.size());
		assertEquals("9800000031", EverySms.SENT.get(1).getDestinationAddress());
		assertTrue(String.join("", EverySms.SENT.get(1).getParts()).endsWith("http://maps.google.com?q=13.75,100.5"));

		// a press window lasts 10 s: five presses then a pause start the count again
		for (int i = 0; i < 5; i++) {
			screen(Intent.ACTION_SCREEN_OFF);
		}
		// Idling 11 s moves the clock past the 10 s window, so the press after it starts a new
		// count and nothing more is sent.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
		screen(Intent.ACTION_SCREEN_OFF);
		assertEquals(2, EverySms.SENT.size());
	}

	private FragmentActivity sosScreen() {
		// Selects India, as the emergency-number test does, before the screen opens.
		SharedPreferenceManager.setSelectedCountry(context, "India");
		// The SOS_Call extra with SOS_Value opens ResourcesActivity on its SOS page, which
		// page(activity, 2) then finds.
		Intent intent = new Intent(context, ResourcesActivity.class).putExtra("SOS_Call", "SOS_Value");
		return Robolectric.buildActivity(ResourcesActivity.class, intent).setup().get();
	}

	private void screen(String action) {
		// sendBroadcast only queues delivery; idling the main looper runs the receivers before the
		// caller checks SENT.
		context.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Keeps only the registered receivers that are SOSReceiver instances with screen-off in their
	 * filter, so receivers registered by the screens themselves are not counted.
	 */
	private List<ShadowApplication.Wrapper> sosReceivers() {
		List<ShadowApplication.Wrapper> found = new ArrayList<>();
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.getBroadcastReceiver() instanceof SOSReceiver && wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF)) {
				found.add(wrapper);
			}
		}
		return found;
	}

	/**
	 * Sends the PendingIntent with the given result code, as the SMS layer reports a send or a
	 * delivery, then idles so the resulting toast exists before it is read.
	 */
	private void report(PendingIntent pendingIntent, int resultCode) {
		try {
			pendingIntent.send(context, resultCode, null);
		} catch (PendingIntent.CanceledException e) {
			// A cancelled intent means the app's callback is gone, so the test fails here instead
			// of at the toast check.
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the add button and answers the contacts picker with one phone contact. */
	private void pick(FragmentActivity activity, ListFragment fragment, String name, String number) {
		fragment.getView().findViewById(R.id.AddContactButton).performClick();
		// The picker must be a pick for phone-number content; its request is read back so the
		// result can be answered to it.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, picker.getType());
		// The result's data URI always names id 7; which contact it yields is left to Phone, which
		// has just been given this name and number.
		Phone.contact(name, number);
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
		// Idling lets the contact lookup and the list update finish before the caller counts rows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void longPressAndDelete(ListFragment fragment, int position) {
		ListView list = rows(fragment);
		View row = list.getChildAt(position);
		// Robolectric delivers no touch events, so the long-click listener is called directly; the
		// row's option panel must show before its delete button can be clicked.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		assertEquals(View.VISIBLE, row.findViewById(R.id.emergancylistoption).getVisibility());
		row.findViewById(R.id.emergencylistdeleteButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; idling first
	 * lets the pager attach that fragment.
	 */
	private static ListFragment page(FragmentActivity activity, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		Fragment fragment = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.resourcepager + ":" + position);
		return (ListFragment) fragment;
	}

	/** The fragment's list, laid out so that its rows exist as views. */
	private static ListView rows(ListFragment fragment) {
		ListView list = fragment.getListView();
		// Robolectric does not lay the list out by itself here, so measuring and laying it out at
		// a fixed 480 by 2000 makes the ListView create child views for the rows that fit.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private static String cell(ListFragment fragment, int position, int id) {
		// Goes through rows, so the layout is redone and the child at position reflects the latest
		// adapter contents.
		return ((TextView) rows(fragment).getChildAt(position).findViewById(id)).getText().toString();
	}

	private static Location location(double latitude, double longitude) {
		// A GPS-provider fix stamped with the current time, ready to be handed to
		// simulateLocation.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * Robolectric's SmsManager shadow keeps only the last message; this one keeps every message sent.
	 * Robolectric has no SMS service, which divideMessage asks first: each test message fits one part.
	 */
	@Implements(SmsManager.class)
	public static class EverySms extends ShadowSmsManager {
		/**
		 * Static because getDefault builds a new manager, and so a new shadow, on every call;
		 * setUp clears it before each test.
		 */
		static final List<ShadowSmsManager.TextMultipartParams> SENT = new ArrayList<>();

		/** A new manager each time: the default one may have been made, with the plain shadow, by an earlier test. */
		@Implementation
		protected static SmsManager getDefault() {
			// Calls SmsManager's (Context, int) constructor by reflection, with a null context and
			// the default subscription id.
			return ReflectionHelpers.callConstructor(SmsManager.class, ClassParameter.from(Context.class, null),
					ClassParameter.from(int.class, SubscriptionManager.DEFAULT_SUBSCRIPTION_ID));
		}

		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			// Every text is returned whole as one part, so a text longer than 160 characters fails
			// the test instead of being split.
			assertTrue(text.length() <= 160);
			return new ArrayList<>(List.of(text));
		}

		@Implementation
		@Override
		protected void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
				ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
			super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
			// super stores these params as the last message; they are added to SENT right away,
			// before the next send replaces them.
			SENT.add(getLastSentMultipartTextMessageParams());
		}
	}
}
