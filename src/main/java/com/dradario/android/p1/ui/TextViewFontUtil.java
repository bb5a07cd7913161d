package com.dradario.android.p1.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always draws its text in the robotolight asset font.
 */
public class TextViewFontUtil extends TextView {

	public TextViewFontUtil(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Runs after super, so getContext and the text colours already exist.
		init();
	}

	public TextViewFontUtil(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public TextViewFontUtil(Context context) {
		super(context);
		
		init();
	}

	private void init() {
		// Loads the asset each time a text view is constructed; a missing file throws at inflation.
		Typeface font =  Typeface.createFromAsset(getContext()  
                          .getAssets(), "fonts/robotolight.ttf");  
          setTypeface(font);
	}

	 /**
	  * Returning true tells View this text view applied the alpha itself, by fading the text and link
	  * colours.
	  */
	 @Override
	 public boolean onSetAlpha(int alpha) { 
		// Replaces the alpha of every colour state, pressed and disabled included.
		setTextColor(getTextColors().withAlpha(alpha));
		setLinkTextColor(getLinkTextColors().withAlpha(alpha));
		
		return true;
	 }
	
}
