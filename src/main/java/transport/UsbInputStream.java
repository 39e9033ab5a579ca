/*
 * Reads a framed USB stream in which each frame is a 24-byte header whose int at offset 12 gives
 * the payload length. refill pulls either a whole header or the next payload chunk of at most 1
 * MiB into one buffer, and read copies from it. The header bytes themselves are passed through to
 * the caller. The remaining field tracks how much of the current payload is still unfetched.
 */
package transport;

import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.System.arraycopy;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

import app.discovery.UsbChannel;

/**
 * InputStream backed by a USB bulk IN endpoint.
 */
public final class UsbInputStream extends InputStream {

  public final UsbDevice2 device;
  public final byte[] singleByte = new byte[1];
  public byte[] buffer;
  public int readPos = 0;
  public int limit = 0;
  public int remaining = 0;

  public UsbInputStream(UsbDevice2 device) {
    super();
    this.device = device;
  }

  @Override
  public int read() throws StreamCorruptedException {
    // A negative result maps to -1; otherwise the byte is masked to 0..255.
    if (read(singleByte, 0, 1) < 0) return -1;
    return singleByte[0] & 0xFF;
  }

  @Override
  public synchronized int read(byte[] dest, int offset, int length)
      throws StreamCorruptedException {
    if (length == 0) return 0;
    // A refill happens only once the buffer is drained, so one call may return fewer bytes than
    // requested.
    if (readPos >= limit) refill();
    int n = min(length, limit - readPos);
    arraycopy(buffer, readPos, dest, offset, n);
    readPos += n;
    return n;
  }

  public void refill() throws StreamCorruptedException {
    int read;
    // Large enough for a 24-byte header or one 1 MiB transfer.
    if (buffer == null) buffer = new byte[max(24, 1048576)];
    // With no payload left, the next bytes must be a header. A header with length 0 leaves
    // remaining at 0, so the following refill reads another header.
    if (remaining == 0) {
      readUsb(24, buffer);
      UsbDevice2.verifyHeader(buffer);
      remaining = UsbDevice2.readInt(12, buffer);
      read = 24;
    } else {
      // Payload is fetched in chunks of at most 1 MiB. For example, a payload of 3 MiB + 10 bytes
      // takes four refills.
      read = min(remaining, 1048576);
      readUsb(read, buffer);
      remaining -= read;
    }
    readPos = 0;
    limit = read;
  }

  public void readUsb(int size, byte[] value) {
    try {
      int offset = 0;
      int length;
      while (offset < size) {
        UsbChannel ch = device.channel;
        int chunk = min(size - offset, 1048576);
        // Requeues the read until it yields at least one byte. A request that cannot be queued
        // throws, and the message says whether the channel was closed.
        do {
          ch.readBuffer.clear();
          ch.readBuffer.limit(chunk);
          if (!ch.readRequest.queue(ch.readBuffer)) {
            throw new IOException(ch.closed ? "USB channel closed" : "USB bulk read failed to queue");
          }
          ch.waitForRequest(ch.readRequest, 0L);
          length = ch.readBuffer.position();
        } while (length <= 0);
        ch.readBuffer.flip();
        ch.readBuffer.get(value, offset, length);
        offset += length;
        if (length < 0) {
          throw new IOException("USB bulk read failed");
        }
      }
    } catch (Throwable t) {
      // Any failure, checked ones included, escapes undeclared through the methods that call this.
      throw sneakyThrow(t);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
