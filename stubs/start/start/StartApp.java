/*
 * The start of the app on this machine (not part of the app): runs the launcher activity under Robolectric
 * with the backend replacement, then follows a person's commands from standard input, one a line:
 *   click <label or id> [in <row text>]      taps the view whose text, hint, description or id name (or "cell <n>") is that (a
 *                                             clickable one first), in a list row the row or its button
 *   longclick <label or id> [in <row text>]  presses it long
 *   type <id> [<text>]                        types into a text field, or empties it
 *   select <spinner id> <item text>           chooses a spinner's item
 *   marker <title>                            taps a marker of the shown map
 *   location <lat> <lng>                      GPS on, and this is the phone's fix (proximity alerts fire)
 *   network off | network on                  the connection goes away or comes back
 *   power                                     one press of the power button (the screen goes off, or on again)
 *   picture | contact <name> <number>         answers the app's camera or gallery request, or its contact pick
 *   restart                                   closes the app and opens the splash screen again, data kept
 *   back                                      closes the top dialog, else the screen
 *   wait | quit
 * Time runs on the main looper as it waits. Screens started for a result hand it back when they finish; services
 * the app starts run; pushes that the backend queues for this device reach the app as GCM would deliver them;
 * the geocoder answers from stubs/start/places.txt (Places), the contacts and media store from the last answer
 * (Phone); the phone has an SD card.
 * After each command it prints what the screen shows (dialogs and pop-ups above it, the markers of a shown map,
 * each new toast and sent SMS) and saves a picture of it in target/start/.
 * stubs/start/run starts it; the README names it.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradario.android.p1.activity.SplashScreenActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = { Places.class, StartApp.Sms.class, StartApp.Alerts.class })
public class StartApp {

	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	/** the intent that started each screen that was started for a result */
	private final Map<ActivityController<? extends Activity>, Intent> requests = new HashMap<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** the app's last request to the phone for a result (camera, gallery, contact), until answered */
	private Intent asked;
	private NetworkInfo connected;
	private boolean screenOff;
	private int pictures, toasts;

	@Test
	public void run() throws Exception {
		Host.setUp();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screens.push(Robolectric.buildActivity(SplashScreenActivity.class).setup().windowFocusChanged(true));
		settle(12000);
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String[] words = line.trim().split(" ", 3);
			String rest = words.length > 1 ? line.trim().substring(words[0].length() + 1) : "";
			if ((words[0].equals("click") || words[0].equals("longclick")) && words.length > 1) {
				View view = find(rest);
				if (view == null) {
					System.out.println("no such view: " + rest);
					continue;
				}
				tap(view, words[0].equals("longclick"));
			} else if (words[0].equals("type") && words.length > 1) {
				View view = find(words[1]);
				if (!(view instanceof EditText)) {
					System.out.println("no such view: " + words[1]);
					continue;
				}
				view.requestFocus();
				((EditText) view).setText(words.length == 3 ? words[2] : "");
			} else if (words[0].equals("select") && words.length == 3 && find(words[1]) instanceof Spinner) {
				Spinner spinner = (Spinner) find(words[1]);
				for (int i = 0; i < spinner.getCount(); i++) {
					if (holds(spinner.getAdapter().getView(i, null, spinner), words[2])) {
						spinner.setSelection(i);
					}
				}
			} else if (words[0].equals("marker")) {
				for (GoogleMap map : maps()) {
					for (Marker marker : map.getMarkers()) {
						if (rest.equalsIgnoreCase(marker.getTitle())) {
							map.clickMarker(marker);
						}
					}
				}
			} else if (words[0].equals("location") && words.length == 3) {
				LocationManager locations = app.getSystemService(LocationManager.class);
				double latitude = Double.parseDouble(words[1]), longitude = Double.parseDouble(words[2]);
				for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
					Location fix = new Location(provider);
					fix.setLatitude(latitude);
					fix.setLongitude(longitude);
					fix.setTime(System.currentTimeMillis());
					shadowOf(locations).setProviderEnabled(provider, true);
					shadowOf(locations).simulateLocation(fix);
				}
				Alerts.fix(latitude, longitude);
			} else if (words[0].equals("network") && words.length == 2) {
				ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
				connected = connected != null ? connected : network.getActiveNetworkInfo();
				shadowOf(network).setActiveNetworkInfo(words[1].equals("off") ? null : connected);
				app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			} else if (words[0].equals("power")) {
				// Only the broadcast goes out here; on a phone, turning the screen off also pauses
				// and stops the shown activity.
				screenOff = !screenOff;
				app.sendBroadcast(new Intent(screenOff ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
			} else if (words[0].equals("picture") && asked != null) {
				Intent ask = Intent.ACTION_CHOOSER.equals(asked.getAction()) ? asked.getParcelableExtra(Intent.EXTRA_INTENT) : asked;
				Uri output = ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				File file = output != null ? new File(output.getPath()) : new File(app.getCacheDir(), "picture.png");
				Bitmap picture = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
				picture.eraseColor(Color.rgb(40, 120, 200));
				save(picture, file);
				Phone.picture(file.getPath());
				answer(output != null ? null : new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "1")));
			} else if (words[0].equals("contact") && words.length == 3 && asked != null) {
				int at = rest.lastIndexOf(' ');
				Phone.contact(rest.substring(0, at), rest.substring(at + 1));
				answer(new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
			} else if (words[0].equals("restart")) {
				screens.pop().pause().stop().destroy();
				while (!screens.isEmpty()) {
					screens.pop().destroy();
				}
				screens.push(Robolectric.buildActivity(SplashScreenActivity.class).setup().windowFocusChanged(true));
			} else if (words[0].equals("back")) {
				Dialog dialog = null;
				for (Dialog shown : ShadowDialog.getShownDialogs()) {
					dialog = shown.isShowing() ? shown : dialog;
				}
				if (dialog != null) {
					dialog.onBackPressed();
				} else {
					screens.peek().get().onBackPressed();
				}
			}
			settle(words[0].equals("wait") || words[0].equals("restart") ? 12000 : 1500);
			show();
		}
	}

	/**
	 * Runs the main looper for a while with its clock moving, opening the screens the app starts, closing those it
	 * finishes (their result going to the screen below) and running the services it starts and stops.
	 */
	private void settle(long millis) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		for (long waited = 0; waited < millis; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			windows().forEach(StartApp::frame);
			Host.webViews();
			Host.deliverPushes();
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			ShadowActivity.IntentForResult started = shadowOf(screens.peek().get()).getNextStartedActivityForResult();
			Intent next = started == null ? null : started.intent;
			shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					screens.peek().pause().stop();
					screens.push(Robolectric.buildActivity(type, next).setup().windowFocusChanged(true));
					if (started.requestCode >= 0) {
						requests.put(screens.peek(), next);
					}
				} catch (ClassNotFoundException e) {
					System.out.println("not an app screen: " + next);
				}
			} else if (next != null) {
				boolean answerable = started.requestCode >= 0
						&& List.of(MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_PICK, Intent.ACTION_CHOOSER).contains(next.getAction());
				System.out.println("the app asks the phone for: " + next + (answerable ? " (answer: picture or contact)" : ""));
				asked = answerable ? next : asked;
			}
			if (screens.size() > 1 && screens.peek().get().isFinishing()) {
				ActivityController<? extends Activity> done = screens.pop().pause().stop().destroy();
				if (!screens.peek().get().isFinishing()) {
					screens.peek().restart().start();
					if (requests.containsKey(done)) {
						shadowOf(screens.peek().get()).receiveResult(requests.remove(done), shadowOf(done.get()).getResultCode(),
								shadowOf(done.get()).getResultIntent());
					}
					screens.peek().resume().windowFocusChanged(true);
				}
			}
			for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
				try {
					Intent intent = service;
					Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
					// One service object per class is reused, and each start passes start id 1,
					// unlike Android, which gives every start a new, higher start id.
					services.computeIfAbsent(type.getName(), name -> Robolectric.buildService(type, intent).create()).startCommand(0, 1);
				} catch (ClassNotFoundException | NullPointerException e) {
					System.out.println("not an app service: " + service);
				}
			}
			for (Intent service; (service = shadowOf(app).getNextStoppedService()) != null;) {
				ServiceController<? extends Service> running = services.remove(service.getComponent().getClassName());
				if (running != null) {
					running.destroy();
				}
			}
			Thread.sleep(50);
		}
	}

	/** A frame of the screen: views that scroll by themselves (a pager's page switch) move on, as drawing moves them. */
	private static void frame(View view) {
		view.computeScroll();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			frame(((ViewGroup) view).getChildAt(i));
		}
	}

	/** Hands the phone's answer to the app's last request to it. */
	private void answer(Intent data) {
		shadowOf(screens.peek().get()).receiveResult(asked, Activity.RESULT_OK, data);
		asked = null;
	}

	/** The shown windows of the current screen, the dialogs and pop-ups on top first, then the screen. */
	private List<View> windows() {
		Activity activity = screens.peek().get();
		List<View> windows = new ArrayList<>();
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			Context context = window.getContext();
			while (context instanceof ContextWrapper && !(context instanceof Activity)) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			if (context == activity && window.isShown() && window != activity.getWindow().getDecorView()) {
				windows.add(0, window);
			}
		}
		windows.add(activity.getWindow().getDecorView());
		return windows;
	}

	/** The view so named, a clickable one first; "<label> in <row text>" looks in the list row that shows that text. */
	private View find(String name) {
		List<View> found = new ArrayList<>();
		for (View window : windows()) {
			find(window, name, found);
		}
		int in = name.lastIndexOf(" in ");
		if (found.isEmpty() && in > 0) {
			List<View> rows = new ArrayList<>();
			for (View window : windows()) {
				find(window, name.substring(in + 4), rows);
			}
			for (View row : rows) {
				while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
					row = (View) row.getParent();
				}
				find(row, name.substring(0, in), found);
			}
		}
		for (View view : found) {
			if (view.isClickable()) {
				return view;
			}
		}
		return found.isEmpty() ? null : found.get(0);
	}

	private void find(View view, String name, List<View> found) {
		if (offPage(view)) {
			return;
		}
		if (view.isShown() && names(view, name)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), name, found);
			}
		}
	}

	private static boolean names(View view, String name) {
		String id = view.getId() > 0 ? safeName(view.getContext(), view.getId()) : "";
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
		return name.equals(id) || name.equals(cell(view)) || (text != null && name.equalsIgnoreCase(text.toString())) || (hint != null && name.equalsIgnoreCase(hint.toString()))
				|| (view.getContentDescription() != null && name.equalsIgnoreCase(view.getContentDescription().toString()));
	}

	/** "cell <n>" for the n-th item of a list or grid, so that a cell with no label can be named; else "". */
	private static String cell(View view) {
		return view.getParent() instanceof AdapterView ? "cell " + (((AdapterView<?>) view.getParent()).getPositionForView(view) + 1) : "";
	}

	/** Whether the view or one inside it is so named, shown or not. */
	private static boolean holds(View view, String name) {
		boolean holds = names(view, name);
		for (int i = 0; !holds && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			holds = holds(((ViewGroup) view).getChildAt(i), name);
		}
		return holds;
	}

	/** A finger on the view: the nearest view that takes the tap, else the list row that holds it. */
	private static void tap(View view, boolean longPress) {
		for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
			if (longPress ? at.isLongClickable() : at.isClickable()) {
				if (longPress) {
					at.performLongClick();
				} else {
					at.performClick();
				}
				return;
			}
			if (at.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) at.getParent();
				int position = list.getPositionForView(at);
				if (!longPress) {
					list.performItemClick(at, position, list.getItemIdAtPosition(position));
				} else if (list.getOnItemLongClickListener() != null) {
					list.getOnItemLongClickListener().onItemLongClick(list, at, position, list.getItemIdAtPosition(position));
				}
				return;
			}
		}
	}

	/** Whether the view is a page of a pager that shows another page. */
	private static boolean offPage(View view) {
		return view.getParent() instanceof ViewPager && view.getLeft() != ((ViewPager) view.getParent()).getScrollX();
	}

	private static String safeName(Context context, int id) {
		try {
			return context.getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The maps that the current screen shows. */
	private List<GoogleMap> maps() {
		List<GoogleMap> maps = new ArrayList<>();
		if (screens.peek().get() instanceof FragmentActivity) {
			List<Fragment> fragments = ((FragmentActivity) screens.peek().get()).getSupportFragmentManager().getFragments();
			for (Fragment fragment : fragments != null ? fragments : new ArrayList<Fragment>()) {
				if (fragment instanceof SupportMapFragment && fragment.isVisible()) {
					maps.add(((SupportMapFragment) fragment).getMap());
				}
			}
		}
		return maps;
	}

	/** Prints the visible views of the current screen, with its dialogs and pop-ups above it, and saves a picture of it. */
	private void show() throws Exception {
		Activity activity = screens.peek().get();
		if (activity.isFinishing()) {
			System.out.println("\n=== no screen of the app is open (restart opens the splash screen)");
			return;
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("\n=== " + activity.getClass().getSimpleName());
		for (View window : windows()) {
			System.out.println(window == root ? "--- the screen:" : "--- on top of the screen:");
			print(window, "");
		}
		for (GoogleMap map : maps()) {
			List<String> titles = new ArrayList<>();
			map.getMarkers().forEach(marker -> titles.add(marker.getTitle() != null ? marker.getTitle() : "(untitled)"));
			System.out.println("[map] markers: " + String.join(", ", titles));
		}
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("start.pictures", "target/start") + "/" + (++pictures) + "-" + activity.getClass().getSimpleName() + ".png");
		save(bitmap, file);
		System.out.println("(picture: " + file + ")");
	}

	private static void save(Bitmap bitmap, File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void print(View view, String indent) {
		if (!view.isShown() || offPage(view)) {
			return;
		}
		String id = view.getId() > 0 ? safeName(view.getContext(), view.getId()) : "";
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
			System.out.println(indent + "[" + kind + (id.isEmpty() ? "" : " " + id) + "] " + text.getText()
					+ (text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
		} else if (view instanceof Spinner) {
			List<String> items = new ArrayList<>();
			for (int i = 0; i < ((Spinner) view).getCount(); i++) {
				View item = ((Spinner) view).getAdapter().getView(i, null, (Spinner) view);
				items.add(item instanceof TextView ? ((TextView) item).getText().toString() : String.valueOf(((Spinner) view).getItemAtPosition(i)));
			}
			System.out.println(indent + "[spinner " + id + "] " + String.join(" | ", items));
		} else if ((view.isClickable() || view.getContentDescription() != null) && !id.isEmpty()) {
			System.out.println(indent + "[" + (view.isClickable() ? "button " : "image ") + id + "]" + (view.getContentDescription() != null ? " " + view.getContentDescription() : "")
					+ (view instanceof AdapterView ? " (" + ((AdapterView<?>) view).getCount() + " items)" : ""));
		} else if (view.isClickable() && !cell(view).isEmpty()) {
			System.out.println(indent + "[" + cell(view) + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + " ");
			}
		}
	}

	/** The phone's proximity alerts: kept as the app adds them, each sent as a fix enters or leaves its area. */
	@Implements(LocationManager.class)
	public static class Alerts extends ShadowLocationManager {
		/** each alert's latitude, longitude, radius in metres, and 1 while the phone is inside */
		private static final Map<PendingIntent, double[]> alerts = new HashMap<>();

		/**
		 * The expiration is ignored, unlike Android, which drops the alert once it runs out;
		 * alerts are checked only on the location command's fix, not on other location updates.
		 */
		@Implementation
		protected void addProximityAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
			alerts.put(intent, new double[] { latitude, longitude, radius, 0 });
		}

		@Implementation
		protected void removeProximityAlert(PendingIntent intent) {
			alerts.remove(intent);
		}

		/** Sends each alert whose area this fix enters or leaves, with its KEY_PROXIMITY_ENTERING, as a phone does. */
		static void fix(double latitude, double longitude) {
			float[] metres = new float[1];
			alerts.forEach((intent, area) -> {
				Location.distanceBetween(latitude, longitude, area[0], area[1], metres);
				if ((metres[0] <= area[2]) != (area[3] == 1)) {
					area[3] = 1 - area[3];
					try {
						intent.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, area[3] == 1));
					} catch (PendingIntent.CanceledException e) {
						System.out.println("proximity alert cancelled: " + e);
					}
				}
			});
		}
	}

	/** The phone's SMS: each message is printed, then reported sent and delivered. */
	@Implements(SmsManager.class)
	public static class Sms extends ShadowSmsManager {
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			return new ArrayList<>(List.of(text));
		}

		@Implementation
		@Override
		protected void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
				ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
			// Nothing is sent: every sent and delivery report goes out at once with RESULT_OK,
			// whereas a phone sends them when the network reports back, and they may carry a
			// failure.
			System.out.println("sms to " + destinationAddress + ": " + String.join("", parts));
			List<PendingIntent> reports = new ArrayList<>(sentIntents != null ? sentIntents : List.of());
			reports.addAll(deliveryIntents != null ? deliveryIntents : List.of());
			for (PendingIntent report : reports) {
				try {
					report.send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
				} catch (PendingIntent.CanceledException e) {
					System.out.println("sms report cancelled: " + e);
				}
			}
		}
	}
}
