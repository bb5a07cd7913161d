package com.dradario.android.p1.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dradario.android.p1.R;

/**
 * Shows the terms and conditions of the coupon offers in a dialog with a close button.
 */
public class TermsAndConditionsDialog {

	/**
	 * Builds a new dialog on every call; the back key and the close button both dismiss it.
	 */
	public void openDialog_Dialog(Context context) {
		final Dialog dialog = new Dialog(context);
		// Requested before setContentView, as Android requires for window features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.terms_and_conditions_dialog);
		dialog.setCancelable(true);

		Button closeButton = (Button) dialog.findViewById(R.id.button_terms_and_conditions_close);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
