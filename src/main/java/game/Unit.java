package game;

/**
 * Used by the {@link Stage} class. Describes a unit to spawn in a stage.
 */
public final class Unit implements Cloneable, Comparable {
	
	public Behavior data;
	public boolean flag;
	public int typeId;
	public int order;
	public int delay;
	
	public float speed = 1.f;
	public float scale = 1.f;
	public float offset = .0f;
	
	public int bonus1 = -1;
	public int bonus2 = -1;
	public int bonus3 = -1;
	
	/**
	 * -1 selects the behavior by typeId; other values select it by this spawn prototype, both here
	 * and in clone().
	 */
	private int level;

	@Override
	public final int compareTo(Object o) {
		Unit v = (Unit) o;
		return (this.order - v.order);
	}

	/**
	 * Leaves speed and scale at 1, offset at 0 and all bonuses at -1.
	 */
	public Unit(int spawnType, int layer, int delay, int prototype) {
		this.level = prototype;
		this.typeId = spawnType;
		this.order = layer;
		this.delay = delay;
		if (prototype == -1) {
			this.data = LevelController.behaviorForType(this.typeId);
		} else {
			this.data = LevelController.behaviorForSpawn(prototype);
		}
	}

	
	/**
	 * attr1, trigger and extend go to bonus1, bonus2 and bonus3. attr2 to attr4 go to speed, scale
	 * and offset.
	 */
	public Unit(int spawnType, int layer, int delay, int prototype, int attr1, float attr2, float attr3, float attr4, int trigger, int extend) {
		this.level = prototype;
		
		this.typeId = spawnType;
		this.order = layer;
		this.delay = delay;
		
		this.speed = attr2;
		this.scale = attr3;
		this.offset = attr4;
		
		this.bonus1 = attr1;
		this.bonus2 = trigger;
		this.bonus3 = extend;
		
		if (prototype == -1 ) {
			this.data  = LevelController.behaviorForType(this.typeId);
		} else {
			this.data = LevelController.behaviorForSpawn(prototype);
		}
	}

	/**
	 * trigger and extend default to -1.
	 */
	public Unit(int spawnType, int layer, int delay, int prototype, int attr1, float attr2, float attr3, float attr4) {
		this(spawnType,
				layer,
				delay,
				prototype,
				attr1,
				attr2,
				attr3,
				attr4,
				-1, -1);
	}

	/**
	 * extend defaults to -1.
	 */
	public Unit(int spawnType, int layer, int delay, int prototype, int attr1, float attr2, float attr3, float attr4, int trigger) {
		this(spawnType,
				layer,
				delay,
				prototype,
				attr1,
				attr2,
				attr3,
				attr4,
				trigger, -1);
	}

	/**
	 * super.clone() copies fields shallowly, and only data is replaced. The catch is not reached,
	 * since Unit implements Cloneable.
	 */
	@Override
	public final Object clone() {
		Unit copy = null;
		try {
			copy = (Unit) super.clone();
			if (level == -1) {
				// the copy keeps the current behavior, this unit gets a new one
				data = LevelController.behaviorForType(typeId);
			} else {
				copy.data = LevelController.behaviorForSpawn(level);
			}
		} catch (CloneNotSupportedException ce) {
			return null;
		}
		return copy;
	}
}
