/*
 * Static holder for sound effects and music. loadSounds fills a 32-slot table once, indexed by the
 * codes callers pass to playSound. playSound drops repeats of the same code within 500 ms. Pausing
 * music is deferred: schedulePause sets a flag and starts a one-second timer whose task pauses
 * only if the flag is still set. resumeMusic clears a pending flag instead of resuming, so a quick
 * pause and resume never interrupts playback.
 */
package com.bellefen.overkill;

import android.content.Context;
import android.os.SystemClock;

import com.sas.engine.sound.MusicPlayer;
import com.sas.engine.sound.SoundFile;
import com.sas.engine.sound.SoundPlayer;

import java.util.Timer;

public final class SoundManager
{
	private static boolean		initialized;
	private static long[]		lastPlayTimes;
	private static SoundFile[]	sounds;
	private static SoundPlayer	soundPlayer;
	static boolean	            pauseScheduled;

	public static void loadSounds(Context context)
	{
		if (!initialized)
		{
			if ( (sounds == null) || (soundPlayer == null) )
			{
				soundPlayer = new SoundPlayer();
				// Codes without a file below, such as 3, leave a null slot, so only the assigned
				// codes can be played. loadSounds must run before playSound, because lastPlayTimes
				// is created here.
				sounds = new SoundFile[32];
				lastPlayTimes = new long[32];
				sounds[5] = soundPlayer.createSoundFile(context, "audio/firework.ogg");
				sounds[6] = soundPlayer.createSoundFile(context, "audio/rocket.ogg");
				sounds[16] = soundPlayer.createSoundFile(context, "audio/missile2.ogg");
				sounds[14] = soundPlayer.createSoundFile(context, "audio/missile1.ogg");
				sounds[8] = soundPlayer.createSoundFile(context, "audio/firework2.ogg");
				sounds[0] = soundPlayer.createSoundFile(context, "audio/damage.ogg");
				sounds[1] = soundPlayer.createSoundFile(context, "audio/bomb1.ogg");
				sounds[2] = soundPlayer.createSoundFile(context, "audio/bomb2.ogg");
				sounds[10] = soundPlayer.createSoundFile(context, "audio/pickupmp.ogg");
				sounds[11] = soundPlayer.createSoundFile(context, "audio/pickupcr2.ogg");
				sounds[12] = soundPlayer.createSoundFile(context, "audio/jetfly2.ogg");
				sounds[13] = soundPlayer.createSoundFile(context, "audio/electricgate1.ogg");
				sounds[15] = soundPlayer.createSoundFile(context, "audio/pickupgun.ogg");
				sounds[17] = soundPlayer.createSoundFile(context, "audio/shield.ogg");
				sounds[18] = soundPlayer.createSoundFile(context, "audio/beep1.ogg");
				sounds[19] = soundPlayer.createSoundFile(context, "audio/beep2.ogg");
			}

			initialized = true;
		}
	}

	public static void playMusic(Context context, String s)
	{
		if ( (Settings.musicEnabled) || (Settings.music2Enabled) )
		{
			MusicPlayer.stop();
			MusicPlayer.play(context, s, true);
		}
	}

	public static void resumeMusic()
	{
		if ( (Settings.musicEnabled) || (Settings.music2Enabled) )
		{
			if (pauseScheduled)
			{
				pauseScheduled = false;
			}
			else
			{
				MusicPlayer.resume();
			}
		}
	}

	public static void playSound(int sound)
	{
		// The timestamp changes only when a sound actually plays. Example: a code played at 1000
		// ms is dropped again at 1400 and plays at 1500.
		if (SystemClock.elapsedRealtime() - lastPlayTimes[sound] >= 500)
		{
			if (Settings.soundEnabled)
			{
				sounds[sound].play();
				lastPlayTimes[sound] = SystemClock.elapsedRealtime();
			}
		}
	}

	public static void schedulePause()
	{
		pauseScheduled = true;

		if ( (Settings.musicEnabled) || (Settings.music2Enabled) )
		{
			new Timer().schedule(new MusicPauseTask(), 1000);
		}
	}
}
