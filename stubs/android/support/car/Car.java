/*
 * Stand-in for the Android Auto support library's Car (not served on Maven Central), a plain
 * stand-in for the projection host's car connection: connect() connects at once, in this process,
 * and calls onConnected; getCarManager("sensor") gives the host's sensors, one CarSensorManager for
 * the whole process, on which the host side reports readings (CarSensorManager.report).
 * disconnect() is the app's own and calls back nothing.
 */
package android.support.car;

import android.content.Context;
import android.support.car.hardware.CarSensorManager;

public class Car {
    private static final CarSensorManager SENSORS = new CarSensorManager();

    private final CarConnectionCallback callback;
    private boolean connected;

    private Car(CarConnectionCallback callback) {
        this.callback = callback;
    }

    public static Car createCar(Context context, CarConnectionCallback callback) {
        return new Car(callback);
    }

    /** The host's sensors, on which the host side reports readings. */
    public static CarSensorManager sensors() {
        return SENSORS;
    }

    public void connect() {
        if (connected) throw new IllegalStateException("Already connected");
        connected = true;
        callback.onConnected(this);
    }

    public void disconnect() {
        connected = false;
    }

    public Object getCarManager(String serviceName) {
        if (!connected) throw new IllegalStateException("Not connected");
        if (serviceName.equals("sensor")) return SENSORS;
        throw new IllegalArgumentException("No car manager " + serviceName);
    }
}
