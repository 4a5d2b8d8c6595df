// Stand-in of the host: a search dimension (language, site, a profile property...) and its values.
package atg.repository.search.config;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchDimension extends GenericService {
  private String mDimensionName;
  private String mDisplayName;
  private List<String> mDimensionValues = new ArrayList<>();
  private String mProfilePropertyName;

  public String getDimensionName() { return mDimensionName; }
  public void setDimensionName(String pName) { mDimensionName = pName; }

  public String getDisplayName() { return mDisplayName; }
  public void setDisplayName(String pDisplayName) { mDisplayName = pDisplayName; }

  public List getDimensionValues() { return mDimensionValues; }
  public void setDimensionValues(String... pValues) { mDimensionValues = new ArrayList<>(Arrays.asList(pValues)); }

  /** The values and the "all others" value (null). */
  public List getAllDimensionValues() {
    List<String> all = new ArrayList<>(mDimensionValues);
    all.add(null);
    return all;
  }

  /** The profile property this dimension reads; null when it is not profile based. */
  public void setProfilePropertyName(String pName) { mProfilePropertyName = pName; }

  public boolean isProfileBased() { return mProfilePropertyName != null; }

  /** True when the user's profile holds the value. */
  public boolean dimensionMatchesValue(RepositoryItem pProfile, String pValue) {
    return isProfileBased() && pValue != null && pValue.equals(pProfile.getPropertyValue(mProfilePropertyName));
  }
}
