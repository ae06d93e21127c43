/*
 * Plays a short sequence of full-screen images, cross-fading from one to the next on timers, then
 * opens MainMenuNew. The images come from the screenset extra; when there is none, the three
 * splash drawables are used and a LicenseHelper check is also started. onCreate starts
 * TransitionLoadTask and the first advance; each advance shows or fades one image and schedules a
 * TransitionTimerTask. The position, the skip flag and the timer flag are saved and restored with
 * the instance state.
 */
package com.bellefen.overkill;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Timer;

import app.core.LicenseHelper;

public class Transition extends MenuActivity {

    /**
     * advance leaves for MainMenuNew only once this is true; until then, at the end of the
     * sequence, it schedules another 500 ms wait.
     */
    boolean allowSkip = false;

    private int[] screenSet;
    private int transId;
    private int nextScreen;
    private TransitionDrawable crossFadeDrawable;

    private final static int[] splashImages = new int[] {
        R.drawable.splash_team,
        R.drawable.splash_zeemote,
        R.drawable.splash_game,
    };

    protected final Handler timerHandler = new Handler();

    final Runnable advanceTask = new TransitionStarter(this);

    boolean timerCanceled;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            this.screenSet = getIntent().getExtras().getIntArray("screenset");
            this.transId = getIntent().getExtras().getInt("id");
            getIntent().getExtras().clear();
        }

        if (this.screenSet == null) {
            this.screenSet = splashImages;

            LicenseHelper.instance = new LicenseHelper();
            LicenseHelper.instance.startCheck(this.getApplicationContext(), new GameFlagsRunnable());
        }

        this.setContentView(R.layout.transition);
        new TransitionLoadTask(this).execute(new Object());
        advance();
    }

    /**
     * Traced for the three splash images: step 0 pairs images 0 and 1 and shows image 0 for 2000
     * ms. Step 1 fades that pair to image 1 over 500 ms and waits 2000 ms. Step 2 pairs images 1
     * and 2, fades to image 2 and waits 1500 ms as the last image. Step 3 finds nextScreen past
     * the end.
     */
    final void advance() {
        if (this.nextScreen >= this.screenSet.length) {
            if (this.allowSkip) {
                this.startActivity(new Intent(this, MainMenuNew.class));
                finish();
            } else {
                scheduleAdvance(500l);
            }
        } else {
            if ((this.nextScreen % 2) == 0) {
                TransitionDrawable crossFader;
                if (this.nextScreen == 0) {
                    crossFader = new TransitionDrawable(new Drawable[] {
                            this.getResources().getDrawable(this.screenSet[0]),
                            this.getResources().getDrawable(this.screenSet[1]),
                    });
                } else {
                    crossFader = new TransitionDrawable(new Drawable[] {
                            this.getResources().getDrawable(this.screenSet[this.nextScreen-1]),
                            this.getResources().getDrawable(this.screenSet[this.nextScreen]),
                    });
                }
                crossFader.setCrossFadeEnabled(true);
                // resetTransition shows the first layer, so a new pair starts on the image already
                // on screen.
                crossFader.resetTransition();
                ImageView view = (ImageView)findViewById(R.id.trans_root);
                view.setImageDrawable(crossFader);
                this.crossFadeDrawable = crossFader;
            }
            if (this.nextScreen == (this.screenSet.length - 1))
                scheduleAdvance(1500l);
            else
                scheduleAdvance(2000l);
            // Step 0 has nothing to fade from, so only later steps start the 500 ms cross-fade.
            if (this.nextScreen != 0) {
                this.crossFadeDrawable.startTransition(500);
            }
            this.nextScreen++;
        }
    }

    private void scheduleAdvance(long delayMs) {
        // Each call clears timerCanceled and uses a new Timer, whose task runs on that Timer's own
        // thread rather than the main thread.
        this.timerCanceled = false;
        Timer timer = new Timer();
        timer.schedule(new TransitionTimerTask(this), delayMs);
    }

    @Override protected void onSaveInstanceState(Bundle savedInstanceState) {
        // All five values are written before super, and onRestoreInstanceState reads them back
        // under the same keys.
        savedInstanceState.putIntArray("_screenSet", this.screenSet);
        savedInstanceState.putInt("_transId", this.transId);
        savedInstanceState.putInt("_nextScreen", this.nextScreen);
        savedInstanceState.putBoolean("_allowSkip", this.allowSkip);
        savedInstanceState.putBoolean("_timerCanceled", this.timerCanceled);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.screenSet = savedInstanceState.getIntArray("_screenSet");
        this.transId = savedInstanceState.getInt("_transId");
        this.nextScreen = savedInstanceState.getInt("_nextScreen");
        this.allowSkip = savedInstanceState.getBoolean("_allowSkip");
        this.timerCanceled = savedInstanceState.getBoolean("_timerCanceled");
    }
}
