/*
 * Picks its stage, picture and caption from the intent and the current profile, then on the go
 * button starts the next screen and closes itself. mode is read once in onCreate and decides both
 * the caption's stage and the click target. Only a bgid of exactly 12 selects the end picture; a
 * missing extra reads as 0. The caption is one-based, so stage 0 shows as "1 " followed by its
 * name.
 */
package com.bellefen.overkill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import game.SaveManager;
import game.Stage;

/**
 * Mode 0 (default) shows the current profile's stage and leads to the hangar for it. Mode 1, after
 * the last story stage, shows the ending picked by "bgid" and leads to the debriefing with the
 * extras it was given.
 */
public class Briefing2 extends MenuActivity implements View.OnClickListener {
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.briefing);

		mode = getIntent().getIntExtra("mode", 0);
		// The ending names the stage just won, the briefing the one to play next.
		int stage = mode == 1 ? getIntent().getIntExtra("level", 0) : SaveManager.getCurrentProfile().getStage();
		((ImageView) findViewById(R.id.briefing_image)).setImageResource(
				getIntent().getIntExtra("bgid", 0) == 12 ? R.drawable.briefing_end : R.drawable.briefing_stage);
		((TextView) findViewById(R.id.briefing_text)).setTypeface(font);
		((TextView) findViewById(R.id.briefing_text)).setText((stage + 1) + " " + Stage.getStage(stage).name);
		findViewById(R.id.briefing_go).setOnClickListener(this);
		// the picture fades in and the caption unrolls from its top
		fadeIn(this, findViewById(R.id.briefing_image));
		startScaleAnimation(findViewById(R.id.briefing_text), 0, 0);
	}

	public void onClick(View v) {
		Intent intent;
		if (mode == 1) {
			intent = new Intent(this, Debriefing.class);
			// All incoming extras are copied, so the debriefing gets the same level, bgid and
			// mode.
			intent.putExtras(getIntent());
		} else {
			intent = new Intent(this, Hangar.class);
			// The level is read from the profile again at click time, not kept from onCreate.
			intent.putExtra("level", SaveManager.getCurrentProfile().getStage());
			intent.putExtra("qmmode", getIntent().getBooleanExtra("qmmode", false));
		}
		fadeOut(this, findViewById(R.id.briefing_image));
		startActivity(intent);
		// finish removes the briefing, so BACK from the next screen does not return to it.
		finish();
	}
}
