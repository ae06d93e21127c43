/*
 * Parses two text assets into static tables and registered stages. read turns an asset into word
 * arrays, loadDefinitions fills the actor, effect, bullet, weapon and ship tables by the index in
 * each line's second word, and loadStages builds Stage objects and registers them. The num, floats
 * and ints helpers turn key=value words into numbers, falling back to defaults. Callers read the
 * public arrays after loadAll or load has returned.
 */
package app.core;

import android.content.Context;

import com.sas.engine.entities.Sprite;
import com.sas.engine.physics.Rectangle;
import com.sas.engine.render.Texture;

import game.BossWeapon;
import game.EnemyActor;
import game.SpriteSettings;
import game.Stage;
import game.Unit;
import game.WaveSpawner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Reads the game data from two plain text assets, data/defs.txt (definitions) and
 * data/stages.txt (stages); the top of each file explains its format. actors holds the actor
 * definitions by class type, weapons the weapon definitions by weapon type, effects the effect
 * sprites and bullets the projectiles by type.
 */
public final class LevelLoader {

	public static EnemyActor[] actors;
	public static BossWeapon[] weapons;
	public static EnemyActor[] effects;
	public static EnemyActor[] bullets;
	/**
	 * Ship settings by index, cut to the highest index read plus one, like weapons.
	 */
	public static SpriteSettings[] ships;

	/**
	 * Reads every definition and registers every stage with its entries.
	 */
	public static void loadAll(Context context) {
		loadDefinitions(context);
		loadStages(context, null);
	}

	/**
	 * Reads the definitions again, and the stage with the given key, which replaces the one
	 * registered under that key.
	 */
	public static void load(Context context, boolean reserved1, boolean reserved2, String key) {
		loadDefinitions(context);
		loadStages(context, key);
	}

	/**
	 * Every line is "kind index key=value ..."; a word without '=' is stored with an empty value
	 * and acts as a flag, so "weapon 5 v=300 auto" gives type 5 with v "300" and auto present.
	 * Indexes must fit the fixed arrays: 64 actors and weapons, 32 effects and bullets, 8 ships.
	 */
	private static void loadDefinitions(Context context) {
		EnemyActor[] actorDefs = new EnemyActor[64];
		EnemyActor[] effectDefs = new EnemyActor[32];
		EnemyActor[] bulletDefs = new EnemyActor[32];
		BossWeapon[] weaponDefs = new BossWeapon[64];
		SpriteSettings[] shipDefs = new SpriteSettings[8];
		int weaponCount = 0, shipCount = 0;
		for (String[] f : read(context, "data/defs.txt")) {
			int index = Integer.parseInt(f[1]);
			HashMap<String, String> v = new HashMap<String, String>();
			for (int i = 2; i < f.length; i++) {
				int eq = f[i].indexOf('=');
				v.put(eq < 0 ? f[i] : f[i].substring(0, eq), eq < 0 ? "" : f[i].substring(eq + 1));
			}
			if (f[0].equals("weapon")) {
				weaponDefs[index] = weapon(index, v);
				// weaponCount keeps the highest index plus one, so weapons written at 0, 3 and 7
				// give a table of length 8 with the gaps left null.
				weaponCount = Math.max(weaponCount, index + 1);
			} else if (f[0].equals("ship")) {
				float[] scale = floats(v, "scale", 1, 1);
				float[] shield = floats(v, "shield", 0, 0);
				// mounts needs six ints, read as three x,y pairs; for example 0,0,10,-4,10,4.
				int[] m = ints(v.get("mounts"));
				shipDefs[index] = new SpriteSettings(index, v.get("desc"), v.get("label").replace('_', ' '), scale[0], scale[1],
						num(v, "armour", 1), shield[0], shield[1], new int[][] { { m[0], m[1] }, { m[2], m[3] }, { m[4], m[5] } });
				shipCount = Math.max(shipCount, index + 1);
			} else if (f[0].equals("actor")) {
				actorDefs[index] = definition(v);
			} else if (f[0].equals("bullet")) {
				bulletDefs[index] = definition(v);
			} else if (f[0].equals("effect")) {
				effectDefs[index] = definition(v);
			}
		}
		// The tables are published only after the whole file has parsed, so a parse error leaves
		// the previous tables in place.
		actors = actorDefs;
		effects = effectDefs;
		bullets = bulletDefs;
		// Weapons and ships are trimmed to their counts; the other tables keep their full fixed
		// length.
		weapons = Arrays.copyOf(weaponDefs, weaponCount);
		ships = Arrays.copyOf(shipDefs, shipCount);
	}

	/**
	 * Builds a template actor on a sprite without texture; only the texture's name is stored here.
	 */
	private static EnemyActor definition(HashMap<String, String> v) {
		EnemyActor d = new EnemyActor(new Sprite((Texture) null), new Rectangle());
		d._textureName = v.get("tex");
		float[] scale = floats(v, "scale", 1, 1);
		d._sprite.setScale(scale[0], scale[1]);
		// start tile, end tile, ms per tile, loops (0 for ever), return to start (1)
		float[] anim = floats(v, "anim", 0, 0, 0, 0, 0);
		d._sprite._animateStartTile = (int) anim[0];
		d._sprite._animateEndTile = (int) anim[1];
		d._sprite._animateTime = anim[2];
		d._sprite._animateRemainingLoops = (int) anim[3];
		d._sprite._animateReturnToStart = anim[4] != 0;
		// hp sets both the maximum and the current health, so a template starts at full health.
		d._maxHealth = d._health = (int) num(v, "hp", 1);
		d._contactDamage = (int) num(v, "dmg", 0);
		d._speedX = num(v, "vx", 0);
		d._speedY = num(v, "vy", 0);
		d._motionType = (int) num(v, "motion", 0);
		d._shape.setScale(num(v, "shape", 1));
		d.pointsValue = (int) num(v, "pts", 0);
		d.rank = (int) num(v, "rank", 0);
		d.layerOffset = (int) num(v, "layer", 0);
		d._isItem = v.containsKey("item");
		d.isBoss = v.containsKey("boss");
		// One "target" word sets both special and countsAsTarget.
		d.special = d.countsAsTarget = v.containsKey("target");
		d.preload = v.containsKey("preload");
		if (v.containsKey("child")) {
			// Separators may be ',' or ':', so child=4:5 gives {4, 5}.
			d.childTypes = ints(v.get("child"));
		}
		// wN=type,x,y: weapon type mounted in slot N at x, y from the sprite's centre
		for (int slot = 0; slot < 3; slot++) {
			if (v.containsKey("w" + slot)) {
				// w1=4,10,-6 mounts weapon type 4 in slot 1 at (10, -6); keys above w2 are not
				// read.
				int[] w = ints(v.get("w" + slot));
				BossWeapon mount = new BossWeapon();
				mount._classType = w[0];
				mount._offsetX = w[1];
				mount._offsetY = w[2];
				d._weapons[slot] = mount;
			}
		}
		return d;
	}

	/**
	 * Defaults for missing keys are price -1, chain -1, next -1, aim 4, cd 1000 and bl 1. An aim
	 * of 4 exceeds π, so with the default an enemy weapon always turns towards the player in
	 * BossWeapon.shoot.
	 */
	private static BossWeapon weapon(int type, HashMap<String, String> v) {
		BossWeapon w = new BossWeapon();
		w._classType = type;
		w.spreadMode = (int) num(v, "slot", 0);
		w.targetId = (int) num(v, "price", -1);
		w.chainIndex = (int) num(v, "chain", -1);
		w.upgrade = (int) num(v, "next", -1);
		// Words are split on whitespace, so underscores stand for spaces: name=Twin_Laser becomes
		// "Twin Laser".
		w.soundName = v.containsKey("name") ? v.get("name").replace('_', ' ') : null;
		w.tag = v.get("tag");
		w._projectileType = (int) num(v, "proj", 0);
		w._velocity = num(v, "v", 0);
		w._spread = num(v, "spread", 0);
		w._aimThreshold = num(v, "aim", 4);
		w._cooldown = (int) num(v, "cd", 1000);
		w._burstDelay = (int) num(v, "bd", 0);
		w._burstLength = (int) num(v, "bl", 1);
		w._autoFire = v.containsKey("auto");
		w._affectNPC = v.containsKey("npc");
		w._affectPlayer = v.containsKey("player");
		return w;
	}

	/**
	 * Registers the stages of the file, or only the one with the given key.
	 */
	private static void loadStages(Context context, String key) {
		Stage stage = null;
		for (String[] f : read(context, "data/stages.txt")) {
			if (f[0].equals("stage")) {
				stage = null;
				if (key == null || key.equals(f[1])) {
					stage = new Stage();
					stage.key = f[1];
					// Only the exact word 1 unlocks; the words from f[3] on form the name, joined
					// again with single spaces.
					stage.unlocked = f[2].equals("1");
					stage.name = f[3];
					for (int i = 4; i < f.length; i++) {
						stage.name += " " + f[i];
					}
					Stage.register(stage);
				}
			} else if (stage != null && f[0].equals("u")) {
				// n is sized by word count and filled from words 1 to 4. The short form needs 4 or
				// 5 words, with the fourth value defaulting to -1; the long form needs 11 words,
				// and words 5 to 10 are parsed in place.
				int[] n = new int[f.length];
				for (int i = 1; i < 5 && i < f.length; i++) {
					n[i] = Integer.parseInt(f[i]);
				}
				if (f.length > 5) {
					stage.addEntry(new Unit(n[1], n[2], n[3], n[4], Integer.parseInt(f[5]), Float.parseFloat(f[6]),
							Float.parseFloat(f[7]), Float.parseFloat(f[8]), Integer.parseInt(f[9]), Integer.parseInt(f[10])));
				} else {
					stage.addEntry(new Unit(n[1], n[2], n[3], f.length > 4 ? n[4] : -1));
				}
			} else if (stage != null && f[0].equals("wave")) {
				// Words 4 on are templates written "type" or "type,x" (or "type:x"); a missing
				// second value becomes -1.
				WaveSpawner spawner = new WaveSpawner(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]));
				for (int i = 4; i < f.length; i++) {
					int[] t = ints(f[i]);
					spawner.addTemplate(new Unit(t[0], 0, 0, t.length > 1 ? t[1] : -1));
				}
				// spawn receives the stage's entry list at once, while the stage's later lines are
				// still unread.
				spawner.spawn(stage.entries);
			}
		}
	}

	/**
	 * The lines of a data asset split into words, without comments and blank lines.
	 */
	private static ArrayList<String[]> read(Context context, String asset) {
		// Example: "actor 3 hp=5 boss # big" yields {"actor", "3", "hp=5", "boss"}, and a line
		// holding only a comment is dropped. Read errors surface as a RuntimeException naming the
		// asset.
		ArrayList<String[]> lines = new ArrayList<String[]>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(asset), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				int comment = line.indexOf('#');
				line = (comment < 0 ? line : line.substring(0, comment)).trim();
				if (line.length() > 0) {
					lines.add(line.split("\\s+"));
				}
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException("Cannot read " + asset, e);
		}
		return lines;
	}

	private static float num(HashMap<String, String> v, String key, float fallback) {
		// Values parse as float even for int fields, which callers cast, so "7.9" becomes 7.
		return v.containsKey(key) ? Float.parseFloat(v.get(key)) : fallback;
	}

	/**
	 * Overwrites the fallback array from a comma list, so missing trailing values keep their
	 * defaults: scale=2 with defaults 1,1 gives {2, 1}. No more values than defaults may be given.
	 */
	private static float[] floats(HashMap<String, String> v, String key, float... fallback) {
		if (v.containsKey(key)) {
			String[] s = v.get(key).split(",");
			for (int i = 0; i < s.length; i++) {
				fallback[i] = Float.parseFloat(s[i]);
			}
		}
		return fallback;
	}

	private static int[] ints(String list) {
		// "3:4,5" gives {3, 4, 5}; an empty or non-numeric part throws NumberFormatException.
		String[] s = list.split("[,:]");
		int[] n = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			n[i] = Integer.parseInt(s[i]);
		}
		return n;
	}
}
