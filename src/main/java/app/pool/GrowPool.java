/*
 * Pre-allocates 150 Grow modifiers by checking each out and giving it this pool, then checking all
 * locked ones back in so they start free. Errors are printed and the loop carries on.
 */
package app.pool;

import com.sas.engine.entities.ObjectPool;
import com.sas.engine.spritemodifiers.Grow;

public final class GrowPool extends ObjectPool
{
	private static GrowPool instance;

	public GrowPool()
	{
		instance = this;
		
		for(int i = 0; i < 150; i++)
		{
			try {
				((Grow) checkOut(0)).setPool(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		for(int i = 0; i < 150; i++)
		{
			if(locked.size() > 0)
				((Grow)locked.get(0)).checkIn();
			else
				break;
		}
	}
	
	@Override
	protected final Object create(int classId) {
		return new Grow();
	}
	
	public static GrowPool getInstance()
	{
		return instance;
	}
}
