// Stand-in of the host: describes one property of an item type.
package atg.beans;

public class DynamicPropertyDescriptor {
  private final String mName;
  private final Class mPropertyType;
  private String mDisplayName;

  public DynamicPropertyDescriptor(String pName, Class pPropertyType) {
    mName = pName;
    mPropertyType = pPropertyType;
    mDisplayName = pName;
  }

  public String getName() { return mName; }

  /** The value class: String, Integer, Float, Boolean, Date, RepositoryItem, Set, List or Map. */
  public Class getPropertyType() { return mPropertyType; }

  public String getDisplayName() { return mDisplayName; }
  public void setDisplayName(String pDisplayName) { mDisplayName = pDisplayName; }
}
