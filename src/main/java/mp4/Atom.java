/*
 * Base for atoms whose int type packs four 8-bit characters. The typed constructor sets extended
 * to 0 so toString prints those characters, while the no-arg form sets it to 1 and falls back to
 * Object's string.
 */
package mp4;

public abstract class Atom {
  public final int extended;
  public int type;

  public Atom() {
    this.extended = 1;
  }

  public Atom(int type) {
    this.extended = 0;
    this.type = type;
  }

  public void addFlags(int other) {
    type = other | type;
  }

  public boolean hasFlags(int acceleratorType) {
    return (type & acceleratorType) == acceleratorType;
  }

  @Override
  public String toString() {
    return switch (extended) {
      case 0 -> typeToString(type);
      default -> super.toString();
    };
  }

  /**
   * Takes bytes from high to low, so 0x6D6F6F76 yields "moov".
   */
  public static String typeToString(int type) {
    return "" + (char) ((type >> 24) & 0xff)
           + (char) ((type >> 16) & 0xff)
           + (char) ((type >> 8) & 0xff)
           + (char) (type & 0xff);
  }
}
