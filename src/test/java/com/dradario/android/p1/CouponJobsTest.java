/*
 * Robolectric tests of the service-offer coupon on ResourcesActivity against the backend. A rider
 * is signed in with Vietnam as the country, the screen loads its offer text into shared
 * preferences, and tapping the coupon button checks for a ten-digit mobile number before a coupon
 * is requested. Each coupon is checked both in the local CouponCodeDBHelper table and in the
 * history the backend returns through CouponManager. The second test rewrites the local coupon
 * date and presses the search back button so the screen recounts the days left and expires the
 * coupon.
 */
package com.dradario.android.p1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradario.android.p1.activity.ResourcesActivity;
import com.dradario.android.p1.dbcontroller.CouponCodeDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.CouponManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.CouponCode;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.pref.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Vietnam's service coupon on the bike points tab: request, remaining days, expiry and terms. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

	/**
	 * Robolectric's application, so preferences and the coupon table are those the screen uses.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** A rider without a number gives one in the dialog and takes a coupon from the fixed address. */
	@Test
	public void takeCouponWithTenDigitNumber() {
		// With no stored number, the coupon button opens the mobile number dialog.
		String profileId = rider(null);
		Activity activity = Robolectric.buildActivity(ResourcesActivity.class).setup().get();
		// The key appears once the screen has finished loading the offer, so checks before it
		// could see default text.
		Wait.until(() -> context.getSharedPreferences("CPB_Shared_Preferences", 0).contains("service_offer_sms_text"));
		assertEquals("Get Service Offer", text(activity, R.id.txtGetOff));

		activity.findViewById(R.id.getCouponButton1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_diablog_mobile_no)).setText("091234567");
		dialog.findViewById(R.id.button_dialog_save_mobile_number).performClick();
		assertEquals(context.getString(R.string.str_dialog_mobile_number_validation), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.edt_diablog_mobile_no)).setText("0912345678");
		dialog.findViewById(R.id.button_dialog_save_mobile_number).performClick();
		assertFalse(dialog.isShowing());
		View expiry = activity.findViewById(R.id.expirySearchView);
		// The expiry view appears only when the coupon has arrived; a fresh coupon has 14 days.
		Wait.until(() -> expiry.getVisibility() == View.VISIBLE);
		assertEquals("Offer expires in 14 days", text(activity, R.id.txtExpireDays));
		assertEquals("Check your inbox for the coupon code", text(activity, R.id.txtCheckMessageInbox));
		assertEquals(View.GONE, activity.findViewById(R.id.getCouponButton1).getVisibility());

		// The local code must equal the backend's code, dated today and marked "N".
		CouponCode local = new CouponCodeDBHelper(context).getActiveUserCoupon(profileId);
		CouponCode remote = history(profileId).get(0);
		assertEquals(remote.getUserCoupon(), local.getCoupon_code());
		assertEquals(date(0), remote.getCoupon_date());
		assertEquals("N", remote.getUser_CoupanUsed());

		// The terms link opens a dialog with the terms string, and its close button dismisses it.
		activity.findViewById(R.id.txttcapplysearchview).performClick();
		Dialog terms = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.coupon_terms_and_conditions),
				((TextView) terms.findViewById(R.id.text_view_terms_and_conditions)).getText().toString());
		terms.findViewById(R.id.button_terms_and_conditions_close).performClick();
		assertFalse(terms.isShowing());
	}

	/** A stored number must have 10 digits; days count down from 14; an older coupon is expired on both sides. */
	@Test
	public void storedNumberRemainingDaysAndExpiry() {
		// A stored nine-digit number is refused with a toast and no dialog.
		String profileId = rider("912345678");
		Activity activity = Robolectric.buildActivity(ResourcesActivity.class).setup().get();
		Wait.until(() -> context.getSharedPreferences("CPB_Shared_Preferences", 0).contains("service_offer_sms_text"));
		activity.findViewById(R.id.getCouponButton1).performClick();
		assertEquals(context.getString(R.string.str_mobile_number_validation), ShadowToast.getTextOfLatestToast());

		// Saving a ten-digit number on the current profile lets the next click request the coupon
		// directly.
		Profile numbered = new ProfileManager(context).getCurrentProfile();
		numbered.setProfile_mobile_number("0912345678");
		new ProfileManager(context).setCurrentProfile(numbered);
		activity.findViewById(R.id.getCouponButton1).performClick();
		CouponCodeDBHelper helper = new CouponCodeDBHelper(context);
		Wait.until(() -> helper.getActiveUserCoupon(profileId) != null);

		CouponCode coupon = helper.getActiveUserCoupon(profileId);
		coupon.setUserId(profileId);
		// Backdated three days: 14 − 3 = 11 days left once the back button makes the screen
		// recount.
		coupon.setCoupon_date(date(-3));
		helper.insertOrUpdate(coupon, true);
		activity.findViewById(R.id.btn_search_back).performClick();
		assertEquals("Offer expires in 11 days", text(activity, R.id.txtExpireDays));

		// Fifteen days back is past 14, so the local table has no active coupon, and the backend
		// history switches to "e" after an asynchronous update.
		coupon.setCoupon_date(date(-15));
		helper.insertOrUpdate(coupon, true);
		activity.findViewById(R.id.btn_search_back).performClick();
		assertEquals(0, helper.checkActiveCouponPresent(profileId));
		Wait.until(() -> "e".equals(history(profileId).get(0).getUser_CoupanUsed()));
	}

	/** Signs in a new rider with this mobile number, in Vietnam. */
	private String rider(String mobileNumber) {
		// The backend must be up before the rider is created and signed in.
		Wait.backend();
		Profile profile = new Profile();
		profile.setName("Vu Coupon");
		profile.setProfile_mobile_number(mobileNumber);
		Wait.signIn(Wait.rider(profile));
		SharedPreferenceManager.setSelectedCountry(context, "Vietnam");
		SharedPreferenceManager.setDeviceLocale(context, "India");
		return profile.getId();
	}

	private List<CouponCode> history(String profileId) {
		List<CouponCode> coupons = Wait.call(CustomListener.GetCouponCodeHistoryListener.class,
				l -> new CouponManager(context).getCouponCodeHistory(profileId, l));
		// A new rider has exactly one coupon, so tests read index 0.
		assertEquals(1, coupons.size());
		return coupons;
	}

	/**
	 * Today plus the given days as dd-MM-yyyy, the form compared with the backend's dates; for
	 * example, -3 on the 20th gives the 17th.
	 */
	private static String date(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(calendar.getTime());
	}

	/**
	 * A view id missing from the layout fails here with a plain assertion.
	 */
	private static String text(Activity activity, int id) {
		TextView view = activity.findViewById(id);
		assertNotNull(view);
		return view.getText().toString();
	}
}
