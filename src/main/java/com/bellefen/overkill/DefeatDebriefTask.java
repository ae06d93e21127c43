/*
 * Timer task that ends a lost level. It opens Debriefing with result false, the qmMode flag, the
 * level id and whether that level is a survival stage, then finishes the game activity.
 */
package com.bellefen.overkill;

import android.content.Intent;

import game.Stage;

import java.util.TimerTask;

final class DefeatDebriefTask
extends TimerTask
{
	private Overkill overkill;
	
	DefeatDebriefTask(Overkill overkill)
	{
		this.overkill = overkill;
	}
	
	@Override
	public final void run()
	{
		Intent intent;
		intent = new Intent(this.overkill, Debriefing.class);
		intent.putExtra("result", false);
		intent.putExtra("qmmode", this.overkill.qmMode);
		intent.putExtra("level", this.overkill.levelId);
		intent.putExtra("survival", Stage.isSurvivalStage(this.overkill.levelId));
		this.overkill.startActivity(intent);
		this.overkill.finish();
	}	
}
