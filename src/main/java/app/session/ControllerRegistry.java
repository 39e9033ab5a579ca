/*
 * Holds the connected controllers by key, each with the command codes and custom action names it
 * may use. Every method is synchronized on the registry, so add updates all three maps as one step
 * and lookups never see them half-filled.
 */
package app.session;

import app.browse.ControllerKey;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The connected controllers, and for each the player commands and custom actions it may use.
 */
public final class ControllerRegistry {
    private final Map<ControllerKey, ControllerInfo> controllers = new HashMap<>();
    /**
     * Keyed by the ControllerInfo object that add stored; ControllerInfo defines no equals of its
     * own.
     */
    private final Map<ControllerInfo, Set<Integer>> commands = new HashMap<>();
    private final Map<ControllerInfo, Set<String>> customActions = new HashMap<>();

    /**
     * Adding an existing key again replaces its controller.
     */
    public synchronized void add(ControllerKey key, ControllerInfo controller, Set<Integer> commands, Set<String> customActions) {
        controllers.put(key, controller);
        this.commands.put(controller, commands);
        this.customActions.put(controller, customActions);
    }

    public synchronized ControllerInfo findController(ControllerKey key) {
        return controllers.get(key);
    }

    public synchronized boolean isCommandAvailable(ControllerInfo controller, int command) {
        Set<Integer> available = commands.get(controller);
        // An unknown controller has no set and gets false.
        return available != null && available.contains(command);
    }

    public synchronized boolean isSessionCommandAvailable(ControllerInfo controller, SessionCommand command) {
        Set<String> available = customActions.get(controller);
        // Matched by action name only; extras play no part.
        return available != null && available.contains(command.customAction);
    }
}
