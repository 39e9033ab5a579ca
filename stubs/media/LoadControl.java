/*
 * Stand-in for a media library's bitmap loader: a bitmap from a URI, from a media item's metadata
 * (null where the metadata gives none), or decoded from bytes, each as a future.
 */
package media;

import android.net.Uri;
import androidx.media3.common.MediaMetadata;
import com.google.common.util.concurrent.ListenableFuture;

public interface LoadControl {
    ListenableFuture<?> loadUri(Uri uri);

    ListenableFuture<?> loadMetadata(MediaMetadata metadata);

    ListenableFuture<?> loadBytes(byte[] data);
}
