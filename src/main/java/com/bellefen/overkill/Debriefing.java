/*
 * Shows the result screen after a level. It reads the outcome, level index and mode flags from the
 * launching Intent or from saved state, and tallies kills and shot statistics from SaveManager. It
 * then decides which of the share, next/retry and quit buttons appear and which listener handles
 * each. The listeners keep a reference to this activity and read qmMode and currentLevel; the
 * hangar and retry listeners clear restoreOnExit, which onDestroy checks before restoring the
 * quickmatch backup. Every launch goes through the overridden startActivity, which sets
 * AppOverkill.switchingActivity until the next onResume so that controller input is dropped in
 * between.
 */
package com.bellefen.overkill;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.core.LevelLoader;
import game.Balance;
import game.GameInitializer;
import game.SaveManager;
import game.Stage;

import com.zeemote.zc.event.BatteryEvent;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;
import com.zeemote.zc.event.JoystickEvent;

public class Debriefing extends Activity implements IButtonListener, IJoystickListener, IStatusListener
{
  /**
   * These come from the Intent extras "result" and "survival", or from saved state. survival only
   * picks the 1 or 0 flag passed with the score at the end of onCreate.
   */
  private boolean won, survival;
  /** True if the screen was navigated from the quickmatch menu */
  boolean qmMode;
  /** Current level index */
  int currentLevel;
  /**
   * onCreate sets this to true. The hangar and retry listeners clear it, so that onDestroy in
   * quickmatch mode skips SaveManager.restoreBackup().
   */
  protected boolean restoreOnExit;
  
  private Handler handler = new Handler();

  @Override
  protected void onCreate(Bundle icycle)
  {
    super.onCreate(icycle);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.mdebrief);

    
    GameInitializer.init(this);
    
    // Intent extras take precedence over saved state. With neither, every flag stays false and the
    // level is 0.
    if (getIntent().getExtras() != null) {
      won = getIntent().getExtras().getBoolean("result");
      qmMode = getIntent().getExtras().getBoolean("qmmode");
      currentLevel = getIntent().getExtras().getInt("level");
      survival = getIntent().getExtras().getBoolean("survival");
      getIntent().getExtras().clear();
    } else if (icycle != null) {
      // The framework calls onRestoreInstanceState again after onStart with the same bundle, so
      // these fields are written twice with equal values.
      onRestoreInstanceState(icycle);
    }
    
    // Only actors flagged countsAsTarget with positive kill counts count as kills, and null kill
    // counts give 0. Below, kills are divided by getTargetCount() in integer math, so 3 of 8 shows 37%,
    // and a zero target count shows 0%. Accuracy is shotsHit*100/shotsFired, capped at 100.
    int killed = 0;
    int[] kills = SaveManager.getKillCounts();
    if (kills != null) {
      for (int i = 0; i < kills.length; i++) {
        // Kill counts and LevelLoader.actors share one index, so kills must not be longer than
        // actors.
        if (kills[i] > 0 && LevelLoader.actors[i].countsAsTarget) {
          killed += kills[i];
        }
      }
    }

    // This is set after any restore, so a recreated screen always starts with restoreOnExit true
    // even if it was saved as false.
    restoreOnExit = true;

    //game score display
    final String[] difficulty = new String[] { "简单", "中等", "困难", "挑战" };
        
    // The font lives in the static MenuActivity.font, which other screens share, and is loaded
    // from assets only when it is still null.
    if (MenuActivity.font == null) {
      MenuActivity.font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/6809CHAR.TTF");
    }
    ((TextView)findViewById(R.id.menu_kills)).setTypeface(MenuActivity.font);
    ((TextView)findViewById(R.id.menu_score)).setTypeface(MenuActivity.font);
    
    // Weapons Test is checked before the survival and win/loss cases. Survival stages show the
    // cash score whether won or lost, each with its own heading.
    if (currentLevel == Stage.indexOfStage("Weapons Test")) {
        ((TextView)findViewById(R.id.menu_score)).setText("\nWeapons Test completed.\n");
    } else if (Stage.isSurvivalStage(currentLevel)) {
      if (won) {
        ((TextView)findViewById(R.id.menu_score)).setText("\nUNBELIEVABLE!\n" +
            "\nLevel score: " + SaveManager.getCash());

      } else {
        ((TextView)findViewById(R.id.menu_score)).setText("\nSurvival Level completed.\n" +
            "\nLevel score: " + SaveManager.getCash());
      }
    } else {
      if (won) {
        // Quickmatch shows the stage name and career shows a 1-based number, so level 0 reads
        // "Level 1". The multiplier shows one truncated decimal, so 1.75 reads "1.7".
        // getStageLimit() indexes both _diffs and difficulty, so it must be 0..3.
        String levelName = qmMode ? Stage.getStage(currentLevel).name : "Level " + (currentLevel + 1);
        ((TextView)findViewById(R.id.menu_score)).setText("\n" + levelName + " completed!\n" +
          "\nLevel score: " + SaveManager.getCash() + " x " + (int)Balance._diffs[SaveManager.getStageLimit()] +
          "." + ((int)(Balance._diffs[SaveManager.getStageLimit()] * 10) % 10) +
          " (" + difficulty[SaveManager.getStageLimit()] + ")");
      } else {
        ((TextView)findViewById(R.id.menu_score)).setText("\nMission failed.\n");
      }
      
    }
    ((TextView)findViewById(R.id.menu_kills)).setText("Targets destroyed: " + killed + "/" + SaveManager.getTargetCount()
        + " (" + (SaveManager.getTargetCount() > 0 ? (killed * 100 / SaveManager.getTargetCount()) + "%)" : "0%)")
        + "\nShots fired: " + SaveManager.shotsFired + " (Accuracy: "
        + (SaveManager.shotsFired > 0 ? Math.min(100, (SaveManager.shotsHit * 100 / SaveManager.shotsFired)) + "%)" : "0%)")
        + "\nDamage dealt: " + SaveManager.damageDealt + " pts"
        + "\nDamage taken: " + SaveManager.damageTaken + " pts");
    
    // Share appears for any win except Weapons Test and for every survival result. INVISIBLE keeps
    // the button's layout space.
    if ((won && currentLevel != Stage.indexOfStage("Weapons Test")) || Stage.isSurvivalStage(currentLevel)) {
        findViewById(R.id.submit).setOnClickListener(new DebriefingShareListener(this));
    } else {
        findViewById(R.id.submit).setVisibility(View.INVISIBLE);
    }
    
    // Retry replaces Next after a loss, in quickmatch, or on level 10. In the career-win branch,
    // level 9 removes Next with GONE, which frees its space, and other levels go on to Briefing2.
    if ((!won || qmMode || currentLevel == 10)) {
        ((Button)findViewById(R.id.menu_next)).setText("重玩");
        ((Button)findViewById(R.id.menu_next)).setOnClickListener(new DebriefingRetryListener(this));
    } else {
        if (currentLevel == 9) {
          ((Button)findViewById(R.id.menu_next)).setVisibility(View.GONE);
        } else {
          ((Button)findViewById(R.id.menu_next)).setText("Next level");
          ((Button)findViewById(R.id.menu_next)).setOnClickListener(new DebriefingNextListener(this));
        }
        // This is reached only on a career win (won, not quickmatch, level not 10), so each of
        // these four levels shows the toast after every win.
        if (currentLevel == 3 || currentLevel == 5 || currentLevel == 7 || currentLevel == 9) {
            MenuActivity.showToast(this, "New bonus levels unlocked!");
        }
    }

    // After a loss other than Weapons Test, the quit button goes to the hangar and keeps the
    // layout's label. Otherwise it closes the screen, labelled Back for non-survival levels other
    // than 9, Quit on level 9, and unchanged on survival stages.
    if ((!won && currentLevel != Stage.indexOfStage("Weapons Test"))) {
        ((Button)findViewById(R.id.menu_quit)).setOnClickListener(new DebriefingHangarListener(this));
    } else {
        if (!Stage.isSurvivalStage(currentLevel) && currentLevel != 9) {
            ((Button)findViewById(R.id.menu_quit)).setText("Back");
        } else if (currentLevel == 9) {
            ((Button)findViewById(R.id.menu_quit)).setText("Quit");
        }
      ((Button)findViewById(R.id.menu_quit)).setOnClickListener(new DebriefingQuitListener(this));
    }
    
    SaveManager.saveUpgrades(this);

    // Store highest level completed in career mode and save it, using a different thread
    if (won && currentLevel < 9 && !qmMode) {
      // Excluding level 9 keeps the stored stage at 9 or below; winning level 4 stores 5. The save
      // runs on a new thread, while the toast is shown at once.
      SaveManager.getCurrentProfile().setStage(currentLevel + 1);
      new Thread(new DebriefingRunnable(this)).start();
      MenuActivity.showToast(this, "游戏保存");
    }
    
    // Passes cash times the difficulty multiplier as a Double (1000 cash at 1.5 gives 1500.0),
    // plus 1 for survival or 0 otherwise. This runs on every creation, win or loss, Weapons Test
    // included.
    com.scoreloop.client.android.ui.b_2.a().a(new Double(SaveManager.getCash() * Balance._diffs[SaveManager.getStageLimit()]), survival ? 1 : 0);
    
  }
  
  @Override
  protected void onDestroy() {
    // Only quickmatch touches saves here. The backup is restored first unless a listener cleared
    // restoreOnExit, and a win then saves upgrades and profiles, so those saves run after the
    // restore.
    if (qmMode) {
      if (restoreOnExit) {
        SaveManager.restoreBackup();
      }
      if (won) {
        SaveManager.saveUpgrades(this);
        SaveManager.saveProfiles(this);
        MenuActivity.showToast(this, "游戏保存");
      }
    }
    super.onDestroy();
  }
  
  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putBoolean("_won", won);
    savedInstanceState.putBoolean("_qmMode", qmMode);
    savedInstanceState.putBoolean("survival", survival);
    savedInstanceState.putBoolean("_restoreOnExit", restoreOnExit);
    savedInstanceState.putInt("_currentLevel", currentLevel);
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    won = savedInstanceState.getBoolean("_won");
    qmMode = savedInstanceState.getBoolean("_qmMode");
    restoreOnExit = savedInstanceState.getBoolean("_restoreOnExit");
    currentLevel = savedInstanceState.getInt("_currentLevel");
    survival = savedInstanceState.getBoolean("survival");
  }
  
  @Override
  protected void onStart() {
      super.onStart();
      ControllerInput.connectController(this);
  }
  
  @Override
  protected void onStop() {
      super.onStop();
      ControllerInput.disconnectController(this);
  }

    @Override
    public void joystickMoved(JoystickEvent arg0) {
    }

    @Override
    public void buttonPressed(ButtonEvent event) {
        // Maps controller game actions onto key presses: 1 to 4 become D-pad directions, 5 and 6
        // center, 7 and 9 menu, and 8 back. Other codes are ignored, as is everything when
        // zeemoteControl is off.
        if (Settings.zeemoteControl) {
            switch (event.getButtonGameAction()) {
            case 1:
                handleKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
                break;
            case 2:
                handleKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
                break;
            case 3:
                handleKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
                break;
            case 4:
                handleKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                break;
            case 5:
            case 6:
                handleKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
                break;
            case 7:
            case 9:
                handleKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
                break;
            case 8:
                handleKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                break;
            }
        }
    }

    @Override
    public void buttonReleased(ButtonEvent event) {
        // Uses the same mapping as buttonPressed but with ACTION_UP, so each press and release
        // yields a matching down and up pair.
        if (Settings.zeemoteControl) {
            switch (event.getButtonGameAction()) {
            case 1:
                handleKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
                break;
            case 2:
                handleKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
                break;
            case 3:
                handleKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
                break;
            case 4:
                handleKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
                break;
            case 5:
            case 6:
                handleKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
                break;
            case 7:
            case 9:
                handleKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
                break;
            case 8:
                handleKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
        }
    }

    @Override
    public void batteryUpdate(BatteryEvent arg0) {
    }

    @Override
    public void connected(ControllerEvent arg0) {
    }

    @Override
    public void disconnected(DisconnectEvent arg0) {
    }
    
    /**
     * Drops input while an activity launch is pending. Back goes to Activity's own
     * onKeyDown/onKeyUp handling; every other key goes to AppOverkill.dispatchKey unless the
     * screen is already finishing.
     */
    private void handleKey(KeyEvent key) {
        if (!AppOverkill.switchingActivity) {
            if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (key.getAction() == KeyEvent.ACTION_DOWN) {
                    super.onKeyDown(key.getKeyCode(), key);
                } else if (key.getAction() == KeyEvent.ACTION_UP) {
                    super.onKeyUp(key.getKeyCode(), key);
                } else if (key.getAction() == KeyEvent.ACTION_MULTIPLE) {
                    super.onKeyMultiple(key.getKeyCode(), key.getRepeatCount(), key);
                }
            } else if (!isFinishing()) {
                AppOverkill.dispatchKey(key);
            }
        }
    }

    @Override
    public void startActivity(final Intent intent) {
        // The flag is set before the launch is posted. The listeners call finish() right after
        // this returns, so the posted DebriefingIntentRunnable runs after finish() has been
        // requested.
        AppOverkill.switchingActivity = true;
        handler.post(new DebriefingIntentRunnable(this, intent));
    }

    @Override
    protected void onResume() {
        // Clearing the flag reopens handleKey to input once this screen is in front again.
        AppOverkill.switchingActivity = false;
        super.onResume();
    }

    /** Starts the activity right away, bypassing the deferred startActivity above. */
    void startActivityDirect(Intent intent) {
        super.startActivity(intent);
    }
}
