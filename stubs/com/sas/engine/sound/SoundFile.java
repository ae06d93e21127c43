// Stand-in for the engine's SoundFile: keeps its name and whether it was played; no sound.
package com.sas.engine.sound;

public class SoundFile {

    final String filename;
    boolean played;

    SoundFile(String filename) {
        this.filename = filename;
    }

    public void play() {
        played = true;
    }
}
