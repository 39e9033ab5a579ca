// Stand-in for a media library's description of a track's format.
package tracks;

public final class DataSource {}
