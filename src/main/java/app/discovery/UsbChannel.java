package app.discovery;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import java.io.Closeable;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

/**
 * Bulk transfers over a claimed USB interface with one IN and one OUT
 * endpoint. A detach receiver scoped to the device closes the channel
 * when the device is unplugged.
 */
public final class UsbChannel implements Closeable {

    public final Context context;
    public final UsbDeviceConnection connection;
    public final UsbInterface usbInterface;
    public UsbDetachReceiver detachReceiver;
    public final UsbRequest readRequest;
    public final UsbRequest writeRequest;
    public final ByteBuffer readBuffer;
    public final ByteBuffer writeBuffer;
    public final Object lock;
    public volatile boolean closed;
    public boolean readComplete, writeComplete, transferFailed, requestPending;

    public UsbChannel(Context context, UsbDevice device, UsbDeviceConnection connection,
               UsbInterface intf, UsbEndpoint inEndpoint, UsbEndpoint outEndpoint)
            throws IOException {
        readRequest = new UsbRequest();
        writeRequest = new UsbRequest();
        // Each buffer holds 1048576 bytes, so a bulkWrite longer than that fails in put before
        // anything is queued.
        readBuffer = ByteBuffer.allocateDirect(1048576);
        writeBuffer = ByteBuffer.allocateDirect(1048576);
        lock = new Object();
        closed = false;
        // Keep the application context.
        this.context = context.getApplicationContext();
        this.connection = connection;
        usbInterface = intf;
        // Failure closes both requests and throws before the receiver is registered, so there is
        // nothing to unregister.
        if (!readRequest.initialize(connection, inEndpoint) ||
                !writeRequest.initialize(connection, outEndpoint)) {
            readRequest.close();
            writeRequest.close();
            throw new IOException("Could not initialize the USB requests");
        }
        String deviceName = device.getDeviceName();
        detachReceiver = new UsbDetachReceiver(this, deviceName);
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Android 13 and later take an export flag; this keeps the receiver unexported there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            this.context.registerReceiver(detachReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            this.context.registerReceiver(detachReceiver, filter);
    }

    /** Wait until the [read] or write request handed to [UsbRequest.queue]
     *  completes. [#close] makes a blocked wait fail; so does a transfer error. */
    public void waitForRequest(UsbRequest request, long deadline) throws IOException {
        // The request is matched by identity; any request other than readRequest is treated as the
        // write.
        boolean read = request == readRequest;
        while (true) {
            synchronized (lock) {
                // A completion is consumed before closed is checked, so one that arrived before
                // close still returns normally.
                if (read ? readComplete : writeComplete) {
                    if (read) readComplete = false;
                    else writeComplete = false;
                    return;
                }
                if (closed) throw new IOException("USB channel closed");
                if (transferFailed) throw new IOException("USB transfer failed");
                // A deadline of 0 means waiting without a time limit.
                if (deadline != 0 && System.currentTimeMillis() >= deadline) {
                    request.cancel();
                    throw new IOException("USB bulk write timed out after 10000 ms");
                }
                // Another thread is inside requestWait. Wait at most 1 s or until the deadline,
                // e.g. 300 ms left gives wait(300); the floor of 1 keeps wait(0) from blocking
                // forever.
                if (requestPending) {
                    long wait = 1000;
                    if (deadline != 0)
                        wait = Math.max(1, Math.min(1000, deadline - System.currentTimeMillis()));
                    try { lock.wait(wait); } catch (InterruptedException e) {
                        throw new InterruptedIOException("interrupted waiting for a USB transfer");
                    }
                    continue;
                }
                // Claims the single requestWait call; the others wait on the lock.
                requestPending = true;
            }
            // Exactly one waiter claims a completion; the rest loop until the
            // outcome (or a deadline) settles.
            UsbRequest completed;
            try {
                // requestWait returns whichever request finished, possibly one another thread
                // waits for, so the result goes into the flags and is not returned.
                completed = connection.requestWait(1000);
            } catch (TimeoutException ignored) {
                // A timeout completes nothing; release the claim and retry.
                synchronized (lock) {
                    requestPending = false;
                    if (readRequest == null) readComplete = true;
                    else if (writeRequest == null) writeComplete = true;
                    lock.notifyAll();
                }
                continue;
            } catch (Throwable t) {
                // Release the claim if something unexpected happens
                synchronized (lock) {
                    requestPending = false;
                    if (readRequest == null) readComplete = true;
                    else if (writeRequest == null) writeComplete = true;
                    else if (!closed) transferFailed = true;
                    lock.notifyAll();
                }
                // Waiters are already woken and will see the failure or retry.
                throw t;
            }
            synchronized (lock) {
                requestPending = false;
                if (completed == readRequest) readComplete = true;
                else if (completed == writeRequest) writeComplete = true;
                // A null completion is a transfer failure unless the channel is closed.
                else if (completed == null && !closed) transferFailed = true;
                lock.notifyAll();
            }
        }
    }

    /** Write one operation's bytes as a single bulk transfer. Returns when
     *  the operation is complete */
    public void bulkWrite(int off, byte[] array, int len) throws IOException {
        ((Buffer) writeBuffer).clear();
        writeBuffer.put(array, off, len);
        ((Buffer) writeBuffer).flip();
        if (!writeRequest.queue(writeBuffer))
            throw new IOException(closed ? "USB channel closed" : "USB bulk write failed to queue");
        // Waits up to 10 s for the write to complete.
        waitForRequest(writeRequest, System.currentTimeMillis() + 10000L);
        // After completion the buffer position is the count of bytes sent; a short transfer is an
        // error.
        int written = writeBuffer.position();
        if (written != len)
            throw new IOException(closed ? "USB channel closed"
                    : "USB bulk write failed (" + written + "/" + len + ")");
    }

    @Override
    public void close() {
        // Repeated calls return at once. closed is set before waking waiters so they observe it
        // and throw.
        if (closed) return;
        closed = true;
        synchronized (lock) {
            lock.notifyAll();
        }
        UsbDetachReceiver receiver = detachReceiver;
        // Cleared so the receiver is unregistered at most once; an already unregistered receiver
        // is ignored.
        detachReceiver = null;
        if (receiver != null) try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {}
        // Cancels pending transfers and wakes a blocking requestWait.
        readRequest.cancel();
        writeRequest.cancel();
        try {
            // finally closes the connection and both requests even if releasing the interface
            // throws.
            connection.releaseInterface(usbInterface);
        } finally {
            connection.close();
            readRequest.close();
            writeRequest.close();
        }
    }
}
