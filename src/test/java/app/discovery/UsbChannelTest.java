/*
 * Drives UsbChannel over the FakeUsb shadows named in Config: whole-slice and short bulk writes, a
 * write finishing while a read waits, and closing on detach of its own device. Reads run through
 * UsbInputStream on a single-thread executor, so the test thread can write or broadcast while the
 * read is blocked. A 200 ms sleep lets the read reach its wait first.
 */
package app.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import transport.UsbDevice2;
import transport.UsbInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeUsb.Device.class, FakeUsb.Request.class})
public class UsbChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ExecutorService reader = Executors.newSingleThreadExecutor();
    private UsbChannel channel;
    private FakeUsb.Device device;

    @Before
    public void open() throws Exception {
        channel = FakeUsb.open(app, "/dev/bus/usb/001/002");
        device = FakeUsb.of(channel);
    }

    @After
    public void stop() {
        // shutdownNow interrupts a read that is still blocked, so the executor thread does not
        // outlive the test.
        reader.shutdownNow();
    }

    @Test
    public void bulkWriteSendsTheSliceAsOneTransfer() throws IOException {
        // Offset 2 and length 5 select bytes 1 to 5, leaving out the leading 9, 9 and the trailing
        // 9.
        channel.bulkWrite(2, new byte[] {9, 9, 1, 2, 3, 4, 5, 9}, 5);

        assertEquals(1, device.sent.size());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, device.sent.get(0));
    }

    @Test
    public void shortWriteFails() {
        // The device takes 3 of the 5 bytes, and the message reports bytes taken over bytes asked.
        device.outLimit = 3;
        try {
            channel.bulkWrite(0, new byte[5], 5);
            fail();
        } catch (IOException e) {
            assertEquals("USB bulk write failed (3/5)", e.getMessage());
        }
    }

    // The reader holds the one requestWait call when the write completes: it must hand the write's
    // completion on, and the writer must not wait out its 10 s deadline.
    @Test
    public void writeCompletesWhileAReadWaits() throws Exception {
        Future<Integer> read = reader.submit(() -> readOne(channel));
        Thread.sleep(200);

        long start = System.currentTimeMillis();
        channel.bulkWrite(0, new byte[] {7}, 1);
        // 3000 ms allows for slow machines yet stays far below that deadline.
        assertTrue(System.currentTimeMillis() - start < 3000);

        // Fills the waiting one-byte read, so readOne returns 42.
        device.send(new byte[] {42});
        assertEquals(42, (int) read.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void detachOfThisDeviceClosesTheChannelAndFailsABlockedRead() throws Exception {
        Future<Integer> read = reader.submit(() -> readOne(channel));
        Thread.sleep(200);

        // A detach for another device path leaves this channel open.
        detach("/dev/bus/usb/001/003");
        assertFalse(channel.closed);

        detach("/dev/bus/usb/001/002");
        assertTrue(channel.closed);
        assertTrue(device.released);
        assertTrue(device.closed);
        try {
            read.get(5, TimeUnit.SECONDS);
            fail();
        } catch (java.util.concurrent.ExecutionException e) {
            // The blocked read fails, with the closing message on the cause of the
            // ExecutionException.
            assertEquals("USB channel closed", e.getCause().getMessage());
        }
        try {
            // Writes after closing fail with the same message.
            channel.bulkWrite(0, new byte[1], 1);
            fail();
        } catch (IOException e) {
            assertEquals("USB channel closed", e.getMessage());
        }
    }

    private void detach(String deviceName) {
        Intent intent = new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
            .putExtra(UsbManager.EXTRA_DEVICE, FakeUsb.device(deviceName));
        app.sendBroadcast(intent);
        // Runs the queued broadcast delivery on the main looper before the checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static int readOne(UsbChannel channel) {
        byte[] one = new byte[1];
        new UsbInputStream(new UsbDevice2(channel)).readUsb(1, one);
        return one[0];
    }
}
