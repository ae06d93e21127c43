/*
 * Dialog button handler that launches a stored intent. With controller input on, it connects the
 * controller and parks the intent in MenuActivity.pendingIntent; otherwise it starts the intent at
 * once. It then saves preferences and, if asked, finishes the activity, leaving hintEnabled
 * unchanged.
 */
package com.bellefen.overkill;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class LaunchListener
implements DialogInterface.OnClickListener
{
	private Activity activity;
	private Intent	intent;
	private boolean	finishOnClick;
	
	LaunchListener(Activity activity, Intent intent, boolean finishOnClick)
	{
		this.activity = activity;
		this.intent = intent;
		this.finishOnClick = finishOnClick;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (Settings.zeemoteControl)
		{
			ControllerInput.connectController(this.activity);
			MenuActivity.pendingIntent = this.intent;
		}
		else
		{
			this.activity.startActivity(this.intent);
		}
		
		Settings.savePreferences( this.activity.getSharedPreferences("OvkPrefs", Activity.MODE_PRIVATE) );
		
		if (this.finishOnClick)
		{
			this.activity.finish();
		}
	}
}
