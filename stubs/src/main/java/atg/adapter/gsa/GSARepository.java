// Stand-in of the host: an in-memory repository whose item types and relations are declared in code.
package atg.adapter.gsa;

import atg.adapter.version.CurrentVersionItem;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GSARepository implements MutableRepository {
  private final String mRepositoryName;
  private final Map<String, GSAItemDescriptor> mDescriptors = new HashMap<>();
  private final Map<String, CurrentVersionItem> mItems = new LinkedHashMap<>();
  private int mNextId = 100000;

  public GSARepository(String pRepositoryName) {
    mRepositoryName = pRepositoryName;
  }

  public String getRepositoryName() { return mRepositoryName; }

  /** Declares an item type; pSuperType names the type it extends, or is null. */
  public GSAItemDescriptor addItemDescriptor(String pName, String pSuperType) {
    GSAItemDescriptor desc = new GSAItemDescriptor(this, pName, mDescriptors.get(pSuperType));
    mDescriptors.put(pName, desc);
    return desc;
  }

  /** Declares that two item properties are the two sides of one relation. */
  public void setInverse(String pType, String pProperty, String pOtherType, String pOtherProperty) {
    mDescriptors.get(pType).mInverses.put(pProperty, pOtherProperty);
    mDescriptors.get(pOtherType).mInverses.put(pOtherProperty, pProperty);
  }

  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException {
    GSAItemDescriptor desc = mDescriptors.get(pName);
    if (desc == null)
      throw new RepositoryException("No item descriptor " + pName + " in " + mRepositoryName);
    return desc;
  }

  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    RepositoryItemDescriptor desc = getItemDescriptor(pDescriptorName);
    CurrentVersionItem item = pId == null ? null : mItems.get(pId);
    return item != null && desc.areInstances(item.getItemDescriptor()) ? item : null;
  }

  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException {
    return (MutableRepositoryItem) getItem(pId, pDescriptorName);
  }

  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException {
    return createItem(pDescriptorName + (mNextId++), pDescriptorName);
  }

  public MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException {
    return new CurrentVersionItem(this, (GSAItemDescriptor) getItemDescriptor(pDescriptorName), pId);
  }

  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    CurrentVersionItem item = (CurrentVersionItem) pItem;
    if (mItems.containsKey(item.getRepositoryId()))
      throw new RepositoryException("Duplicate id " + item.getRepositoryId());
    item.setTransient(false);
    mItems.put(item.getRepositoryId(), item);
    addReferenced(item);
    return item;
  }

  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
    if (pItem.isTransient())
      throw new RepositoryException("Item " + pItem + " was never added");
    addReferenced((CurrentVersionItem) pItem);
  }

  /** Adds the transient items pItem points at: saving an item stores the items it references. */
  private void addReferenced(CurrentVersionItem pItem) throws RepositoryException {
    for (String name : getPropertyNames(pItem))
      for (Object other : itemsOf(pItem.getPropertyValue(name)))
        if (other instanceof CurrentVersionItem && ((CurrentVersionItem) other).isTransient()
            && ((CurrentVersionItem) other).getRepository() == this)
          addItem((CurrentVersionItem) other);
  }

  public void removeItem(String pId, String pDescriptorName) throws RepositoryException {
    CurrentVersionItem item = (CurrentVersionItem) getItem(pId, pDescriptorName);
    if (item == null)
      throw new RepositoryException("No item " + pId + " of type " + pDescriptorName);
    RepositoryUtils.removeReferencesToItem(item);
    mItems.remove(pId);
    item.setRemoved(true);
  }

  /** Every added item of the type or of a type extending it. */
  public List<RepositoryItem> getItems(String pDescriptorName) throws RepositoryException {
    RepositoryItemDescriptor desc = getItemDescriptor(pDescriptorName);
    List<RepositoryItem> items = new ArrayList<>();
    for (CurrentVersionItem item : mItems.values())
      if (desc.areInstances(item.getItemDescriptor()))
        items.add(item);
    return items;
  }

  public RepositoryView getView(final String pDescriptorName) throws RepositoryException {
    getItemDescriptor(pDescriptorName);
    return new RepositoryView() {
      public QueryBuilder getQueryBuilder() { return new QueryBuilder(); }

      public RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException {
        List<RepositoryItem> found = new ArrayList<>();
        for (RepositoryItem item : getItems(pDescriptorName))
          if (pQuery.matches(item))
            found.add(item);
        return found.isEmpty() ? null : found.toArray(new RepositoryItem[0]);
      }
    };
  }

  /** An empty Set, List or Map for a property of that class, else null. */
  public static Object emptyValue(Class pType) {
    if (Set.class.isAssignableFrom(pType))
      return new LinkedHashSet<>();
    if (List.class.isAssignableFrom(pType))
      return new ArrayList<>();
    return Map.class.isAssignableFrom(pType) ? new HashMap<>() : null;
  }

  /** The items a value holds: the value itself, the members of a collection, or none. */
  private static Collection<RepositoryItem> itemsOf(Object pValue) {
    if (pValue instanceof RepositoryItem)
      return Collections.singletonList((RepositoryItem) pValue);
    if (pValue instanceof Collection)
      return new ArrayList<>((Collection<RepositoryItem>) pValue);
    return Collections.emptyList();
  }

  /** Sets a property and adds or drops the item on the other side of its relation. */
  public void setPropertyValue(CurrentVersionItem pItem, String pName, Object pValue) {
    String inverse = ((GSAItemDescriptor) pItem.getItemDescriptor()).getInverse(pName);
    if (inverse != null) {
      Collection<RepositoryItem> oldItems = itemsOf(pItem.getPropertyValue(pName));
      Collection<RepositoryItem> newItems = itemsOf(pValue);
      for (RepositoryItem other : oldItems)
        if (!newItems.contains(other))
          unlink((CurrentVersionItem) other, inverse, pItem);
      for (RepositoryItem other : newItems)
        if (!oldItems.contains(other))
          link((CurrentVersionItem) other, inverse, pItem);
    }
    pItem.setRawValue(pName, pValue);
  }

  /** Adds pOther to a property of pItem, leaving its own side alone. */
  static void link(CurrentVersionItem pItem, String pName, RepositoryItem pOther) {
    Object value = pItem.getPropertyValue(pName);
    if (value instanceof Collection) {
      if (!((Collection) value).contains(pOther))
        pItem.setRawValue(pName, copy((Collection) value, pOther, true));
    } else
      pItem.setRawValue(pName, pOther);
  }

  /** Drops pOther from a property of pItem, leaving its own side alone. */
  public static void unlink(CurrentVersionItem pItem, String pName, RepositoryItem pOther) {
    Object value = pItem.getPropertyValue(pName);
    if (value instanceof Collection)
      pItem.setRawValue(pName, copy((Collection) value, pOther, false));
    else if (value == pOther)
      pItem.setRawValue(pName, null);
  }

  /** A new collection of the same kind, so that one being read is not changed under its reader. */
  private static Collection copy(Collection pValue, Object pMember, boolean pAdd) {
    Collection copy = pValue instanceof Set ? new LinkedHashSet(pValue) : new ArrayList(pValue);
    if (pAdd)
      copy.add(pMember);
    else
      copy.remove(pMember);
    return copy;
  }

  /** The names of the item's properties. */
  public Set<String> getPropertyNames(RepositoryItem pItem) {
    return ((GSAItemDescriptor) ((CurrentVersionItem) pItem).getItemDescriptor()).getPropertyNames();
  }

  /** Every added item whose properties point at pTarget, with the property names. */
  public Map<CurrentVersionItem, List<String>> getReferrers(RepositoryItem pTarget) {
    Map<CurrentVersionItem, List<String>> referrers = new LinkedHashMap<>();
    for (CurrentVersionItem item : mItems.values())
      for (String name : ((GSAItemDescriptor) item.getItemDescriptor()).getPropertyNames())
        if (itemsOf(item.getPropertyValue(name)).contains(pTarget))
          referrers.computeIfAbsent(item, k -> new ArrayList<>()).add(name);
    return referrers;
  }
}
