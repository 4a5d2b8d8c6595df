// Stand-in of the host: StringConstraint, a document property compared with a string.
package atg.search.routing.command.search;

import atg.search.client.SearchClient;

public class StringConstraint extends BaseConstraint {
  public enum Operation { EQUAL, STARTS_WITH }

  private final String mProperty;
  private final Operation mOperation;
  private final String mValue;
  private final boolean mCaseSensitive;

  public StringConstraint(String pProperty, Operation pOperation, String pValue, boolean pCaseSensitive) {
    mProperty = pProperty;
    mOperation = pOperation;
    mValue = pValue;
    mCaseSensitive = pCaseSensitive;
  }

  public static String getTag() { return "string"; }

  public String getProperty() { return mProperty; }
  public Operation getOperation() { return mOperation; }
  public String getValue() { return mValue; }
  public boolean isCaseSensitive() { return mCaseSensitive; }

  public boolean accept(SearchClient.Document pDocument) {
    String value = pDocument.getProperties().get(mProperty);
    if (value == null)
      return false;
    if (mOperation == Operation.EQUAL && value.length() != mValue.length())
      return false;
    return value.regionMatches(!mCaseSensitive, 0, mValue, 0, mValue.length());
  }
}
