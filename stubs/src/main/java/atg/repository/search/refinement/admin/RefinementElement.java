// Stand-in of the host: a refine element, the definition of a facet.
package atg.repository.search.refinement.admin;

public class RefinementElement {
  private final String mProperty;

  public RefinementElement(String pProperty) {
    mProperty = pProperty;
  }

  /** The indexed property the facet refines on. */
  public String getProperty() { return mProperty; }
}
