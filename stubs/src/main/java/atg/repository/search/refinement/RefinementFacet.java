// Stand-in of the host: RefinementFacet, a facet defined by a refinement element item.
package atg.repository.search.refinement;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.refinement.admin.RefinementElement;
import atg.search.routing.command.search.Refinement;

public class RefinementFacet extends Facet {
  private final RepositoryItem mItem;
  private final String mPropertyPropertyName;
  private Refinement mRefinement;

  /**
   * @param pItem the refinement element; the facet takes its id and display name
   * @param pPropertyPropertyName the element's property naming the document property refined on
   */
  public RefinementFacet(RepositoryItem pItem, String pPropertyPropertyName) {
    super(pItem.getRepositoryId(), pItem.getItemDisplayName());
    mItem = pItem;
    mPropertyPropertyName = pPropertyPropertyName;
  }

  /** The refinement element, read again from its repository; a deleted one is an error. */
  public RefinementElement getRefinementElement() throws FacetException {
    try {
      RepositoryItem item = mItem.getRepository().getItem(getId(), mItem.getItemDescriptor().getItemDescriptorName());
      if (item == null)
        throw new FacetException("No refinement element " + getId());
      return new RefinementElement((String) item.getPropertyValue(mPropertyPropertyName));
    } catch (RepositoryException e) {
      throw new FacetException(e.getMessage());
    }
  }

  /** The values of the facet's property in the last search, or null when no document has the property. */
  public Refinement getRefinement() { return mRefinement; }
  public void setRefinement(Refinement pRefinement) { mRefinement = pRefinement; }
}
