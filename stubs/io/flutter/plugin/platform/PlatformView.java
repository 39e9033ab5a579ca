/*
 * Stand-in for the Flutter embedding's PlatformView (io.flutter, not served on Maven Central): an
 * Android view that the Flutter UI shows, and its disposal.
 */
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
