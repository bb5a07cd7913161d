package com.dradario.android.p1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Test helper: starts the backend replacement and runs the main looper until a condition holds. */
public final class Wait {

	private Wait() {
	}

	/** Starts the backend replacement and gives the app the signature that a phone's package has. */
	public static void backend() {
		Backend.start(Integer.getInteger("backend.port", 18080));
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] { new Signature("00") };
	}

	public static void until(BooleanSupplier condition) {
		// counted in real sleeps: the sandbox's own clocks stand still while the looper is paused
		for (int waited = 0; !condition.getAsBoolean(); waited += 20) {
			if (waited > 20000) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
