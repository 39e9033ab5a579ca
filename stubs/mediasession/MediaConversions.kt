/* Stand-in for a media session library's conversions between its items and the legacy ones. */
package mediasession

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaLibraryService.LibraryParams
import androidx.media3.session.legacy.MediaBrowserCompat
import androidx.media3.session.legacy.MediaDescriptionCompat

object MediaConversions {
    @JvmStatic
    fun toMediaDescription(item: MediaItem, artwork: Bitmap?): MediaDescriptionCompat = MediaDescriptionCompat.Builder()
        .setMediaId(item.mediaId)
        .setTitle(item.mediaMetadata.title)
        .setSubtitle(item.mediaMetadata.subtitle)
        .setIconBitmap(artwork)
        .build()

    /** Browsable and playable as the item's metadata says. */
    @JvmStatic
    fun toBrowserItem(item: MediaItem, artwork: Bitmap?): MediaBrowserCompat.MediaItem {
        val metadata = item.mediaMetadata
        var flags = 0
        if (metadata.isBrowsable == true) flags = flags or MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
        if (metadata.isPlayable == true) flags = flags or MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
        return MediaBrowserCompat.MediaItem(toMediaDescription(item, artwork), flags)
    }

    /**
     * Extras pass through whole and context is ignored here, whereas media3's own conversion also
     * reads the recent, offline and suggested flags from them.
     */
    @JvmStatic
    fun toLibraryParams(context: Context, extras: Bundle?): LibraryParams? = extras?.let { LibraryParams.Builder().setExtras(it).build() }
}
