// Stand-in of the host: the site search dimension, whose values are site ids.
package atg.repository.search.config;

public class SiteDimensionService extends SearchDimension {
  public boolean dimensionMatchesValue(String pSiteId, String pValue) {
    return pSiteId != null && pSiteId.equals(pValue);
  }
}
