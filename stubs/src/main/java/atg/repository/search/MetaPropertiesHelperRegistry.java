// Stand-in of the host: MetaPropertiesHelperRegistry, the meta properties helper of each application.
package atg.repository.search;

import java.util.HashMap;
import java.util.Map;

public class MetaPropertiesHelperRegistry {
  private final Map<String, MetaPropertiesHelper> mHelpers = new HashMap<String, MetaPropertiesHelper>();

  /** Registers the helper of an application; a null name stands for no current application. */
  public void put(String pApplicationName, MetaPropertiesHelper pHelper) {
    mHelpers.put(pApplicationName, pHelper);
  }

  public MetaPropertiesHelper get(String pApplicationName) {
    return mHelpers.get(pApplicationName);
  }
}
