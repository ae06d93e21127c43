/*
 * Fills a list with count clones of randomly chosen template units, giving each a random order
 * derived from the rate range and a random row starting at 10. At least one template must be added
 * before spawn, since that call also creates the random source.
 */
package game;

import com.sas.engine.util.Random;

import java.util.ArrayList;

/**
 * Creates any number of units according to provided specification.
 *
 */
public final class WaveSpawner {

	private Random random;
	private ArrayList templates;

	private int minRate;
	private int maxRate;
	private int count;

	public WaveSpawner(int minRate, int maxRate, int count) {
		this.minRate = minRate;
		this.maxRate = maxRate;

		this.count = count;
	}

	public final void addTemplate(Unit u) {
		random = new Random();
		if (templates == null) {
			templates = new ArrayList();
		}
		templates.add(u);
	}

	public final void spawn(ArrayList out) {
		for (int i = 0; i < count; i++) {
			Unit clone = (Unit) ((Unit) templates.get(random
					.nextInt(templates.size()))).clone();
			// The order is 80/1000 of minRate plus a random offset below the range width,
			// truncated to an int.
			clone.order = (int) ((80.f * (minRate + random
					.nextInt(maxRate - minRate)) / 1000.f));
			clone.row = random.nextInt(220) + 10;
			out.add(clone);
		}
	}

}
