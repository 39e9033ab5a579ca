/*
 * Checks the Atom classes used to describe MP4 boxes. A ContainerAtom keeps separate lists of
 * child containers and leaves, and each lookup returns the first match by type from its own list.
 * toString prints the type as four characters followed by the children. Flags are ORed into the
 * type bits, and hasFlags reports whether every bit given is set.
 */
package mp4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import media.SampleData;
import org.junit.Test;

public class AtomTest {

  /**
   * Four-character box types packed as ints. The asserted strings show them printed as their text.
   */
  private static final int MOOV = 0x6D6F6F76;
  private static final int TRAK = 0x7472616B;
  private static final int MVHD = 0x6D766864;
  private static final int TKHD = 0x746B6864;

  @Test
  public void containerFindsItsFirstChildOfAType() {
    ContainerAtom moov = new ContainerAtom(MOOV, 10);
    ContainerAtom first = new ContainerAtom(TRAK, 4);
    ContainerAtom second = new ContainerAtom(TRAK, 6);
    LeafAtom mvhd = new LeafAtom(MVHD, new SampleData(100));
    moov.containers.add(first);
    moov.containers.add(second);
    moov.leaves.add(mvhd);

    // Two TRAK children exist, and the one added first is returned.
    assertSame(first, moov.getContainer(TRAK));
    assertSame(mvhd, moov.getLeaf(MVHD));
    // Each lookup searches only its own list, so a leaf type is not found among containers.
    assertNull(moov.getContainer(MVHD));
    assertNull(moov.getLeaf(TKHD));
    assertEquals("moov leaves: [mvhd] containers: [trak leaves: [] containers: [], "
        + "trak leaves: [] containers: []]", moov.toString());
  }

  @Test
  public void flagsAreBitsOfTheType() {
    Atom atom = new LeafAtom(0x61626300, null);
    // 0x61626300 | 0x64 = 0x61626364, which prints as "abcd".
    atom.addFlags(0x64);
    assertEquals("abcd", atom.toString());
    assertTrue(atom.hasFlags(0x60));
    assertTrue(atom.hasFlags(0));
    // Bit 0x01 is not set, because 0x64 lacks it, so the whole mask fails even though all other
    // bits match.
    assertFalse(atom.hasFlags(0x61626301));

    // The anonymous Atom is built without a type, so adding the same bits as flags does not make
    // it print that type.
    Atom untyped = new Atom() {};
    untyped.addFlags(MOOV);
    assertFalse("only an atom built with a type prints it", untyped.toString().equals("moov"));
  }
}
