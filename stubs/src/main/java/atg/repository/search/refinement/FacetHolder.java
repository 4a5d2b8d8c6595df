// Stand-in of the host: FacetHolder, a facet with its values after a search.
package atg.repository.search.refinement;

public class FacetHolder {
  private final Facet mFacet;
  private final FacetValueNode[] mFacetValueNodes;
  private final FacetValueNode[] mAllFacetValueNodes;

  public FacetHolder(Facet pFacet, FacetValueNode[] pFacetValueNodes, FacetValueNode[] pAllFacetValueNodes) {
    mFacet = pFacet;
    mFacetValueNodes = pFacetValueNodes;
    mAllFacetValueNodes = pAllFacetValueNodes;
  }

  public Facet getFacet() { return mFacet; }

  /** The values some results have. */
  public FacetValueNode[] getFacetValueNodes() { return mFacetValueNodes; }

  /** The values the indexed documents have, with their counts among the results (maybe 0). */
  public FacetValueNode[] getAllFacetValueNodes() { return mAllFacetValueNodes; }
}
