/*
 * Stand-in for the Android Auto support library's CarSensorManager (not served on Maven Central),
 * part of a plain stand-in for the projection host: the car's sensors, as the host side reports
 * them with report(event). A sensor type is supported once it has been reported; listeners of a
 * type hear each later reading of it, on the reporting thread. The rate is not modeled.
 */
package android.support.car.hardware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarSensorManager {
    private final Map<Integer, CarSensorEvent> latest = new HashMap<>();
    private final List<Object[]> listeners = new ArrayList<>();

    public CarSensorManager() {
    }

    public synchronized boolean isSensorSupported(int sensorType) {
        return latest.containsKey(sensorType);
    }

    /** False, and nothing is registered, for an unsupported sensor type. */
    public synchronized boolean addListener(OnSensorChangedListener listener, int sensorType, int rate) {
        if (!latest.containsKey(sensorType)) return false;
        listeners.add(new Object[] {listener, sensorType});
        return true;
    }

    public synchronized void removeListener(OnSensorChangedListener listener) {
        listeners.removeIf(entry -> entry[0] == listener);
    }

    public synchronized CarSensorEvent getLatestSensorEvent(int sensorType) {
        return latest.get(sensorType);
    }

    /** Host side: the car reports a reading. */
    public void report(CarSensorEvent event) {
        List<OnSensorChangedListener> targets = new ArrayList<>();
        synchronized (this) {
            latest.put(event.sensorType, event);
            for (Object[] entry : listeners) {
                if ((Integer) entry[1] == event.sensorType) targets.add((OnSensorChangedListener) entry[0]);
            }
        }
        for (OnSensorChangedListener listener : targets) listener.onSensorChanged(this, event);
    }

    public interface OnSensorChangedListener {
        void onSensorChanged(CarSensorManager manager, CarSensorEvent event);
    }
}
