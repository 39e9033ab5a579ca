/*
 * Tests output and input streams over a fake USB device that carries 24-byte little-endian message
 * headers followed by payloads. The output test checks how written bytes are split into transfers.
 * The input test queues transfers on the device and checks that reads rebuild the same bytes. Both
 * streams must refuse a header whose last field does not match the complement of its command.
 * Robolectric runs with shadow classes for the device and its requests, and these record sent
 * transfers and replay queued ones.
 */
package transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.discovery.FakeUsb;
import app.discovery.UsbChannel;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeUsb.Device.class, FakeUsb.Request.class})
public class UsbStreamsTest {
    // One mebibyte, the size of each full payload transfer in the output test.
    private static final int MIB = 1048576;
    // The command used by every header in these tests, whose bitwise complement goes in the
    // header's last field.
    private static final int WRTE = 0x45545257;

    private FakeUsb.Device device;
    private UsbDevice2 usb;

    @Before
    public void open() throws Exception {
        UsbChannel channel = FakeUsb.open(RuntimeEnvironment.getApplication(), "/dev/bus/usb/001/002");
        device = FakeUsb.of(channel);
        usb = new UsbDevice2(channel);
    }

    @Test
    public void outputSendsTheHeaderThenThePayloadInPiecesOfOneMebibyte() throws IOException {
        // Two and a half mebibytes, so the payload takes two full transfers and one partial one.
        byte[] payload = payload(2 * MIB + MIB / 2);
        byte[] wire = concat(header(WRTE, payload.length), payload, header(WRTE, 0));
        UsbOutputStream out = new UsbOutputStream(usb);
        // Written in slices that cut across the header and the payload.
        for (int at = 0; at < wire.length; at += 1000) out.write(wire, at, Math.min(1000, wire.length - at));

        // The header goes alone, then the payload goes as 1048576, 1048576 and 524288 bytes, and
        // the zero-length message's header goes alone last.
        assertEquals(Arrays.asList(24, MIB, MIB, MIB / 2, 24),
            device.sent.stream().map(b -> b.length).toList());
        // Joining the transfers back gives exactly the written bytes, so nothing is lost or
        // reordered.
        assertArrayEquals(wire, concat(device.sent.toArray(new byte[0][])));
    }

    @Test
    public void inputReadsWhatTheDeviceSends() throws IOException {
        byte[] payload = payload(2 * MIB + MIB / 2);
        byte[] first = header(WRTE, payload.length);
        device.send(Arrays.copyOfRange(first, 0, 10)); // a header may come in two transfers
        device.send(Arrays.copyOfRange(first, 10, 24));
        device.send(Arrays.copyOfRange(payload, 0, MIB));
        device.send(Arrays.copyOfRange(payload, MIB, 2 * MIB));
        device.send(Arrays.copyOfRange(payload, 2 * MIB, payload.length));
        device.send(header(WRTE, 0));
        device.send(header(WRTE, 3));
        device.send(new byte[] {1, 2, 3});

        UsbInputStream in = new UsbInputStream(usb);
        // One read never runs from a header into its payload.
        byte[] start = new byte[100];
        // The header split into 10 and 14 bytes is joined before it is returned.
        assertEquals(24, in.read(start, 0, 100));
        // Holds everything after the first header: the payload, the empty message's header, and a
        // header followed by its 3-byte payload.
        byte[] rest = new byte[payload.length + 24 + 24 + 3];
        // readFully loops over short reads, which each message boundary may cause.
        new DataInputStream(in).readFully(rest);

        assertArrayEquals(concat(first, payload, header(WRTE, 0), header(WRTE, 3), new byte[] {1, 2, 3}),
            concat(Arrays.copyOf(start, 24), rest));
    }

    @Test
    public void aHeaderWithABadMagicIsRefused() throws IOException {
        byte[] bad = header(WRTE, 0);
        // Flips the low bit of the first byte of the last field, so that field no longer equals
        // the complement of the command.
        bad[20] ^= 1;
        try {
            // The output stream checks the header before sending, so nothing reaches the device.
            new UsbOutputStream(usb).write(bad);
            fail();
        } catch (StreamCorruptedException expected) {
        }
        assertTrue(device.sent.isEmpty());

        device.send(bad);
        try {
            // The input stream rejects the same header on the first read.
            new UsbInputStream(usb).read();
            fail();
        } catch (StreamCorruptedException expected) {
        }
    }

    // Six little-endian ints in this order: command, two fixed arguments, payload length, a zero
    // field, and the complement of the command.
    private static byte[] header(int command, int length) {
        return ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(command).putInt(1).putInt(2).putInt(length).putInt(0).putInt(~command).array();
    }

    private static byte[] payload(int size) {
        byte[] bytes = new byte[size];
        // Seeding with the size gives the same payload bytes on every run.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] part : parts) all.writeBytes(part);
        return all.toByteArray();
    }
}
