// Stand-in of the host: Facet, a way to refine search results.
package atg.repository.search.refinement;

public class Facet {
  private final String mId;
  private final String mLabel;

  public Facet(String pId, String pLabel) {
    mId = pId;
    mLabel = pLabel;
  }

  public String getId() { return mId; }
  public String getLabel() { return mLabel; }

  /** The note of a facet the engine adds for debugging; the engine stand-in adds none. */
  public String getDebug() { return null; }
}
