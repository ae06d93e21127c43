/*
 * A button that applies the same background, font and white text from each of its three
 * constructors, and greys its text when disabled. The font is created once and kept in a static
 * field that all instances share.
 */
package com.bellefen.overkill;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class HangarButton extends Button {

  private static Typeface buttonFont;
  
  public HangarButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    applyStyle(context);
  }

  public HangarButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyStyle(context);
  }

  public HangarButton(Context context) {
    super(context);
    applyStyle(context);
  }

  private void applyStyle(Context context) {
    setBackgroundResource(R.drawable.button_main);
    
    // The first button built loads the font; every later button reuses it.
    if (buttonFont == null) {
      buttonFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/boombox2.TTF");
    }
    setTypeface(buttonFont);
    setTextColor(0xFFFFFFFF);
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    // The text colour changes before the base call: 0xFF888888 is opaque grey and 0xFFFFFFFF is
    // opaque white.
    if (enabled) {
      setTextColor(0xFFFFFFFF);
    } else {
      setTextColor(0xFF888888);
    }
    super.setEnabled(enabled);
  }
  
}
