// Stand-in for the leaderboard SDK's score submitter: scores are kept in memory for this process.
package com.scoreloop.client.android.ui;

import java.util.ArrayList;

public class b_2
{
	private static final b_2 instance = new b_2();
	/** One line per submitted score, in order. */
	static final ArrayList<String> scores = new ArrayList<>();

	public static b_2 a() { return instance; }

	/** mode 0 campaign, 1 survival. */
	public void a(Double score, int mode)
	{
		scores.add((mode == 1 ? "Survival: " : "Campaign: ") + Math.round(score));
	}
}
