/*
 * Identifies a remote browser by its uid and package name; hashCode mixes the same two fields that
 * equals compares, so equal keys hash alike.
 */
package app.browse;

import java.util.Objects;

/**
 * Identifies a remote browser by its package and uid.
 */
public final class ControllerKey {
    public final String packageName;
    public final int uid;

    public ControllerKey(String packageName, int uid) {
        this.packageName = packageName;
        this.uid = uid;
    }

    @Override
    public boolean equals(Object o) {
        // A null packageName on this key throws.
        return o instanceof ControllerKey && uid == ((ControllerKey) o).uid && packageName.equals(((ControllerKey) o).packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, uid);
    }
}
