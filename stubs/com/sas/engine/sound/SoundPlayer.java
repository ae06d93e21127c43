// Stand-in for the engine's SoundPlayer: makes sound files; no sound.
package com.sas.engine.sound;

import android.content.Context;

public class SoundPlayer {

    public SoundFile createSoundFile(Context context, String asset) {
        return new SoundFile(asset);
    }
}
