// Stand-in of the host: builds comparison queries.
package atg.repository;

import java.util.Collection;

public class QueryBuilder {
  /** The comparison the code uses: the two sides are equal, or a collection holds the other side. */
  public static final int EQUALS = 4;

  public QueryExpression createConstantQueryExpression(final Object pValue) {
    return pItem -> pValue;
  }

  public QueryExpression createPropertyQueryExpression(final String pPropertyName) {
    return pItem -> pItem.getPropertyValue(pPropertyName);
  }

  public Query createComparisonQuery(final QueryExpression pLeft, final QueryExpression pRight, int pOperation) {
    if (pOperation != EQUALS)
      throw new IllegalArgumentException("Unsupported comparison " + pOperation);
    return pItem -> {
      Object left = pLeft.getValue(pItem);
      Object right = pRight.getValue(pItem);
      if (right instanceof Collection)
        return ((Collection) right).contains(left);
      if (left instanceof Collection)
        return ((Collection) left).contains(right);
      return left == null ? right == null : left.equals(right);
    };
  }
}
