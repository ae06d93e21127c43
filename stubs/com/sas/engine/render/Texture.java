// Stand-in for the engine's Texture: an asset name, a size and a tile grid; no image data is kept.
package com.sas.engine.render;

import android.graphics.BitmapFactory;

import com.sas.engine.Engine;

import java.io.IOException;
import java.io.InputStream;

public class Texture {

    public String _assetName;
    public boolean _flipH;
    /** Size in pixels and tile grid (set by the engine from the image or the atlas file). */
    public int _width, _height, _cols = 1, _rows = 1;

    /** Reads only the size of the image asset. */
    public Texture(String assetPath) throws IOException {
        _assetName = assetPath;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = Engine.getInstance()._activity.getAssets().open(assetPath)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        _width = Math.max(0, bounds.outWidth);
        _height = Math.max(0, bounds.outHeight);
    }

    Texture(String name, int width, int height) {
        _assetName = name;
        _width = width;
        _height = height;
    }

    public void setTileCount(int cols, int rows) {
        _cols = cols;
        _rows = rows;
    }
}
