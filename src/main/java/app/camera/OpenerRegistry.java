package app.camera;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The capture sessions of one camera that are being created.
 */
public final class OpenerRegistry {
    public final Object lock = new Object();
    public final Set<CaptureSessionImpl> creatingSessions = new LinkedHashSet<>();

    public List<CaptureSessionImpl> snapshot() {
        synchronized (lock) {
            return new ArrayList<>(creatingSessions);
        }
    }
}
