// Stand-in of the host: the RQL the code builds (ALL, p = "v", or, p IS NULL, ORDER BY p).
package atg.repository.rql;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RqlStatement {
  private static final Pattern TERM = Pattern.compile("(\\w+)\\s*(?:=\\s*\"([^\"]*)\"|IS\\s+NULL)");
  /** Each alternative: the property, and the value it must equal (null for IS NULL). */
  private final List<String[]> mAlternatives = new ArrayList<>();
  private boolean mAll;
  private String mOrderBy;

  /**
   * Unlike ATG's full RQL parser, this one understands only ALL, property = "value" terms joined
   * by or, IS NULL and one trailing ORDER BY; anything else throws RepositoryException.
   */
  public static RqlStatement parseRqlStatement(String pRql) throws RepositoryException {
    RqlStatement statement = new RqlStatement();
    String where = pRql.trim();
    int order = where.indexOf(" ORDER BY ");
    if (order >= 0) {
      statement.mOrderBy = where.substring(order + 10).trim();
      where = where.substring(0, order).trim();
    }
    if (where.equals("ALL")) {
      statement.mAll = true;
      return statement;
    }
    for (String term : where.split("\\s+or\\s+")) {
      Matcher m = TERM.matcher(term.trim());
      if (!m.matches())
        throw new RepositoryException("Cannot parse RQL: " + pRql);
      statement.mAlternatives.add(new String[] { m.group(1), m.group(2) });
    }
    return statement;
  }

  private boolean matches(RepositoryItem pItem) {
    if (mAll)
      return true;
    for (String[] alternative : mAlternatives) {
      Object value = pItem.getPropertyValue(alternative[0]);
      boolean empty = value == null || (value instanceof Collection && ((Collection) value).isEmpty());
      if (alternative[1] == null ? empty : alternative[1].equals(value))
        return true;
    }
    return false;
  }

  /**
   * pParameters is ignored here, whereas the real statement fills ?0-style parameters from it.
   */
  public RepositoryItem[] executeQuery(RepositoryView pView, Object[] pParameters) throws RepositoryException {
    RepositoryItem[] all = pView.executeQuery(this::matches);
    if (all != null && mOrderBy != null)
      Arrays.sort(all, Comparator.comparing(item -> String.valueOf(item.getPropertyValue(mOrderBy))));
    return all;
  }
}
