// Stand-in of the host: SearchTestingUIPropertyMapping, the indexed properties the search test page shows.
package atg.repository.search.testing;

import atg.nucleus.GenericService;
import java.util.Map;

public class SearchTestingUIPropertyMapping extends GenericService {
  private Map<String, String> mPropertyMapping;

  /** Page field ("itemId", "subItemId", "itemDisplayName"...) to indexed property name. */
  public Map<String, String> getPropertyMapping() { return mPropertyMapping; }
  public void setPropertyMapping(Map<String, String> pPropertyMapping) { mPropertyMapping = pPropertyMapping; }
}
