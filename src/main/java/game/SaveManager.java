/*
 * Keeps the player profiles, the current profile and a shared 128-slot upgrade table as static
 * state, and writes and reads them. Each save first rewrites a tagged binary file holding every
 * profile's numbers and weapon lists plus the whole table, then serializes either the table or the
 * profile list to a file of its own. Loading parses the tagged file first and uses a serialized
 * file only when that parse throws. Per-stage counters (cash, kills, shots, damage) are cleared by
 * reset() and folded into the profiles and the table by completeStage(). A backup can set the
 * current profile aside behind a fresh one that keeps only its level.
 */
package game;

import android.content.Context;

import app.core.LevelLoader;
import com.bellefen.overkill.Hangar;
import com.sas.engine.Engine;
import com.sas.engine.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SaveManager {

	/**
	 * Holds PlayerProfile objects; loadData replaces it with a new list before parsing, and
	 * createProfile creates it if still null.
	 */
	private static ArrayList profiles;
	/**
	 * Cached current profile; getCurrentProfile fills it from the active flag when it is null.
	 */
	private static PlayerProfile currentProfile;

	private static StatTable upgrades;

	/**
	 * Level cap set by setLevel; getLevel falls back to it when there is no profile.
	 */
	private static int stageLimit;
	private static int[] killCounts;
	/**
	 * Profile set aside by backupProfile; non-null means a backup exists.
	 */
	private static PlayerProfile savedProfile;
	// money earned in the current stage
	private static int cash;

	// current game performance statistics
	public static int shotsFired;
	public static int damageTaken;
	public static int damageDealt;
	public static int shotsHit;
	public static int upgradeEvents;

	public static int targetCount;

	/**
	 * Marks the specified profile as active (only one can be active at a time)
	 */
	private static void activate(PlayerProfile profile) {
		// Clearing the old flag keeps at most one profile marked active, which saveData writes out
		// and loadData uses to pick the current profile.
		if (currentProfile != null) {
			currentProfile.active = false;
		}
		currentProfile = profile;
		currentProfile.active = true;
	}

	public static PlayerProfile getCurrentProfile() {
		// The list is scanned only when nothing is cached; if no profile is flagged active, null
		// is returned.
		if (currentProfile == null && profiles != null) {
			for (Object entry: profiles) {
				PlayerProfile p = (PlayerProfile) entry;
				if (p.active) {
					currentProfile = p;
					break;
				}
			}
		}
		return currentProfile;
	}

	public static boolean saveUpgrades(Context context) {
		boolean saved = false;
		// The tagged file is rewritten first on every save, and its errors are only printed, so
		// the returned flag covers the serialized table alone.
		saveData(context);
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;

		try {
			fos = context.openFileOutput("ovk_autosave_2",
					Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(upgrades);
			saved = true;
		} catch (Exception e) {
			saved = false;
		} finally {
			try {
				if (oos != null) oos.close();
				if (fos != null) fos.close();
			} catch (Exception ex) {
			}
		}
		return saved;
	}

	public static boolean loadUpgrades(Context context) {
		boolean loaded = true;
		// When the tagged file parses, loadData has already filled upgrades and profiles and the
		// serialized file is not read; if both fail, upgrades is an empty StatTable and false is
		// returned.
		if (!loadData(context)) {
			ObjectInputStream ois = null;
			FileInputStream fis = null;

			try {
				fis = context.openFileInput("ovk_autosave_2");
				ois = new ObjectInputStream(fis);
				upgrades = (StatTable) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
				upgrades = new StatTable();
				loaded = false;
			} finally {
				try {
					if (ois != null) ois.close();
					if (fis != null) fis.close();
				} catch (Exception ex) {
				}
			}
		}
		return loaded;
	}

	public static boolean loadProfiles(Context context) {
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		// a failed loadData empties the table that loadUpgrades took from its own fallback
		StatTable read = upgrades;

		if (!loadData(context)) {
			upgrades = read;
			try {
				// Fallback read of the serialized profile list; if it fails, profiles stays the
				// empty list loadData created.
				fis = context.openFileInput("ovk_autosave");
				ois = new ObjectInputStream(fis);
				profiles = (ArrayList) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (ois != null) {
						ois.close();
					}
					fis.close();
				} catch (Exception ex) {
					
				}
			}
		}
		// Returns true whichever source was used, so the result says nothing about success.
		return true;
	}

	public static boolean saveProfiles(Context context) {
		boolean saved = false;
		saveData(context);

		ObjectOutputStream oos = null;
		FileOutputStream fos = null;

		try {
			fos = context.openFileOutput("ovk_autosave", Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(profiles);
			saved = true;
		} catch (Exception e) {
			saved = false;
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
				fos.close();
			} catch (Exception ex) {

			}
		}
		return saved;
	}

	/**
	 * Layout: a version string, then per profile a "<pr>" marker, six ints (money, stage, rank,
	 * level, kills, active as 1 or 0), one tagged int per purchased, equipped and loadout weapon,
	 * a "</pr>" marker, and finally 128 table ints between "<gd>" and "</gd>". writeUTF puts a
	 * two-byte length before each tag; loadData never reads those lengths, because it locates tags
	 * by searching the text.
	 */
	private static void saveData(Context context) {
		DataOutputStream dos = null;
		FileOutputStream fos = null;

		try {
			fos = context.openFileOutput("ovk_data", Context.MODE_PRIVATE);
			dos = new DataOutputStream(fos);
			dos.writeUTF("<ver>" + Utils.getSoftwareVersionCode(context)
					+ "</ver>");
			// If profiles is null this loop throws, the exception is printed, and the file keeps
			// only the version string.
			for (Object entry: profiles) {
				PlayerProfile profile = (PlayerProfile) entry;
				dos.writeUTF("<pr>");
				dos.writeInt(profile.getMoney());
				dos.writeInt(profile.getStage());
				dos.writeInt(profile.rank);
				dos.writeInt(profile.level);
				dos.writeInt(profile.kills);
				dos.writeInt(profile.active ? 1 : 0);
				for (Object e: profile.getPurchases()) {
					BossWeapon w = (BossWeapon) e;
					dos.writeUTF("<w_u>");
					dos.writeInt(w._classType);
					dos.writeUTF("</w_u>");
				}
				for (Object e: profile.getEquipped()) {
					BossWeapon w = (BossWeapon) e;
					dos.writeUTF("<w_p>");
					dos.writeInt(w._classType);
					dos.writeUTF("</w_p>");
				}
				for (Object e: profile.getLoadout()) {
					BossWeapon w = (BossWeapon) e;
					dos.writeUTF("<w_e>");
					dos.writeInt(w._classType);
					dos.writeUTF("</w_e>");
				}
				dos.writeUTF("</pr>");
			}
			dos.writeUTF("<gd>");
			for (int i = 0; i < 128; i++) {
				dos.writeInt(upgrades.getValue(i));
			}
			dos.writeUTF("</gd>");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				fos.close();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Reads the whole file into a byte array, turns it into a Latin-1 string and finds each field
	 * by tag search and fixed offsets. Returns false on any exception, a missing file included.
	 */
	private static boolean loadData(Context context) {
		DataInputStream dis = null;
		FileInputStream fis = null;

		byte[] arr = null;
		// Both are reset before reading, so a failed parse leaves an empty table and only the
		// profiles parsed before the error.
		profiles = new ArrayList();
		upgrades = new StatTable();

		try {
			fis = context.openFileInput("ovk_data");
			dis = new DataInputStream(fis);
			int fileLen = (int) context.getFileStreamPath("ovk_data").length();
			arr = new byte[fileLen];
			dis.read(arr);

			// Latin-1 maps every byte to one char and back, so the ints read back as written.
			String data = new String(arr, "ISO-8859-1");
			// The version text is located but never checked; innerStart later seeds the search for
			// "<gd>", which covers the case with no profiles.
			int start = data.indexOf("<ver>") + 5;
			int innerStart = data.indexOf("</ver>");

			int found = data.indexOf("<pr>", start);
			while (found >= 0) {
				// Six ints follow the 4-char marker directly; if "<pr>" sits at 50, money is bytes
				// 54 to 57, active is bytes 74 to 77, and prStart ends at 78.
				int prStart = data.indexOf("<pr>", found) + 4;
				PlayerProfile profile = new PlayerProfile();
				profile.setMoney(Utils.byteArrayToInt(data.substring(prStart,
						prStart + 4).getBytes("ISO-8859-1"), 0));
				prStart = prStart + 4;
				profile.setStage(Utils.byteArrayToInt(data.substring(prStart,
						prStart + 4).getBytes("ISO-8859-1"), 0));
				prStart = prStart + 4;
				profile.rank = Utils.byteArrayToInt(data.substring(prStart,
						prStart + 4).getBytes("ISO-8859-1"), 0);
				prStart = prStart + 4;
				profile.level = Utils.byteArrayToInt(data.substring(prStart,
						prStart + 4).getBytes("ISO-8859-1"), 0);
				prStart = prStart + 4;
				profile.kills = Utils.byteArrayToInt(data.substring(prStart,
						prStart + 4).getBytes("ISO-8859-1"), 0);
				prStart = prStart + 4;
				profile.active = Utils.byteArrayToInt(data.substring(prStart,
						prStart + 4).getBytes("ISO-8859-1"), 0) == 1;
				prStart = prStart + 4;
				// If currentProfile was null before loading, the first profile read fills it;
				// after that, only a profile flagged active replaces it, so the last active one
				// wins.
				if (profile.active || currentProfile == null) {
					currentProfile = profile;
				}

				// Bounds the three weapon searches; a tag found past it belongs to a later profile
				// and ends the loop.
				int profileEnd = data.indexOf("</pr>", prStart);

				innerStart = data.indexOf("<w_u>", prStart) + 5;
				// indexOf gives -1 when the tag is absent, so the +5 yields 4; the test against 5
				// detects that case.
				while (innerStart >= 5 && innerStart < profileEnd) {
					int wpType = Utils.byteArrayToInt(data.substring(innerStart,
							innerStart + 4).getBytes("ISO-8859-1"), 0);
					// The saved int indexes LevelLoader.weapons, which must already be loaded;
					// addPurchase skips duplicates.
					profile.addPurchase(LevelLoader.weapons[wpType]);
					innerStart = innerStart + 4;
					innerStart = data.indexOf("<w_u>", innerStart) + 5;
				}

				// search only inside this profile
				innerStart = prStart;

				innerStart = data.indexOf("<w_p>", innerStart) + 5;
				while (innerStart >= 5 && innerStart < profileEnd) {
					int wpType = Utils.byteArrayToInt(data.substring(innerStart,
							innerStart + 4).getBytes("ISO-8859-1"), 0);
					// Restored as a freebie so no price is charged, though purchase still applies
					// its same-spreadMode replacement and refunds any weapon it sells that way;
					// the loadout is restored after this step, so those sales cannot remove
					// loadout entries read later.
					profile.purchase(LevelLoader.weapons[wpType], true);
					innerStart = innerStart + 4;
					innerStart = data.indexOf("<w_p>", innerStart) + 5;
				}

				innerStart = prStart;

				innerStart = data.indexOf("<w_e>", innerStart) + 5;
				while (innerStart >= 5 && innerStart < profileEnd) {
					int wpType = Utils.byteArrayToInt(data.substring(innerStart,
							innerStart + 4).getBytes("ISO-8859-1"), 0);
					// equip drops any loadout weapon with the same spreadMode, so the last saved
					// one per mode is kept.
					profile.equip(LevelLoader.weapons[wpType]);
					innerStart = innerStart + 4;
					innerStart = data.indexOf("<w_e>", innerStart) + 5;
				}

				found = data.indexOf("<pr>", profileEnd);
				profiles.add(profile);
			}

			// The 128 table values are read back in the order saveData wrote them.
			int soFar = data.indexOf("<gd>", innerStart) + 4;
			for (int i = 0; i < 128; i++) {
				upgrades.updateMax(i, Utils.byteArrayToInt(data.substring(soFar,
						soFar + 4).getBytes("ISO-8859-1"), 0), -1);
				soFar += 4;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
				fis.close();
			} catch (Exception ex) {

			}
		}
		return true;
	}

	/**
	 * Throws if index is outside the list; the chosen profile's level is re-applied to stageLimit.
	 */
	public static void selectProfile(int index) {
		activate((PlayerProfile) profiles.get(index));
		setLevel(getCurrentProfile().level);
	}

	public static ArrayList getProfiles() {
		return profiles;
	}

	/**
	 * With a profile and the engine running, the cap is the lower value: profile level 5,
	 * setLevel(8) gives stageLimit 5 and stores level 8; with the engine stopped stageLimit
	 * becomes 8.
	 */
	public static void setLevel(int level) {
		if (profiles == null || getCurrentProfile() == null) {
			stageLimit = level;
		} else {
			if (Engine.getInstance() == null
					|| !Engine.getInstance().isRunning()) {
				stageLimit = level;
			} else {
				stageLimit = Math.min(level, getCurrentProfile().level);
			}
			if (profiles != null) {
				getCurrentProfile().level = level;
			}
		}
	}

	public static int getLevel() {
		return profiles != null && getCurrentProfile() != null ? getCurrentProfile().level
				: stageLimit;
	}

	public static int getStageLimit() {
		return stageLimit;
	}

	/**
	 * Money starts at 10000 so buyWeapon's money check lets the two starter weapons through, then
	 * drops to 0. buyWeapon adds them to equipped only, not to purchases. The profile is activated
	 * before it is added to the list.
	 */
	public static void createProfile(Context context) {
		if (profiles == null) {
			profiles = new ArrayList();
		}
		PlayerProfile profile = new PlayerProfile();
		// Level data is loaded when missing, then Hangar's weapons, before findWeaponByType is
		// called.
		if (LevelLoader.weapons == null) {
			LevelLoader.loadAll(context);
		}
		Hangar.loadAllWeapons();

		activate(profile);
		profile.setMoney(10000);
		profile.buyWeapon(Hangar.findWeaponByType(0));
		profile.equip(Hangar.findWeaponByType(0));
		profile.buyWeapon(Hangar.findWeaponByType(7));
		profile.equip(Hangar.findWeaponByType(7));

		profile.setMoney(0);

		profiles.add(profile);
	}

	public static void removeProfile(int i) {
		profiles.remove(i);
	}

	/**
	 * Valid only after reset() has sized killCounts to LevelLoader.actors.length.
	 */
	public static void incrementKills(int type) {
		killCounts[type]++;
	}

	/**
	 * targetCount is not cleared here.
	 */
	public static void reset() {
		cash = 0;
		killCounts = new int[LevelLoader.actors.length];

		shotsFired = shotsHit = damageDealt = damageTaken = upgradeEvents = 0;
	}

	public static int[] getKillCounts() {
		return killCounts;
	}

	public static int getTargetCount() {
		return targetCount;
	}

	public static void setTargetCount(int targetCount) {
		SaveManager.targetCount = targetCount;
	}

	public static boolean hasBackup() {
		return savedProfile != null;
	}

	/**
	 * Needs a non-null currentProfile; the fresh profile copies only the level and is not added to
	 * profiles.
	 */
	public static void backupProfile() {
		currentProfile.active = false;
		savedProfile = currentProfile;
		currentProfile = new PlayerProfile();
		currentProfile.level = savedProfile.level;
		currentProfile.active = true;
	}

	public static void restoreBackup() {
		if (savedProfile != null) {
			currentProfile = savedProfile;
			currentProfile.active = true;
			setLevel(getCurrentProfile().level);
		}
		// Cleared in every case, so a second restore does nothing.
		savedProfile = null;
	}

	/**
	 * Needs a non-null currentProfile. The backed-up and current profiles both receive the same
	 * stage cash.
	 */
	public static void completeStage(int stage, boolean stageWon) {
		if (savedProfile != null) {
			savedProfile.applyResult(stage, stageWon, cash);
		}
		currentProfile.applyResult(stage, stageWon, cash);
		if (upgrades == null) {
			upgrades = new StatTable();
		}
		// The stage's cash is recorded at its index in the table, except for the Weapons Test
		// stage; survival stages pass 1 as the third argument, other stages pass stageLimit.
		if (stage != Stage.indexOfStage("Weapons Test")) {
			if (Stage.isSurvivalStage(stage)) {
				upgrades.updateMax(stage, cash, 1);
			} else {
				upgrades.updateMax(stage, cash, stageLimit);
			}
		}
	}

	public static int getCash() {
		return cash;
	}

	public static void addCash(int cash) {
		SaveManager.cash += cash;
	}

	public static int getUpgradeLevel(int i) {
		return upgrades.getValue(i);
	}

	/**
	 * Counts only the leading run of positive slots; values 3, 1, 0, 2 give 2.
	 */
	public static int countOwnedUpgrades() {
		int sum = 0;
		for (int i = 0; i < upgrades.getValues().length; i++) {
			if (upgrades.getValue(i) > 0) {
				sum++;
			} else break;
		}
		return sum;
	}

	// slot 127 of the upgrade table holds the selected ship
	public static SpriteSettings getSelectedShip() {
		// Ship 0 is used when no table exists.
		return LevelLoader.ships[upgrades == null ? 0 : upgrades
				.getValue(127)];
	}

	public static void setSelectedShip(int value) {
		if (upgrades != null) {
			// Does nothing until a table exists.
			upgrades.updateMax(127, value, -1);
		}
	}
}
