/*
 * Holds one ship's fixed figures, handed in once through the constructor and then read through
 * getters; only index is public and writable.
 */
package game;

/**
 * A ship the player can fly.
 */
public final class SpriteSettings {

	/** Index in LevelLoader.ships, stored as the selected ship. */
	public int index;
	private String description;
	private String label;
	private float scaleX, scaleY;
	private float armour;
	private float shield, shieldReserve;
	/** Weapon mounts of slots 0-2, each {x, y} from the sprite's centre. */
	private int[][] mounts;

	/**
	 * Stores every argument as given; the mounts array is kept by reference, not copied.
	 */
	public SpriteSettings(int index, String description, String label, float scaleX, float scaleY,
			float armour, float shield, float shieldReserve, int[][] mounts) {
		this.index = index;
		this.description = description;
		this.label = label;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.armour = armour;
		this.shield = shield;
		this.shieldReserve = shieldReserve;
		this.mounts = mounts;
	}

	public final float getScaleX() {
		return scaleX;
	}

	public final float getScaleY() {
		return scaleY;
	}

	public final float getArmour() {
		return armour;
	}

	public final float getShield() {
		return shield;
	}

	public final float getShieldReserve() {
		return shieldReserve;
	}

	/**
	 * Returns the stored array itself, so a caller that edits it changes this ship's mounts.
	 */
	public final int[][] getMounts() {
		return mounts;
	}

	/** Name of the sprite sheet (graphics/sprites/NAME.png) and of the icon drawable. */
	public final String getDescription() {
		return description;
	}

	public final String getLabel() {
		return label;
	}
}
