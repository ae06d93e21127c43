package game;

/**
 * Only onUpdate is required; every other hook defaults to doing nothing.
 */
public abstract class Behavior {
	public abstract void onUpdate(EnemyActor actor);

	public void onWeaponFired(int weaponType)
	{
		
	}
	
	
	public void onLowHealth(EnemyActor actor) {
	}

	public void onEnter(EnemyActor actor) {
	}

	// override to change default moves
	public void moveDown(EnemyActor actor) {
	}

	public void moveUp(EnemyActor actor) {
	}

	public void onKilled(EnemyActor actor) {
	}

	// contact with the player counts as the actor's death unless a behavior says otherwise
	public void onCollide(EnemyActor actor) {
		onKilled(actor);
	}

	public void onThink(EnemyActor actor) {
	}

	public void onReset(EnemyActor actor) {}
}
