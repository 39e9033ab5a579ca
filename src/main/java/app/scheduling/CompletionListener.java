package app.scheduling;

import app.auth.AuthUser;

/**
 * Told each time the signed-in user changes, starting with the first user.
 */
public interface CompletionListener {
    void complete(AuthUser user);
}
