// Stand-in of the host: an item of the in-memory repository, transient until added.
package atg.adapter.version;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.SecuredRepositoryItem;
import atg.security.AccessRight;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CurrentVersionItem implements MutableRepositoryItem, SecuredRepositoryItem {
  private final GSARepository mRepository;
  private final GSAItemDescriptor mItemDescriptor;
  private final String mRepositoryId;
  private final Map<String, Object> mValues = new HashMap<>();
  private boolean mTransient = true;
  private boolean mRemoved;
  private final Set<AccessRight> mDeniedRights = new HashSet<>();

  public CurrentVersionItem(GSARepository pRepository, GSAItemDescriptor pItemDescriptor, String pId) {
    mRepository = pRepository;
    mItemDescriptor = pItemDescriptor;
    mRepositoryId = pId;
  }

  public String getRepositoryId() { return mRepositoryId; }

  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }

  public Repository getRepository() { return mRepository; }

  public boolean isTransient() { return mTransient; }
  public void setTransient(boolean pTransient) { mTransient = pTransient; }

  public boolean isRemoved() { return mRemoved; }
  public void setRemoved(boolean pRemoved) { mRemoved = pRemoved; }

  /** The value (or the one it derives from); a Set, List or Map property that was never set reads as an empty one. */
  public Object getPropertyValue(String pName) {
    Object value = mValues.get(pName);
    String derivation = value == null ? mItemDescriptor.getDerivation(pName) : null;
    if (derivation != null) {
      Object from = this;
      for (String name : derivation.split("\\."))
        from = from == null ? null : ((atg.repository.RepositoryItem) from).getPropertyValue(name);
      return from;
    }
    if (value == null && mItemDescriptor.hasProperty(pName)) {
      value = GSARepository.emptyValue(mItemDescriptor.getPropertyDescriptor(pName).getPropertyType());
      if (value != null)
        mValues.put(pName, value);
    }
    return value;
  }

  /** Sets the value and keeps the property on the other side of a parent/child relation in step. */
  public void setPropertyValue(String pName, Object pValue) {
    mRepository.setPropertyValue(this, pName, pValue);
  }

  /** Sets the value alone, with nothing on the other side. */
  public void setRawValue(String pName, Object pValue) { mValues.put(pName, pValue); }

  /** True unless the right was denied to the current user. */
  public boolean hasAccess(AccessRight pRight) { return !mDeniedRights.contains(pRight); }

  public void denyAccess(AccessRight pRight) { mDeniedRights.add(pRight); }

  public String getItemDisplayName() {
    Object name = mItemDescriptor.hasProperty("displayName") ? getPropertyValue("displayName") : null;
    return name != null ? name.toString() : mRepositoryId;
  }

  public String toString() {
    return mItemDescriptor.getItemDescriptorName() + ":" + mRepositoryId;
  }
}
