package com.torrodex.torrodex

import androidx.car.app.CarContext
import androidx.car.app.model.CarColor
import androidx.car.app.model.CarIcon
import androidx.core.graphics.drawable.IconCompat

/**
 * Helper: builds a car icon from a drawable resource, tinted with the given color.
 */
object CarIcons {
    /**
     * Builds a new icon on every call, so each template rebuild creates fresh icons.
     */
    fun tinted(ctx: CarContext, resId: Int, color: CarColor): CarIcon =
        CarIcon.Builder(IconCompat.createWithResource(ctx, resId)).setTint(color).build()
}
