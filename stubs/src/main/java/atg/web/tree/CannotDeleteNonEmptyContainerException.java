// Stand-in of the host: refuses to delete an item that still holds children.
package atg.web.tree;

public class CannotDeleteNonEmptyContainerException extends TreeException {
  public CannotDeleteNonEmptyContainerException(String pMessage) { super(pMessage); }
}
