// Stand-in of the host: FacetException, a facet or facet value that cannot be found or read.
package atg.repository.search.refinement;

public class FacetException extends Exception {
  public FacetException(String pMessage) {
    super(pMessage);
  }
}
