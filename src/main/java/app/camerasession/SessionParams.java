/*
 * Wraps a platform SessionConfiguration in a nested Impl that is built at construction; readers
 * reach it as impl.sessionConfiguration.
 */
package app.camerasession;

import android.hardware.camera2.params.SessionConfiguration;

/**
 * The configuration a capture session is created with.
 */
public final class SessionParams {
    public final Impl impl;

    public SessionParams(SessionConfiguration sessionConfiguration) {
        this.impl = new Impl(sessionConfiguration);
    }

    public static final class Impl {
        public final SessionConfiguration sessionConfiguration;

        /**
         * The constructor is package-private, so only code in this package makes an Impl.
         */
        Impl(SessionConfiguration sessionConfiguration) {
            this.sessionConfiguration = sessionConfiguration;
        }
    }
}
