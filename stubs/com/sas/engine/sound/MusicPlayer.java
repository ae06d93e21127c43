// Stand-in for the engine's MusicPlayer: keeps the track name and whether it plays, is paused or stopped; no sound.
package com.sas.engine.sound;

import android.content.Context;

public class MusicPlayer {

    private static final int STOPPED = 0, PLAYING = 1, PAUSED = 2;

    private static String filename = "";
    private static int state = STOPPED;

    public static void play(Context context, String asset, boolean loop) {
        filename = asset;
        state = PLAYING;
    }

    public static String getFilename() {
        return filename;
    }

    public static void stop() {
        state = STOPPED;
    }

    public static void pause() {
        if (state == PLAYING) {
            state = PAUSED;
        }
    }

    public static void resume() {
        if (state == PAUSED) {
            state = PLAYING;
        }
    }

    public static boolean isStopped() {
        return state == STOPPED;
    }
}
