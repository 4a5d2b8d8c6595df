// Stand-in of the host: where refine elements (facets) are kept.
package atg.repository.search.refinement.admin;

import atg.repository.Repository;

public class RefinementElementPropertyManager {
  private Repository mRepository;

  public Repository getRepository() { return mRepository; }
  public void setRepository(Repository pRepository) { mRepository = pRepository; }

  public String getItemDescriptorName() { return "refineElement"; }

  /** The refine element's property naming the indexed property it refines on. */
  public String getPropertyPropertyName() { return "property"; }
}
