package com.bellefen.overkill;

import com.sas.engine.Accelerometer;
import com.sas.engine.Orientation;

import java.util.TimerTask;

/**
 * The order matters: both sensors stop calibrating and Overkill.paused is cleared before the engine
 * is unpaused.
 */
final class CalibrationTask
extends TimerTask
{
	private Overkill overkill;
	
	CalibrationTask(Overkill overkill)
	{
		this.overkill = overkill;
	}
	
	@Override
	public final void run()
	{
		Accelerometer.endCalibrating();
		Orientation.endCalibrating();
		this.overkill.showToast(MenuActivity.createToastView(this.overkill, "Calibration complete"));
		this.overkill.paused = false;
		this.overkill._engine.unpause();
	}
}
