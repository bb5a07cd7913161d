package com.dradario.android.p1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import start.Host;

/** Test helper: starts the backend replacement and runs the main looper until a condition holds. */
public final class Wait {

	private Wait() {
	}

	/** Starts the backend replacement and gives the app what a phone gives it (start.Host). */
	public static void backend() {
		Host.setUp();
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
