/* Stand-in for a dual camera processor's renderer set-up: target applies the color constants it is given. */
package options

import config.ColorApplier

class OptionsApplier(val target: ColorApplier)
