/*
 * An atom that holds child leaf atoms and child containers in two insertion-ordered lists, along
 * with a duration. Both lookups scan their list linearly by type.
 */
package mp4;

import java.util.ArrayList;
import java.util.Arrays;

public final class ContainerAtom extends Atom {

  public final ArrayList<LeafAtom> leaves;
  public final ArrayList<ContainerAtom> containers;
  public final long duration;

  public ContainerAtom(int type, long duration) {
    super(type);
    this.duration = duration;
    leaves = new ArrayList<>();
    containers = new ArrayList<>();
  }

  /**
   * Returns the first child whose type matches, or null when there is none. Later children with
   * the same type are never returned.
   */
  public ContainerAtom getContainer(int type) {
    ArrayList<ContainerAtom> containers = this.containers;
    int count = containers.size();
    for (int i = 0; i < count; i++) {
      ContainerAtom atom = containers.get(i);
      if (atom.type == type) {
        return atom;
      }
    }
    return null;
  }

  /**
   * Works like getContainer but over leaves: the first match wins, and null means absent.
   */
  public LeafAtom getLeaf(int type) {
    ArrayList<LeafAtom> leaves = this.leaves;
    int count = leaves.size();
    for (int i = 0; i < count; i++) {
      LeafAtom atom = leaves.get(i);
      if (atom.type == type) {
        return atom;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return Atom.typeToString(type)
        + " leaves: " + Arrays.toString(leaves.toArray())
        + " containers: " + Arrays.toString(containers.toArray());
  }
}
