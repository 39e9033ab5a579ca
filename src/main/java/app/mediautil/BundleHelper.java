package app.mediautil;

/**
 * Anchors the class loader that media bundles are read with.
 */
public final class BundleHelper {
    private BundleHelper() {
    }
}
