// Stand-in for a media library's buffer of sample bytes.
package media;

public final class SampleData {

  public final byte[] bytes;

  public SampleData(int size) {
    bytes = new byte[size];
  }
}
