/*
 * Stand-in for the Android Auto support library's CarSensorEvent (not served on Maven Central), part
 * of a plain stand-in for the projection host: one reading of a sensor type, its values as ints. For
 * the driving status (type 11) the first value is the status, 0 when nothing is restricted.
 */
package android.support.car.hardware;

public class CarSensorEvent {
    private static final int DRIVING_STATUS = 11;

    public final int sensorType;
    public final int[] intValues;

    public CarSensorEvent(int sensorType, int... intValues) {
        this.sensorType = sensorType;
        this.intValues = intValues;
    }

    public DrivingStatusData getDrivingStatusData() {
        if (sensorType != DRIVING_STATUS) {
            throw new UnsupportedOperationException("Not a driving status reading: type " + sensorType);
        }
        return new DrivingStatusData(intValues[0]);
    }

    public static class DrivingStatusData {
        public final int status;

        DrivingStatusData(int status) {
            this.status = status;
        }
    }
}
