// Stand-in for the leaderboard SDK's leaderboard screen: the same list as the entry screen.
package com.scoreloop.client.android.ui;

public class LeaderboardsScreenActivity
extends EntryScreenActivity {}
