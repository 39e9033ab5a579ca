package transport;

import java.io.StreamCorruptedException;

import app.discovery.UsbChannel;

/**
 * An opened ADB USB device: its bulk channel, and the reading of the 24-byte ADB message header
 * (six little-endian ints: command, arg0, arg1, payload length, payload checksum, magic).
 */
public final class UsbDevice2 {
    public final UsbChannel channel;

    public UsbDevice2(UsbChannel channel) {
        this.channel = channel;
    }

    /** The magic at offset 20 is the command at offset 0 with every bit flipped. */
    public static void verifyHeader(byte[] header) throws StreamCorruptedException {
        if ((readInt(0, header) ^ readInt(20, header)) != 0xFFFFFFFF) {
            throw new StreamCorruptedException("Bad ADB message header");
        }
    }

    public static int readInt(int offset, byte[] data) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
            | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }
}
