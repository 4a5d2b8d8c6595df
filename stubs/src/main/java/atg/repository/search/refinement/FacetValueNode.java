// Stand-in of the host: FacetValueNode, a facet value as a node of a facet's values.
package atg.repository.search.refinement;

public class FacetValueNode {
  private final FacetValue mFacetValue;

  public FacetValueNode(FacetValue pFacetValue) {
    mFacetValue = pFacetValue;
  }

  public FacetValue getFacetValue() { return mFacetValue; }
}
