/*
 * Serializable table of 128 int stats. updateMax scales a value by Balance._diffs and keeps the
 * larger one. A diff of -1 stores the value unscaled and unconditionally.
 */
package game;

import java.io.Serializable;

public final class StatTable implements Serializable {

	private static final long serialVersionUID = 1L;

	public StatTable() {
	}

	public final int[] getValues() {
		return values;
	}

	public final int getValue(int key) {
		return values[key];
	}

	public final void updateMax(int idx, int val, int diff) {
		if (diff != -1)
			val *= Balance._diffs[diff];
		if (val > values[idx] || diff == -1)
			values[idx] = val;
	}

	private int values[] = new int[128];

}
