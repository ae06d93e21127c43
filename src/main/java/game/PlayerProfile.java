package game;

import android.util.Log;

import com.bellefen.overkill.Hangar;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Saves the player progress.
 */
public class PlayerProfile implements Serializable {

	private static final String TAG = PlayerProfile.class.getSimpleName();
	/**
	 * Changing this makes profile lists written with ObjectOutputStream unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private int money;
	private ArrayList purchases;
	private int stage;
	public boolean active;
	private ArrayList loadout;

	private ArrayList equipped;

	public int rank;

	public int level = 1;

	public int kills;

	public PlayerProfile() {
		initLists();
	}

	/**
	 * Replaces all three lists with empty ones, discarding their contents.
	 */
	public final void initLists() {
		equipped = new ArrayList();
		purchases = new ArrayList();
		loadout = new ArrayList();
	}

	public final void setMoney(int money) {
		this.money = money;
	}

	public final int getMoney() {
		return money;
	}

	/**
	 * Ignores null and any weapon whose _classType is already recorded. purchase() does not add to
	 * this list.
	 */
	public final void addPurchase(BossWeapon w) {
		if (w != null && !hasPurchase(w)) {
			purchases.add(w);
		}
	}

	/**
	 * Buys a piece of weapon, or an upgrade. Given its price and keeping money
	 * levels consistent.
	 * 
	 * @param w
	 *            The weapon to buy.
	 */
	public final void buyWeapon(BossWeapon w) {
		purchase(w, false);
	}

	/**
	 * Buys a piece of weapons, or a set of upgrades. Given its price and keeping money
	 * levels consistent.
	 * 
	 * @param w
	 *            The weapon to buy.
	 * @param freebie
	 *            if {@code freebie} is {@code true} weapon is 'bought' regardless of one's money.
	 */
	public final void purchase(BossWeapon w, boolean freebie) {
		if (w == null) {
			Log.w(TAG, "Trying to buy NULL weapon");
			return;
		}

		// w.targetId serves as the price. The check runs before any selling below, so refunds
		// cannot cover it. With money 100 and a price of 150, the purchase is blocked even if an
		// equipped item worth 80 would be sold.
		if (!freebie && money < w.targetId) {
			Log.w(TAG, "Not enough $$$");
			return;
		}

		// weapons of the same chain are kept
		ArrayList others = BossWeapon.collectChain(w);

		// remove all weapons of same 'roots' and replace with this
		for (int i = equipped.size() - 1; i >= 0; i--) {

			// remove only similar types
			if (((BossWeapon) equipped.get(i)).spreadMode != w.spreadMode) {
				continue;
			}
			boolean keep = false;
			for (Object o: others) {
				BossWeapon other = (BossWeapon) o;
				if (other._classType == ((BossWeapon) equipped.get(i))._classType) {
					keep = true;
				}
			}
			// The sold weapon is equipped, so selling refunds its targetId.
			if (!keep) {
				sell(((BossWeapon) equipped.get(i)));
			}
		}

		// this item is not equipped, enable it
		if (!isEquipped(w)) {
			equipped.add(w);
		}

		// freebies cost nothing
		if (!freebie) {
			money -= w.targetId;
		}

	}

	/**
	 * Removes every loadout entry of this _classType. The refund is paid once, and only when the
	 * weapon was equipped.
	 */
	public final void sell(BossWeapon w) {

		// first remove from loadout
		for (int i = loadout.size() - 1; i >= 0; i--) {
			if (((BossWeapon) loadout.get(i))._classType == w._classType) {
				loadout.remove(i);
			}
		}

		// then disable
		if (isEquipped(w)) {
			for (int i = equipped.size() - 1; i >= 0; i--) {
				if (((BossWeapon) equipped.get(i))._classType == w._classType) {
					equipped.remove(i);
				}
			}
			money += w.targetId;
		}

	}

	/**
	 * Equip weapon to loadout
	 */
	public final void equip(BossWeapon w) {
		// Keeps at most one loadout entry per spreadMode. Does not check that w is bought or
		// equipped.
		for (int i = loadout.size() - 1; i >= 0; i--) {
			if (((BossWeapon) loadout.get(i)).spreadMode == w.spreadMode) {
				loadout.remove(i);
			}
		}
		loadout.add(w);
	}

	public final ArrayList getEquipped() {
		return equipped;
	}

	public final ArrayList getPurchases() {
		return purchases;
	}

	public final ArrayList getLoadout() {
		return loadout;
	}

	/**
	 * Matches by _classType, not by object identity, as isEquipped and isInLoadout also do.
	 */
	public final boolean hasPurchase(BossWeapon w) {
		for (Object o: purchases) {
			BossWeapon test = (BossWeapon) o;
			if (w._classType == test._classType) {
				return true;
			}
		}
		return false;
	}

	public final boolean isEquipped(BossWeapon w) {
		for (Object o: equipped) {
			BossWeapon test = (BossWeapon) o;
			if (w._classType == test._classType) {
				return true;
			}
		}
		return false;
	}

	public final boolean isInLoadout(BossWeapon w) {
		for (Object o: loadout) {
			BossWeapon test = (BossWeapon) o;
			if (w._classType == test._classType) {
				return true;
			}
		}
		return false;
	}

	public final int getStage() {
		return stage;
	}

	public final void applyResult(int stage, boolean stageWon, int cash) {
		// This branch changes SaveManager's current profile, not necessarily this one.
		if (stage == 5 && stageWon) {
			// get all the upgrades for free
			SaveManager.getCurrentProfile().money = SaveManager.getCurrentProfile().money
					+ Hangar.findWeaponByType(20).targetId
					+ Hangar.findWeaponByType(26).targetId
					+ Hangar.findWeaponByType(13).targetId;
			SaveManager.getCurrentProfile().purchase(Hangar.findWeaponByType(20), true);
			SaveManager.getCurrentProfile().purchase(Hangar.findWeaponByType(26), true);
			SaveManager.getCurrentProfile().purchase(Hangar.findWeaponByType(13), true);
			SaveManager.getCurrentProfile().equip(Hangar.findWeaponByType(20));
			SaveManager.getCurrentProfile().equip(Hangar.findWeaponByType(26));
			SaveManager.getCurrentProfile().equip(Hangar.findWeaponByType(13));
		}
		// Only wins outside Weapons Test pay out. Money 500 and cash 200 give 700, or 200 on
		// Apprehension.
		if (stage != Stage.indexOfStage("Weapons Test") && stageWon) {
			money += cash;
			// reset money after finishing Apprehension
			if (stage == Stage.indexOfStage("Apprehension")) {
				money = cash;
			}
		}
	}

	/**
	 * @param stage
	 *            The stage to set.
	 */
	public final void setStage(int stage) {
		this.stage = stage;
	}
}
