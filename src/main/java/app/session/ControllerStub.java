package app.session;

import java.util.ArrayList;
import java.util.List;

/**
 * A legacy browser's channel: it records the calls the browser waits on, under lock.
 */
public final class ControllerStub implements ControllerBinder {
    public final Object lock = new Object();
    public final List<Object> pendingCalls = new ArrayList<>();
}
