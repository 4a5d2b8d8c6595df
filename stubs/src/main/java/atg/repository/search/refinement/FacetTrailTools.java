// Stand-in of the host: FacetTrailTools, reads and writes facet trails "<facet id>:<value>:<facet id>:<value>...".
package atg.repository.search.refinement;

import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.refinement.admin.RefinementElementPropertyManager;
import java.util.ArrayList;
import java.util.List;

public class FacetTrailTools extends GenericService {
  /** The facet values of a trail, and the trail string createFacetTrail made of them. */
  public static class FacetTrailElements {
    private FacetValue[] mFacetValues = new FacetValue[0];
    private String mTrailString;

    public FacetValue[] getFacetValues() { return mFacetValues; }
    public void setFacetValues(FacetValue[] pFacetValues) { mFacetValues = pFacetValues; }

    public String getTrailString() { return mTrailString; }
  }

  private final String mFacetTrailSeparator = ":";
  private RefinementElementPropertyManager mRefinementElementPropertyManager;

  public String getFacetTrailSeparator() { return mFacetTrailSeparator; }

  /** Where the refinement elements, the facets, are kept. */
  public RefinementElementPropertyManager getRefinementElementPropertyManager() { return mRefinementElementPropertyManager; }
  public void setRefinementElementPropertyManager(RefinementElementPropertyManager pManager) {
    mRefinementElementPropertyManager = pManager;
  }

  /** The facet of the refinement element item. */
  public RefinementFacet createFacet(RepositoryItem pItem) {
    return new RefinementFacet(pItem, mRefinementElementPropertyManager.getPropertyPropertyName());
  }

  /** The facet of the id; an unknown one is an error. */
  public RefinementFacet getFacet(String pId) throws FacetException {
    try {
      RepositoryItem item = mRefinementElementPropertyManager.getRepository().getItem(pId,
          mRefinementElementPropertyManager.getItemDescriptorName());
      if (item == null)
        throw new FacetException("No facet " + pId);
      return createFacet(item);
    } catch (RepositoryException e) {
      throw new FacetException(e.getMessage());
    }
  }

  /**
   * The facet values of a trail entry "<facet id><separator><value>".
   * @param pSeparator the separator, null for the trail separator
   */
  public ArrayList parseFacetValueString(String pEntry, String pSeparator) throws FacetException {
    String separator = pSeparator == null ? mFacetTrailSeparator : pSeparator;
    int at = pEntry.indexOf(separator);
    if (at < 0)
      throw new FacetException("Not a facet value: " + pEntry);
    ArrayList<FacetValue> values = new ArrayList<FacetValue>();
    values.add(new FacetValue(getFacet(pEntry.substring(0, at)), pEntry.substring(at + separator.length()), separator));
    return values;
  }

  /** Adds the values of the trail entry that the list does not hold yet. */
  public void processAddFacet(ArrayList pValues, String pEntry) throws FacetException {
    for (Object value : parseFacetValueString(pEntry, null)) {
      if (!containsEntry(pValues, value.toString()))
        pValues.add(value);
    }
  }

  private static boolean containsEntry(List pValues, String pEntry) {
    for (Object value : pValues) {
      if (value.toString().equals(pEntry))
        return true;
    }
    return false;
  }

  public void processAddMultipleFacets(ArrayList pValues, List<String> pEntries) throws FacetException {
    for (String entry : pEntries)
      processAddFacet(pValues, entry);
  }

  /** Removes the values whose trail entry is the one given. */
  public void processRemoveFacet(ArrayList pValues, String pEntry) {
    pValues.removeIf(value -> value.toString().equals(pEntry));
  }

  /**
   * Makes the trail string of the elements' values.
   * @param pSeparator the separator, null for the trail separator
   */
  public FacetTrailElements createFacetTrail(FacetTrailElements pElements, String pSeparator) {
    String separator = pSeparator == null ? mFacetTrailSeparator : pSeparator;
    StringBuilder trail = new StringBuilder();
    for (FacetValue value : pElements.getFacetValues()) {
      if (trail.length() > 0)
        trail.append(separator);
      trail.append(value.getFacet().getId()).append(separator).append(value.getValue());
    }
    pElements.mTrailString = trail.toString();
    return pElements;
  }
}
