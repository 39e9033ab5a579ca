/*
 * Checks whether a session configuration suits a camera, accepting every pair unless a subclass
 * overrides the check. Subclasses supply the config record, whose ordinal is read lazily through
 * SwitchSupplier case 0.
 */
package app.dispatch2

import app.config.ColorStandardMode
import app.config.ConfigDefaults
import app.config.ConfigRecord
import app.config.DynamicRangeProfile
import app.config.HdrOptions
import app.config.ImageFormatMode
import app.camera.CameraInfoInternal
import app.runner.ColorSpaceConstants
import app.runner.SessionConfig

abstract class SessionValidator {

    open fun isCompatible(
        sessionConfig: SessionConfig,
        cameraInfoInternal: CameraInfoInternal
    ): Boolean {
        return true 
    }

    abstract fun getConfig(): ConfigRecord

    // Position of the configured value, computed on first use
    val lazyConfig: Lazy<Any?> = lazy(SwitchSupplier(this, 0))

    companion object {

        // Referencing these members loads and initializes their classes when the companion is
        // first initialized; the values are discarded.
        init {
            DynamicRangeProfile.DEFAULT
            ColorSpaceConstants.HLG_10_BIT
            DynamicRangeProfile()
            ImageFormatMode()
            HdrOptions.DEFAULT
            ColorStandardMode.OFF
            HdrOptions()
            ConfigDefaults()
        }
    }
}
