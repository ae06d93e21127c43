// Stand-in for the engine's TextureAtlas: a set of textures, filled by insert or from a plain .def asset.
//
// .def format (stand-in's own): one texture per line, "name width height [cols rows]" (cols and rows
// default to 1), separated by blanks; "#" starts a comment; blank lines are ignored.
package com.sas.engine.render;

import android.graphics.Bitmap;

import com.sas.engine.Engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TextureAtlas {

    public static final Bitmap.Config BITMAP_CONFIG_8888 = Bitmap.Config.ARGB_8888;
    public static final Bitmap.Config BITMAP_CONFIG_4444 = Bitmap.Config.ARGB_4444;
    public static final Bitmap.Config BITMAP_CONFIG_565 = Bitmap.Config.RGB_565;

    public String _label;

    final ArrayList<Texture> textures = new ArrayList<Texture>();
    private final TextureOptions options;
    private Bitmap.Config config;

    public TextureAtlas(TextureOptions options) {
        this.options = options;
    }

    public void insert(Texture texture, int x, int y) {
        textures.add(texture);
    }

    public void insert(Texture texture, int x, int y, boolean flag) {
        textures.add(texture);
    }

    public void loadAtlas(String defAsset) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Engine.getInstance()._activity.getAssets().open(defAsset)))) {
            for (String line; (line = in.readLine()) != null;) {
                int comment = line.indexOf('#');
                String[] f = (comment < 0 ? line : line.substring(0, comment)).trim().split("\\s+");
                if (f.length < 3) {
                    continue;
                }
                Texture t = new Texture(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]));
                if (f.length >= 5) {
                    t.setTileCount(Integer.parseInt(f[3]), Integer.parseInt(f[4]));
                }
                textures.add(t);
            }
        }
    }

    public void setConfig(Bitmap.Config config) {
        this.config = config;
    }
}
