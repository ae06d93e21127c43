// Stand-in for the controller SDK's connection screens: there is no device to find.
package com.zeemote.zc.ui.android;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.zeemote.zc.Controller;

public class ControllerAndroidUi
{
	private final Context context;

	public ControllerAndroidUi(Activity activity, Controller controller)
	{
		context = activity.getApplicationContext();
	}

	public void startConnectionProcess() { noController(); }

	public void showControllerMenu() { noController(); }

	private void noController()
	{
		Toast.makeText(context, "No controller found", Toast.LENGTH_SHORT).show();
	}
}
