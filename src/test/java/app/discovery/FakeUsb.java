/*
 * Robolectric shadows of UsbDeviceConnection and UsbRequest that move bulk transfers through
 * in-memory queues. Queuing an OUT request copies its bytes into Device.sent at once, capped by
 * outLimit. Queuing an IN request parks it as the one pending read until send supplies bytes, and
 * cancelling that read completes it empty. Each finished request's real UsbRequest goes onto the
 * completed queue, which requestWait drains in completion order. open and device build the
 * objects, and of reaches the Device shadow behind a channel's connection, as installed by a
 * Config that lists these shadows.
 */
package app.discovery;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Test stand-in for an ADB USB device under Robolectric (whose own USB shadows serve one IN
 * request a connection): shadows of UsbDeviceConnection and UsbRequest that carry a channel's
 * bulk transfers to memory. Each OUT transfer is kept whole in {@link Device#sent}; the IN
 * transfers given to {@link Device#send} fill the read requests in turn.
 */
public final class FakeUsb {
    private FakeUsb() {}

    /** A channel over a fresh device named {@code name}, with one bulk IN and one bulk OUT endpoint. */
    public static UsbChannel open(Context context, String name) throws Exception {
        UsbDevice device = device(name);
        UsbInterface intf = new UsbInterface(0, 0, "adb", 0xFF, 0x42, 1);
        // Address 0x81 has the IN direction bit and 0x01 does not; Request.initialize reads this
        // through getDirection to tell reads from writes.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        return new UsbChannel(context, device, new UsbDeviceConnection(device), intf, in, out);
    }

    public static UsbDevice device(String name) {
        // Only the name varies, so a detach extra can be made to match or miss an open channel's
        // device by name.
        return new UsbDevice.Builder(name, 0x18D1, 0x4EE7, 0, 0, 0, "maker", "phone", "1.0",
            new UsbConfiguration[0], "serial", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    public static Device of(UsbChannel channel) {
        return Shadow.extract(channel.connection);
    }

    @Implements(UsbDeviceConnection.class)
    public static class Device {
        /**
         * requestWait polls this queue without taking the Device lock, so a reader parked there
         * does not hold up write, send or cancel, which add completions under the lock.
         */
        private final LinkedBlockingQueue<UsbRequest> completed = new LinkedBlockingQueue<>();
        private final ArrayDeque<byte[]> toHost = new ArrayDeque<>();
        /**
         * At most one read waits; a new read call replaces it.
         */
        private Request pendingRead;
        public final List<byte[]> sent = Collections.synchronizedList(new ArrayList<>());
        /** The most bytes an OUT transfer takes; a smaller value makes short writes. */
        public volatile int outLimit = Integer.MAX_VALUE;
        /**
         * These flags are volatile because they are set on the channel's thread and read on the
         * test's.
         */
        public volatile boolean released;
        public volatile boolean closed;

        /** The device sends one IN transfer. */
        public synchronized void send(byte[] transfer) {
            toHost.add(transfer);
            feed();
        }

        @Implementation
        protected UsbRequest requestWait(long timeout) throws TimeoutException {
            try {
                // No completion within the timeout becomes TimeoutException; an interrupt restores
                // the flag and returns null.
                UsbRequest done = completed.poll(timeout, TimeUnit.MILLISECONDS);
                if (done == null) throw new TimeoutException();
                return done;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }

        @Implementation
        protected boolean releaseInterface(UsbInterface intf) {
            released = true;
            return true;
        }

        @Implementation
        protected void close() {
            closed = true;
        }

        synchronized void write(Request request) {
            // With outLimit 3 and 5 bytes remaining, 3 bytes are taken and the buffer keeps 2
            // unread, yet the request still completes.
            byte[] bytes = new byte[Math.min(outLimit, request.buffer.remaining())];
            request.buffer.get(bytes);
            sent.add(bytes);
            completed.add(request.real);
        }

        synchronized void read(Request request) {
            pendingRead = request;
            feed();
        }

        // A cancelled read completes with nothing in it.
        synchronized boolean cancel(Request request) {
            // Only the pending read can be cancelled; writes complete at once and are never
            // pending.
            if (pendingRead != request) return false;
            pendingRead = null;
            completed.add(request.real);
            return true;
        }

        /**
         * Hands at most one transfer to the pending read and never merges transfers. With a
         * 10-byte transfer and 4 bytes of room, 4 bytes are delivered and the other 6 go back to
         * the front for the next read.
         */
        private void feed() {
            if (pendingRead == null || toHost.isEmpty()) return;
            byte[] transfer = toHost.poll();
            ByteBuffer buffer = pendingRead.buffer;
            int n = Math.min(transfer.length, buffer.remaining());
            buffer.put(transfer, 0, n);
            if (n < transfer.length) toHost.addFirst(Arrays.copyOfRange(transfer, n, transfer.length));
            completed.add(pendingRead.real);
            pendingRead = null;
        }
    }

    @Implements(UsbRequest.class)
    public static class Request {
        @RealObject UsbRequest real;
        Device device;
        boolean in;
        ByteBuffer buffer;
        volatile boolean closed;

        @Implementation
        protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            // Binds the request to its connection's Device shadow and notes the endpoint's
            // direction.
            device = Shadow.extract(connection);
            in = endpoint.getDirection() == UsbConstants.USB_DIR_IN;
            return true;
        }

        @Implementation
        protected boolean queue(ByteBuffer buffer) {
            if (closed) return false;
            this.buffer = buffer;
            if (in) device.read(this);
            else device.write(this);
            return true;
        }

        @Implementation
        protected boolean cancel() {
            return device.cancel(this);
        }

        @Implementation
        protected void close() {
            // Closing only refuses later queue calls; a read already pending in the Device stays
            // there.
            closed = true;
        }
    }
}
