/*
 * Shows the unlicensed-dialog text from resources in the info layout using the shared
 * MenuActivity.font. A close button finishes the screen, and an email button opens a prefilled
 * support message.
 */
package com.bellefen.overkill;

import android.os.Bundle;
import android.widget.TextView;

public class DummyActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minfo);
        
        ((TextView)findViewById(R.id.menu_info)).setText(R.string.unlicensed_dialog_body);
        ((TextView)findViewById(R.id.menu_info)).setTypeface(MenuActivity.font);
        
        findViewById(R.id.menu_close).setOnClickListener(new DummyActivityCloseListener(this));
        findViewById(R.id.menu_email).setOnClickListener(new DummyActivityEmailListener(this));
        
    }
    
}
