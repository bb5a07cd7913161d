// Stand-in for SlidingMenu's SlidingFragmentActivity (jfeinstein10's SlidingMenu library), not the real
// library: SlidingActivity's behaviour on support-v4's FragmentActivity. It also hands layout <fragment>
// tags to support-v4's FragmentActivity, whose 19.1 release does not catch them on a newer platform
// (there the platform's own fragment manager would take them and reject support fragments).
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
		if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		if (view == null && slidingMenu != null) {
			view = (T) slidingMenu.findViewById(id);
		}
		return view;
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name)) {
			return onCreateView(name, context, attrs);
		}
		return super.onCreateView(parent, name, context, attrs);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
