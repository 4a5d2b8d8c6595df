// Stand-in of the host: FacetValue, a value of a facet, with the number of results having it.
package atg.repository.search.refinement;

public class FacetValue {
  private final Facet mFacet;
  private final Object mValue;
  private final String mSeparator;
  private final int mMatchingDocsCount;

  /** @param pSeparator the facet trail separator */
  public FacetValue(Facet pFacet, Object pValue, String pSeparator) {
    this(pFacet, pValue, pSeparator, 0);
  }

  public FacetValue(Facet pFacet, Object pValue, String pSeparator, int pMatchingDocsCount) {
    mFacet = pFacet;
    mValue = pValue;
    mSeparator = pSeparator;
    mMatchingDocsCount = pMatchingDocsCount;
  }

  public Facet getFacet() { return mFacet; }
  public Object getValue() { return mValue; }
  public String getSeparator() { return mSeparator; }
  public int getMatchingDocsCount() { return mMatchingDocsCount; }

  /** The note of a value the engine adds for debugging; the engine stand-in adds none. */
  public String getDebug() { return null; }

  /** The value's facet trail entry: "<facet id><separator><value>". */
  public String toString() { return mFacet.getId() + mSeparator + mValue; }
}
