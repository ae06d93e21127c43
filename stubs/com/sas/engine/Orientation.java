// Stand-in for the engine's Orientation: calibration of the orientation sensor.
package com.sas.engine;

public class Orientation {

    static final Accelerometer.Calibration calibration = new Accelerometer.Calibration();

    public static void startCalibrating() {
        calibration.start();
    }

    public static void endCalibrating() {
        calibration.end();
    }
}
