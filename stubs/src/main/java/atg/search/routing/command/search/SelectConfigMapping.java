// Stand-in of the host: SelectConfigMapping, a category the engine could select refinements for.
package atg.search.routing.command.search;

public class SelectConfigMapping {
  private final String mMappingValue;
  private final boolean mSelected;

  public SelectConfigMapping(String pMappingValue, boolean pSelected) {
    mMappingValue = pMappingValue;
    mSelected = pSelected;
  }

  public String getMappingValue() { return mMappingValue; }
  public boolean isSelected() { return mSelected; }
}
