// Stand-in of the host: MetaProperty, an indexed property as search sees it.
package atg.repository.search;

import java.util.HashMap;
import java.util.Map;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;

public class MetaProperty {
  /** An indexed value of the property, with the key it is displayed by. */
  public static class MetaPropertyValue {
    private final String mDisplayKey;

    public MetaPropertyValue(String pDisplayKey) {
      mDisplayKey = pDisplayKey;
    }

    public String getDisplayKey() {
      return mDisplayKey;
    }
  }

  private final String mName;
  private final String mDisplayName;
  private final PropertyTypeEnum mTypeEnum;
  private final DynamicPropertyDescriptor mPropertyDescriptor;
  private final Map<String, MetaPropertyValue> mIndexedValuesMap = new HashMap<String, MetaPropertyValue>();
  private boolean mSubitem;

  /**
   * @param pPropertyDescriptor the repository property behind the meta property, or null
   */
  public MetaProperty(String pName, String pDisplayName, PropertyTypeEnum pTypeEnum,
      DynamicPropertyDescriptor pPropertyDescriptor) {
    mName = pName;
    mDisplayName = pDisplayName;
    mTypeEnum = pTypeEnum;
    mPropertyDescriptor = pPropertyDescriptor;
  }

  public String getName() {
    return mName;
  }

  public String getDisplayName() {
    return mDisplayName;
  }

  public PropertyTypeEnum getTypeEnum() {
    return mTypeEnum;
  }

  public DynamicPropertyDescriptor getPropertyDescriptor() {
    return mPropertyDescriptor;
  }

  /** The indexed values keyed by value; add to it to declare them. */
  public Map<String, MetaPropertyValue> getIndexedValuesMap() {
    return mIndexedValuesMap;
  }

  /** The display key of an indexed value, or null when the value has none. */
  public String getDisplayValue(String pValue) {
    MetaPropertyValue value = mIndexedValuesMap.get(pValue);
    return value == null ? null : value.getDisplayKey();
  }

  public boolean isSubitem() {
    return mSubitem;
  }

  public void setSubitem(boolean pSubitem) {
    mSubitem = pSubitem;
  }
}
