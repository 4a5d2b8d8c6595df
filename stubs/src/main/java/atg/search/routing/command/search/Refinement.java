// Stand-in of the host: Refinement, the values of one document property with their counts among the results.
package atg.search.routing.command.search;

import java.util.Map;
import java.util.TreeMap;

public class Refinement {
  private final String mProperty;
  private final Map<String, Integer> mCounts = new TreeMap<String, Integer>();

  public Refinement(String pProperty) {
    mProperty = pProperty;
  }

  public String getProperty() { return mProperty; }

  /** Each value the property has in the indexed documents, with the number of results having it (maybe 0). */
  public Map<String, Integer> getCounts() { return mCounts; }
}
