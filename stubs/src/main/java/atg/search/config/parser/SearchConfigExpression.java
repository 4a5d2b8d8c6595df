// Stand-in of the host: SearchConfigExpression, one node of a rule's query or action.
package atg.search.config.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A node with a name and either a text value or child nodes, e.g. a query holding
 * <code>pattern</code> nodes, or an action holding a <code>redirect</code> node.
 */
public class SearchConfigExpression {
  private final String mName;
  private final String mValue;
  private final List<SearchConfigExpression> mChildren = new ArrayList<SearchConfigExpression>();

  public SearchConfigExpression(String pName, String pValue) {
    mName = pName;
    mValue = pValue;
  }

  public String getName() {
    return mName;
  }

  public String getValue() {
    return mValue;
  }

  public List<SearchConfigExpression> getChildren() {
    return mChildren;
  }

  /** Adds a child node and returns this node. */
  public SearchConfigExpression add(SearchConfigExpression pChild) {
    mChildren.add(pChild);
    return this;
  }

  /** Tells whether the node holds neither children nor text. */
  public boolean isEmpty() {
    return mChildren.isEmpty() && (mValue == null || mValue.trim().isEmpty());
  }
}
