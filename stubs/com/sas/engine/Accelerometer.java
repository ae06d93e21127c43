// Stand-in for the engine's Accelerometer: calibration of the tilt sensor.
package com.sas.engine;

public class Accelerometer {

    public static boolean mInvert;

    static final Calibration calibration = new Calibration();

    public static void startCalibrating() {
        calibration.start();
    }

    public static void endCalibrating() {
        calibration.end();
    }

    /** Averages the samples taken while calibrating; later values have that average taken off. */
    static final class Calibration {
        private boolean on;
        private int count;
        private final float[] sum = new float[3], offset = new float[3];

        synchronized void start() {
            on = true;
            count = 0;
            sum[0] = sum[1] = sum[2] = 0;
        }

        synchronized void end() {
            on = false;
            for (int i = 0; count > 0 && i < 3; i++) {
                offset[i] = sum[i] / count;
            }
        }

        synchronized float[] apply(float[] v) {
            float[] r = new float[3];
            for (int i = 0; i < 3; i++) {
                if (on) {
                    sum[i] += v[i];
                }
                r[i] = v[i] - offset[i];
            }
            if (on) {
                count++;
            }
            return r;
        }
    }
}
