/*
 * Holds static four-entry multiplier tables, plus the _effectEndTime slot indices that EnemyActor
 * uses for its slow (shock) timer and its damage timer.
 */
package game;

public final class Balance {
	public static final float [] damageDealtFactors = { 1.6f, 1.2f, 1.0f, 0.7f };
	public static final float [] damageTakenFactors = { 0.6f, 0.9f, 1.3f, 1.6f };
	// multipliers applied in StatTable.updateMax
	public static final float [] _diffs = { 0.7f, 1.0f, 1.5f, 2.0f };

	public static int  slowEffectIndex = 1;
	public static int  damageEffectIndex = 2;
}
