package game;

import android.content.Context;

import com.sas.engine.util.DeviceProperty;
import app.core.LevelLoader;

public final class GameInitializer {
	
private static boolean initialized = false;
	
	public static void init(Context context)
	{
		
		// Runs the whole sequence again if LevelLoader.weapons is null, even after an earlier run.
		if(!(initialized&&LevelLoader.weapons!=null))
		{
			DeviceProperty.init(context);
			LevelController.initBehaviors();
			LevelLoader.loadAll(context);
			SaveManager.loadUpgrades(context);
			SaveManager.loadProfiles(context);
			initialized = true;
		}
	}
}
