// Stand-in of the host: the single child position of a parent is already taken.
package atg.web.tree;

public class LinkPositionOccupiedException extends TreeException {
  public LinkPositionOccupiedException(String pMessage) { super(pMessage); }
}
