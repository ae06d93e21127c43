// Stand-in for the engine's Engine: field size, engine clock, sprite layers and a frame loop posted on the main looper; no drawing.
package com.sas.engine;

import android.os.SystemClock;

import com.sas.engine.backgrounds.ParallaxBackground;
import com.sas.engine.entities.AbstractActor;
import com.sas.engine.entities.Sprite;
import com.sas.engine.hud.Hud;

import java.util.ArrayList;

public class Engine {

    static Engine instance;

    /** Engine time in ms; it advances only while frames run (not paused, not loading). */
    public static long _time;
    public static int _fixedWidth;
    public static int _fixedHeight;

    /** The activity that owns the engine (its assets are read by textures and atlases). */
    public final GameActivity _activity;

    final Renderer renderer = new Renderer();
    final ArrayList<Hotspot> hotspots = new ArrayList<Hotspot>();
    private final ArrayList<AbstractActor> actors = new ArrayList<AbstractActor>();
    @SuppressWarnings("unchecked")
    private final ArrayList<Sprite>[] layers = new ArrayList[17];
    private ParallaxBackground background;
    private Hud hud;
    private boolean running;
    private volatile boolean paused;
    private long lastTick;
    private final Runnable loop = new Runnable() {
        public void run() {
            tick();
        }
    };

    Engine(GameActivity activity) {
        _activity = activity;
        for (int i = 0; i < layers.length; i++) {
            layers[i] = new ArrayList<Sprite>();
        }
        instance = this;
    }

    public static Engine getInstance() {
        return instance;
    }

    public static long getTime() {
        return _time;
    }

    /** Called once the first load is complete: frames start. */
    void start(boolean waitForInput) {
        renderer.waiting = waitForInput;
        running = true;
        lastTick = SystemClock.uptimeMillis();
        _activity._handler.postDelayed(loop, 20);
    }

    void stop() {
        running = false;
        _activity._handler.removeCallbacks(loop);
    }

    private void tick() {
        if (!running) {
            return;
        }
        _activity._handler.postDelayed(loop, 20);
        long now = SystemClock.uptimeMillis();
        long ms = now - lastTick;
        lastTick = now;
        if (paused || renderer.waiting) {
            return;
        }
        _time += ms;
        _activity.onBeforeDraw(null);
        for (ArrayList<Sprite> layer : layers) {
            for (Sprite s : layer.toArray(new Sprite[layer.size()])) {
                // attached sprites are moved by their parent
                if (s._parent == null) {
                    s.update(ms);
                }
            }
        }
        for (AbstractActor a : actors) {
            a._shape.updatePosition();
        }
        if (hud != null) {
            hud.update(ms);
        }
    }

    Hotspot hotspotAt(float x, float y) {
        for (Hotspot h : hotspots) {
            if (x >= h.x && x < h.x + h.w && y >= h.y && y < h.y + h.h) {
                return h;
            }
        }
        return null;
    }

    public void addSprite(Sprite sprite, int layer) {
        layers[layer].add(sprite);
        sprite._layerId = layer;
    }

    public void removeSprite(Sprite sprite, int layer) {
        layers[layer].remove(sprite);
    }

    public void clearLayers() {
        for (ArrayList<Sprite> layer : layers) {
            layer.clear();
        }
    }

    public void addActor(AbstractActor actor) {
        addSprite(actor._sprite, 5);
        actors.add(actor);
    }

    public void addHotspot(Hotspot hotspot) {
        hotspots.add(hotspot);
    }

    public void setBackground(ParallaxBackground background) {
        this.background = background;
    }

    public void setHUD(Hud hud) {
        this.hud = hud;
    }

    // Fonts, the loading bar, shaking, flashing and vibrating only show on a screen: nothing to do.
    public void setDefaultFont(String asset, int size) {
    }

    public void advanceLoading(int percent) {
    }

    public void shake(float strength, int ms) {
    }

    public void flash(int ms) {
    }

    public void vibrate(long ms) {
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isLoading() {
        return !running || renderer.waiting;
    }

    public void pause() {
        paused = true;
    }

    public void unpause() {
        paused = false;
    }

    public Renderer getRenderer() {
        return renderer;
    }
}
