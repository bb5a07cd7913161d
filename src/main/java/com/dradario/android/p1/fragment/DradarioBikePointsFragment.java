/*
 * Lets the user search bike points kept in a local database for the selected country, and claim a
 * service-offer coupon. onCreate reads the country, starts downloads of the coupon history and
 * offer texts, and for Thailand refreshes the bike-point table through a background task.
 * onCreateView binds the views, fills the state and city autocompletes from that country's
 * database helper, and wires the search, back and coupon buttons. A search runs fillData, which
 * swaps the input form for the expandable result list; the back button reverses this. The coupon
 * panel is redrawn by displayActiveCouponCode_ForSearchView on onStart, on going back, and after
 * new offer texts or a new coupon arrive, and it is only shown for Vietnam.
 */
package com.dradario.android.p1.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.activity.DradarioApplication;
import com.dradario.android.p1.activity.DradarioProgressDialog;
import com.dradario.android.p1.activity.SelectCountry;
import com.dradario.android.p1.activity.TermsAndConditionsDialog;
import com.dradario.android.p1.adapter.StoreListAdapter;
import com.dradario.android.p1.adapter.ThaiStroreListAdapter;
import com.dradario.android.p1.dbcontroller.CouponCodeDBHelper;
import com.dradario.android.p1.dbcontroller.StoreDbHelper;
import com.dradario.android.p1.dbcontroller.StoreDbHelperIndo;
import com.dradario.android.p1.dbcontroller.StoreDbHelperThai;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BikePointsManager;
import com.dradario.android.p1.manager.CouponManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.BikePoints;
import com.dradario.android.p1.model.CouponCode;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.ServiceOfferText;
import com.dradario.android.p1.model.ThilandBikePoint;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.drarofen.android.sharedlib.model.CustomError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

/**
 * The fragment itself is the group-expand, group-click, long-click and scroll listener for the
 * result list, so the option-row and accordion state below lives in its fields.
 */
public class DradarioBikePointsFragment extends Fragment implements ExpandableListView.OnGroupExpandListener, AdapterView.OnItemLongClickListener, ExpandableListView.OnGroupClickListener, AbsListView.OnScrollListener {
	private static final String TAG = DradarioBikePointsFragment.class.getName();
	private ProfileManager objProfileManager;
	/**
	 * Filled lazily from the current profile wherever it is still null; it is the key for coupon
	 * database queries and for every coupon server call.
	 */
	private String loggedInUserProfileId;
	private ExpandableListView listView;
	/**
	 * fillData declares a local list with the same name, so search results are not written to this
	 * field.
	 */
	private List<BikePoints> listBikePoints;
	private LinearLayout bikePointListLayout;
	/**
	 * Only the adapter that matches the country is set, by fillData; onGroupExpand reads the same
	 * one, so the two must stay paired with the country checks.
	 */
	StoreListAdapter storeListAdapter;
	ThaiStroreListAdapter thaiStroreListAdapter;
	EditText editTextLocationSearch, editTextStoreNameSearch;
	AutoCompleteTextView auto_states, auto_city;
	ImageButton clearstate, clearcity;
	ImageButton searchBikePoints, btnSearchBack;
	Boolean SearchButtonVisible = false;
	ImageButton getCouponButton;
	SharedPreferences sharedPreferences;
	TextView txtCouponCode, txtGetOff, txtCheckMessageInbox, modifySearchtv, txtExpireSearch;
	int Rowclicked;
	Cursor PassCursor;
	/**
	 * Replaced with a new dd-MM-yyyy formatter on every getCurrentDate call.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Reassigned each time a progress dialog is created; callbacks keep their own final copy so
	 * that they dismiss the dialog they showed.
	 */
	DradarioProgressDialog dradarioProgressDialog;
	private RelativeLayout linearCouponCode;
	RelativeLayout expirySearchView;
	private ScrollView mainScrollLayoutSearchInput;

	/**
	 * Filled from the trimmed form fields when the search button is clicked.
	 */
	String strCityName = null, strLocation = null, strBikePointName = null, strStateName = null;

	private Context context;

	/**
	 * Creates the fragment with the given int stored in its arguments under the key "val".
	 */
	public static DradarioBikePointsFragment init(int val) {
		DradarioBikePointsFragment objAllNewsFeedFragment = new DradarioBikePointsFragment();

		Bundle args = new Bundle();
		args.putInt("val", val);
		objAllNewsFeedFragment.setArguments(args);

		return objAllNewsFeedFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/*
		 * We have to inflate the layout before getting reference over any items
		 */
		View v = inflater.inflate(R.layout.store_list_activity, container, false);
		((DradarioApplication) getActivity().getApplication()).sendScreen(TAG);

		// selectedCountry is read in onCreate, which runs first. With no country chosen, the
		// country picker is started and the host activity finishes, but the rest of this method
		// still runs because there is no return.
		if (selectedCountry.equals("NoCountry")) {
			startActivity(new Intent(context, SelectCountry.class));
			DradarioBikePointsFragment.this.getActivity().finish();
		}
		// The result list stays empty until fillData sets an adapter.
		listView = (ExpandableListView) v.findViewById(R.id.listView_store_list);
		listView.setOnGroupExpandListener(this);

		listView.setOnGroupClickListener(this);

		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);

		getCouponButton = (ImageButton) v.findViewById(R.id.getCouponButton1);
		expirySearchView = (RelativeLayout) v.findViewById(R.id.expirySearchView);
		txtCouponCode = (TextView) v.findViewById(R.id.txtCouponCode);
		txtGetOff = (TextView) v.findViewById(R.id.txtGetOff);
		txtCheckMessageInbox = (TextView) v.findViewById(R.id.txtCheckMessageInbox);

		modifySearchtv = (TextView) v.findViewById(R.id.EditSearchBikePointHeading);

		txtExpireSearch = (TextView) v.findViewById(R.id.txtExpireDays);

		// Replaces the manager built in onCreate; the profile id is fetched again only if onCreate
		// left it null.
		objProfileManager = new ProfileManager(context);

		if (loggedInUserProfileId == null) {
			loggedInUserProfileId = objProfileManager.getCurrentProfile().getId();
		}

		// This preferences file holds the offer texts written by getCouponsListFromServer and read
		// when the coupon panel and coupon request are built.
		sharedPreferences = getActivity().getSharedPreferences("CPB_Shared_Preferences", Context.MODE_PRIVATE);

		listBikePoints = new ArrayList<BikePoints>();
		editTextLocationSearch = (EditText) v.findViewById(R.id.editText_location);

		editTextStoreNameSearch = (EditText) v.findViewById(R.id.editText_name_of_store);
		auto_states = (AutoCompleteTextView) v.findViewById(R.id.autocomplete_state);
		auto_city = (AutoCompleteTextView) v.findViewById(R.id.autocomplete_city);

		mainScrollLayoutSearchInput = (ScrollView) v.findViewById(R.id.scrollView_search_bikepoint);

		bikePointListLayout = (LinearLayout) v.findViewById(R.id.linear_layout_bike_point_list);
		clearcity = (ImageButton) v.findViewById(R.id.clearcitybutton);
		clearstate = (ImageButton) v.findViewById(R.id.clearstatebutton);
		// Only the hints change for Thailand; the autocomplete data comes from the country
		// branches below.
		if (selectedCountry.equalsIgnoreCase("Thailand")) {
			auto_states.setHint(getResources().getString(R.string.bike_point_state_hint_thai));
			auto_city.setHint(getResources().getString(R.string.city_thai));

		}
		linearCouponCode = (RelativeLayout) v.findViewById(R.id.linearCouponCode);

		searchBikePoints = (ImageButton) v.findViewById(R.id.btnSearchBikePoints);
		btnSearchBack = (ImageButton) v.findViewById(R.id.btn_search_back);

		TextView tcApplySearchView = (TextView) v.findViewById(R.id.txttcapplysearchview);

		tcApplySearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TermsAndConditionsDialog dialog = new TermsAndConditionsDialog();
				dialog.openDialog_Dialog(context);
			}
		});

		// onCreate already created and showed a dialog for the coupon history; its callback holds
		// its own reference, so replacing the field here does not stop that dialog from being
		// dismissed.
		dradarioProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, true);

		// Clears only the city; the state and the city suggestions stay as they are.
		clearcity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				auto_city.setText("");

			}
		});

		// Clearing the state also clears the city, because the city suggestions were loaded for
		// the old state.
		clearstate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				auto_city.setText("");

				auto_states.setText("");

			}
		});

		// Countries without a database helper, such as Vietnam, keep this single "not available"
		// entry, and so does a helper that returns null.
		String countries[] = {getActivity().getString(R.string.not_available)};
		if (selectedCountry.equalsIgnoreCase("India")) {
			StoreDbHelper storeDbHelper = new StoreDbHelper(getActivity());
			countries = storeDbHelper.getStateNames();

		} else if (selectedCountry.equalsIgnoreCase("Indonesia")) {
			StoreDbHelperIndo storeDbHelper = new StoreDbHelperIndo(getActivity());

			countries = storeDbHelper.getStateNames();
		} else if (selectedCountry.equalsIgnoreCase("Thailand")) {
			StoreDbHelperThai storeDbHelper = new StoreDbHelperThai(getActivity());
			countries = storeDbHelper.getStateNames();
		}
		if (countries == null) {
			countries = new String[] {getActivity().getString(R.string.not_available)};
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_textview, countries);

		auto_states.setAdapter(adapter);

		// Loads the first city suggestions with a null state, before the user has picked one.
		getCityNames(null);

		// After a city is picked, the city suggestions are reloaded for whatever text is in the
		// state field.
		auto_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				if (auto_city.isPopupShowing()) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// SHOW_FORCED with toggleSoftInput flips the keyboard, so it is only toggled
					// while the suggestion popup was open.
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}

				if (auto_states != null) {
					strStateName = auto_states.getText().toString().trim();

					getCityNames(strStateName);
				}
			}
		});

		// Picking a state clears the city and reloads the city suggestions for that state; the
		// trimmed text is never null, so the check below always passes.
		auto_states.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				if (auto_states.isPopupShowing()) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}

				if (auto_states != null) {
					strStateName = auto_states.getText().toString().trim();
					auto_city.setText("");

					if (strStateName != null) {
						getCityNames(strStateName);
					}
				}
			}
		});

		// Returns from the results to the input form, hides the result header and back button, and
		// redraws the coupon panel.
		btnSearchBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mainScrollLayoutSearchInput != null) {
					mainScrollLayoutSearchInput.setVisibility(View.VISIBLE);
				}
				if (modifySearchtv != null) {
					modifySearchtv.setVisibility(View.INVISIBLE);
				}
				if (bikePointListLayout != null) {
					bikePointListLayout.setVisibility(View.GONE);
				}
				if (btnSearchBack != null) {
					btnSearchBack.setVisibility(View.GONE);
				}
				displayActiveCouponCode_ForSearchView();
			}
		});

		// Uses the mobile number from the profile. A missing number opens the entry dialog, and
		// only the length is tested: 10 characters send the request, while 9 or 11 show the
		// validation toast.
		getCouponButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userMobileNumber = getUserMobileNumber();
				if (userMobileNumber == null || userMobileNumber.isEmpty()) {
					showDialog().show();
				} else {
					if (userMobileNumber.length() == 10) {
						getActiveCouponCode(userMobileNumber);
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.str_mobile_number_validation), Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		// Gathers the four filters; fillData later turns each empty one into null.
		searchBikePoints.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (auto_states != null) {
					strStateName = auto_states.getText().toString().trim();
				}
				if (auto_city != null) {
					strCityName = auto_city.getText().toString().trim();
				}
				if (editTextLocationSearch != null) {
					strLocation = editTextLocationSearch.getText().toString().trim();
				}
				if (editTextStoreNameSearch != null) {
					strBikePointName = editTextStoreNameSearch.getText().toString().trim();
				}
				// At least one filter is required: all four empty after trimming shows a hint
				// toast, while for example only a city filled proceeds with three null filters.
				if (strStateName.isEmpty() && strCityName.isEmpty() && strLocation.isEmpty() && strBikePointName.isEmpty()) {
					Toast.makeText(getActivity(), getResources().getString(R.string.bike_point_search_parameter), Toast.LENGTH_LONG).show();

				} else {
					// search in table for these constraint

					fillData(strStateName, strCityName, strLocation, strBikePointName);

				}
			}
		});
		return v;

	}

	/**
	 * Builds the number-entry dialog without showing it; the caller shows it. The entered number
	 * goes straight to getActiveCouponCode, and nothing here writes it to the profile.
	 */
	public Dialog showDialog() {
		final Dialog dialog = new Dialog(context);
		// The no-title feature has to be requested before setContentView, or the window rejects
		// the request.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_save_mobile_number);
		dialog.setCancelable(true);
		final Button buttonok = (Button) dialog.findViewById(R.id.button_dialog_save_mobile_number);
		TextView txtMobileText = (TextView) dialog.findViewById(R.id.mobile_number_dialog_text);
		txtMobileText.setText(context.getResources().getString(R.string.str_dialog_save_mobile_number));
		final EditText edMobileNumber = (EditText) dialog.findViewById(R.id.edt_diablog_mobile_no);
		buttonok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				String strMobileNumber = edMobileNumber.getText().toString().trim();

				// The trimmed text is never null. Empty input and a length other than 10 show the
				// same message and leave the dialog open.
				if (strMobileNumber == null || strMobileNumber
						.isEmpty()) {
					Toast.makeText(context, context.getResources().getString(R.string.str_dialog_mobile_number_validation), Toast.LENGTH_SHORT).show();
				} else {
					if (strMobileNumber.length() == 10) {

						getActiveCouponCode(strMobileNumber);
						// The dialog closes only once a 10-character number has been sent.
						dialog.dismiss();
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.str_dialog_mobile_number_validation), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		Button buttonCancel = (Button) dialog.findViewById(R.id.button_dialog_cancel_mobile_number);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * Returns null when there is no current profile, or the profile's number as stored, which can
	 * also be null or empty.
	 */
	protected String getUserMobileNumber() {
		String mobileNumber = null;
		ProfileManager objProfileManager = new ProfileManager(context);
		Profile currentProfile = objProfileManager.getCurrentProfile();
		if (currentProfile != null) {
			mobileNumber = currentProfile.getProfile_mobile_number();
		}
		return mobileNumber;
	}

	/**
	 * Redraws the coupon panel each time the fragment starts, so coupon changes made while it was
	 * stopped are shown.
	 */
	@Override
	public void onStart() {
		super.onStart();
		displayActiveCouponCode_ForSearchView();

	}

	void showToast(final String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns to the search form by hiding the result list.
	 */
	void ShowCoupon() {
		bikePointListLayout.setVisibility(View.GONE);
		mainScrollLayoutSearchInput.setVisibility(View.VISIBLE);

	}

	/**
	 * @param strStateName
	 *            Get City Names according to state selected by user
	 */
	protected void getCityNames(String strStateName) {
		// Countries without a helper get an empty array, so the city field shows no suggestions;
		// unlike the state list, there is no "not available" entry.
		String cities[] = {};
		if (selectedCountry.equalsIgnoreCase("India")) {
			StoreDbHelper storeDbHelper = new StoreDbHelper(getActivity());
			cities = storeDbHelper.getCityNames(strStateName);

		} else if (selectedCountry.equalsIgnoreCase("Indonesia")) {
			StoreDbHelperIndo storeDbHelper = new StoreDbHelperIndo(getActivity());
			cities = storeDbHelper.getCityNames(strStateName);
		} else if (selectedCountry.equalsIgnoreCase("Thailand")) {
			StoreDbHelperThai storeDbHelper = new StoreDbHelperThai(getActivity());
			cities = storeDbHelper.getCityNames(strStateName);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_textview, cities);

		auto_city.setAdapter(adapter);
	}

	/**
	 * Runs before onCreateView and sets the context, the country and the profile id that the view
	 * setup relies on.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		objProfileManager = new ProfileManager(context);

		// Every later country branch compares against this value, using equals in one place and
		// equalsIgnoreCase in the others.
		selectedCountry = SharedPreferenceManager.getSelectedCountry(getActivity());

		if (loggedInUserProfileId == null) {
			loggedInUserProfileId = objProfileManager.getCurrentProfile().getId();
		}
		// The coupon history and offer texts are requested for every country, although the panel
		// is only shown for Vietnam.
		getCouponsListFromServer();

		// Only Thailand refreshes its bike-point table from the server when the fragment is
		// created.
		if (selectedCountry.equalsIgnoreCase("Thailand")) {
			getStoreListFromServer();
		}
	}

	/**
	 * Method to display the active coupon state in the search view
	 */
	protected void displayActiveCouponCode_ForSearchView() {
		// checkActiveCouponPresent returns 1 for an active coupon and 0 for none. Any other value
		// is passed to markCouponExpired, which hands that number to the database helper and, as a
		// string, to the server's expire call.
		if (selectedCountry.equalsIgnoreCase("Vietnam")) {
			CouponCodeDBHelper objCouponCodeDBHelper = new CouponCodeDBHelper(context);
			if (loggedInUserProfileId == null) {
				loggedInUserProfileId = objProfileManager.getCurrentProfile().getId();
			}
			long activeCouponState = objCouponCodeDBHelper.checkActiveCouponPresent(loggedInUserProfileId);

			// With an active coupon, the panel shows the expiry row and the inbox message instead
			// of the get-coupon button.
			if (activeCouponState == 1) {
				expirySearchView.setVisibility(View.VISIBLE);
				getCouponButton.setVisibility(View.GONE);
				txtGetOff.setVisibility(View.GONE);
				txtCheckMessageInbox.setVisibility(View.VISIBLE);
				// The stored offer text holds two parts split by "###". For "Get offer###See
				// inbox", state 1 shows "See inbox" and state 0 shows "Get offer"; text without
				// "###" is used whole in both states.
				String Getofferdetailtext = sharedPreferences
						.getString("service_get_offer_text", "Please check your message for service offer details");
				if (Getofferdetailtext.contains("###")) {
					int length = Getofferdetailtext.indexOf("###");
					Getofferdetailtext = Getofferdetailtext.substring(length + 3);

				}
				txtCheckMessageInbox.setText(Getofferdetailtext);
				// The coupon date was stored as dd-MM-yyyy by saveActiveCouponInDB; the expiry
				// line is left unchanged when the date is null.
				CouponCode objCouponCode = objCouponCodeDBHelper.getActiveUserCoupon(loggedInUserProfileId);
				String couponDate = objCouponCode.getCoupon_date();

				if (couponDate != null) {
					String validityText = getValidityString(couponDate);
					txtExpireSearch.setText(validityText);
				}

			} else if (activeCouponState == 0) {

				if (getCouponButton != null) {
					getCouponButton.setVisibility(View.VISIBLE);

				}

				if (txtCouponCode != null) {
					txtCouponCode.setVisibility(View.INVISIBLE);
				}
				String GetofferText = sharedPreferences.getString("service_get_offer_text", "Get Service Offer");

				if (GetofferText.contains("###")) {
					int length = GetofferText.indexOf("###");
					GetofferText = GetofferText.substring(0, length);

				}
				txtGetOff.setText(GetofferText);
				if (txtCheckMessageInbox != null) {
					txtCheckMessageInbox.setVisibility(View.GONE);
				}
				expirySearchView.setVisibility(View.GONE);

			} else if (activeCouponState != 0 && activeCouponState != 1) {
				markCouponExpired(activeCouponState);
			}
		} else {
			// Outside Vietnam, the coupon area and its button are hidden.
			if (linearCouponCode != null) {
				linearCouponCode.setVisibility(View.INVISIBLE);
			}
			if (getCouponButton != null) {
				getCouponButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Expires the coupon in the local database first, then reports it to the server without
	 * waiting for a result.
	 */
	private void markCouponExpired(long activeCouponState) {
		if (loggedInUserProfileId == null) {
			loggedInUserProfileId = objProfileManager.getCurrentProfile().getId();
		}
		CouponCodeDBHelper objCouponCodeDBHelper = new CouponCodeDBHelper(context);
		objCouponCodeDBHelper.markCouponExpired(activeCouponState, loggedInUserProfileId);
		markCouponExpiryOnServer(activeCouponState);
	}

	/**
	 * Coupon Life time value should be set in days
	 */
	private String getValidityString(String couponDate) {
		// The date-only pattern drops the time of day: today is formatted and parsed back, so both
		// dates are midnight and the difference is a whole number of days.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", java.util.Locale.ENGLISH);

		String currentDateString = dateFormat.format(Calendar.getInstance().getTime());

		Date currentDate, couponCreationDate;
		try {
			currentDate = dateFormat.parse(currentDateString);
			couponCreationDate = dateFormat.parse(couponDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}

		long diff = currentDate.getTime() - couponCreationDate.getTime();

		// Divides by 86,400,000 ms per day, truncating toward zero.
		diff = diff / (24 * 60 * 60 * 1000);

		final long coutponTakenIn = 14;

		// Days left are 14 minus the days elapsed: a coupon taken 3 days ago gives 11, and one
		// taken 20 days ago gives -6 because no lower bound is applied.
		diff = coutponTakenIn - diff;

		return String.format(getResources().getString(R.string.offer_expires), diff);

	}

	/**
	 * Stores each history coupon with the false flag; the active coupon from getActiveCouponCode
	 * is stored with true instead.
	 */
	protected void saveCouponHistoryInDB(List<CouponCode> listCouponCode) {
		CouponCodeDBHelper objCouponCodeDBHelper = new CouponCodeDBHelper(context);
		CouponCode objCouponCode = new CouponCode();
		ListIterator<CouponCode> listItem = listCouponCode.listIterator();
		while (listItem.hasNext()) {
			objCouponCode = listItem.next();
			objCouponCodeDBHelper.insertOrUpdate(objCouponCode, false);
		}
		objCouponCodeDBHelper.close();
	}

	protected void saveActiveCouponInDB(CouponCode objCouponCode) {
		CouponCodeDBHelper objCouponCodeDBHelper = new CouponCodeDBHelper(context);
		// Stamps today's date in dd-MM-yyyy, the user id and the unused flag "N";
		// getValidityString later counts the days left from this date.
		objCouponCode.setCoupon_date(getCurrentDate());
		objCouponCode.setUserId(loggedInUserProfileId);
		objCouponCode.setUser_CoupanUsed("N");

		objCouponCodeDBHelper.insertOrUpdate(objCouponCode, true);
		objCouponCodeDBHelper.close();
	}

	/**
	 * Saves the user's coupon history from the server, which dismisses the progress dialog, and
	 * keeps the service offer texts in preferences for the coupon panel and the coupon request.
	 */
	private void getCouponsListFromServer() {
		// The dialog is only created and shown when a context exists.
		CouponManager objCouponManager = new CouponManager(context);
		if (context != null) {
			dradarioProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, true);
			if (dradarioProgressDialog != null) {
				dradarioProgressDialog.show();
			}
		}
		// A final local copy, so the callbacks dismiss this dialog even after onCreateView or
		// getActiveCouponCode replace the field.
		final DradarioProgressDialog progressDialog = dradarioProgressDialog;
		objCouponManager.getCouponCodeHistory(loggedInUserProfileId, new CustomListener.GetCouponCodeHistoryListener() {

			@Override
			public void onNoConnectionAvailable() {
				progressDialog.dismiss();
			}

			@Override
			public void onFailed(CustomError error) {
				progressDialog.dismiss();
			}

			@Override
			public void onComplete(List<CouponCode> coupons) {
				saveCouponHistoryInDB(coupons);
				progressDialog.dismiss();
			}
		});
		// Runs alongside the history request, and failures are ignored. On success, both texts are
		// saved and the panel is redrawn so that the "###" split texts appear.
		objCouponManager.getServiceOfferText(new CustomListener.GetServiceOfferTextListener() {

			@Override
			public void onNoConnectionAvailable() {

			}

			@Override
			public void onFailed(CustomError error) {

			}

			@Override
			public void onComplete(ServiceOfferText serviceOfferText) {
				// commit writes synchronously, so the redraw on the next line already reads the
				// new texts.
				sharedPreferences.edit().putString("service_offer_sms_text", serviceOfferText.getService_sms_offer_text())
						.putString("service_get_offer_text", serviceOfferText.getInbox_chk_display_text()).commit();
				displayActiveCouponCode_ForSearchView();
			}
		});
	}

	/**
	 * The coupon identifier goes to the server as a string, and every outcome is ignored.
	 */
	private void markCouponExpiryOnServer(Long activeCouponState) {
		CouponManager objCouponManager = new CouponManager(context);
		objCouponManager.expireCoupon(String.valueOf(activeCouponState), new CustomListener.CouponExpire() {

			@Override
			public void onNoConnectionAvailable() {

			}

			@Override
			public void onFailed(CustomError error) {

			}

			@Override
			public void onComplete() {

			}
		});
	}

	/**
	 * Records the coupon taken today for the user on the app's server; the outcome is not shown.
	 */
	protected void addCouponOnDradarioServer(String coupon_code) {
		CouponManager objCouponManager = new CouponManager(context);
		// Sends today's date in the same dd-MM-yyyy format that saveActiveCouponInDB stores
		// locally.
		objCouponManager.addUserCoupon(coupon_code, loggedInUserProfileId, getCurrentDate(), new CustomListener.AddUserCouponListener() {

			@Override
			public void onNoConnectionAvailable() {

			}

			@Override
			public void onFailed(CustomError error) {

			}

			@Override
			public void onComplete() {

			}
		});
	}

	/**
	 * Asks the server for a coupon for this profile and number, sending the stored SMS offer text.
	 * On success, it saves the coupon locally before registering it on the server and redrawing,
	 * so the redraw finds the new active row.
	 */
	private void getActiveCouponCode(final String mobileNumber) {

		CouponManager objCouponManager = new CouponManager(context);

		// The progress dialog stays until the coupon request answers. The SMS text is encoded and
		// decoded as UTF-8, which gives back the same string.
		dradarioProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, true);
		if (dradarioProgressDialog != null) {
			dradarioProgressDialog.show();
		}
		String message_text = "";

		if (sharedPreferences != null) {
			// Until the offer texts have been downloaded, an empty message is sent.
			message_text = sharedPreferences.getString("service_offer_sms_text", "");
		}

		try {
			byte[] converttoBytes = message_text.getBytes("UTF-8");
			final String getCouponMessage = new String(converttoBytes, "UTF-8");
			final DradarioProgressDialog progressDialog = dradarioProgressDialog;
			objCouponManager.getCoupon(loggedInUserProfileId, mobileNumber, getCouponMessage, new CustomListener.GetCouponListener() {

				@Override
				public void onNoConnectionAvailable() {
					progressDialog.dismiss();
					showToast(getString(R.string.no_internet_connection_available));
				}

				@Override
				public void onFailed(CustomError error) {
					progressDialog.dismiss();
					showToast(error.getErrorMessage());
				}

				@Override
				public void onComplete(CouponCode coupon) {
					progressDialog.dismiss();
					saveActiveCouponInDB(coupon);
					addCouponOnDradarioServer(coupon.getCoupon_code());
					displayActiveCouponCode_ForSearchView();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return Current Date in dd-MM-yyyy format
	 */
	private String getCurrentDate() {
		// This pattern must match the one getValidityString parses, or stored coupon dates fail to
		// parse and the expiry text goes blank.
		dateFormat = new SimpleDateFormat(
				"dd-MM-yyyy", java.util.Locale.ENGLISH);
		return dateFormat.format(Calendar.getInstance().getTime());
	}

	/**
	 * Downloads the Thai bike points behind a non-cancelable dialog, which stays open through the
	 * database write that follows.
	 */
	private void getStoreListFromServer() {
		BikePointsManager objBikePointsManager = new BikePointsManager(getActivity());

		final ProgressDialog lcastrolProgressDialog = new ProgressDialog(getActivity());
		lcastrolProgressDialog.setIndeterminate(false);
		lcastrolProgressDialog.setCancelable(false);

		lcastrolProgressDialog.setMessage("Refreshing bike points");
		if (lcastrolProgressDialog != null) {
			lcastrolProgressDialog.show();
		}
		objBikePointsManager.getBikingPoints(new CustomListener.BikePointsListener() {

			@Override
			public void onNoConnectionAvailable() {
				// On failure, the dialog is dismissed only if it is still showing, and the local
				// table keeps its old rows.
				if (lcastrolProgressDialog != null && lcastrolProgressDialog.isShowing()) {
					lcastrolProgressDialog.dismiss();
				}
			}

			@Override
			public void onFailed(CustomError error) {

				if (lcastrolProgressDialog != null && lcastrolProgressDialog.isShowing()) {
					lcastrolProgressDialog.dismiss();
				}
			}

			@Override
			public void onComplete(List<ThilandBikePoint> bikePoints) {
				// The insert runs off the main thread; the task takes over the dialog and
				// dismisses it when done.
				new inserDatatoDBtask(lcastrolProgressDialog, bikePoints).execute();
			}

		});
	}

	/**
	 * Writes the downloaded Thai points in the background. onPreExecute shows the dialog again if
	 * it has closed, doInBackground always returns true, and onPostExecute dismisses the dialog.
	 */
	public class inserDatatoDBtask extends AsyncTask<Void, Void, Boolean> {
		List<ThilandBikePoint> thaiBikePoints;
		ProgressDialog lcastrolProgressDialog;

		public inserDatatoDBtask(ProgressDialog lcastrolProgressDialog, List<ThilandBikePoint> thaiBikePoints) {
			this.thaiBikePoints = thaiBikePoints;
			this.lcastrolProgressDialog = lcastrolProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Applies the same settings as getStoreListFromServer, so the dialog looks the same
			// whether it is still open or shown again here.
			lcastrolProgressDialog.setIndeterminate(false);
			lcastrolProgressDialog.setCancelable(false);

			lcastrolProgressDialog.setMessage("Refreshing bike points");
			if (lcastrolProgressDialog != null) {
				if (!lcastrolProgressDialog.isShowing()) {
					lcastrolProgressDialog.show();
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			saveThaiBikePoints(thaiBikePoints);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (lcastrolProgressDialog != null) {
				lcastrolProgressDialog.dismiss();
			}
		}
	}

	/**
	 * @param thaiBikePoints
	 *            Save thai Bike Point in Database
	 */
	protected void saveThaiBikePoints(List<ThilandBikePoint> thaiBikePoints) {
		// Runs on the task's background thread. Each point is inserted or updated in turn, and
		// nothing is written when the context is null.
		if (context != null) {
			StoreDbHelperThai objStoreDbHelper = new StoreDbHelperThai(context);

			if (objStoreDbHelper != null) {
				ThilandBikePoint objBikePoints = new ThilandBikePoint();
				ListIterator<ThilandBikePoint> listBikePoints = thaiBikePoints.listIterator();
				while (listBikePoints.hasNext()) {
					objBikePoints = listBikePoints.next();
					objStoreDbHelper.insertOrUpdate(objBikePoints);
				}
			}
		}

	}

	/**
	 * @param bikePoints
	 *            Save Indian and Indonesian Bike Point in database
	 */
	protected void saveBikingPointInDB(List<BikePoints> bikePoints) {
		// Chooses the India or Indonesia table by country; for any other country, including
		// Thailand, nothing is written.
		if (getActivity() != null) {

			if (selectedCountry.equalsIgnoreCase("India")) {
				StoreDbHelper objStoreDbHelper = new StoreDbHelper(getActivity());

				if (objStoreDbHelper != null) {
					BikePoints objBikePoints = new BikePoints();
					ListIterator<BikePoints> listBikePoints = bikePoints.listIterator();
					while (listBikePoints.hasNext()) {
						objBikePoints = listBikePoints.next();
						objStoreDbHelper.insertOrUpdate(objBikePoints);
					}
				}
			} else if (selectedCountry.equalsIgnoreCase("Indonesia")) {
				StoreDbHelperIndo objStoreDbHelper = new StoreDbHelperIndo(getActivity());

				if (objStoreDbHelper != null) {
					BikePoints objBikePoints = new BikePoints();
					ListIterator<BikePoints> listBikePoints = bikePoints.listIterator();
					while (listBikePoints.hasNext()) {
						objBikePoints = listBikePoints.next();
						objStoreDbHelper.insertOrUpdate(objBikePoints);
					}
				}

			}

		}

	}

	/**
	 * Queries the country's table with each empty filter turned into null. For example, a state
	 * "X" with the rest empty calls searchBikePoint("X", null, null, null). It then shows the
	 * results or stays on the form.
	 */
	private void fillData(final String stateName, final String cityName, final String location, final String bikePointName) {

		List<BikePoints> listBikePoints = null;
		List<ThilandBikePoint> thaiListBikePoints = null;
		StoreDbHelperIndo storeDbHelperindo = null;
		StoreDbHelper storeDbHelper = null;
		if (selectedCountry.equalsIgnoreCase("India")) {
			storeDbHelper = new StoreDbHelper(getActivity());

			listBikePoints = storeDbHelper.searchBikePoint(stateName.isEmpty() ? null : stateName, cityName.isEmpty() ? null : cityName,
					location.isEmpty() ? null : location, bikePointName.isEmpty() ? null : bikePointName);
			storeListAdapter = new StoreListAdapter(getActivity(), listBikePoints);
			listView.setAdapter(storeListAdapter);
		} else if (selectedCountry.equalsIgnoreCase("Indonesia")) {
			storeDbHelperindo = new StoreDbHelperIndo(getActivity());
			listBikePoints = storeDbHelperindo.searchBikePoint(stateName.isEmpty() ? null : stateName, cityName.isEmpty() ? null : cityName,
					location.isEmpty() ? null : location, bikePointName.isEmpty() ? null : bikePointName);
			storeListAdapter = new StoreListAdapter(getActivity(), listBikePoints);
			listView.setAdapter(storeListAdapter);
		} else if (selectedCountry.equalsIgnoreCase("Thailand")) {
			StoreDbHelperThai storeDbHelperThai = new StoreDbHelperThai(getActivity());
			thaiListBikePoints = storeDbHelperThai.searchBikePoint(stateName.isEmpty() ? null : stateName, cityName.isEmpty() ? null : cityName,
					location.isEmpty() ? null : location, bikePointName.isEmpty() ? null : bikePointName);

			thaiStroreListAdapter = new ThaiStroreListAdapter(getActivity(), thaiListBikePoints);
			listView.setAdapter(thaiStroreListAdapter);

		}

		// Each country fills only one of the two lists, so at most one of these branches can
		// match. A non-empty result hides the form and shows the list with its header and back
		// button.
		if (thaiListBikePoints != null && thaiListBikePoints.size() > 0) {
			if (mainScrollLayoutSearchInput != null) {
				mainScrollLayoutSearchInput.setVisibility(View.GONE);
			}
			if (bikePointListLayout != null) {
				bikePointListLayout.setVisibility(View.VISIBLE);
			}
			if (btnSearchBack != null) {
				btnSearchBack.setVisibility(View.VISIBLE);
			}
			if (modifySearchtv != null) {
				modifySearchtv.setVisibility(View.VISIBLE);
			}
		} else if (listBikePoints != null && listBikePoints.size() > 0) {
			if (mainScrollLayoutSearchInput != null) {
				mainScrollLayoutSearchInput.setVisibility(View.GONE);
			}
			if (bikePointListLayout != null) {
				bikePointListLayout.setVisibility(View.VISIBLE);
			}
			if (btnSearchBack != null) {
				btnSearchBack.setVisibility(View.VISIBLE);
			}
			if (modifySearchtv != null) {
				modifySearchtv.setVisibility(View.VISIBLE);
			}
		} else {
			if (mainScrollLayoutSearchInput != null) {
				mainScrollLayoutSearchInput.setVisibility(View.VISIBLE);
			}
			if (bikePointListLayout != null) {
				bikePointListLayout.setVisibility(View.GONE);
			}

			if (btnSearchBack != null) {
				btnSearchBack.setVisibility(View.GONE);
			}
			if (modifySearchtv != null) {
				modifySearchtv.setVisibility(View.VISIBLE);
			}
			Toast.makeText(getActivity(), getResources().getString(R.string.no_bike_point_result), Toast.LENGTH_LONG).show();
		}
		// Closes the India or Indonesia helper once its adapter has been built from the returned
		// list.
		if (storeDbHelper != null) {
			storeDbHelper.close();

		}
		if (storeDbHelperindo != null) {
			storeDbHelperindo.close();
		}
	}

	/**
	 * Makes the list an accordion: expanding group 2 of 5 collapses groups 0, 1, 3 and 4. It reads
	 * the adapter that fillData set, so it only runs once a search has filled the list.
	 */
	@Override
	public void onGroupExpand(final int groupPosition) {

		int len;
		if (selectedCountry.equalsIgnoreCase("Thailand")) {
			len = thaiStroreListAdapter.getGroupCount();
		} else {
			len = storeListAdapter.getGroupCount();
		}

		for (int i = 0; i < len; i++) {
			if (i != groupPosition) {
				listView.collapseGroup(i);
			}
		}

	}

	static SimpleCursorAdapter colours;

	/**
	 * Tracks the single row whose option layout is open: a flag plus that row's view and its two
	 * layouts, which showoptionview and hideOptionView share.
	 */
	boolean isOptionMenuVisible = false;
	RelativeLayout mOptionLayout;
	RelativeLayout mContentLayout;
	View view;
	String selectedCountry = "";

	/**
	 * Swaps the long-pressed row's content for its option layout and wires that row's back button
	 * to restore it. Returning true consumes the long click.
	 */
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View itemView, final int position, final long id) {
		final RelativeLayout optionlayout = (RelativeLayout) itemView.findViewById(R.id.bikepointoption);
		final RelativeLayout contentlayout = (RelativeLayout) itemView.findViewById(R.id.bikepointcontet);
		ImageButton backButton = (ImageButton) itemView.findViewById(R.id.bikepointBackButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				hideOptionView(v, optionlayout, contentlayout);
			}
		});

		showoptionview(parent, optionlayout, contentlayout);

		return true;
	}

	@Override
	public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
		return false;
	}

	/*
	 * If one Option View is Open and user open the another Option Layout in that case first close the already open
	 * option view and then show the new option view
	 */

	void showoptionview(final View convertview, final RelativeLayout optionlayout, final RelativeLayout contentlayout) {
		// Closes the previously opened row with its stored layouts before recording the new row.
		if (isOptionMenuVisible) {
			hideOptionView(view, mOptionLayout, mContentLayout);
		}
		isOptionMenuVisible = true;
		view = convertview;
		mOptionLayout = optionlayout;
		mContentLayout = contentlayout;

		contentlayout.setVisibility(View.GONE);
		optionlayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Resets the flag and restores the content layout; the first parameter is not read.
	 */
	void hideOptionView(final View convertview, final RelativeLayout optionlayout, final RelativeLayout contentlayout) {
		isOptionMenuVisible = false;
		contentlayout.setVisibility(View.VISIBLE);
		optionlayout.setVisibility(View.GONE);
	}

	/**
	 * Required by OnScrollListener; scroll positions need no handling.
	 */
	@Override
	public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

	}

	/**
	 * Any change in scroll state closes the open option row, so it cannot stay open on a row that
	 * has scrolled away.
	 */
	@Override
	public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
		if (isOptionMenuVisible) {
			hideOptionView(view, mOptionLayout, mContentLayout);
		}

	}

}
