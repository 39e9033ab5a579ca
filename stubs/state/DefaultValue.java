// Stand-in for a library's default-value marker, not named in the tree: one shared instance.
package state;

public final class DefaultValue {

  public static final DefaultValue instance = new DefaultValue();

  private DefaultValue() {}
}
