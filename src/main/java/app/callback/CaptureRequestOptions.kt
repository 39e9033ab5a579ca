/*
 * Declares one shared ConfigOption keyed by a CameraX configuration string, typed InitConfig.
 */
package app.callback

import config.ConfigOption

object CaptureRequestOptions {
    @JvmField
    val captureRequestOption = ConfigOption(
        "camerax.core.appConfig.captureRequestConfigurator",
        InitConfig::class.java,
        null
    )
}
