// Stand-in of the host: removing references to an item and cloning items.
package atg.repository;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.version.CurrentVersionItem;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RepositoryUtils {
  /** Drops the item from every property of every item that points at it. */
  public static void removeReferencesToItem(RepositoryItem pItem) {
    GSARepository repository = (GSARepository) pItem.getRepository();
    for (Map.Entry<CurrentVersionItem, List<String>> referrer : repository.getReferrers(pItem).entrySet())
      for (String name : referrer.getValue())
        GSARepository.unlink(referrer.getKey(), name, pItem);
  }

  /**
   * Adds to pRepository a copy of the item, with the same property values (collections copied),
   * but in none of its two-sided relations, so the items on their other side are left alone.
   */
  public static RepositoryItem cloneItem(RepositoryItem pItem, boolean pDeep, Map pExceptions,
      MutableRepository pRepository, String pId) throws RepositoryException {
    String type = pItem.getItemDescriptor().getItemDescriptorName();
    MutableRepositoryItem clone = pId == null ? pRepository.createItem(type) : pRepository.createItem(pId, type);
    for (String name : ((GSARepository) pItem.getRepository()).getPropertyNames(pItem)) {
      if (((GSAItemDescriptor) pItem.getItemDescriptor()).getInverse(name) != null)
        continue;
      Object value = pItem.getPropertyValue(name);
      if (value instanceof Set)
        value = new LinkedHashSet((Set) value);
      else if (value instanceof Collection)
        value = new ArrayList((Collection) value);
      else if (value instanceof Map)
        value = new HashMap((Map) value);
      clone.setPropertyValue(name, value);
    }
    return pRepository.addItem(clone);
  }
}
