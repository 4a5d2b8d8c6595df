// Stand-in of the host: MetaPropertiesHelper, the meta properties of one application's index.
package atg.repository.search;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class MetaPropertiesHelper {
  private final Map<String, MetaProperty> mProperties = new LinkedHashMap<String, MetaProperty>();

  public void addProperty(MetaProperty pProperty) {
    mProperties.put(pProperty.getName(), pProperty);
  }

  public Collection<MetaProperty> getProperties() {
    return mProperties.values();
  }

  /** The named meta property, or null. */
  public MetaProperty getPropertyByName(String pName) {
    return mProperties.get(pName);
  }

  public MetaProperty getMetaProperty(String pName) {
    return getPropertyByName(pName);
  }
}
