package com.dradario.android.p1;

import static org.junit.Assert.assertNotNull;

import com.dradario.android.p1.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashStarts() {
		Wait.backend();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertNotNull(splash.findViewById(R.id.rotateimageview));
	}
}
