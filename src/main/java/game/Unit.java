package game;

/**
 * Used by the {@link Stage} class. Describes a unit to spawn in a stage.
 */
public final class Unit implements Cloneable, Comparable {
	
	public Behavior behavior;
	public boolean spawned;
	public int typeId;
	public int order;
	public int row;
	
	public float speed = 1.f;
	public float scale = 1.f;
	public float offset = .0f;
	
	public int bonus1 = -1;
	public int bonus2 = -1;
	public int bonus3 = -1;
	
	/**
	 * -1 selects the behavior by typeId; other values select it by this behavior code, both here
	 * and in clone().
	 */
	private int behaviorCode;

	@Override
	public final int compareTo(Object o) {
		Unit v = (Unit) o;
		return (this.order - v.order);
	}

	/**
	 * Leaves speed and scale at 1, offset at 0 and all bonuses at -1.
	 */
	public Unit(int typeId, int order, int row, int behaviorCode) {
		this.behaviorCode = behaviorCode;
		this.typeId = typeId;
		this.order = order;
		this.row = row;
		if (behaviorCode == -1) {
			this.behavior = LevelController.behaviorForType(this.typeId);
		} else {
			this.behavior = LevelController.behaviorForSpawn(behaviorCode);
		}
	}

	
	public Unit(int typeId, int order, int row, int behaviorCode, int bonus1, float speed, float scale, float offset, int bonus2, int bonus3) {
		this.behaviorCode = behaviorCode;
		
		this.typeId = typeId;
		this.order = order;
		this.row = row;
		
		this.speed = speed;
		this.scale = scale;
		this.offset = offset;
		
		this.bonus1 = bonus1;
		this.bonus2 = bonus2;
		this.bonus3 = bonus3;
		
		if (behaviorCode == -1 ) {
			this.behavior  = LevelController.behaviorForType(this.typeId);
		} else {
			this.behavior = LevelController.behaviorForSpawn(behaviorCode);
		}
	}

	/**
	 * bonus2 and bonus3 default to -1.
	 */
	public Unit(int typeId, int order, int row, int behaviorCode, int bonus1, float speed, float scale, float offset) {
		this(typeId,
				order,
				row,
				behaviorCode,
				bonus1,
				speed,
				scale,
				offset,
				-1, -1);
	}

	/**
	 * bonus3 defaults to -1.
	 */
	public Unit(int typeId, int order, int row, int behaviorCode, int bonus1, float speed, float scale, float offset, int bonus2) {
		this(typeId,
				order,
				row,
				behaviorCode,
				bonus1,
				speed,
				scale,
				offset,
				bonus2, -1);
	}

	/**
	 * super.clone() copies fields shallowly, and only behavior is replaced. The catch is not reached,
	 * since Unit implements Cloneable.
	 */
	@Override
	public final Object clone() {
		Unit copy = null;
		try {
			copy = (Unit) super.clone();
			if (behaviorCode == -1) {
				// the copy keeps the current behavior, this unit gets a new one
				behavior = LevelController.behaviorForType(typeId);
			} else {
				copy.behavior = LevelController.behaviorForSpawn(behaviorCode);
			}
		} catch (CloneNotSupportedException ce) {
			return null;
		}
		return copy;
	}
}
