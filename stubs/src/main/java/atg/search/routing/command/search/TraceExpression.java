// Stand-in of the host: TraceExpression, the items a debug search traces.
package atg.search.routing.command.search;

import java.util.List;

public class TraceExpression {
  private List<IndexedItemProperty> mProperties;

  public List<IndexedItemProperty> getProperties() { return mProperties; }
  public void setProperties(List<IndexedItemProperty> pProperties) { mProperties = pProperties; }
}
