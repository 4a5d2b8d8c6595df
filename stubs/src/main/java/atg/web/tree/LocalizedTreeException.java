// Stand-in of the host: a tree failure whose message is already localized.
package atg.web.tree;

public class LocalizedTreeException extends TreeException {
  public LocalizedTreeException(String pMessage) { super(pMessage); }
}
