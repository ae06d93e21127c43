package game;

/**
 * A ship the player can fly. The getters keep the names their callers use: getOpacity and
 * getSpeed are the sprite's x and y scale, getScaleX the armour, getScaleY and getScaleZ the shield.
 */
public final class SpriteSettings {

	/** Index in LevelLoader.ships, stored as the selected ship. */
	public int layer;
	private String description;
	private String label;
	private float scaleX, scaleY;
	private float armour;
	private float shield, shieldReserve;
	/** Weapon mounts of slots 0-2, each {x, y} from the sprite's centre. */
	private int[][] mounts;

	public SpriteSettings(int layer, String description, String label, float scaleX, float scaleY,
			float armour, float shield, float shieldReserve, int[][] mounts) {
		this.layer = layer;
		this.description = description;
		this.label = label;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.armour = armour;
		this.shield = shield;
		this.shieldReserve = shieldReserve;
		this.mounts = mounts;
	}

	public final float getOpacity() {
		return scaleX;
	}

	public final float getSpeed() {
		return scaleY;
	}

	public final float getScaleX() {
		return armour;
	}

	public final float getScaleY() {
		return shield;
	}

	public final float getScaleZ() {
		return shieldReserve;
	}

	public final int[][] getFrames() {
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
