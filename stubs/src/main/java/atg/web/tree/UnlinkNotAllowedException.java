// Stand-in of the host: a tree refuses to unlink an item.
package atg.web.tree;

public class UnlinkNotAllowedException extends TreeException {
  public UnlinkNotAllowedException(String pMessage) { super(pMessage); }
}
