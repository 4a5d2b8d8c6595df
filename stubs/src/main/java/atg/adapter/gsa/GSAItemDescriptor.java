// Stand-in of the host: an item type of the in-memory repository, which may extend another.
package atg.adapter.gsa;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import java.util.HashMap;
import java.util.Map;

public class GSAItemDescriptor implements RepositoryItemDescriptor {
  private final GSARepository mRepository;
  private final String mName;
  private final GSAItemDescriptor mSuperType;
  private final Map<String, DynamicPropertyDescriptor> mProperties = new HashMap<>();
  /** Property name -> the item type its items point at, for references and collections of items. */
  final Map<String, String> mItemTypes = new HashMap<>();
  /** Property name -> the property on the other side that must point back. */
  final Map<String, String> mInverses = new HashMap<>();
  private final Map<String, String> mDerivations = new HashMap<>();

  GSAItemDescriptor(GSARepository pRepository, String pName, GSAItemDescriptor pSuperType) {
    mRepository = pRepository;
    mName = pName;
    mSuperType = pSuperType;
  }

  public String getItemDescriptorName() { return mName; }

  public Repository getRepository() { return mRepository; }

  public DynamicPropertyDescriptor getPropertyDescriptor(String pName) {
    DynamicPropertyDescriptor desc = mProperties.get(pName);
    return desc == null && mSuperType != null ? mSuperType.getPropertyDescriptor(pName) : desc;
  }

  public boolean hasProperty(String pName) { return getPropertyDescriptor(pName) != null; }

  /** True when items of pDescriptor are items of this type (the same type or one extending it). */
  public boolean areInstances(RepositoryItemDescriptor pDescriptor) {
    for (GSAItemDescriptor d = (GSAItemDescriptor) pDescriptor; d != null; d = d.mSuperType)
      if (d == this)
        return true;
    return false;
  }

  public String getItemType(String pProperty) {
    String type = mItemTypes.get(pProperty);
    return type == null && mSuperType != null ? mSuperType.getItemType(pProperty) : type;
  }

  /** The property on the other side of the relation, or null. */
  public String getInverse(String pProperty) {
    String inverse = mInverses.get(pProperty);
    return inverse == null && mSuperType != null ? mSuperType.getInverse(pProperty) : inverse;
  }

  /** Declares a property; pItemType names the item type of a reference or a collection of items. */
  public GSAItemDescriptor addProperty(String pName, Class pType, String pItemType) {
    mProperties.put(pName, new DynamicPropertyDescriptor(pName, pType));
    if (pItemType != null)
      mItemTypes.put(pName, pItemType);
    return this;
  }

  public GSAItemDescriptor addProperty(String pName, Class pType) { return addProperty(pName, pType, null); }

  /** Declares a property whose value, when not set, is read along pPath ("a.b") from the item. */
  public GSAItemDescriptor addDerivedProperty(String pName, Class pType, String pPath) {
    addProperty(pName, pType);
    mDerivations.put(pName, pPath);
    return this;
  }

  public String getDerivation(String pProperty) {
    String path = mDerivations.get(pProperty);
    return path == null && mSuperType != null ? mSuperType.getDerivation(pProperty) : path;
  }

  /** Declares a property with a descriptor of its own, such as an enumerated one. */
  public GSAItemDescriptor addProperty(DynamicPropertyDescriptor pDescriptor) {
    mProperties.put(pDescriptor.getName(), pDescriptor);
    return this;
  }

  /** The names of the properties of this type and the types it extends. */
  public java.util.Set<String> getPropertyNames() {
    java.util.Set<String> names = new java.util.HashSet<>(mProperties.keySet());
    if (mSuperType != null)
      names.addAll(mSuperType.getPropertyNames());
    return names;
  }

  public String toString() { return mName; }
}
