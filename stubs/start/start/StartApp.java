/*
 * The start of the app on this machine (not part of the app): runs the launcher activity under Robolectric
 * with the backend replacement, then follows a person's commands from standard input, one a line:
 *   click <label or id>     taps the view whose text, hint, description or id name is that
 *   type <id> <text>        types into a text field
 *   back | wait | quit
 * Pushes that the backend queues for this device reach the app as GCM would deliver them.
 * After each command it prints what the screen shows and saves a picture of it in target/start/.
 * stubs/start/run starts it; the README names it.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dradario.android.p1.activity.SplashScreenActivity;
import com.dradario.android.p1.manager.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private int pictures;
	private Backend backend;
	/** the pushes the backend queued for this device that were handed to the app already */
	private final Set<String> delivered = new HashSet<>();

	@Test
	public void run() throws Exception {
		backend = Host.setUp();
		screens.push(Robolectric.buildActivity(SplashScreenActivity.class).setup());
		settle(12000);
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String[] words = line.trim().split(" ", 3);
			if (words[0].equals("click") && words.length > 1) {
				View view = find(screens.peek().get().getWindow().getDecorView(), line.trim().substring(6));
				if (view == null) {
					System.out.println("no such view: " + words[1]);
					continue;
				}
				view.performClick();
			} else if (words[0].equals("type") && words.length == 3) {
				View view = find(screens.peek().get().getWindow().getDecorView(), words[1]);
				if (view instanceof EditText) {
					((EditText) view).setText(words[2]);
				}
			} else if (words[0].equals("back")) {
				screens.peek().get().onBackPressed();
			}
			settle(words[0].equals("wait") ? 5000 : 1500);
			show();
		}
	}

	/** Runs the main looper for a while, opening the screens the app starts and closing those it finishes. */
	private void settle(long millis) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		for (long waited = 0; waited < millis; waited += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String message : backend.gcmMessages(new NotificationManager(app).getRegistrationId(app))) {
				if (delivered.add(message)) {
					app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "YOUR_GCM_SENDER_ID")
							.putExtra("Message", message));
				}
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					screens.peek().pause().stop();
					screens.push(Robolectric.buildActivity(type, next).setup());
				} catch (ClassNotFoundException e) {
					System.out.println("not an app screen: " + next);
				}
			} else if (next != null) {
				System.out.println("the app asks the phone for: " + next);
			}
			if (screens.size() > 1 && screens.peek().get().isFinishing()) {
				screens.pop().pause().stop().destroy();
				if (!screens.peek().get().isFinishing()) {
					screens.peek().restart().start().resume();
				}
			}
			Thread.sleep(50);
		}
	}

	private View find(View view, String name) {
		Context context = view.getContext();
		String id = view.getId() > 0 ? safeName(context, view.getId()) : "";
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
		if (view.isShown() && (name.equals(id) || (text != null && name.equalsIgnoreCase(text.toString()))
				|| (hint != null && name.equalsIgnoreCase(hint.toString()))
				|| (view.getContentDescription() != null && name.equalsIgnoreCase(view.getContentDescription().toString())))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String safeName(Context context, int id) {
		try {
			return context.getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** Prints the visible views of the current screen and saves a picture of it. */
	private void show() throws Exception {
		Activity activity = screens.peek().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("\n=== " + activity.getClass().getSimpleName());
		print(root, "");
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start/" + (++pictures) + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(picture: " + file + ")");
	}

	private void print(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		String id = view.getId() > 0 ? safeName(view.getContext(), view.getId()) : "";
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
			System.out.println(indent + "[" + kind + (id.isEmpty() ? "" : " " + id) + "] " + text.getText()
					+ (text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
		} else if (view.isClickable() && !id.isEmpty()) {
			System.out.println(indent + "[button " + id + "]" + (view.getContentDescription() != null ? " " + view.getContentDescription() : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + " ");
			}
		}
	}
}
