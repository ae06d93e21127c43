/*
 * Button for menu screens that styles itself in every constructor with the menu background, a
 * shared font, shared text colours, 16-unit text and 10 dip of bottom padding.
 */
package com.bellefen.overkill;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.sas.engine.util.DeviceProperty;

public class MenuButton extends Button {
	private static ColorStateList textColors;
	private static Typeface buttonFont;
	
	public MenuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyStyle(context);
	}

	public MenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle(context);
	}

	public MenuButton(Context context) {
		super(context);
		applyStyle(context);
	}
	
	@SuppressWarnings("deprecation")
	private void applyStyle(Context context) {
		setBackgroundResource(R.drawable.button_main);
		if(buttonFont == null) {
			buttonFont = Typeface.
			createFromAsset(context.getApplicationContext().getAssets(), "fonts/boombox2.TTF");
		}
		setTypeface(buttonFont);
		if(textColors == null) {
			// If parsing throws, the trace is printed and the button keeps its default colours.
			// textColors stays null, so the next button tries again.
			try {
				textColors = ColorStateList.createFromXml(getResources(), getResources().getXml(R.color.cmmenu));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(textColors != null) {
			setTextColor(textColors);
		}
		setTextSize(16);
		setPadding(0, 0, 0, DeviceProperty.toDip(10));
	}
}
