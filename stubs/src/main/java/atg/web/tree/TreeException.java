// Stand-in of the host: a failure of a tree action.
package atg.web.tree;

public class TreeException extends Exception {
  public TreeException(String pMessage) { super(pMessage); }
}
