package app.camera;

import android.util.Log;

import app.capture.CaptureStep;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

/**
 * A camera capture session: it opens once, holding its steps while open. With the force-close
 * quirk on, opening it first force-closes the other sessions being created.
 */
public final class CaptureSessionImpl {
    private static final String TAG = "CaptureSession";

    public final Object lock = new Object();
    public final OpenerRegistry openerRegistry;
    public final Quirk forceCloseQuirk;
    public boolean openerDisabled;
    public ListenableFuture<Object> openFuture;
    public List<CaptureStep> heldSteps;
    public CallbackToFutureAdapter.Completer<Object> openCompleter;

    public CaptureSessionImpl(OpenerRegistry openerRegistry, boolean forceCloseQuirk) {
        this.openerRegistry = openerRegistry;
        this.forceCloseQuirk = new Quirk(forceCloseQuirk);
    }

    /** Stops the session: no open can start any more, and a pending open fails. */
    public void forceClose() {
        synchronized (lock) {
            openerDisabled = true;
            if (openCompleter != null) {
                openCompleter.setException(new IllegalStateException("Session force-closed"));
            }
        }
    }

    public void log(String message) {
        Log.d(TAG, "[" + this + "] " + message);
    }

    /** A device workaround, on or off. */
    public static final class Quirk {
        public final boolean enabled;

        Quirk(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
