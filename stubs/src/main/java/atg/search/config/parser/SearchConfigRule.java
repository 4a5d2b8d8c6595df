// Stand-in of the host: SearchConfigRule, one search rule as the rules editor holds it.
package atg.search.config.parser;

import java.util.HashMap;
import java.util.Map;

public class SearchConfigRule {
  private final SearchConfigExpressionService mOwner;
  private final Map<String, Object> mValues = new HashMap<String, Object>();
  private SearchConfigExpression mQueryExpression;
  private SearchConfigExpression mActionExpression;
  private boolean mEnabled;
  private boolean mModified;
  private int mIndex;

  SearchConfigRule(SearchConfigExpressionService pOwner, int pIndex, boolean pEnabled,
      SearchConfigExpression pQueryExpression, SearchConfigExpression pActionExpression) {
    mOwner = pOwner;
    mIndex = pIndex;
    mEnabled = pEnabled;
    mQueryExpression = pQueryExpression;
    mActionExpression = pActionExpression;
  }

  /** The service holding the rule; its type is the rule's type. */
  public SearchConfigExpressionService getOwner() {
    return mOwner;
  }

  public SearchConfigExpression getQueryExpression() {
    return mQueryExpression;
  }

  /** Sets the query, marking the rule modified. */
  public void setQueryExpression(SearchConfigExpression pQueryExpression) {
    mQueryExpression = pQueryExpression;
    setModified(true);
  }

  public SearchConfigExpression getActionExpression() {
    return mActionExpression;
  }

  /** Sets the action, marking the rule modified. */
  public void setActionExpression(SearchConfigExpression pActionExpression) {
    mActionExpression = pActionExpression;
    setModified(true);
  }

  /** A value kept with the rule, such as its "repositoryItem". */
  public Object getValue(String pName) {
    return mValues.get(pName);
  }

  public void setValue(String pName, Object pValue) {
    mValues.put(pName, pValue);
  }

  public boolean isEnabled() {
    return mEnabled;
  }

  /** Switches the rule on or off, marking it modified when that changes it. */
  public void setEnabled(boolean pEnabled) {
    if (pEnabled != mEnabled) {
      mEnabled = pEnabled;
      setModified(true);
    }
  }

  public boolean isModified() {
    return mModified;
  }

  /** Marking the rule modified marks its owner modified too. */
  public void setModified(boolean pModified) {
    mModified = pModified;
    if (pModified)
      mOwner.setModified(true);
  }

  /** The rule's priority: sortByIndex orders the owner's rules by it. */
  public int getIndex() {
    return mIndex;
  }

  public void setIndex(int pIndex) {
    mIndex = pIndex;
  }

  /** Tells whether the rule has neither query nor action, so there is nothing to save. */
  public boolean isBlank() {
    return mQueryExpression.isEmpty() && mActionExpression.isEmpty();
  }
}
