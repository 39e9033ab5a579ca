/*
 * Stand-in for the Android Auto support library's CarConnectionCallback (not served on Maven
 * Central), part of a plain stand-in for the projection host: told when a Car connects and when the
 * host drops it.
 */
package android.support.car;

public abstract class CarConnectionCallback {
    public abstract void onConnected(Car car);

    public abstract void onDisconnected(Car car);
}
