/*
 * Stand-in for Sentry Android's outbox integration: once started on a folder, it sends each
 * envelope file there to the scopes and deletes it. Nothing starts after close.
 */
package io.sentry.android.core

import io.sentry.IScopes
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import java.io.File

open class EnvelopeFileObserverIntegration {
    @Volatile
    var isClosed = false
        private set

    fun close() {
        synchronized(this) { isClosed = true }
    }

    private fun startOutboxSender(scopes: IScopes, options: SentryOptions, path: String) {
        for (file in File(path).listFiles().orEmpty().sortedBy { it.name }) {
            try {
                file.inputStream().use { options.envelopeReader.read(it) }?.let { scopes.captureEnvelope(it) }
            } catch (e: Exception) {
                options.logger.log(SentryLevel.ERROR, e, "Error processing envelope %s", file.name)
            } finally {
                file.delete()
            }
        }
    }

    companion object {
        @JvmStatic
        fun a(integration: EnvelopeFileObserverIntegration, scopes: IScopes, options: SentryOptions, path: String) {
            synchronized(integration) {
                if (!integration.isClosed) integration.startOutboxSender(scopes, options, path)
            }
        }
    }
}
