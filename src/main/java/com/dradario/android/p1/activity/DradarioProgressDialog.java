package com.dradario.android.p1.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.dradario.android.p1.R;

/**
 * The app's progress dialog: a spinner with no title or text on a transparent background.
 */
public class DradarioProgressDialog extends ProgressDialog {

	/**
	 * Kept for the check in show().
	 */
	private Context context;

	/**
	 * Private, so dialogs are built only through getDradarioProgressDialog.
	 */
	private DradarioProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Returns a new dialog on each call; cancelable tells whether the back key closes it.
	 */
	public static DradarioProgressDialog getDradarioProgressDialog(Context context, boolean cancelable) {
		DradarioProgressDialog dialog = new DradarioProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		// Touching outside never closes it, even when it is cancelable.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The transparent window leaves only the layout's spinner visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dradario_progress_dialog);
	}

	/**
	 * A dialog needs the window of a running screen, so it is not shown for a context that is no
	 * Activity (XMPPChatManager may pass one) or for a screen that is closing.
	 */
	@Override
	public void show() {
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			super.show();
		}
	}
}
