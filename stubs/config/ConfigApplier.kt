/* Stand-in for a camera processor's renderer set-up: target applies the color constants it is given. */
package config

import app.runner.ColorSpaceConstants

class ConfigApplier(val target: ColorApplier)

fun interface ColorApplier {
    fun apply(constants: ColorSpaceConstants)
}
