// Stand-in for a player's state observer, as observer lists hold it.
package media;

public final class StateObserver {}
