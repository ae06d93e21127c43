package com.bellefen.overkill;

import android.content.Intent;

import game.Stage;

import java.util.TimerTask;

/**
 * Victory counterpart of DefeatDebriefTask: same extras, but result is true.
 */
final class VictoryDebriefTask
extends TimerTask
{
	private Overkill	overkill;
	
	VictoryDebriefTask(Overkill overkill)
	{
		this.overkill = overkill;
	}
			
	@Override
	public final void run()
	{
		Intent intent;
		// Level 9 goes to Briefing2 with mode 1 and bgid 12 instead of Debriefing. The shared
		// extras below are still added.
		if (this.overkill.levelId == 9)
		{
			intent = new Intent(this.overkill, Briefing2.class);
			intent.putExtra("mode", 1);
			intent.putExtra("bgid", 12);
		}
		else
		{
			intent = new Intent(this.overkill, Debriefing.class);
		}
		
		intent.putExtra("result", true);
		intent.putExtra("qmmode", this.overkill.qmMode);
		intent.putExtra("level", this.overkill.levelId);
		intent.putExtra("survival", Stage.isSurvivalStage(this.overkill.levelId));
		this.overkill.startActivity(intent);
		this.overkill.finish();
	}
}
