/*
 * Mirrors the framed USB read side on output. Written bytes first fill a 24-byte header, which is
 * checked and sent once complete. The int at offset 12 then sizes a payload buffer, and the
 * payload is sent in slices of at most 1 MiB once it is full, after which the next bytes start a
 * new header.
 */
package transport;

import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.System.arraycopy;

import java.io.OutputStream;
import java.io.IOException;

import app.discovery.UsbChannel;

/**
 * OutputStream backed by a USB bulk OUT endpoint.
 */
public final class UsbOutputStream extends OutputStream {

  public final UsbDevice2 device;
  public final byte[] singleByte = new byte[1];
  public final byte[] header = new byte[24];
  public int headerPos = 0;
  public byte[] pending;
  public int pendingPos = 0;

  public UsbOutputStream(UsbDevice2 device) {
    super();
    this.device = device;
  }

  @Override
  public void write(int b) throws IOException {
    singleByte[0] = (byte) b;
    write(singleByte, 0, 1);
  }

  @Override
  public synchronized void write(byte[] data, int offset, int length) throws IOException {
    int written;
    while (length > 0) {
      if (pending == null) {
        written = min(length, header.length - headerPos);
        arraycopy(data, offset, header, headerPos, written);
        headerPos += written;
        // The header is sent only when all 24 bytes have arrived, so it may be built up across
        // several write calls.
        if (headerPos == header.length) {
          UsbDevice2.verifyHeader(header);
          UsbChannel ch = device.channel;
          ch.bulkWrite(0, header, header.length);
          headerPos = 0;
          int payloadSize = UsbDevice2.readInt(12, header);
          // A size of 0 or less allocates no buffer, so the following bytes begin the next header.
          if (payloadSize > 0) {
            pending = new byte[payloadSize];
            pendingPos = 0;
          }
        }
      } else {
        written = min(length, pending.length - pendingPos);
        arraycopy(data, offset, pending, pendingPos, written);
        pendingPos += written;
        if (pendingPos == pending.length) {
          UsbChannel ch = device.channel;
          // This always evaluates to 1048576, so no slice exceeds 1 MiB.
          int maxBuffer = max(512, 1048576);
          int position = 0;
          while (position < pending.length) {
            int length2 = min(maxBuffer, pending.length - position);
            ch.bulkWrite(position, pending, length2);
            position += length2;
          }
          pending = null;
        }
      }
      // Each pass consumes what it copied, so a single call can finish a header, a payload and
      // part of the next header.
      length -= written;
      offset += written;
    }
  }

  /**
   * Data is sent as soon as a header or payload is complete, so there is nothing to push early. A
   * partial header or payload stays buffered.
   */
  @Override
  public void flush() {}
}
