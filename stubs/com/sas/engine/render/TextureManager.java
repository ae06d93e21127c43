// Stand-in for the engine's TextureManager: loaded textures by asset name.
package com.sas.engine.render;

import com.sas.engine.hud.Hud;

import java.util.HashMap;

public class TextureManager {

    private static final HashMap<String, Texture> textures = new HashMap<String, Texture>();

    public static void load(TextureAtlas atlas) {
        for (Texture t : atlas.textures) {
            textures.put(t._assetName, t);
        }
    }

    // The HUD loads its labels itself on its first frame.
    public static void load(Hud hud) {
    }

    public static Texture getTexture(String name) {
        return textures.get(name);
    }

    public static void clearCache() {
        textures.clear();
    }
}
