/*
 * The position is fixed when the dialog is built.
 */
package com.bellefen.overkill;

import android.content.DialogInterface;

import game.SaveManager;

/**
 * Deletes the saved game at the long-pressed position, saves the rest and rebuilds the list.
 */
final class DeleteSaveListener
implements DialogInterface.OnClickListener
{
	private LoadGame	loadGame;
	private int			position;
	
	DeleteSaveListener(LoadGame loadGame, int position)
	{
		this.loadGame = loadGame;
		this.position = position;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		// Removal comes before saving so the saved file no longer holds the profile, and the list
		// is rebuilt last so it shows the saved state.
		SaveManager.removeProfile(this.position);
		SaveManager.saveProfiles(this.loadGame);
		this.loadGame.refreshSaveList();
	}
}
