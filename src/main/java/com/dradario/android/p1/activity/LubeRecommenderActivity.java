/*
 * Shows engine-oil recommendations for a vehicle chosen by brand and then model from two spinners.
 * Each list comes from a local database for the stored country: India, Indonesia or Thailand.
 * onCreate reads the country, creates that country's database helper, fills the brand spinner and
 * asks LubeRecomenderManager for records newer than the largest stored value. Any records that
 * come back are written to that country's database, and the brand spinner is rebuilt from it. One
 * listener serves both spinners and keeps selectedBrand and selectedModel current, and the search
 * button turns the chosen pair into one view per recommendation. A local broadcast receiver
 * refreshes the notification badge until onDestroy unregisters it.
 */
package com.dradario.android.p1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.adapter.NothingSelectedSpinnerAdapter;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.LubeRecommenderDBHelper;
import com.dradario.android.p1.dbcontroller.LubeRecommenderDBHelperIndo;
import com.dradario.android.p1.dbcontroller.LubeRecommenderDBHelperThai;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.LubeRecomenderManager;
import com.dradario.android.p1.model.LubeRecommender;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.dradario.android.p1.ui.TextViewFontUtil;
import com.drarofen.android.sharedlib.http.ImageManager;
import com.drarofen.android.sharedlib.model.CustomError;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.ListIterator;

public class LubeRecommenderActivity extends BaseActivity  {
	private final String TAG = LubeRecommenderActivity.class.getName();
	private Context context;
	private Spinner brandSpinner, modelSpinner;
	private List<String> allBrands;
	private List<String> modelsByBrand;
	ArrayAdapter<String> brandAdapter;
	private ImageManager imageManager;
	private String selectedBrand;
	private String selectedModel;
	private TextView appNotificationCountTextView;
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver appNotificationReceiver;
	private LinearLayout recommendationLayout;
	/**
	 * Only the helper for the selected country is created in onCreate, so at most one of these
	 * three fields is non-null and the others stay null.
	 */
	private LubeRecommenderDBHelper lubeRecommenderDBHelper;
	private LubeRecommenderDBHelperIndo lubeRecommenderDBHelperindo;
	private LubeRecommenderDBHelperThai lubeRecommenderDBHelperthai;

	int densityDpi;
	String resolutionCategory;
	/**
	 * Static pixel size of the lube image, set by getDensity from the screen's density.
	 */
	static int resolution;
	DradarioProgressDialog progressDialog;
	/**
	 * Static, so the value from the latest onCreate is shared by every instance, and every country
	 * branch in this class reads it.
	 */
	static String SelectedCountry = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lube_recommender_activity);

		context = this;
		// Must be read before any helper is chosen, since all the branches below compare against
		// this value.
		SelectedCountry = SharedPreferenceManager.getSelectedCountry(context);

		// On the "NoCountry" value the user is sent to SelectCountry and this activity is
		// finished; finish() only schedules the close, so the rest of onCreate still runs.
		if (SelectedCountry.equals("NoCountry")) {

			startActivity(new Intent(context, SelectCountry.class));
			finish();
		}

		long time = System.currentTimeMillis();

		Log.i("Time Class ", " Time value in millisecinds " + time);

		((DradarioApplication) getApplication()).sendScreen(TAG);

		appNotificationCountTextView = (TextView) this.findViewById(R.id.text_view_header_notification_count);
		brandSpinner = (Spinner) this.findViewById(R.id.spinner_lube_recommender_activity_brand);
		modelSpinner = (Spinner) this.findViewById(R.id.spinner_lube_recommender_activity_model);
		recommendationLayout = (LinearLayout) this.findViewById(R.id.relativeLayout_lube_recommendation_activity_recommendation);
		((TextView) findViewById(R.id.txt_recommended)).setVisibility(View.INVISIBLE);
		imageManager = ImageManager.getInstance(context);

		// getDensity reads this field, so it has to be set before that call.
		densityDpi = getResources().getDisplayMetrics().densityDpi;
		// This dialog stays up while the server call runs and is dismissed by whichever listener
		// callback fires.
		progressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, true);
		if (progressDialog != null)
			progressDialog.show();
		getDensity();
		setNotificationCount();
		registerForAppNotification();
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectedModel is reset to "" whenever a new brand is picked, so the button does
				// nothing until a model is chosen again.
				if (selectedModel != null && selectedModel.length() > 0) {
					List<LubeRecommender> lubeRecommenders = null;
					// The click runs only after onCreate has returned, so the helper field
					// assigned further down for this country is set by then.
					if (SelectedCountry.equals("India")) {
						lubeRecommenders = lubeRecommenderDBHelper.getOilRecommendationByBrandAndModel(selectedBrand,
								selectedModel);
					} else if (SelectedCountry.equalsIgnoreCase("Indonesia")) {
						lubeRecommenders = lubeRecommenderDBHelperindo.getOilRecommendationByBrandAndModel(selectedBrand,
								selectedModel);
					} else if (SelectedCountry.equalsIgnoreCase("Thailand")) {
						lubeRecommenders = lubeRecommenderDBHelperthai.getOilRecommendationByBrandAndModel(selectedBrand,
								selectedModel);
					}
					// Clears the previous search's views so results never pile up across searches.
					recommendationLayout.removeAllViewsInLayout();
					DradarioProgressDialog objprogressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, true);
					if (objprogressDialog != null)
						objprogressDialog.show();
					findViewById(R.id.txt_recommended).setVisibility(View.INVISIBLE);
					// The header text is shown only inside the loop, so with zero results it stays
					// invisible. For example, two results produce two stacked blocks and one
					// visible header.
					for (int view_count = 0; view_count < lubeRecommenders.size(); view_count++) {

						findViewById(R.id.txt_recommended).setVisibility(View.VISIBLE);
						TextView recommondetion = (TextView) findViewById(R.id.txt_recommended);
						recommondetion.setText(getString(R.string.recommonded_for) + " " + selectedBrand
								+ " " + selectedModel);
						LinearLayout parent_layout = new LinearLayout(context);
						parent_layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						parent_layout.setOrientation(LinearLayout.VERTICAL);
						parent_layout.setGravity(Gravity.CENTER_HORIZONTAL);
						TextViewFontUtil txt_lub_title = new TextViewFontUtil(context);
						txt_lub_title.setTextSize(15);
						Color txt_color = new Color();
						txt_lub_title.setTextColor(Color.BLACK);
						txt_lub_title.setTypeface(null, Typeface.BOLD);
						// replace removes every "Xtra" in the title, so "Super Xtra 20W" is shown
						// as "Super  20W".
						if (lubeRecommenders.get(view_count).getOil_Recommendation().contains("Xtra")) {
							txt_lub_title.setText(lubeRecommenders.get(view_count).getOil_Recommendation().replace("Xtra", ""));
						} else
							txt_lub_title.setText(lubeRecommenders.get(view_count).getOil_Recommendation());

						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(0, 10, 0, 0);
						parent_layout.addView(txt_lub_title, layoutParams);

						// EACH LAYOUT

						if (lubeRecommenders.get(view_count).getLube_img_url() != null && lubeRecommenders.get(view_count).getLube_img_url().trim().length() > 0) {
							LinearLayout border_layout = new LinearLayout(context);
							border_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gray_border_with_white_bg));
							border_layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							// add imageview dynamically
							ImageView img_lub = new ImageView(context);
							// The image is a square whose side comes from getDensity; on an xhdpi
							// screen it is 320 by 320 pixels.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									resolution, resolution);
							params.setMargins(20, 10, 20, 10);
							img_lub.setLayoutParams(params);
							// The title is already at index 0, so the image goes to index 1 and
							// the divider below goes to index 2.
							parent_layout.addView(img_lub, 1);

							// add devidor dynamically
							TextView devider = new TextView(context);
							LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
									800, 1);
							layoutParams1.setMargins(5, 20, 5, 75);
							devider.setBackgroundColor(Color.GRAY);
							devider.setLayoutParams(layoutParams1);

							// set Lub Image Dynamically
							setLubImg(lubeRecommenders.get(view_count).getId(),
									lubeRecommenders.get(view_count).getReference_URL(),
									lubeRecommenders.get(view_count).getLube_img_url(),
									img_lub);

							parent_layout.addView(devider, 2);
						}

						recommendationLayout.addView(parent_layout);

					}

					// The dialog is shown and dismissed within the same click on the UI thread,
					// since the query and the view building above run synchronously.
					if (objprogressDialog != null)
						if (objprogressDialog.isShowing())
							objprogressDialog.dismiss();
				}
			}
		});
		// These comparisons are case-sensitive, so the stored value must match "India",
		// "Indonesia" or "Thailand" exactly for a helper and brand list to exist.
		if (SelectedCountry.equals("India")) {
			lubeRecommenderDBHelper = new LubeRecommenderDBHelper(context);
			allBrands = lubeRecommenderDBHelper.getAllBrands();

		} else if (SelectedCountry.equals("Indonesia")) {
			lubeRecommenderDBHelperindo = new LubeRecommenderDBHelperIndo(context);
			allBrands = lubeRecommenderDBHelperindo.getAllBrands();

		} else if (SelectedCountry.equals("Thailand")) {
			lubeRecommenderDBHelperthai = new LubeRecommenderDBHelperThai(context);
			allBrands = lubeRecommenderDBHelperthai.getAllBrands();
		}
		brandAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, allBrands);
		brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (brandAdapter != null && allBrands != null) {
			// The wrapper adds a prompt row at position 0, which is why the listener subtracts one
			// from the position.
			brandSpinner.setAdapter(new NothingSelectedSpinnerAdapter(brandAdapter, R.layout.spinner_row_nothing_selected, getString(R.string.select_bike_manufacturer),
					this));
		}
		// Stays disabled until a brand is picked, which is when the listener gives it a model
		// adapter.
		modelSpinner.setEnabled(false);
		brandSpinner.setOnItemSelectedListener(onItemSelectedListener);
		modelSpinner.setOnItemSelectedListener(onItemSelectedListener);

		// Runs after the brand spinner is filled from local data, so the screen is usable before
		// the server answers.
		getServerLubeRecomender();
	}

	/**
	 * Maps the exact densityDpi to a bucket name and an image size in pixels; any other density
	 * leaves the name unchanged and takes its own dpi value as the size.
	 */
	private void getDensity() {
		switch (densityDpi) {
			case DisplayMetrics.DENSITY_MEDIUM:
				resolutionCategory = "mdpi";
				resolution = 160;
				break;

			case DisplayMetrics.DENSITY_HIGH:
				resolutionCategory = "hdpi";
				resolution = 240;
				break;

			case DisplayMetrics.DENSITY_XHIGH:
				resolutionCategory = "xhdpi";
				resolution = 320;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				resolutionCategory = "xxhdpi";
				resolution = 480;
				break;
			// An unlisted density such as 420 gives a 420-pixel image and leaves
			// resolutionCategory unset.
			default:
				resolution = densityDpi;
				break;
		}
	}



	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			return false;
		}
	};

	/**
	 * Both spinners share this listener, and it tells them apart by the id of the parent view.
	 */
	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
				case R.id.spinner_lube_recommender_activity_brand:
					// Position 0 is the prompt row, so position 3 maps to allBrands.get(2).
					if (position != 0) {

						selectedBrand = allBrands.get(position - 1);
						Log.i(TAG, selectedBrand);
						if (SelectedCountry.equalsIgnoreCase("India"))
							modelsByBrand = lubeRecommenderDBHelper.getAllModelsByBrand(selectedBrand);
						else if (SelectedCountry.equalsIgnoreCase("Indonesia")) {
							modelsByBrand = lubeRecommenderDBHelperindo.getAllModelsByBrand(selectedBrand);
						} else if (SelectedCountry.equalsIgnoreCase("Thailand")) {
							modelsByBrand = lubeRecommenderDBHelperthai.getAllModelsByBrand(selectedBrand);
						}
						// Setting model to the model Spinner corresponding
						// to the brands
						ArrayAdapter<String> modelAdapter =
								new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, modelsByBrand);
						modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// A new model adapter is built for each brand pick, so the model list
						// always matches selectedBrand.
						modelSpinner.setAdapter(new NothingSelectedSpinnerAdapter(modelAdapter,
								R.layout.spinner_row_nothing_selected, getString(R.string.select_model), LubeRecommenderActivity.this));
						modelSpinner.setEnabled(true);
						recommendationLayout.removeAllViews();
						findViewById(R.id.txt_recommended).setVisibility(View.INVISIBLE);
						// Clearing the model here forces a fresh model choice before the search
						// button acts.
						selectedModel = "";
					}
					break;

				case R.id.spinner_lube_recommender_activity_model:
					if (position != 0) {
						// Same offset as for brands: position 1 is the first model in
						// modelsByBrand.
						selectedModel = modelsByBrand.get(position - 1);
						recommendationLayout.removeAllViews();
						findViewById(R.id.txt_recommended).setVisibility(View.INVISIBLE);
						Log.i(TAG, selectedModel);
					}
					break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Log.i(TAG, "onNothingSelected");
		}
	};

	private void getServerLubeRecomender() {
		LubeRecomenderManager objLubeRecomenderManager = new LubeRecomenderManager(context);
		// Stays 0 when the country matches none of the three, and that value is then passed to the
		// manager.
		long updated_at = 0;
		if (SelectedCountry.equals("India")) {
			updated_at = lubeRecommenderDBHelper.getMaxLubData();
		} else if (SelectedCountry.equals("Indonesia")) {
			updated_at = lubeRecommenderDBHelperindo.getMaxLubData();
		} else if (SelectedCountry.equals("Thailand")) {
			updated_at = lubeRecommenderDBHelperthai.getMaxLubData();
		}

		// Every callback ends with the first progress dialog dismissed; onComplete does this
		// through saveLubeRecommenderInDB.
		objLubeRecomenderManager.getLubeRecomender(updated_at, new CustomListener.LubeRecomenderListener() {

			@Override
			public void onNoConnectionAvailable() {
				if (progressDialog != null)
					if (progressDialog.isShowing())
						progressDialog.dismiss();
			}

			@Override
			public void onFailed(CustomError error) {
				if (progressDialog != null)
					if (progressDialog.isShowing())
						progressDialog.dismiss();
			}

			@Override
			public void onComplete(List<LubeRecommender> lubeRecommender) {
				// Appending Records in DB
				saveLubeRecommenderInDB(lubeRecommender);
			}
		});
	}

	private void saveLubeRecommenderInDB(List<LubeRecommender> lubes) {
		if (SelectedCountry.equals("India")) {
			LubeRecommenderDBHelper objLubeDbHelper = new LubeRecommenderDBHelper(context);
			LubeRecommender objLubes = new LubeRecommender();
			// The update clause runs only after the body has assigned next(), so each record is
			// inserted once, in list order, and the initial empty LubeRecommender is never
			// inserted. An empty list inserts nothing.
			for (ListIterator<LubeRecommender> listLubes = lubes.listIterator(); listLubes.hasNext(); objLubeDbHelper.insertOrUpdate(objLubes)) {
				objLubes = (LubeRecommender) listLubes.next();
			}
			// Each branch uses its own helper and closes it; the spinner refresh below reads
			// through the long-lived field helper instead.
			objLubeDbHelper.close();
		} else if (SelectedCountry.equals("Indonesia")) {
			LubeRecommenderDBHelperIndo objLubeDbHelper = new LubeRecommenderDBHelperIndo(context);
			LubeRecommender objLubes = new LubeRecommender();
			for (ListIterator<LubeRecommender> listLubes = lubes.listIterator(); listLubes.hasNext(); objLubeDbHelper.insertOrUpdate(objLubes)) {
				objLubes = (LubeRecommender) listLubes.next();
			}
			objLubeDbHelper.close();
		} else if (SelectedCountry.equals("Thailand")) {
			LubeRecommenderDBHelperThai objLubeDbHelper = new LubeRecommenderDBHelperThai(context);
			LubeRecommender objLubes = new LubeRecommender();
			for (ListIterator<LubeRecommender> listLubes = lubes.listIterator(); listLubes.hasNext(); objLubeDbHelper.insertOrUpdate(objLubes)) {
				objLubes = (LubeRecommender) listLubes.next();
			}
			objLubeDbHelper.close();
		}
		// Reloads brands so that records just saved appear in the spinner.
		if (SelectedCountry.equals("India")) {
			allBrands = lubeRecommenderDBHelper.getAllBrands();
		} else if (SelectedCountry.equals("Indonesia")) {
			allBrands = lubeRecommenderDBHelperindo.getAllBrands();
		} else if (SelectedCountry.equals("Thailand")) {
			allBrands = lubeRecommenderDBHelperthai.getAllBrands();
		}
		brandAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, allBrands);
		brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (brandAdapter != null && allBrands != null) {
			brandSpinner.setAdapter(new NothingSelectedSpinnerAdapter(brandAdapter, R.layout.spinner_row_nothing_selected, getString(R.string.select_bike_manufacturer),
					this));
		}
		// Disabled again because the brand spinner now has a new adapter and a model must follow a
		// fresh brand pick.
		modelSpinner.setEnabled(false);
		brandSpinner.setOnItemSelectedListener(onItemSelectedListener);
		// This is where a successful fetch dismisses the dialog shown in onCreate.
		if (progressDialog != null)
			if (progressDialog.isShowing())
				progressDialog.dismiss();
	}

	private void registerForAppNotification() {
		IntentFilter intentFilter = new IntentFilter();
		// The receiver fires only for broadcasts sent with this exact action through
		// LocalBroadcastManager.
		intentFilter.addAction("app_notifications_updated");
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		appNotificationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setNotificationCount();
			}
		};
		localBroadcastManager.registerReceiver(appNotificationReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in onCreate so it no longer calls setNotificationCount
		// after the activity is destroyed.
		if (localBroadcastManager != null && appNotificationReceiver != null) {
			localBroadcastManager.unregisterReceiver(appNotificationReceiver);
		}
		super.onDestroy();
	}

	private void setNotificationCount() {
		AppNotificationDBHelper appNotificationDBHelper = new AppNotificationDBHelper(context);
		int appNotificationCount = appNotificationDBHelper.getAppNotificationCount();
		// The badge shows the count only when it is positive; a count of zero hides it.
		if (appNotificationCount > 0) {
			appNotificationCountTextView.setText(String.valueOf(appNotificationCount));
			appNotificationCountTextView.setVisibility(View.VISIBLE);
		} else
			appNotificationCountTextView.setVisibility(View.INVISIBLE);
	}

	/**
	 * A ref of "1" through "9" loads a bundled drawable into the view. Any other ref, or a null
	 * ref, loads the url through Picasso.
	 */
	private void setLubImg(String key, String ref, String url, ImageView base_img_view) {
		Log.i("Tag", "Ref" + ref);
		if (ref != null) {
			if (ref.equalsIgnoreCase("1")) {
				Picasso.with(context).load(R.drawable.l1).into(base_img_view);
			} else if (ref.equalsIgnoreCase("2")) {
				Picasso.with(context).load(R.drawable.l3).into(base_img_view);
			} else if (ref.equalsIgnoreCase("3")) {
				Picasso.with(context).load(R.drawable.l3).into(base_img_view);
			} else if (ref.equalsIgnoreCase("4")) {
				Picasso.with(context).load(R.drawable.l4).into(base_img_view);
			} else if (ref.equalsIgnoreCase("5")) {
				Picasso.with(context).load(R.drawable.l5).into(base_img_view);
			} else if (ref.equalsIgnoreCase("6")) {
				Picasso.with(context).load(R.drawable.l6).into(base_img_view);
			} else if (ref.equalsIgnoreCase("7")) {
				Picasso.with(context).load(R.drawable.l7).into(base_img_view);
			} else if (ref.equalsIgnoreCase("8")) {
				Picasso.with(context).load(R.drawable.l8).into(base_img_view);
			} else if (ref.equalsIgnoreCase("9")) {
				Picasso.with(context).load(R.drawable.l9).into(base_img_view);
			} else {
				Picasso.with(context).load(url).into(base_img_view);
			}
		} else {
			Picasso.with(context).load(url).into(base_img_view);
		}
	}

}
