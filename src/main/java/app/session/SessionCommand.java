package app.session;

import android.os.Bundle;

/**
 * A custom command: its action name and extras. Commands are the same when their actions are.
 */
public final class SessionCommand {
    public final String customAction;
    public final Bundle customExtras;

    public SessionCommand(String customAction, Bundle customExtras) {
        this.customAction = customAction;
        this.customExtras = customExtras;
    }
}
