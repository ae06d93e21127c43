/*
 * Keeps every stage in one static list whose positions serve as stage indices, and lists each
 * stage's Units, which sortEntries orders by their order field. register replaces a stage with a
 * matching key in place, keeping its position and unlocked flag.
 */
package game;

import app.core.LevelLoader;

import java.util.ArrayList;
import java.util.Collections;

public class Stage implements Cloneable {
	
	public static ArrayList stages;
	public String key;
	public String name;
	public boolean unlocked = false;

	public ArrayList entries = new ArrayList();
	
	public static Stage getStage(int idx) {
		return (Stage) stages.get(idx);
	}

	public final Unit getEntry(int idx) {
		return (Unit) entries.get(idx);
	}

	public final void addEntry(Unit m) {
		entries.add(m);
	}
	
	/**
	 * Case-insensitive linear search; returns -1 when no name matches.
	 */
	public static int indexOfStage(String name) {
		for (int i = 0; i < Stage.stages.size(); i++) {
			if (((Stage) stages.get(i)).name.equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Counts each unit's type plus its positive child types; a unit whose childTypes are 3, 0, 3
	 * adds one to its own type and two to type 3. Type ids must be below 64.
	 */
	public final int[] countByType() {
		int[] types = new int[64];
		for (Object o: entries) {
			Unit u = (Unit ) o;
			types[u.typeId]++;
			
			if (LevelLoader.actors[u.typeId].childTypes != null) {
				for (int i = 0; i < LevelLoader.actors[u.typeId].childTypes.length; i++) {
					if (LevelLoader.actors[u.typeId].childTypes[i] > 0) {
						types[LevelLoader.actors[u.typeId].childTypes[i]]++;
					}
					
				}
			}
		}
		return types;
	}

	public final int countSpecial() {
		int types = 0;
		for (Object o: entries) {
			Unit u = (Unit) o;
			if (LevelLoader.actors[u.typeId].special) {
				types++;
			}
		}
		return types;
	}

	public final void sortEntries() {
		Collections.sort(entries);
	}

	public static void register(Stage stage) {
		if (stages == null) {
			stages = new ArrayList();
		}
		for (int i = 0; i < stages.size(); i++) {
			Stage s = (Stage) stages.get(i);
			if (s.key.equals(stage.key)) {
				stage.unlocked = s.unlocked;
				stages.set(i, stage);
				return;
			}
		}
		stages.add(stage);
	}

	/**
	 * Four separate name lookups per call; an index matches only if it equals one of the four
	 * stages' positions.
	 */
	public static boolean isSurvivalStage(int stage) {
		return Stage.indexOfStage("Survival Stage 2") == stage
				|| (Stage.indexOfStage("Survival Stage 1") == stage)
				|| (Stage.indexOfStage("Survival Stage 3") == stage)
				|| (Stage.indexOfStage("Survival Stage 4") == stage);
	}

}
