// Stand-in for a media library's group of tracks that share one format.
package tracks;

public final class MediaTrack {

  public final DataSource source;

  private MediaTrack(DataSource source) {
    this.source = source;
  }

  public static MediaTrack fromSource(DataSource source) {
    return new MediaTrack(source);
  }
}
