/*
 * An atom with no children that carries its payload as SampleData.
 */
package mp4;

import media.SampleData;

public final class LeafAtom extends Atom {

  public final SampleData payload;

  public LeafAtom(int type, SampleData payload) {
    super(type);
    this.payload = payload;
  }
}
