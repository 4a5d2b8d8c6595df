// Stand-in of the host: the named search dimensions.
package atg.repository.search.config;

import atg.nucleus.GenericService;
import java.util.ArrayList;
import java.util.List;

public class SearchDimensionManagerService extends GenericService {
  private final List<SearchDimension> mSearchDimensions = new ArrayList<>();

  public void addSearchDimension(SearchDimension pDimension) { mSearchDimensions.add(pDimension); }

  public List<SearchDimension> getSearchDimensions() { return mSearchDimensions; }

  public SearchDimension getSearchDimensionByName(String pName) {
    for (SearchDimension dimension : mSearchDimensions)
      if (dimension.getDimensionName().equals(pName))
        return dimension;
    return null;
  }

  public LanguageDimensionService getLanguageDimensionService() {
    for (SearchDimension dimension : mSearchDimensions)
      if (dimension instanceof LanguageDimensionService)
        return (LanguageDimensionService) dimension;
    return null;
  }
}
