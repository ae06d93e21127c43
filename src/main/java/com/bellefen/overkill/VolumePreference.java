package com.bellefen.overkill;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Despite the class name, it edits the input sensitivity and deadzone with two seek bars built in
 * code each time the dialog is prepared. The bars show the current values scaled into 0 to 100 and
 * write them back only when the dialog closes with the positive button.
 */
public class VolumePreference extends DialogPreference
{
	private Context	context;
	
	private SeekBar sensitivityBar;
	private SeekBar deadzoneBar;
	
	/**
	 * Sensitivity maps as progress / 50, so the bar spans 0 to 2. The deadzone maps one to one,
	 * from 0 to 100. Example: sensitivity 1.2 shows progress 60.
	 */
	private float	sensitivityScale = 50;
	private float	deadzoneScale = 1;
	
	public VolumePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		LinearLayout layout = new LinearLayout(this.context);
		
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setMinimumWidth(400);
		layout.setPadding(20, 20, 20, 20);
		
		TextView sensitivityText = new TextView(this.context);
		sensitivityText.setTextSize(14);
		sensitivityText.setText(this.context.getString(R.string.sensitivity));

		layout.addView(sensitivityText);

		this.sensitivityBar = new SeekBar(this.context);
		this.sensitivityBar.setMax(100);
		this.sensitivityBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// The cast truncates, so sensitivity 1.234 shows 61, and closing with OK without moving
		// the bar saves 61 / 50 = 1.22.
		this.sensitivityBar.setProgress( (int)(Settings.sensitivity * this.sensitivityScale) );
		
		layout.addView(this.sensitivityBar);

		TextView deadzoneText = new TextView(this.context);
		deadzoneText.setTextSize(14);
		deadzoneText.setText(this.context.getString(R.string.deadzone));

		layout.addView(deadzoneText);

		this.deadzoneBar = new SeekBar(this.context);
		this.deadzoneBar.setMax(100);
		this.deadzoneBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		this.deadzoneBar.setProgress( (int)(Settings.deadzone * this.deadzoneScale) );
		
		layout.addView(this.deadzoneBar);

		builder.setView(layout);
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		if (positiveResult == true)
		{
			// A bar at 0 still saves sensitivity 0.01, so the value never reaches 0.
			Settings.sensitivity = Math.max(0.01f, this.sensitivityBar.getProgress() / this.sensitivityScale);
			Settings.deadzone = this.deadzoneBar.getProgress() / this.deadzoneScale;
		}
	}
}
