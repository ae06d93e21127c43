// Stand-in for the engine's GameActivity: creates the Engine, runs the load on the main looper, turns touches, trackball and sensors into hooks.
package com.sas.engine;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.sas.engine.util.DeviceProperty;

import javax.microedition.khronos.opengles.GL10;

public abstract class GameActivity extends Activity {

    public Engine _engine;
    protected Handler _handler = new Handler(Looper.getMainLooper());

    private final SensorListener accelerometer = new SensorListener(true);
    private final SensorListener orientation = new SensorListener(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate();
    }

    public abstract void onCreate();

    public abstract void onLoad();

    public abstract void onLoadComplete();

    public abstract void onBeforeDraw(GL10 gl);

    public abstract void onHotspotTouch(Hotspot hotspot);

    public abstract void onHotspotTouchDown(Hotspot hotspot);

    public abstract void onHotspotTouchUp(Hotspot hotspot);

    public abstract void onTrackball(MotionEvent event);

    public abstract void onTouch(int x, int y, boolean eaten);

    public abstract void onTouchUp(int x, int y, boolean eaten);

    public abstract void onOrientationChanged(float yaw, float pitch, float roll);

    public abstract void onAccelerometerChanged(float x, float y, float z);

    public void onAccelerometerShake(float strength) {
    }

    public void cleanUp() {
    }

    /** Makes the engine at once; the load, then the frames, run later on the main looper. */
    public void createEngine(String loadingImage, int width, int height, final boolean waitForInput) {
        Engine._fixedWidth = width;
        Engine._fixedHeight = height;
        _engine = new Engine(this);
        View view = new View(this);
        view.setOnTouchListener((v, e) -> touch(v, e));
        setContentView(view);
        _handler.post(() -> {
            onLoad();
            // a load that failed finishes the activity
            if (isFinishing()) {
                return;
            }
            onLoadComplete();
            _engine.start(waitForInput);
        });
    }

    private boolean touch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && _engine.renderer.waiting) {
            _engine.renderer.endLoading();
            return true;
        }
        float w = view.getWidth() > 0 ? view.getWidth() : DeviceProperty.mScreenWidth;
        float h = view.getHeight() > 0 ? view.getHeight() : DeviceProperty.mScreenHeight;
        int x = (int) (event.getX() * Engine._fixedWidth / w);
        int y = (int) (event.getY() * Engine._fixedHeight / h);
        Hotspot hotspot = _engine.hotspotAt(x, y);
        if (action == MotionEvent.ACTION_DOWN) {
            if (hotspot != null) {
                onHotspotTouchDown(hotspot);
            } else {
                onTouch(x, y, false);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (hotspot != null) {
                onHotspotTouch(hotspot);
            } else {
                onTouch(x, y, false);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (hotspot != null) {
                onHotspotTouchUp(hotspot);
            } else {
                onTouchUp(x, y, false);
            }
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        onTrackball(event);
        return true;
    }

    public void startAccelerometer() {
        listen(Sensor.TYPE_ACCELEROMETER, accelerometer);
    }

    @SuppressWarnings("deprecation")
    public void startOrientation() {
        listen(Sensor.TYPE_ORIENTATION, orientation);
    }

    private void listen(int type, SensorListener listener) {
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sm.registerListener(listener, sm.getDefaultSensor(type), SensorManager.SENSOR_DELAY_GAME);
    }

    public void showToast(final View view) {
        runOnUiThread(() -> {
            Toast toast = new Toast(this);
            toast.setView(view);
            toast.show();
        });
    }

    public void alert(final String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
    }

    @Override
    protected void onPause() {
        super.onPause();
        _engine.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _engine.unpause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _engine.stop();
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sm.unregisterListener(accelerometer);
        sm.unregisterListener(orientation);
    }

    private final class SensorListener implements SensorEventListener {
        private final boolean acceleration;
        private long lastShakeCheck;
        private float lastSum;

        SensorListener(boolean acceleration) {
            this.acceleration = acceleration;
        }

        public void onSensorChanged(SensorEvent event) {
            if (!acceleration) {
                float[] v = Orientation.calibration.apply(event.values);
                onOrientationChanged(v[0], v[1], v[2]);
                return;
            }
            float[] v = Accelerometer.calibration.apply(event.values);
            onAccelerometerChanged(v[0], v[1], v[2]);
            // a shake is a quick change of the summed acceleration, sampled every 100 ms
            long now = SystemClock.uptimeMillis();
            if (now - lastShakeCheck >= 100) {
                float sum = event.values[0] + event.values[1] + event.values[2];
                float strength = Math.abs(sum - lastSum) / (now - lastShakeCheck) * 10000;
                lastSum = sum;
                lastShakeCheck = now;
                if (strength > 800) {
                    onAccelerometerShake(strength);
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
