// Stand-in of the host: a tree action the user may not do.
package atg.web.tree;

public class TreeSecurityException extends TreeException {
  public TreeSecurityException(String pMessage) { super(pMessage); }
}
