// Stand-in for SlidingMenu (jfeinstein10's SlidingMenu library), not the real library: a FrameLayout holding
// the screen's content and, over it, the menu (behind view), which opens on the chosen side and leaves
// behindOffset pixels of the content visible. Sliding by touch, shadow and fade are not drawn; toggle,
// showMenu and showContent switch the menu's visibility, and the open/opened listeners are called as the
// real library calls them (opened after the animation, here posted to the main looper).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private View content;
	private View menu;
	private int mode = LEFT;
	private int behindOffset;
	private boolean slidingEnabled = true;
	private OnOpenListener onOpenListener;
	private OnOpenedListener onOpenedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		// Taps on the open menu must not reach the content under it.
		menu.setClickable(true);
		menu.setVisibility(View.GONE);
		addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		placeMenu();
	}

	public void setMode(int mode) {
		this.mode = mode;
		placeMenu();
	}

	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		placeMenu();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getContext().getResources().getDimensionPixelSize(resId));
	}

	public void setTouchModeAbove(int touchMode) {
		// Touch sliding is not rebuilt; only toggle, showMenu and showContent move the menu.
	}

	public void setShadowWidthRes(int resId) {
		// No shadow is drawn.
	}

	public void setFadeDegree(float fadeDegree) {
		// No fade is drawn.
	}

	// With sliding disabled the menu stays closed.
	public void setSlidingEnabled(boolean slidingEnabled) {
		this.slidingEnabled = slidingEnabled;
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (isMenuShowing()) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	public void showMenu(boolean animate) {
		if (menu == null || !slidingEnabled || isMenuShowing()) {
			return;
		}
		menu.setVisibility(View.VISIBLE);
		if (onOpenListener != null) {
			onOpenListener.onOpen();
		}
		afterAnimation(animate, new Runnable() {
			@Override
			public void run() {
				if (onOpenedListener != null) {
					onOpenedListener.onOpened();
				}
			}
		});
	}

	public void showContent(boolean animate) {
		if (!isMenuShowing()) {
			return;
		}
		// No listener runs on close here; the real library calls its OnClosedListener after the
		// animation.
		menu.setVisibility(View.GONE);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	private void placeMenu() {
		if (menu == null) {
			return;
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menu.getLayoutParams();
		params.leftMargin = mode == RIGHT ? behindOffset : 0;
		params.rightMargin = mode == RIGHT ? 0 : behindOffset;
		menu.setLayoutParams(params);
	}

	private void afterAnimation(boolean animate, Runnable runnable) {
		if (animate) {
			new Handler(Looper.getMainLooper()).post(runnable);
		} else {
			runnable.run();
		}
	}

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}
}
