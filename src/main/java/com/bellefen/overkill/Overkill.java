/*
 * Runs one shooter level as an engine activity: it picks a loading image and parallax background
 * from the level id, builds the texture atlases, the player ship and its weapons, then puts them
 * in the scene and starts the level. onCreate reads the level and qmMode from the intent and
 * creates the engine; the onLoad and onLoadComplete callbacks then build and install everything,
 * and onBeforeDraw advances the game each frame. Touch hotspots, keys, tilt, shake and a Zeemote
 * controller feed ControllerInput or fireWeapon, while handleGameEvent reacts to damage, hits,
 * victory, defeat and weapon events. The callbacks share playerShip, playerSprite, background and
 * hud, and engineWasRunning makes a reload into a running engine reuse its pools and skip starting
 * the level again.
 */
package com.bellefen.overkill;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap.Config;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.sas.engine.Accelerometer;
import com.sas.engine.Engine;
import com.sas.engine.GameActivity;
import com.sas.engine.Hotspot;
import com.sas.engine.Orientation;
import com.sas.engine.backgrounds.ParallaxBackground;
import com.sas.engine.entities.Sprite;
import com.sas.engine.physics.Rectangle;
import com.sas.engine.render.Texture;
import com.sas.engine.render.TextureAtlas;
import com.sas.engine.render.TextureManager;
import com.sas.engine.render.TextureOptions;
import com.sas.engine.sound.MusicPlayer;
import com.sas.engine.util.DeviceProperty;
import com.zeemote.zc.event.BatteryEvent;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;
import com.zeemote.zc.event.JoystickEvent;

import app.core.DebugTrace;
import app.core.LevelLoader;
import app.hud.GameHud;
import app.pool.ActorPool;
import app.pool.GrowPool;
import app.pool.ProjectileFactory;
import app.pool.SpritePool;
import app.pool.WeaponPool;
import game.Balance;
import game.BossWeapon;
import game.EnemyActor;
import game.GameInitializer;
import game.LevelController;
import game.PlayerProfile;
import game.SaveManager;
import game.SpriteSettings;
import game.Stage;

import java.util.ArrayList;
import java.util.Timer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Serves as the engine activity and as the Zeemote button, joystick and status listener. The
 * static instance lets other code reach the running game through getInstance.
 */
public class Overkill extends GameActivity implements IButtonListener, IJoystickListener, IStatusListener {
    
    private static final String logTag = Overkill.class.getSimpleName();
    
    /**
     * Set at the end of onCreate and cleared in onDestroy, so getInstance returns null outside
     * that span.
     */
    private static Overkill instance;
    
    /**
     * Engine time of the previous frame. The value 0 means no frame has been seen yet, so the
     * first running frame only records the time and skips scrolling and updates.
     */
    private long lastFrameTime = 0;
    /**
     * Milliseconds between the last two frames. It drives both the background scroll and the
     * shield drain in onBeforeDraw.
     */
    private float frameTime;
    /**
     * Indexed by background layer file. Space uses 0–1 and underground 0–3, while earth uses 0 and
     * 2–5 and leaves slot 1 empty.
     */
    private Texture[] backgroundTextures = new Texture[6];
    /**
     * Indexed by actor type. onLoad fills a slot only when the stage spawns that type or its
     * definition is marked preload, so the stage's type counts must fit in these 64 slots.
     */
    private Texture[] actorTextures = new Texture[64];
    /**
     * Indexed like LevelLoader.effects and passed with it to SpritePool; every non-null effect
     * definition gets its texture here.
     */
    private Texture[] effectTextures = new Texture[32];
    /**
     * Indexed like LevelLoader.bullets and passed with it to ProjectileFactory.
     */
    private Texture[] projectileTextures = new Texture[32];
    /**
     * Slots 0–8 are filled in onLoad by name. onLoadComplete and events 5 and 6 pick HUD icons by
     * these same indexes.
     */
    private Texture[] hudTextures = new Texture[16];
    /**
     * The player's actor. It is built once in onLoad and reused on later reloads, with only its
     * textures swapped.
     */
    public EnemyActor playerShip;
    public boolean backgroundRunning;
    private ParallaxBackground background;
    private GameHud hud;
    private Sprite muzzleFlash0, muzzleFlash2;
    private Sprite playerSprite;
    private ControllerInput controls;
    /**
     * Comes from the intent extra level in onCreate or from saved state. It selects the stage,
     * loading image and background, and survival-stage handling.
     */
    int levelId;
    private long lastSyncTime;
    /**
     * Counts frames so that devices that are not high end run projectile, level and weapon updates
     * every other frame.
     */
    private int frameCounter;
    /**
     * Captured at the start of onLoad. True means assets are being reloaded into an engine that is
     * already running, so layers, pools and the level start are left as they are.
     */
    private boolean engineWasRunning;
    /**
     * Mirrors the activity's pause state, and calibration also sets it. onOptionsMenuClosed only
     * unpauses the engine while it is false.
     */
    boolean paused;
    /**
     * Comes from the intent extra qmmode. When set, onLoad picks the background from levelId
     * rather than the profile's stage, and victory passes false as completeStage's second
     * argument.
     */
    boolean qmMode;
    /**
     * Engine time of the last BACK key release. onBackPressed measures its 3000 window from this
     * value.
     */
    private long lastBackPressTime;
    /**
     * Scratch values for the banking animation in onBeforeDraw. All three are recomputed on each
     * 100 ms update.
     */
    private float tileStep;
    private int currentTileIndex, targetTileIndex;
    /**
     * Set by event 5. Any later onLoad then attaches weapon types 20, 26 and 13 in place of the
     * loadout's own types.
     */
    private boolean newWeaponsUnlocked;
    /**
     * Edge flags for the ready sounds. Index 0 is the special and 1 and 2 are the weapon slots;
     * the rest stay unused. True means the item was seen not ready since its last ready sound.
     */
    private boolean[] weaponReady = new boolean[8];

    /**
     * Prepares settings and music, reads the level from the intent, loads level data and creates
     * the engine with a loading image. The textures, player and pools are built later in onLoad.
     */
    @Override
    public void onCreate() {
        // Created before anything else so that onLoad and the input callbacks can hand it the
        // player sprite and input.
        controls = new ControllerInput();
        GameInitializer.init(this);
        // Preferences must be loaded before any Settings flag is read below.
        Settings.loadPreferences(getSharedPreferences("OvkPrefs", Context.MODE_PRIVATE));
        
        // Stops the main loop if it is already playing and music is on, so that onLoadComplete
        // finds the player stopped or on another file and starts the loop from its own call.
        if (MusicPlayer.getFilename().contains("main_loop.ogg") && (Settings.musicEnabled || Settings.music2Enabled)) {
            MusicPlayer.stop();
        }
        
        LevelController.setGame(this);
        
        // The hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        qmMode = false;
        // Without extras, qmMode stays false and levelId keeps its current value, which is 0 on a
        // fresh instance.
        if (getIntent().getExtras() != null) {
            qmMode = getIntent().getExtras().getBoolean("qmmode");
            levelId = getIntent().getExtras().getInt("level");
            getIntent().getExtras().clear();
        }
        
        // onLoad reads the stage, ship and loadout from the current profile. Without one the
        // activity logs an error and finishes.
        if (SaveManager.getCurrentProfile() == null) {
            Log.e(logTag, "没有选择剖面!");
            finish();
        }
        
        // onLoad later reads LevelLoader.actors, effects, bullets and weapons, so this load has to
        // run before the engine is created.
        LevelLoader.load(this, false, false, Stage.getStage(levelId).key);

        // Levels 0 and 1 show a loading image with control help. It comes in a Zeemote variant
        // when that controller is selected, with a separate image when the screen is wider than
        // 480 pixels; every other level shares one image.
        if (levelId == 0 || levelId == 1) {
            if (Settings.zeemoteControl) {
                if (DeviceProperty.mScreenWidth > 480) {
                    createEngine("graphics/loading_ctrl_z_hdpi.jpg", 480, 320, true);
                } else {
                    createEngine("graphics/loading_ctrl_z.jpg", 480, 320, true);
                }
            } else {
                createEngine("graphics/loading_ctrl.jpg", 480, 320, true);
            }
        } else {
            createEngine("graphics/loading.jpg", 480, 320, true);
        }
        
        Engine.getInstance().setDefaultFont("fonts/boombox2.TTF", 12);
        // The sensors start here. When tilt control is on, onLoad begins calibrating them and
        // onLoadComplete ends it.
        startAccelerometer();
        startOrientation();
        instance = this;
    }

    /**
     * Builds every atlas, the background, the player ship, the pools and the weapons. On a reload,
     * existing player objects are retextured instead of rebuilt and the pools are kept. Any
     * exception shows an alert with its trace, blocks for 10 s and then pauses and finishes the
     * activity.
     */
    @Override
    public void onLoad() {
        final PlayerProfile profile = SaveManager.getCurrentProfile();
        final SpriteSettings itemDefn = SaveManager.getSelectedShip();

        engineWasRunning = _engine.isRunning();
        
        // Calibration spans the whole load and ends in onLoadComplete, so the readings taken
        // during loading define the neutral position.
        if (Settings.tiltControl) {
            Accelerometer.startCalibrating();
            Orientation.startCalibrating();
        }
         
        boolean highEnd = DeviceProperty.mHighEnd;
        
        // Background atlases use nearest filtering with replace. Sprite atlases use linear
        // filtering only when texturesEnabled is set, and they always modulate so that tint and
        // alpha calls on sprites take effect.
        TextureOptions textureTypeBg = new TextureOptions(GL10.GL_NEAREST, GL10.GL_NEAREST, GL10.GL_REPLACE); 
        TextureOptions textureTypeSprites = Settings.texturesEnabled ? new TextureOptions(GL10.GL_LINEAR, GL10.GL_LINEAR, GL10.GL_MODULATE) 
                : new TextureOptions(GL10.GL_NEAREST, GL10.GL_NEAREST, GL10.GL_MODULATE);
        // Actors use 32-bit 8888 pixels only with use32bit and 16-bit 4444 otherwise. The
        // background overlay also gets 8888 on high-end devices.
        Config formatActors = Settings.use32bit ? TextureAtlas.BITMAP_CONFIG_8888 : TextureAtlas.BITMAP_CONFIG_4444;
        Config formatTop = (DeviceProperty.mHighEnd || Settings.use32bit) ? TextureAtlas.BITMAP_CONFIG_8888 : TextureAtlas.BITMAP_CONFIG_4444;
        
        long startTime = SystemClock.elapsedRealtime();
        
        try {
            
            // The profile's stage chooses a band: stages up to 2 give space, 3–6 earth and higher
            // ones underground. In qmMode levelId replaces the stage; for example stage 5 gives
            // earth.
            int subLevelId = SaveManager.getCurrentProfile().getStage();
            //---choose background---(0=space, 1=earth, 2=underground)
            if (qmMode) { subLevelId = levelId; }
            
            int backgroundIndex;
            if (subLevelId <= 2) {
                backgroundIndex = 0; //space
            } else if (subLevelId <= 6) {
                backgroundIndex = 1; //earth
            } else {
                backgroundIndex = 2; //underground
            }
            // Certain level ids then override the band whatever the stage says. For example level
            // 14 is earth even when the stage is 8.
            switch (levelId) {
                case 11: backgroundIndex = 0; break;
                case 13: backgroundIndex = 0; break;
                case 14: backgroundIndex = 1; break;
                case 15: backgroundIndex = 1; break;
                case 17: backgroundIndex = 2; break;
                case 18: backgroundIndex = 2; break;
                case 21: backgroundIndex = 0; break;
            }
            // Survival stages are found by name and checked last, so their choice wins over both
            // checks above.
            if (levelId == Stage.indexOfStage("Survival Stage 2")) { backgroundIndex = 0; }
            if (levelId == Stage.indexOfStage("Survival Stage 1")) { backgroundIndex = 2; }
            if (levelId == Stage.indexOfStage("Survival Stage 3")) { backgroundIndex = 0; }
            if (levelId == Stage.indexOfStage("Survival Stage 4")) { backgroundIndex = 1; }
            
            // All five atlases are created whatever the background. The underground atlas is
            // filled only in the underground branch, but it is still passed to TextureManager.load
            // below.
            TextureAtlas backgroundBase = new TextureAtlas(textureTypeBg);
            backgroundBase._label = "BG base " + backgroundIndex;
            TextureAtlas backgroundOverlay = new TextureAtlas(textureTypeBg);
            backgroundOverlay._label = "BG overlay " + backgroundIndex;
            TextureAtlas actorsAtlas = new TextureAtlas(textureTypeSprites);
            actorsAtlas._label = "Actors";
            TextureAtlas actors2Atlas = new TextureAtlas(textureTypeSprites);
            actors2Atlas._label = "Actors2";
            TextureAtlas undergroundAtlas = new TextureAtlas(textureTypeSprites);
            undergroundAtlas._label = "Actors3";
            
            if (backgroundIndex == 0) { //space
            
                backgroundBase.insert(backgroundTextures[0] = new Texture("graphics/backgrounds/space/l1.jpg"), 0, 0);
                if (highEnd) {
                    
                    backgroundOverlay.insert(backgroundTextures[1] = new Texture("graphics/backgrounds/space/l2.png"), 0, 0);
                    
                    // Each ParallaxBackground is sized to the number of addLayer calls that
                    // follow. The second addLayer argument is the layer's index, counted from 0.
                    background = new ParallaxBackground(2);
                    background.addLayer(backgroundTextures[0], 0, -0.7f, 0);
                    background.addLayer(backgroundTextures[1], 1, -2.5f, 96);
                    
                } else {
                    
                    background = new ParallaxBackground(1);
                    background.addLayer(backgroundTextures[0], 0, -0.7f, 0);
                    
                }
                
            } else if (backgroundIndex == 1) { //earth
                
                // High-end earth has five layers ending with Layer_6, and other devices get the
                // first four. Layer_2 is not loaded, so backgroundTextures[1] stays empty for
                // earth.
                if (highEnd) {
                    
                    backgroundBase.insert(backgroundTextures[0] = new Texture("graphics/backgrounds/earth/Layer_1.jpg"), 0, 0);
                    backgroundOverlay.insert(backgroundTextures[2] = new Texture("graphics/backgrounds/earth/Layer_3.png"), 0, 0);
                    backgroundOverlay.insert(backgroundTextures[3] = new Texture("graphics/backgrounds/earth/Layer_4.png"), 0, 74);
                    backgroundOverlay.insert(backgroundTextures[4] = new Texture("graphics/backgrounds/earth/Layer_5.png"), 0, 144);
                    backgroundOverlay.insert(backgroundTextures[5] = new Texture("graphics/backgrounds/earth/Layer_6.png"), 0, 232);
                    
                    background = new ParallaxBackground(5);
                    background.addLayer(backgroundTextures[0], 0, 0.0f, 0);
                    background.addLayer(backgroundTextures[2], 1, -0.4f, 133);
                    background.addLayer(backgroundTextures[3], 2, -1.2f, 188);
                    background.addLayer(backgroundTextures[4], 3, -1.8f, 233);
                    background.addLayer(backgroundTextures[5], 4, -2.8f, 40);
                    
                } else {
                    
                    backgroundBase.insert(backgroundTextures[0] = new Texture("graphics/backgrounds/earth/Layer_1.jpg"), 0, 0);
                    backgroundOverlay.insert(backgroundTextures[2] = new Texture("graphics/backgrounds/earth/Layer_3.png"), 0, 0);
                    backgroundOverlay.insert(backgroundTextures[3] = new Texture("graphics/backgrounds/earth/Layer_4.png"), 0, 74);
                    backgroundOverlay.insert(backgroundTextures[4] = new Texture("graphics/backgrounds/earth/Layer_5.png"), 0, 144);
                    
                    background = new ParallaxBackground(4);
                    background.addLayer(backgroundTextures[0], 0, 0.0f, 0);
                    background.addLayer(backgroundTextures[2], 1, -0.4f, 133);
                    background.addLayer(backgroundTextures[3], 2, -1.2f, 188);
                    background.addLayer(backgroundTextures[4], 3, -1.8f, 233);
                    
                }
                
            } else if (backgroundIndex == 2) { //underground
                
                // The three underground layers are shared by both tiers. On high-end devices l4 is
                // added as layer 3 before layers 0–2 are added, which works because each addLayer
                // call names its own index.
                backgroundBase.insert(backgroundTextures[0] = new Texture("graphics/backgrounds/under/l1.jpg"), 0, 0);
                backgroundOverlay.insert(backgroundTextures[1] = new Texture("graphics/backgrounds/under/l2.png"), 0, 0);
                backgroundOverlay.insert(backgroundTextures[2] = new Texture("graphics/backgrounds/under/l3.png"), 0, 100);
                
                if (highEnd) {
                    
                    background = new ParallaxBackground(4);
                    backgroundOverlay.insert(backgroundTextures[3] = new Texture("graphics/backgrounds/under/l4.png"), 0, 169);
                    
                    background.addLayer(backgroundTextures[3], 3, -1.5f, 271);
                    
                } else {
                    background = new ParallaxBackground(3);
                }
                
                background.addLayer(backgroundTextures[0], 0, -0.4f, 20);
                background.addLayer(backgroundTextures[1], 1, -1.0f, 220);
                background.addLayer(backgroundTextures[2], 2, -1.5f, 0);
                
                // Underground actors come from their own atlas, which is loaded only for this
                // background.
                undergroundAtlas.loadAtlas("graphics/sprites/underground.def");
                undergroundAtlas.setConfig(formatActors);
            }
               
            //-----------------------------------------------------------------
            
            actorsAtlas.loadAtlas("graphics/sprites/actors.def");
            actorsAtlas.setConfig(formatActors);
            
            actors2Atlas.loadAtlas("graphics/sprites/actors2.def");
            actors2Atlas.setConfig(formatActors);

            // The base layers are JPEG files, so they use 565 pixels with no alpha. The overlays
            // keep alpha through formatTop.
            backgroundBase.setConfig(TextureAtlas.BITMAP_CONFIG_565);
            backgroundOverlay.setConfig(formatTop);
            
            //TextureAtlas for player
            TextureAtlas playerAtlas = new TextureAtlas(textureTypeSprites);
            // The player sheet is chosen by the selected ship's description. It is split into a 3
            // by 3 grid of tiles, which the banking animation in onBeforeDraw steps through.
            final Texture playerTexture = new Texture("graphics/sprites/" + itemDefn.getDescription() + ".png");
            playerTexture.setTileCount(3, 3);
            playerTexture._assetName = "player";
            playerAtlas.insert(playerTexture, 0, 0, false);
            playerAtlas.setConfig(formatActors);
            playerAtlas._label = "Player";
            
            TextureAtlas effects01Atlas = new TextureAtlas(textureTypeSprites);
            effects01Atlas.loadAtlas("graphics/sprites/effects/e1.def");
            effects01Atlas.setConfig(formatActors);
            effects01Atlas._label = "效果 1";
            
            TextureAtlas effects02Atlas = new TextureAtlas(textureTypeSprites);
            effects02Atlas.loadAtlas("graphics/sprites/effects/e2.def");
            effects02Atlas.setConfig(formatActors);
            effects02Atlas._label = "效果 2";
            
            TextureAtlas hudAtlas = new TextureAtlas(textureTypeSprites);
            hudAtlas.loadAtlas("graphics/sprites/hud.def");
            hudAtlas.setConfig(TextureAtlas.BITMAP_CONFIG_8888);
            hudAtlas._label = "HUD";
        
            // Logs the time spent setting up atlases, then restarts the timer for the next phase.
            DebugTrace.print("完成贴图分配 " + (SystemClock.elapsedRealtime() - startTime) + " ms");
            startTime = SystemClock.elapsedRealtime();
            
            // Moves the engine's loading progress forward before the texture uploads and again
            // before sounds.
            _engine.advanceLoading(5);
            
            // Every atlas is handed to TextureManager before any getTexture lookup below, because
            // those lookups find textures by name.
            TextureManager.load(backgroundBase);
            TextureManager.load(actorsAtlas);
            TextureManager.load(undergroundAtlas);
            TextureManager.load(effects01Atlas);
            TextureManager.load(effects02Atlas);
            TextureManager.load(backgroundOverlay);
            TextureManager.load(actors2Atlas);
            TextureManager.load(hudAtlas);
            TextureManager.load(playerAtlas);
            
            // countByType gives how many actors of each type the stage spawns. Type 19 pulls in
            // type 20 and type 50 pulls in type 51, so their textures load too; for example counts
            // 2 and 0 at indexes 19 and 20 become 2 and 1.
            final int[] spawnCounts = Stage.getStage(levelId).countByType();
            if (spawnCounts[19] > 0) {
                spawnCounts[20]++;
            }
            if (spawnCounts[50] > 0) {
                spawnCounts[51]++;
            }
            
            // A texture is bound when the stage spawns the type or its definition is marked
            // preload. _textureId records the same index into actorTextures that is later passed
            // to ActorPool with LevelLoader.actors.
            for (int i = 0; i < spawnCounts.length; ++i) {
                if (spawnCounts[i] > 0 || (LevelLoader.actors[i] != null && LevelLoader.actors[i].preload)) {
                    actorTextures[i] = TextureManager.getTexture(LevelLoader.actors[i]._textureName);
                    LevelLoader.actors[i]._textureId = i;
                }
            }
            // Effects and bullets have no spawn filter: every non-null definition gets its texture
            // and an index into its array.
            for (int i = 0; i < LevelLoader.effects.length; ++i) {
                if (LevelLoader.effects[i] != null) {
                    effectTextures[i] = TextureManager.getTexture(LevelLoader.effects[i]._textureName);
                    LevelLoader.effects[i]._textureId = i;
                }
            }
            for (int i = 0; i < LevelLoader.bullets.length; ++i) {
                if (LevelLoader.bullets[i] != null) {
                    projectileTextures[i] = TextureManager.getTexture(LevelLoader.bullets[i]._textureName);
                    LevelLoader.bullets[i]._textureId = i;
                }
            }
            
            // The fixed HUD slots are 0 health bar, 1 heavy, 2 rocket, 3 shield, 4 base, 5 top, 6
            // shield bar, then 7 lightning and 8 fire.
            hudTextures[0] = TextureManager.getTexture("hud_healthbar.png");
            hudTextures[1] = TextureManager.getTexture("hud_heavy.png");
            hudTextures[2] = TextureManager.getTexture("hud_rocket.png");
            hudTextures[3] = TextureManager.getTexture("hud_shield.png");
            hudTextures[4] = TextureManager.getTexture("hud_base.png");
            hudTextures[5] = TextureManager.getTexture("hud_top.png");
            hudTextures[6] = TextureManager.getTexture("hud_shieldbar.png");
            hudTextures[7] = TextureManager.getTexture("lightning.png");
            hudTextures[8] = TextureManager.getTexture("fire.png");
            
            DebugTrace.print("完成贴图纹理 " + (SystemClock.elapsedRealtime() - startTime) + " ms");
            startTime = SystemClock.elapsedRealtime();
            
            // On a reload the player objects already exist, so only their textures are pointed at
            // the freshly loaded ones.
            if (playerSprite != null && playerShip != null && playerShip.overlaySprite != null) {
                
                playerSprite.setTexture(playerTexture);
                playerShip.overlaySprite.setTexture(TextureManager.getTexture("shield0"));
                
            } else {
                
                // Same start point as the reset in onLoadComplete. Scale comes from the selected item's
                // getScaleX() and getScaleY().
                playerSprite = new Sprite(80, Engine._fixedHeight/2 - 30, playerTexture);
                // Contact damage 20 is what an enemy takes in event 0 when it touches the player.
                playerSprite.setScale(itemDefn.getScaleX(), itemDefn.getScaleY());
                playerShip = new EnemyActor(playerSprite, new Rectangle(0.9f, 0.4f));
                playerShip._shape._active = true;
                playerShip._isPlayer = true;
                playerShip._contactDamage = 20;
                // Health scales from 1000 by getArmour(); for example, 1.2 gives 1200.
                playerShip._maxHealth = (int)(1000.0f*itemDefn.getArmour());
                playerShip._health = playerShip._maxHealth;

                // The shield overlay is 10% larger than the ship and sits at offset (-1, 2) from
                // it. It is drawn at 80% opacity and starts hidden until showOverlay raises it.
                playerShip.overlaySprite = new Sprite(0, 0, TextureManager.getTexture("shield0"));
                playerShip.overlaySprite.setScale(1.1f*itemDefn.getScaleX(), 1.1f*itemDefn.getScaleY());
                playerShip.overlaySprite.attachTo(playerSprite, -1, 2);
                playerShip.overlaySprite.setAlpha(0.8f);
                playerShip.overlaySprite.setVisible(false);
                
                // With maxHealth 1200 and getShield() 0.5, maxShieldEnergy is 1200 × 0.5 / 1.5 = 400.
                // maxShieldEnergy is the divisor in getChargeRatio.
                playerShip.maxShieldEnergy = playerShip._maxHealth*itemDefn.getShield()/1.5f;
                //-----------------------------------------------------------------
                
            }

            // The sheet is mirrored horizontally and set to tile 5, the resting tile that
            // onBeforeDraw returns to when vertical speed is small.
            playerSprite._texture._flipH = true;
            playerSprite.setTileIndex(5);
            // ControllerInput moves this sprite, so it has to be set on every load, including
            // reloads with a reused sprite.
            controls.setSprite(playerSprite);
            
            //-----create engine lists and pools-----
            if (!engineWasRunning) {
                // On first load only, the engine layers are cleared and the pools are built from
                // the textures and definitions gathered above; a reload keeps the existing pools.
                // SpritePool is purged once after the projectile factory is made and again after
                // the actor and weapon pools.
                Engine.getInstance().clearLayers();
                new GrowPool();
                new SpritePool(effectTextures, LevelLoader.effects);
                new ProjectileFactory(projectileTextures, LevelLoader.bullets);
                SpritePool.getInstance().purge();
                new ActorPool(actorTextures, LevelLoader.actors);
                new WeaponPool(LevelLoader.weapons);     
                SpritePool.getInstance().purge();
            }
            
            int mountX = 0;
            int mountY = 0;
            

            // Slots 0, 1 and 2 are walked in order. Each one takes its mount from getMounts()[i],
            // so the ship definition needs at least three mounts.
            for (int i = 0; i < 3; ++i) {
                
                switch (i) {
                    case 0:
                        mountX = itemDefn.getMounts()[0][0];
                        mountY = itemDefn.getMounts()[0][1];
                        break;
                    case 1:
                        mountX = itemDefn.getMounts()[1][0];
                        mountY = itemDefn.getMounts()[1][1];
                        break;
                    case 2:
                        mountX = itemDefn.getMounts()[2][0];
                        mountY = itemDefn.getMounts()[2][1];
                        break;
                    default:
                        break;
                }
                
                // For each mount slot 0–2, every loadout weapon whose spreadMode equals the slot
                // is attached at that slot's mount from getMounts(). Once new weapons are
                // unlocked, a reload attaches types 20, 26 and 13 instead, matching event 5.
                for (BossWeapon t : (ArrayList<BossWeapon>) profile.getLoadout()) {
                    if (t.spreadMode == i) {
                        
                        // The weapon type is chosen per slot. After event 5 each filled slot gets
                        // its fixed new type, otherwise the loadout weapon's own _classType is
                        // prepared.
                        BossWeapon weapon = null;
                        if (newWeaponsUnlocked) {
                            switch (i) {
                                case 0:
                                    weapon = WeaponPool.getInstance().prepareWeapon(20);
                                    break;
                                case 1:
                                    weapon = WeaponPool.getInstance().prepareWeapon(26);
                                    break;
                                case 2:
                                    weapon = WeaponPool.getInstance().prepareWeapon(13);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            weapon = WeaponPool.getInstance().prepareWeapon(t._classType);
                        }
                        // Every matching loadout weapon is attached to slot i. Two loadout weapons
                        // with the same spreadMode are both attached to that slot in loadout
                        // order.
                        playerShip.attachWeapon(weapon, mountX, mountY, i);
 
                        // Muzzle flashes go only to slots 0 and 2, and slot 1 gets none. Each
                        // flash is placed half its own width ahead of the mount, starts hidden and
                        // is handed to its weapon through _muzzleSprite.
                        switch (i) {
                            case 0:
                                muzzleFlash0 = new Sprite(TextureManager.getTexture("flash02"));
                                muzzleFlash0.attachTo(playerSprite, mountX+muzzleFlash0.getWidth()/2f, mountY);
                                muzzleFlash0.setScale(1, 0.9f);
                                muzzleFlash0.setVisible(false);
                                muzzleFlash0.setAlpha(0.8f);
                                // Class types 20 to 22 get a light blue tint of (0.8, 0.8, 1).
                                if (t._classType == 20 || t._classType == 21 || t._classType == 22) {
                                    muzzleFlash0.setRGB(0.8f, 0.8f, 1);
                                }
                                weapon._muzzleSprite = muzzleFlash0;
                                break;
                            case 2:
                                muzzleFlash2 = new Sprite(TextureManager.getTexture("flash01"));
                                muzzleFlash2.attachTo(playerSprite, mountX+muzzleFlash2.getWidth()/2f, mountY);
                                muzzleFlash2.setScale(1, 1);
                                muzzleFlash2.setVisible(false);
                                weapon._muzzleSprite = muzzleFlash2;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            
            //-----------------------------------------------------------------
            
            if (hud == null) {
                // The HUD object is created once and kept across reloads, but its textures are
                // loaded again on every pass.
                hud = new GameHud(this);
            }
            TextureManager.load(hud);
            
            DebugTrace.print("完成测数据分析 " + (SystemClock.elapsedRealtime() - startTime) + " ms");
            
            _engine.advanceLoading(3);
            
            // Sounds load last. System.gc then asks the VM to reclaim the bitmaps left over from
            // building the atlases.
            SoundManager.loadSounds(this);
            System.gc();
            
            
        } catch (Exception e) {
            // Builds a readable trace for the alert: the exception's class, its message if any,
            // then one at method(file:line) line per stack frame.
            String exc = e.getClass().getSimpleName() + (e.getMessage() == null ? "" : " " + e.getMessage());
            StackTraceElement[] elements = e.getStackTrace();
            for(int i = 0; i < elements.length;++i) {
                exc += "\n\tat " + elements[i].getMethodName() + "(" + elements[i].getFileName() + ":" + elements[i].getLineNumber() + ")";
            }
            alert("加载失败:\n" + exc);
            e.printStackTrace();
            // Blocks for 10 s so the alert stays up, then pauses and finishes the activity.
            SystemClock.sleep(10000);
            onPause();
            finish();
        }
    }

    /**
     * Runs after onLoad. It installs the background and HUD every time, and on first load it also
     * adds the player and HUD parts to the scene and starts the level.
     */
    @Override
    public void onLoadComplete() {
        _engine.setBackground(background);
        _engine.setHUD(hud);

        // Ends the calibration that onLoad started, so the readings from the whole load are used.
        if (Settings.tiltControl) {
            Accelerometer.endCalibrating();
            Orientation.endCalibrating();
        }
        
        // Skipped when the engine was already running, so a reload does not restart the level or
        // add the player a second time.
        if (!engineWasRunning) {
            
            backgroundRunning = true;
            _engine.addActor(playerShip);
            // The dead flag is cleared after the player joins the engine, so a fresh level starts
            // with the player alive.
            playerShip._dead = false;
            
            // The level is set and started before SaveManager.reset runs.
            LevelController.setLevel(Stage.getStage(levelId));
            LevelController.startLevel();

            SaveManager.reset();
        
            // Uses the same start point as onLoad's construction: x is 80 and y is half the fixed
            // height minus 30, which gives 130 for a height of 320.
            playerSprite.setXY(80, Engine._fixedHeight/2-30);

            // The overlay is passed 5 and the muzzle flashes 9 as addSprite's second argument.
            // Flashes exist only for slots 0 and 2 when they hold weapons.
            _engine.addSprite(playerShip.overlaySprite, 5);
           
            //-----attach muzzle flashes-----
            if (muzzleFlash0 != null) {
                _engine.addSprite(muzzleFlash0, 9);
            }
            if (muzzleFlash2 != null) {
                _engine.addSprite(muzzleFlash2, 9);
            }
        
            // The HUD parts use numbers 0–6, 10 and 11. The heavy icon (3) and rocket icon (2) are
            // added only when slots 2 and 1 hold weapons, and events 5 and 6 show or hide the same
            // numbers.
            hud.addSprite(new Sprite(hudTextures[5]), 6);
            hud.addSprite(new Sprite(hudTextures[4]), 5);
            hud.addSprite(new Sprite(hudTextures[6]), 1);
            hud.addSprite(new Sprite(hudTextures[0]), 0);
            if (playerShip._weapons[2] != null) {
                hud.addSprite(new Sprite(hudTextures[1]), 3);
            }
            if (playerShip._weapons[1] != null) {
                hud.addSprite(new Sprite(hudTextures[2]), 2);
            }
            hud.addSprite(new Sprite(hudTextures[3]), 4);
            hud.addSprite(new Sprite(hudTextures[7]), 10);
            hud.addSprite(new Sprite(hudTextures[8]), 11);
            
        }
        
        // onLoad always builds a new background, so after a victory or defeat the stopped state
        // has to be applied to the new layers again. The same holds for hiding the HUD while the
        // player is dead.
        if (!backgroundRunning) {
            stopBackground();
        }
        
        if (playerShip._dead) {//hide the HUD while the player is dead
            hud.hide();
        }
        
        _engine.advanceLoading(100);
        
        // With music2Enabled, the main loop starts again when the player is stopped or playing
        // another file; otherwise the current playback resumes.
        if (Settings.music2Enabled) {
            if (MusicPlayer.isStopped() || !MusicPlayer.getFilename().contains("main_loop.ogg")) {
                SoundManager.playMusic(this, "audio/main_loop.ogg");
            } else {
                SoundManager.resumeMusic();
            }
        }
    }

    /**
     * Drops stale projectiles and off-screen pooled sprites before the engine's own cleanup.
     * Pressing the F key also calls it.
     */
    @Override
    public void cleanUp() {
        
        Log.d(logTag, "请求清理");
        
        ProjectileFactory.getInstance().kickStaleItems();
        SpritePool.getInstance().kickOffScreen();
        
        super.cleanUp();  
    }
    
    /**
     * Runs each frame while the engine runs. It moves and bounds the player and banks its sprite,
     * then scrolls the background and updates the level, projectiles, weapons, shield and HUD. An
     * exception in the second half is printed and the frame carries on.
     */
    @Override
    public void onBeforeDraw(GL10 gl) {
        
        if (_engine.isRunning()) {
            
            // Only a living player is moved. The clamps act only when the sprite is heading into
            // an edge, so it can always move away from that edge. The high-y edge stops 60 short
            // of _fixedHeight counting 78% of the sprite's height: with height 320 and a 60-tall
            // sprite, _y is capped at 320 - 60 - 46.8 = 213.2. At the low edge up to 22% of the
            // sprite may pass 0, here -13.2.
            if (playerShip != null && !playerShip._dead) {
                //update controller
                controls.update();
                
                //enforce boundaries
                if (playerSprite._y + playerSprite.getHeight()*0.78f >= Engine._fixedHeight - 60 && playerSprite._velocityY > 0) {
                    playerSprite._y = Engine._fixedHeight - 60 - playerSprite.getHeight()*0.78f;
                    playerSprite._velocityY = 0;
                }  else
                if (playerSprite._y <= -playerSprite.getHeight()*0.22f && playerSprite._velocityY < 0) {
                    playerSprite._y = -playerSprite.getHeight()*0.22f;
                    playerSprite._velocityY = 0;
                }
                // Horizontally the whole sprite stays within 0 to _fixedWidth. For example a width
                // of 480 and a 64-wide sprite cap _x at 416.
                if (playerSprite._x + playerSprite.getWidth() >= Engine._fixedWidth && playerSprite._velocityX > 0) {
                    playerSprite._x = Engine._fixedWidth - playerSprite.getWidth();
                    playerSprite._velocityX = 0;
                }  else
                if (playerSprite._x <= 0 && playerSprite._velocityX < 0) {
                    playerSprite._x = 0;
                    playerSprite._velocityX = 0;
                }
                // The overlay is moved after the clamps so that it follows the corrected position.
                // The rotation set next is velocityY divided by 40, so a vertical speed of 200
                // tilts the sprite by 5.
                playerShip.overlaySprite.updateMovement();
                
                //adjust rotation to match velocity
                playerSprite._rotation = playerSprite._velocityY/40f;
                
                //keep player sprite in bounds
                if (playerShip._shape._bottom > Engine._fixedHeight || playerShip._shape._top < -playerSprite.getWidth()) {
                    // If the collision shape is found beyond the screen, the sprite jumps to the
                    // centre on that axis. This is a fallback for when the clamps above did not
                    // hold it in.
                    playerSprite._y = (Engine._fixedHeight/2);
                }
                if (playerShip._shape._right > Engine._fixedWidth || playerShip._shape._left < -playerSprite.getHeight()) {
                    playerSprite._x = (Engine._fixedWidth/2);
                }
                
                // Runs at most once per 100 ms of engine time. nextAttackTime records when the
                // tile was last set, and the end of this block stamps it again.
                if (Engine.getTime() - playerShip.nextAttackTime > 100) {
                    // For a 3x3 sheet, getTileCount() is 9, so tileStep = 100 / 4.5 ≈ 22.2 and the
                    // resting tile is 9/2 + 1 = 5, the same tile onLoad sets. The thresholds below
                    // then work out to about 33, 56, 89 and 122.
                    tileStep = 100f/((float)playerSprite.getTileCount()/2);
                    // For a 3 by 3 sheet the target starts at 5 and can be moved by up to four
                    // either way, so it stays within 1 to 9.
                    currentTileIndex = playerSprite.getTileIndex();
                    targetTileIndex = playerSprite.getTileCount()/2 + 1;
                    
                    // Positive vertical speed raises the target tile and negative speed lowers it.
                    // For example velocityY 60 passes 55.6 but not 88.9, so the target becomes 5 +
                    // 2 = 7; velocityY -40 passes only 33.3, giving 4.
                    if (playerSprite._velocityY > tileStep*5.5f) {
                        targetTileIndex += 4;
                    } else if (playerSprite._velocityY > tileStep*4) {
                        targetTileIndex += 3;
                    } else if (playerSprite._velocityY > tileStep*2.5f) {
                        targetTileIndex += 2;
                    } else if (playerSprite._velocityY > tileStep*1.5f) {
                        ++targetTileIndex;
                    } else
                    if (-playerSprite._velocityY > tileStep*5.5f) {
                        targetTileIndex -= 4;
                    } else if (-playerSprite._velocityY > tileStep*4) {
                        targetTileIndex -= 3;
                    } else if (-playerSprite._velocityY > tileStep*2.5f) {
                        targetTileIndex -= 2;
                    } else if (-playerSprite._velocityY > tileStep*1.5f) {
                        --targetTileIndex;
                    }
                    
                    // The tile moves at most one step per update toward the target, so banking
                    // eases in. For example current 5 and target 9 give 6, then 7 after the next
                    // 100 ms.
                    if (targetTileIndex - currentTileIndex > 1) {
                        playerSprite.setTileIndex(currentTileIndex + 1);
                    } else if (targetTileIndex - currentTileIndex < -1) {
                        playerSprite.setTileIndex(currentTileIndex - 1);
                    } else {
                        playerSprite.setTileIndex(targetTileIndex);
                    }
                    
                    playerShip.nextAttackTime = Engine.getTime();
                }
                
            }
            
            try {
                // The first frame only records the time, so frameTime is never computed from a
                // zero start.
                if (lastFrameTime == 0L) {
                    lastFrameTime = Engine._time;
                } else {
                    frameTime = Engine._time - lastFrameTime;
                    // The scroll grows by 50 units per second of engine time; a 20 ms frame adds
                    // 1.0.
                    background.setScroll(background.getScroll() + frameTime*50f/1000f);
                    
                    lastFrameTime = Engine._time;
                
                    if (lastFrameTime - lastSyncTime > 30000L) {
                        lastSyncTime = Engine.getTime();
                    }
                
                    //---run LevelController---
                    if (frameCounter++%2 == 0 || DeviceProperty.mHighEnd) {
                        ProjectileFactory.getInstance().update();
                        LevelController.update();
                        WeaponPool.getInstance().updateAll();
                    }
                    
                    //---update cooldown indicators---
                    if (!playerShip._dead) {
                        hud.updateWeaponCooldowns(playerShip._weapons);
                        // The special counts as ready once engine time passes shieldReadyTime.
                        hud.updateSpecialCooldown(Engine._time > playerShip.shieldReadyTime, playerShip.shieldReadyTime);
                        
                        // Shield energy drains at 30 per second while it is positive; for example
                        // 400 lasts about 13.3 s. Once it reaches 0 or below, hideOverlay is
                        // called on every frame.
                        if (playerShip.shieldEnergy > 0) {
                            playerShip.shieldEnergy -= frameTime*30f/1000f;
                        }
                        
                        if (playerShip.shieldEnergy <= 0) {
                            playerShip.hideOverlay();
                        }
                        // The ready sound 18 plays once, on the first frame a slot is ready after
                        // it was seen not ready. A slot that is ready from the start plays
                        // nothing, because its flag starts false.
                        if (playerShip._weapons[1] != null) {
                            if (playerShip._weapons[1].isReady()) {
                                if (weaponReady[1]) { SoundManager.playSound(18); }
                                weaponReady[1] = false;
                            } else {
                                weaponReady[1] = true;
                            }
                        }
                        if (playerShip._weapons[2] != null) {
                            if (playerShip._weapons[2].isReady()) {
                                if (weaponReady[2]) { SoundManager.playSound(18); }
                                weaponReady[2] = false;
                            } else {
                                weaponReady[2] = true;
                            }
                        }
                        // Same edge detection for the special (index 0), using sound 19. The
                        // special counts as ready once engine time passes shieldReadyTime, matching
                        // the flag passed to the HUD above.
                        if (Engine._time > playerShip.shieldReadyTime) {
                            if (weaponReady[0]) { SoundManager.playSound(19); }
                            weaponReady[0] = false;
                        } else {
                            weaponReady[0] = true;
                        }
                        
                        // HUD timed items 0 and 1 follow the player's effect end times at index 0
                        // and at Balance.damageEffectIndex.
                        hud.updateTimedItem(0, playerShip._effectEndTime[0]);
                        hud.updateTimedItem(1, playerShip._effectEndTime[Balance.damageEffectIndex]);
                        
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Handles game events by code. For codes 0 and 1, source is the actor taking damage and other
     * is the one dealing it, the projectile in code 1. Each case runs in its own try, so a failure
     * is printed and that event is dropped without reaching the caller.
     */
    public final void handleGameEvent(int eventCode, EnemyActor source, EnemyActor other) {
        
        switch (eventCode) {
        
        case 0: //contact damage
            
            try {
                
                // Contact damage from one source is limited to once per 200 ms of engine time. The
                // timestamp is set below only after damage is applied.
                if (Engine.getTime() - source.cooldownEndTime > 0) {

                    // For example, a hit at time 1000 sets cooldownEndTime to 1200. Contact at
                    // 1150 is then ignored, and contact at 1201 applies damage again.
                    LevelController.applyDamage(other._contactDamage, source); 
                
                    // Only when the player was hit, by something that is not an item, and is still
                    // alive after the damage just applied: the other actor's behavior gets
                    // onCollide and an impact spawns on the player.
                    if (source._isPlayer && !other._isItem && !source._dead) {
                        other.behavior.onCollide(other);
                        SpritePool.getInstance().spawnImpact(source, -1);
                    }
                    
                    // The timestamp is set only inside this branch, so ignored contacts do not
                    // extend the cooldown.
                    source.cooldownEndTime = (Engine.getTime() + 200);
                    
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            break;
                
        case 1: //projectile hit
            
            try {
                switch (other._classType) {
            
                // In this case other is the projectile, and its _classType selects the hit
                // behaviour. Types 19, 18 and 9 deal only area damage centred on the target, with
                // no direct hit.
                case 20:
                    // Type 20 shocks the target with 2000 and then applies its normal contact
                    // damage.
                    source.applyShock(2000);
                    LevelController.applyDamage(other._contactDamage, source);
                    break;
                // The three area calls differ only in the two numbers after the centre, which are
                // largest for type 19 and smallest for type 9.
                case 19:
                    LevelController.applyAreaDamage(source._sprite.getCenterX(), source._sprite.getCenterY(), 70000, 250, false, true, 1);
                    break;
                case 18:
                    LevelController.applyAreaDamage(source._sprite.getCenterX(), source._sprite.getCenterY(), 60000, 200, false, true, 1);
                    break;
                case 9:
                    LevelController.applyAreaDamage(source._sprite.getCenterX(), source._sprite.getCenterY(), 40000, 150, false, true, 1);
                    break;
                    
                // Split shots: a projectile whose age is over 200 bursts into ten type-22 shots at
                // -160, -128 and so on up to 128 degrees from its rotation, at speed 290, each
                // carrying its damage. They hit NPCs but not the player, and the splitting
                // projectile itself applies no direct damage.
                case 14:
                case 23:
                case 24:
                    if (other.age() > 200) {
                        for (int i = -160; i < 160; i += 32) {
                        
                            final EnemyActor newShot = ProjectileFactory.getInstance().obtain(22);
                            newShot._contactDamage = other._contactDamage;
                            newShot._affectNpc = true;
                            newShot._affectPlayer = false;
                            newShot._sprite.setXY(other._sprite._x, other._sprite._y);
                            // The angle is i plus the projectile's rotation, read as degrees and
                            // converted to radians; for example rotation 10 with i at -160 aims at
                            // -150 degrees.
                            newShot._sprite.adjustSpeedsToAngle(Math.toRadians(i + other._sprite._rotation), 290, true);
                            newShot._shape._active = true;
                        }
                    }
                    break;
                    
                case 22:
                    
                    // Seven type-15 shots at -140 to 100 degrees in steps of 40, at speed 320.
                    // Unlike the case above, the projectile's damage is not copied, so each shot
                    // keeps whatever _contactDamage obtain(15) gave it.
                    if (other.age() > 200) {
                        for (int i = -140; i < 140; i += 40) {
                             
                            final EnemyActor newShot = ProjectileFactory.getInstance().obtain(15);
                            newShot._affectNpc = true;
                            newShot._affectPlayer = false;
                            newShot._sprite.setXY(other._sprite._x, other._sprite._y);
                            newShot._sprite.adjustSpeedsToAngle(Math.toRadians(i + other._sprite._rotation), 320, true);
                            newShot._shape._active = true;
                        }
                    }
                    break;
                
                default:
                    LevelController.applyDamage(other._contactDamage, source);
                    break;
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            break;
                
        case 2: //defeat
        case 4:
            
            try {
                
                // Stops the background, hides the HUD and ends the level. Survival stages are
                // recorded with completeStage(levelId, false) instead of showing the failure
                // toast.
                stopBackground();
                hud.hide();
                LevelController.requestLevelEnd();
                
                if (Stage.isSurvivalStage(levelId)) {    
                    SaveManager.completeStage(levelId, false);
                } else {
                    showToast(MenuActivity.createToastView(this, "任务失败"));
                }

                // The debrief runs 3 s later on the Timer's own thread, not on the thread that
                // raised the event.
                new Timer().schedule(new DefeatDebriefTask(this), 3000);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            break;
                
        case 3: //victory
            
            try {
                
                stopBackground();
                hud.hide();
                LevelController.requestLevelEnd();
                
                showToast(MenuActivity.createToastView(this, "任务完成"));
                // Victory passes !qmMode, so in qmMode the second argument is false.
                SaveManager.completeStage(levelId, !qmMode);
                 
               new Timer().schedule(new VictoryDebriefTask(this), 3000);
               
            } catch (Exception e) {
               e.printStackTrace();
            }
                
                break;
                
        case 5: //new weapons
            
            try {
                // Setting the flag first means any later onLoad reattaches these same three types.
                newWeaponsUnlocked = true;
                // Each HUD icon is added when onLoadComplete never added it because the slot was
                // empty, or shown again when it exists, for example after event 6 hid it.
                if (playerShip._weapons[2] == null) {
                    hud.addSprite(new Sprite(hudTextures[1]), 3);
                } else {
                    hud.showSprite(3);
                }
                if (playerShip._weapons[1] == null) {
                    hud.addSprite(new Sprite(hudTextures[2]), 2);
                } else {
                    hud.showSprite(2);
                }
                
                // Slot 0 is disabled before the cannon takes its place. The three new weapons use
                // fixed mount offsets instead of the ship's getMounts(), and are enabled only
                // after their muzzle flashes are assigned.
                if (playerShip._weapons[0] != null) {
                    playerShip._weapons[0].disable();
                }
                final BossWeapon cannon = WeaponPool.getInstance().prepareWeapon(20);
                final int CANNON_OFFSET_X = 41;
                final int CANNON_OFFSET_Y = 6;
                playerShip.attachWeapon(cannon, CANNON_OFFSET_X, CANNON_OFFSET_Y, 0);
                final BossWeapon rocket = WeaponPool.getInstance().prepareWeapon(26);
                final int ROCKET_OFFSET_X = -20;
                final int ROCKET_OFFSET_Y = 17;
                playerShip.attachWeapon(rocket, ROCKET_OFFSET_X, ROCKET_OFFSET_Y, 1);
                final BossWeapon heavy = WeaponPool.getInstance().prepareWeapon(13);
                final int HEAVY_OFFSET_X = 8;
                final int HEAVY_OFFSET_Y = 4;
                playerShip.attachWeapon(heavy, HEAVY_OFFSET_X, HEAVY_OFFSET_Y, 2);
                    
                // Flashes made in onLoad are reused. Otherwise new ones are built from effect
                // textures 8 and 10 at fixed offsets; for example the heavy flash sits at 16 plus
                // half its width across and 8 down.
                if (muzzleFlash2 == null) {
                    muzzleFlash2 = new Sprite(effectTextures[8]);
                    muzzleFlash2.setScale(1, 1);
                    muzzleFlash2.attachTo(playerSprite, 6+muzzleFlash2.getWidth()/2f+10, 8);
                    muzzleFlash2.setVisible(false);
                }
                heavy._muzzleSprite = muzzleFlash2;
                
                if (muzzleFlash0 == null) {
                    muzzleFlash0 = new Sprite(effectTextures[10]);
                    muzzleFlash0.setScale(1, 1);
                    muzzleFlash0.attachTo(playerSprite, 21+muzzleFlash0.getWidth()/2f+10, 18);
                    muzzleFlash0.setVisible(false);
                } 
                // The tint here is (0.5, 0.7, 1) for class types 20 to 22, a stronger blue than
                // onLoad uses.
                if (cannon._classType == 20 || cannon._classType == 21 || cannon._classType == 22) {
                    muzzleFlash0.setRGB(0.5f, 0.7f, 1);
                }
                cannon._muzzleSprite = muzzleFlash0;
                
                cannon.enable();
                rocket.enable();
                heavy.enable();

                showToast(MenuActivity.createToastView(this, "获得新武器"));
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            break;
            
        case 6: //weapons failure
            
            try {
                // Disables every filled slot and hides the heavy and rocket icons (3 and 2), which
                // event 5 can show again. The engine flash is started with 3000.
                if (playerShip._weapons[2] != null) {
                    playerShip._weapons[2].disable();
                    hud.hideSprite(3);
                }
                if (playerShip._weapons[1] != null) {
                    playerShip._weapons[1].disable();
                    hud.hideSprite(2);
                }
                if (playerShip._weapons[0] != null) {
                    playerShip._weapons[0].disable();
                }
                _engine.flash(3000);
                
                showToast(MenuActivity.createToastView(this, "Error: weapons offline"));
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            break;
       
        case 7: //weapon upgrade, cycling through the slots
            
            try {
                
                // SaveManager.upgradeEvents counts the upgrade events, so successive ones cycle
                // through slots 0, 1 and 2. The counter advances even when the chosen slot
                // is not upgraded because its nextUpgradeType value is 0 or less.
                switch (SaveManager.upgradeEvents++ % 3) {
                    case 0:
                        
                        // An empty slot is treated as type 0, and nextUpgradeType returning 0 or
                        // less means no upgrade; in both cases the slot is left alone.
                        final int upgradeType0 = playerShip._weapons[0] == null ? 0 : BossWeapon.nextUpgradeType(playerShip._weapons[0]._classType);
                        if (playerShip._weapons[0] != null && upgradeType0 > 0) {
                            playerShip._weapons[0].disable();
                            int offsetX = 41;
                            int offsetY = 6;
                            // The slot is refilled with the type returned by nextUpgradeType and
                            // equipped on the current profile through Hangar. The mount offsets
                            // are the same fixed ones used for event 5, not the item's frames.
                            playerShip.attachWeapon(WeaponPool.getInstance().prepareWeapon(upgradeType0), offsetX, offsetY, 0);
                            SaveManager.getCurrentProfile().equip(Hangar.findWeaponByType(upgradeType0));
                            showToast(MenuActivity.createToastView(this, "加农炮升级"));
                            playerShip._weapons[0].enable();
                        }
                        
                        break;
                    case 1:
                        
                        // The rocket slot follows the same steps as slot 0, with the rocket
                        // offsets (-20, 17) from event 5.
                        final int upgradeType1 = playerShip._weapons[1] == null ? 0 : BossWeapon.nextUpgradeType(playerShip._weapons[1]._classType);
                        if (playerShip._weapons[1] != null && upgradeType1 > 0) {
                            playerShip._weapons[1].disable();
                            int offsetX = -20;
                            int offsetY = 17;
                            playerShip.attachWeapon(WeaponPool.getInstance().prepareWeapon(upgradeType1), offsetX, offsetY, 1);
                            SaveManager.getCurrentProfile().equip(Hangar.findWeaponByType(upgradeType1));
                            showToast(MenuActivity.createToastView(this, "火箭弹升级"));
                            playerShip._weapons[1].enable();
                        }

                        break;
                    case 2:
                        
                        // The heavy slot follows the same steps, with the heavy offsets (8, 4)
                        // from event 5.
                        final int upgradeType2 = playerShip._weapons[2] == null ? 0 : BossWeapon.nextUpgradeType(playerShip._weapons[2]._classType);
                        if (playerShip._weapons[2] != null && upgradeType2 > 0) {
                            playerShip._weapons[2].disable();
                            int offsetX = 8;
                            int offsetY = 4;
                            playerShip.attachWeapon(WeaponPool.getInstance().prepareWeapon(upgradeType2), offsetX, offsetY, 2);
                            SaveManager.getCurrentProfile().equip(Hangar.findWeaponByType(upgradeType2));
                            showToast(MenuActivity.createToastView(this, "重型武器升级"));
                            playerShip._weapons[2].enable();
                        }
                        
                        break;
                        
                    default:
                        break;
                    
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            break;
                
        default:
            break;
        }
    }

    /**
     * Stops every layer except the last. The last layer keeps scrolling with factor -1.2 when
     * there are more than four layers, which only high-end earth has with five, and is stopped
     * otherwise. background must already exist, so this can only run after onLoad.
     */
    public final void stopBackground() {
        
        backgroundRunning = false;
        for (int i = 0; i < background.size()-1; ++i) {
            background.getLayer(i).stop();
        }
        if (background.size() > 4) {
            background.setScrollFactor(background.size()-1, -1.2f);
        } else {
            background.getLayer(background.size()-1).stop();
        }
    }

    /**
     * The touch and touch-down callbacks both route to handleHotspot, while touch-up does nothing.
     */
    @Override
    public void onHotspotTouch(Hotspot h) {
        handleHotspot(h.getId());
    }
    

    @Override
    public void onHotspotTouchUp(Hotspot h) {
 
    }

    @Override
    public void onHotspotTouchDown(Hotspot h) {
        handleHotspot(h.getId());
    }
    
    /**
     * Hotspot 2 fires slot 1 and hotspot 3 fires slot 2. Hotspot 4 raises the shield overlay and
     * plays sound 17 when showOverlay returns true; other ids are ignored.
     */
    private void handleHotspot(int id) {
        switch (id) {
            case 2:
                if (!playerShip._dead) { fireWeapon(1); }
                break;
            case 3:
                if (!playerShip._dead) { fireWeapon(2); }
                break;
            case 4:
                if (_engine != null && !_engine.isPaused() && !_engine.isLoading() && !playerShip._dead) {
                    if (playerShip.showOverlay()) {
                        SoundManager.playSound(17);
                    }
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onTrackball(MotionEvent event) {
        controls.onTrackballEvent(event);
    }

    /**
     * Maps keys to firing, the shield and movement. Every key except a consumed BACK still reaches
     * super.onKeyDown at the end.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        
            case KeyEvent.KEYCODE_BACK:
                // BACK is swallowed when controlBack is set. On platforms older than Eclair, which
                // do not call Activity.onBackPressed themselves, the first press without repeat
                // calls it here.
                if (Settings.controlBack) { return true; }
                if (DeviceProperty.SDK_INT < Build.VERSION_CODES.ECLAIR) {
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                        return true;
                    }
                }
                break;
            
            // The centre key fires both weapon slots while the engine runs, checking that the
            // player is alive before each shot.
            case KeyEvent.KEYCODE_DPAD_CENTER:
              
                if (_engine.isRunning()) {
                    if (!playerShip._dead) { fireWeapon(1); }
                    if (!playerShip._dead) { fireWeapon(2); }
                }
                
                break;
                
            case KeyEvent.KEYCODE_E:
                if (Settings.qwertyLayout) {
                    fireWeapon(2);
                } else {
                    controls.onKeyDown(keyCode);
                }
                break;
                
            // The F key runs cleanUp directly.
            case KeyEvent.KEYCODE_F:
                cleanUp();
                break;
                
            case KeyEvent.KEYCODE_I:
                if (_engine.isRunning() && !playerShip._dead) {
                    if (!Settings.qwertyLayout) {
                        playerShip.showOverlay();
                    } else {
                        controls.onKeyDown(keyCode);
                    }
                }
                break;
                
            case KeyEvent.KEYCODE_O:
                
                if (!Settings.qwertyLayout) {
                    fireWeapon(1);
                } else {
                    controls.onKeyDown(keyCode);
                }
                break;
                
            case KeyEvent.KEYCODE_P:
                
                if (!Settings.qwertyLayout) {
                    fireWeapon(2);
                } else {
                    controls.onKeyDown(keyCode);
                }
                break;
                
            case KeyEvent.KEYCODE_Q:
                
                if (_engine.isRunning() && !playerShip._dead) {
                    if (Settings.qwertyLayout) {
                        playerShip.showOverlay();
                    } else {
                        controls.onKeyDown(keyCode);
                    }
                }
                
                break;
                
            case KeyEvent.KEYCODE_W:
                   
                if (Settings.qwertyLayout) {
                    fireWeapon(1);
                } else {
                    controls.onKeyDown(keyCode);
                }
                break;
                
            // Any other key moves the player only while the engine runs and touch control is on.
            default:
                if (_engine.isRunning() && Settings.touchControl) {
                    controls.onKeyDown(keyCode);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        
        // While the renderer waits for input after loading, any key except BACK ends the loading
        // screen and is consumed.
        if (Engine.getInstance() != null && Engine.getInstance().getRenderer() != null && Engine.getInstance().getRenderer().isWaitingForInput()) {
            
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                Engine.getInstance().getRenderer().endLoading();
                return true;
            }
            
        } else {
            switch (keyCode) {
            
                // A BACK release stamps lastBackPressTime, the value onBackPressed measures
                // against.
                case KeyEvent.KEYCODE_BACK:
                    lastBackPressTime = Engine._time;
                    if (Settings.controlBack) { return true; }
                    if (DeviceProperty.SDK_INT < Build.VERSION_CODES.ECLAIR) {
                        if (event.getRepeatCount() == 0) {
                            return true;
                        }
                    }
                    break;
                // MENU is swallowed while there is no engine or it is still loading, so the
                // options menu cannot open then.
                case KeyEvent.KEYCODE_MENU:
                    if (_engine == null || _engine.isLoading()) {
                        return true;
                    }
                    break;
                // The centre and space keys skip controls.onKeyUp.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_SPACE:
                    break;
                default:
                    controls.onKeyUp(keyCode);
                    break;
            }
            return super.onKeyUp(keyCode, event);
        } 
        // Reached for a BACK release while the renderer waits for input, which is consumed.
        return true;
    }

    /**
     * Does nothing with controlBack set. Otherwise it finishes only when engine time is within
     * 3000 of lastBackPressTime, and shows the prompt toast when more time has passed.
     */
    @Override
    public void onBackPressed() {
        if (Settings.controlBack) {
            return; //ignore
        }
            
        if (Engine._time - lastBackPressTime > 3000L) {
            showToast(MenuActivity.createToastView(this, "Press BACK again to quit"));
        } else {
            finish();
        }
    }

    /**
     * Touches feed movement only when no hotspot ate them, touch control is on and the point lies
     * outside the corner where both x and y are large. With 480 by 320 that corner is x over 230
     * and y over 250.
     */
    @Override
    public void onTouch(int x, int y, boolean eaten) {
        if (_engine.isRunning()) {
            if (!eaten && (x <= Engine._fixedWidth/2 - 10 || y <= Engine._fixedHeight - 60 - 10) && Settings.touchControl) {
                controls.applyTouchImpulse(x, y);
            }
        }
    }
    
    /**
     * Lifting a finger cancels any movement that ControllerInput is applying.
     */
    @Override
    public void onTouchUp(int x, int y, boolean eaten) {
        controls.cancelKeyControl();
    }

    /**
     * Orientation is passed on only while the engine runs and is not paused.
     */
    @Override
    public void onOrientationChanged(float yaw, float pitch, float roll) {
        if (_engine.isRunning() && !_engine.isPaused()) {
            controls.setOrientation(yaw, pitch, roll);
        }
    }

    /**
     * Tilt steers the ship only with tilt control on and a live player in a running, unpaused
     * engine.
     */
    @Override
    public void onAccelerometerChanged(float x, float y, float z) {
        if (_engine.isRunning() && !_engine.isPaused() && playerShip != null && playerSprite != null && !playerShip._dead) {
            if (Settings.tiltControl) {
                controls.applyTilt(x, y);
            }
        }
    }

    @Override
    public void onAccelerometerShake(float value) {
        // A shake of 2500 or more raises the shield, but only when tilt control is off and the
        // engine is not paused or loading. The superclass sees every shake.
        if (!Settings.tiltControl && value >= 2500f) {
            if (_engine == null || _engine.isPaused() || _engine.isLoading()) {
                return;
            }
            if (!playerShip._dead) {
                if (playerShip.showOverlay()) {
                    SoundManager.playSound(17);
                }
            }
        }
        super.onAccelerometerShake(value);
    }

    /**
     * Plays a firing sound only when playerShip.fireWeapon reports a shot. In slot 1, projectile
     * types 11 or 12 play sound 6 and others play 5. In slot 2, class types 19, 29 or 30 play 14,
     * projectile type 13 plays 16 and others play 8. Any other slot fires without a sound.
     */
    private void fireWeapon(int slot) {
        if (_engine != null && !_engine.isPaused() && !_engine.isLoading() && playerShip.fireWeapon(slot)) {
            switch (slot) {
                case 1:
                    if (playerShip._weapons[slot]._projectileType == 11 || playerShip._weapons[slot]._projectileType == 12) {
                        SoundManager.playSound(6);
                    } else {
                        SoundManager.playSound(5);
                    }
                    break;
                case 2:
                    if (playerShip._weapons[slot]._classType == 19 || playerShip._weapons[slot]._classType == 29 || playerShip._weapons[slot]._classType == 30) {
                        SoundManager.playSound(14);
                    } else if (playerShip._weapons[slot]._projectileType == 13) {
                        SoundManager.playSound(16);
                    } else {
                        SoundManager.playSound(8);
                    }
                    break;
            }   
        }
    }
    
    /**
     * Returns null before onCreate finishes and after onDestroy.
     */
    public static Overkill getInstance() {
        return instance;
    }

    public final int getHealth() {
        return this.playerShip._health;
    }

    public final int getMaxHealth() {
        return this.playerShip._maxHealth;
    }
 
    /**
     * shieldEnergy over maxShieldEnergy; both are floats. If maxShieldEnergy is 0 because
     * getShield() returned 0, the result is Infinity or NaN rather than an exception.
     */
    public final float getChargeRatio() {
        return this.playerShip.shieldEnergy/this.playerShip.maxShieldEnergy;
    }
    
    @Override
    public void onRestart() {
        super.onRestart();
    }
    
    /**
     * The paused flag is set before the superclass runs, and music is paused only when either
     * music setting is on.
     */
    @Override
    public void onPause() {
        paused = true;
        if (Settings.musicEnabled || Settings.music2Enabled) {
            MusicPlayer.pause();
        }
        super.onPause();
    }
    
    @Override
    public void onResume() {
        paused = false;
        // Clears the block on controller key injection, so sendKeyEvent works again after
        // resuming.
        AppOverkill.keyInjectionBlocked = false;
        super.onResume();
    }
    
    /**
     * Stops the main loop if it is playing and ends the level. Textures are cleared unless
     * cacheEnabled is set, and pool definitions are released only if the engine still runs.
     */
    @Override
    public void onDestroy() {
        
        if (MusicPlayer.getFilename().contains("main_loop.ogg") && (Settings.musicEnabled || Settings.music2Enabled)) {
            MusicPlayer.stop();
        }
        LevelController.requestLevelEnd();
        
        if (!Settings.cacheEnabled) {
            TextureManager.clearCache();
        }
        if (Engine.getInstance().isRunning()) {
            SpritePool.getInstance().clearDefinitions();
            ProjectileFactory.getInstance().clearDefinitions();
            ActorPool.getInstance().releaseDefinitions();
        }
        // Cleared before the superclass destroys the activity, so getInstance stops returning it.
        instance = null;
        super.onDestroy();
    }

    public final int getLevel() {
        return levelId;
    }

    /**
     * Item ids 0–3 open settings, open help, start calibration and quit. onPrepareOptionsMenu
     * finds the calibration item by position 2, so the order of these add calls matters.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
            menu.add(0, 0, 0, "设置")
            .setAlphabeticShortcut('s');
            menu.add(0, 1, 1, "帮助")
            .setAlphabeticShortcut('h');
            menu.add(0, 2, 2, "校准重力感应")
            .setAlphabeticShortcut('c');
            menu.add(0, 3, 3, "退出");
            
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        
        //calibrate shortcut only shown and enabled with tilt control
        menu.getItem(2).setVisible(Settings.tiltControl);
        // The calibration item is both hidden and disabled without tilt control, so its shortcut
        // key cannot reach it either.
        menu.getItem(2).setEnabled(Settings.tiltControl);
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Resumes the engine when the menu closes, unless the activity is paused (calibration also
     * sets this) or the engine is still loading.
     */
    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        if (!paused && _engine != null && !_engine.isLoading()) {
            _engine.unpause();
        }
    }
    
   
    /**
     * The engine pauses while the options menu is open.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        _engine.pause();
        return super.onMenuOpened(featureId, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        
                // Settings and help pause the music and open their activity with ingame set to
                // true. Settings also gets nodiff, which is true on survival stages.
                case 0:
                    if (Settings.musicEnabled || Settings.music2Enabled) {
                        MusicPlayer.pause();
                    }
                    Intent settingsIntent = new Intent(this, Settings.class);
                    settingsIntent.putExtra("ingame", true);
                    settingsIntent.putExtra("nodiff", Stage.isSurvivalStage(levelId));
                    startActivity(settingsIntent);
                
                    break;
                case 1: 
                    if (Settings.musicEnabled || Settings.music2Enabled) {
                        MusicPlayer.pause();
                    }
                    Intent helpIntent = new Intent(this, Help.class);
                    helpIntent.putExtra("ingame", true);
                    startActivity(helpIntent);
                    break;
                // Calibration starts both sensors' calibration, pauses the engine and sets paused.
                // CalibrationTask then runs 1.5 s later on a Timer thread.
                case 2: 
                    showToast(MenuActivity.createToastView(this, "Hold in neutral position..."));
                    Accelerometer.startCalibrating();
                    Orientation.startCalibrating();
                    _engine.pause();
                    paused = true;
                    new Timer().schedule(new CalibrationTask(this), 1500);
                    break;
                // Quit finishes the activity, and onDestroy then stops the music and ends the
                // level.
                case 3:
                    finish();
                    break;
        }
     return true;
    }
    
    /**
     * These keys differ from the intent extras that onCreate reads, which are qmmode and level.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("_qmMode", qmMode);
        outState.putInt("_currentLevel", levelId);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        qmMode = state.getBoolean("_qmMode");
        levelId = state.getInt("_currentLevel");
    }
    
    @Override
    public void batteryUpdate(BatteryEvent event) {
        
    }

    @Override
    public void connected(ControllerEvent event) {
        event.getController().getConfiguration();
    }

    @Override
    public void disconnected(DisconnectEvent event) {
        event.isUnexpected();
    }

    /**
     * The joystick position is scaled to -350 to 350 across and -300 to 300 vertically and sent as
     * a velocity. It is ignored while the engine is paused or not running, or while the player is
     * dead.
     */
    @Override
    public void joystickMoved(JoystickEvent event) {
        if (_engine.isRunning() && !_engine.isPaused()) {
            if (playerShip != null && playerSprite != null && !playerShip._dead) {
                int x = event.getScaledX(-350, 350);
                int y = event.getScaledY(-300, 300);
                controls.setVelocity(x, y);
            }
        } 
    }

    /**
     * Acts only with Zeemote control on. While the renderer waits for input, any button ends the
     * loading screen. Otherwise game actions 1–4 send D-pad presses only while the engine is
     * paused; 5 and 6 send the centre key when paused and fire slots 1 and 2 otherwise; 7 raises
     * the shield; 8 and 9 post an OptionsMenuToggle to _handler.
     */
    @Override
    public void buttonPressed(ButtonEvent event) {
        if (Settings.zeemoteControl) {
            
            if (Engine.getInstance() != null && Engine.getInstance().getRenderer() != null && Engine.getInstance().getRenderer().isWaitingForInput()) {
                Engine.getInstance().getRenderer().endLoading();
                
            } else {
                final int id = event.getButtonGameAction();
                switch (id) {
                    
                    case 1:
                        if (_engine.isPaused()) {
                            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
                        }
                        break;
                        
                    case 2:
                        if (_engine.isPaused()) {
                            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
                        }
                        break;
                        
                    case 3:
                        if (_engine.isPaused()) {
                            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
                        }
                        break;
                        
                    case 4:
                        if (_engine.isPaused()) {
                            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                        }
                        break;
                        
                    case 5:
                        if (_engine.isPaused()) {
                            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
                        } else {
                            fireWeapon(1);
                        }
                        break;
                        
                    case 6:
                        if (_engine.isPaused()) {
                            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
                        } else {
                            fireWeapon(2);
                        }
                        break;
                        
                    case 7:
                        playerShip.showOverlay();
                        break;
                        
                    case 8:
                    case 9:
                        _handler.post(new OptionsMenuToggle(this));
                        break;
                }
            }
        }
    }

    /**
     * Releases mirror the presses with ACTION_UP and again only while paused. Actions 7 to 9 have
     * no release.
     */
    @Override
    public void buttonReleased(ButtonEvent event) {
        if (Settings.zeemoteControl) {
            final int id = event.getButtonGameAction();
            switch (id) {
                
                case 1:
                    if (_engine.isPaused()) {
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
                    }
                    break;
                    
                case 2:
                    if (_engine.isPaused()) {
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
                    }
                    break;
                    
                case 3:
                    if (_engine.isPaused()) {
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
                    }
                    break;
                    
                case 4:
                    if (_engine.isPaused()) {
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
                    }
                    break;
                    
                case 5:
                case 6:
                    if (_engine.isPaused()) {
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
                    }
                    break;
            }
        }
    }

    //-------------------------------------------------------------------------
    
    private void sendKeyEvent(KeyEvent keyEvent) {
       
        // Does nothing while AppOverkill.keyInjectionBlocked is set. BACK goes straight to the
        // superclass handlers and skips this class's own onKeyDown and onKeyUp. Any other key goes
        // to AppOverkill.dispatchKey unless the activity is finishing.
        if (!AppOverkill.keyInjectionBlocked) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    super.onKeyDown(keyEvent.getKeyCode(), keyEvent);
                } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    super.onKeyUp(keyEvent.getKeyCode(), keyEvent);
                } else if (keyEvent.getAction() == KeyEvent.ACTION_MULTIPLE) {
                    super.onKeyMultiple(keyEvent.getKeyCode(), keyEvent.getRepeatCount(), keyEvent);
                }
                
            } else if (!isFinishing()) {
                AppOverkill.dispatchKey(keyEvent);
            }
        }
    }

    @Override
    protected void onStop() {
        // The controller is disconnected on every stop, but onStart reconnects it only when
        // Zeemote control is on.
        ControllerInput.disconnectController(this);
        super.onStop();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if (Settings.zeemoteControl) {
            ControllerInput.connectController(this);
        }
    }
}
