package app.paths;

import java.util.List;

/**
 * Encodes a path as one string that sorts like the path: each segment ends with \u0001\u0001, and a
 * \u0000 or \u0001 inside a segment becomes \u0001\u0010 or \u0001\u0011.
 */
public final class PathEncoding {
    private PathEncoding() {
    }

    public static String encode(List<String> path) {
        StringBuilder out = new StringBuilder();
        for (String segment : path) {
            for (int i = 0; i < segment.length(); i++) {
                char c = segment.charAt(i);
                if (c == '\u0000') {
                    out.append("\u0001\u0010");
                } else if (c == '\u0001') {
                    out.append("\u0001\u0011");
                } else {
                    out.append(c);
                }
            }
            out.append("\u0001\u0001");
        }
        return out.toString();
    }
}
