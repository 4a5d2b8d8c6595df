// Stand-in of the host: IndexedItemProperty, a property expression "<property>==<value>" naming indexed items.
package atg.search.routing.command.search;

public class IndexedItemProperty {
  private String mValue;

  public String getValue() { return mValue; }
  public void setValue(String pValue) { mValue = pValue; }
}
