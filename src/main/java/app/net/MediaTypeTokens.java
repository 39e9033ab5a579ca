package app.net;

import com.google.common.base.CharMatcher;

/**
 * The characters a media-type parameter value may hold unquoted: the tokens of RFC 2045 (printable
 * ASCII but space and the tspecials).
 */
public final class MediaTypeTokens {
    public static final CharMatcher TOKEN_MATCHER = CharMatcher.ascii()
            .and(CharMatcher.javaIsoControl().negate())
            .and(CharMatcher.isNot(' '))
            .and(CharMatcher.noneOf("()<>@,;:\\\"/[]?="));

    private MediaTypeTokens() {
    }
}
