/*
 * Groups formats of the same content under an id and converts the group to and from an Android
 * Bundle. toBundle stores each format's own bundle in a list under FIELD_FORMATS and the id under
 * FIELD_ID. fromBundle reads that list back and turns each entry into a Format through a
 * CodecDispatcher of kind 11.
 */
package app.core2;

import android.os.Bundle;

import app.evvanor.CodecDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks that hold the same content in different formats. Its bundle keeps the id and each
 * format's bundle; formats are read back by CodecDispatcher(11).
 */
public final class MediaTrackGroup {
    /**
     * Keys are base-36 strings of small integers, here "0" and "1".
     */
    private static final String FIELD_FORMATS = Integer.toString(0, 36);
    private static final String FIELD_ID = Integer.toString(1, 36);

    public final String id;
    public final int length;
    public final Format[] formats;

    public MediaTrackGroup(String id, Format... formats) {
        this.id = id;
        // length is fixed from the array when the group is built, and the array itself is kept
        // rather than copied.
        this.length = formats.length;
        this.formats = formats;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        ArrayList<Bundle> formatBundles = new ArrayList<>();
        for (Format format : formats) {
            formatBundles.add(format.toBundle());
        }
        bundle.putParcelableArrayList(FIELD_FORMATS, formatBundles);
        bundle.putString(FIELD_ID, id);
        return bundle;
    }

    public static MediaTrackGroup fromBundle(Bundle bundle) {
        List<Bundle> formatBundles = bundle.getParcelableArrayList(FIELD_FORMATS);
        // A missing format list gives a group with no formats instead of failing.
        Format[] formats = new Format[formatBundles == null ? 0 : formatBundles.size()];
        CodecDispatcher reader = new CodecDispatcher(11);
        for (int i = 0; i < formats.length; i++) {
            formats[i] = (Format) reader.apply(formatBundles.get(i));
        }
        return new MediaTrackGroup(bundle.getString(FIELD_ID, ""), formats);
    }
}
