package transport;

import priority.Priority;

/**
 * Where a datatransport event goes: its backend and its priority.
 */
public final class EventContext {
    private final String backendName;
    private final Priority priority;

    public EventContext(String backendName, Priority priority) {
        this.backendName = backendName;
        this.priority = priority;
    }

    public String getBackendName() {
        return backendName;
    }

    public Priority getPriority() {
        return priority;
    }

    /** The same backend at another priority. */
    public EventContext withPriority(Priority priority) {
        return new EventContext(backendName, priority);
    }
}
