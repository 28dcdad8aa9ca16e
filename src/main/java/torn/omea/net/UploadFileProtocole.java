/*
 * Streams a file over a Call as a series of byte-array messages, with sendFile and receiveFile as
 * the two ends of one exchange. The sender pushes chunks on the calling thread while a helper
 * thread listens for the receiver's replies. Cumulative byte counts feed the monitor, and any
 * other reply ends the helper and stops the send loop. The stream ends with CallParts.CONFIRMATION
 * or "CANCELLED", which the receiver echoes back so the helper can finish and be joined.
 */
package torn.omea.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

import torn.omea.framework.errors.OmeaIOException;
import torn.omea.utils.Threads;

public class UploadFileProtocole {

  private UploadFileProtocole() {
  }

  public static boolean sendFile(final InputStream source, final Call call, final LargeTransferMonitor monitor) {
    final AtomicReference<Object> response = new AtomicReference<Object>(null);
    // The listener runs beside the send loop; it swaps in a new listen timeout for the transfer
    // and restores the old one in finally, leaving it alone if reading it failed.
    final Thread receiveThread = Threads.startAsynchronous("OMEA - Large File Transfer", false, new Runnable() {
      @Override public void run() {
        TimePeriod lastTimeout;
        try {
          lastTimeout = call.getListenTimeout();
          call.setListenTimeout(new TimePeriod());
        } catch (OmeaIOException ex) {
          lastTimeout = null;
        }
        try {
          while (true) {
            final Object message = call.listenTo();
            if (message instanceof Number) {
              monitor.transferProgress(((Number) message).longValue());
            } else {
              if (message instanceof Throwable) {
                monitor.targetFailed((Throwable) message);
              }
              // Any non-number reply, such as the echoed confirmation or cancel or an exception,
              // is stored; a non-null response stops the send loop on its next pass.
              response.set(message);
              return;
            }
          }
        } catch (OmeaIOException ex) {
          monitor.targetFailed(ex);
          response.set(ex);
        } finally {
          if (lastTimeout != null) {
            try {
              call.setListenTimeout(lastTimeout);
            } catch (OmeaIOException ignored) {
            }
          }
        }
      }
    });

    final byte[] buffer = new byte[4096];
    boolean result = false;
    try {
      while (true) {
        // "CANCELLED" goes out both on a user cancel and after the receiver has replied, so a
        // receiver draining chunks after a write error also gets a non-array message and returns.
        if (response.get() != null || monitor.askForCancel()) {
          call.say("CANCELLED");
          break;
        }
        final int read = source.read(buffer);
        if (read == 0) {
          continue;
        }
        if (read == -1) {
          call.say(CallParts.CONFIRMATION);
          result = true;
          break;
        }
        // Partial reads are copied to an exact-size array so only the bytes read are sent; e.g. a
        // 10000-byte stream read in full reads goes out as 4096, 4096 and 1808 bytes.
        if (read != buffer.length) {
          final byte[] tempBuffer = new byte[read];
          System.arraycopy(buffer, 0, tempBuffer, 0, read);
          call.say(tempBuffer);
        } else {
          call.say(buffer);
        }
      }
    } catch (OmeaIOException e) {
      if (!(response.get() instanceof Throwable)) {
        monitor.targetFailed(e);
      }
    } catch (IOException e) {
      if (!(response.get() instanceof Throwable)) {
        monitor.sourceFailed(e);
      }
      try {
        call.say("CANCELLED");
      } catch (OmeaIOException ignored) {
      }
    } finally {
      try {
        source.close();
      } catch (IOException ignored) {
      }
      try {
        receiveThread.join();
      } catch (InterruptedException ignored) {
      }
      // a failure reported by the receiver overrides the result and any pending exception
      if (response.get() instanceof Throwable) {
        return false;
      }
    }

    return result;
  }

  public static boolean receiveFile(final OutputStream target, final Call call) {
    long received = 0;
    try {
      while (true) {
        final Object data = call.listenTo();
        if (data instanceof byte[]) {
          try {
            target.write((byte[]) data);
            received += ((byte[]) data).length;
            // Acknowledges with the running total as a long, which the sender's listener passes to
            // transferProgress; for the example above the replies are 4096, 8192 and 10000.
            call.say(received);
          } catch (IOException e) {
            // Reports the write error to the sender, whose listener stores it and stops the send
            // loop, then discards chunks still in flight until a non-array message arrives.
            call.say(e);
            while (true) {
              if (call.listenTo() instanceof byte[]) {
                continue;
              }
              return false;
            }
          }
        } else if (data.equals("CANCELLED")) {
          call.say("CANCELLED");
          return false;
        } else if (data.equals(CallParts.CONFIRMATION)) {
          call.say(CallParts.CONFIRMATION);
          return true;
        } else {
          assert false : "Unknown data: " + data;
        }
      }
    } catch (OmeaIOException e) {
      return false;
    } finally {
      try {
        // A close failure returns false from finally, overriding a true result.
        target.close();
      } catch (IOException e) {
        return false;
      }
    }
  }
}
