// Stand-in for the engine's TextureOptions: GL filter and blend settings, only kept.
package com.sas.engine.render;

public class TextureOptions {

    final int minFilter, magFilter, texEnv;

    public TextureOptions(int minFilter, int magFilter, int texEnv) {
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.texEnv = texEnv;
    }
}
