/*
 * Shows the help text with its %version%, %company_name%, %website_url% and %support_email%
 * placeholders filled from the app version and string resources. String.replace swaps every
 * occurrence and leaves text without a placeholder unchanged. Two buttons open the website and a
 * support email.
 */
package com.bellefen.overkill;

import android.os.Bundle;
import android.widget.TextView;

import com.sas.engine.util.Utils;

public class Help extends MenuActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mhelp);
		
		((TextView)findViewById(R.id.menu_helptext)).setTypeface(font);
		((TextView)findViewById(R.id.menu_helptext)).setText(
				getString(R.string.help_text)
					.replace("%version%", Utils.getSoftwareVersion(this))
					.replace("%company_name%", getString(R.string.company_name))
					.replace("%website_url%", getString(R.string.website_url))
					.replace("%support_email%", getString(R.string.support_email)));
		findViewById(R.id.menu_site).setOnClickListener(new HelpSiteListener(this));
		findViewById(R.id.menu_email).setOnClickListener(new HelpEmailListener(this));
		
	}
	
}
