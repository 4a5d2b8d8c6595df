// Stand-in of the host: SiteManager, the sites of a multisite installation.
package atg.multisite;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

public class SiteManager extends GenericService {
  /** The Nucleus path of the site manager. */
  public static final String PATH = "/atg/multisite/SiteManager";

  private boolean mMultisiteEnabled;
  private Repository mSiteRepository;

  public static SiteManager getSiteManager() {
    return (SiteManager) Nucleus.getGlobalNucleus().resolveName(PATH);
  }

  public boolean isMultisiteEnabled() { return mMultisiteEnabled; }
  public void setMultisiteEnabled(boolean pMultisiteEnabled) { mMultisiteEnabled = pMultisiteEnabled; }

  /** The repository of the sites, items of type "siteConfiguration". */
  public void setSiteRepository(Repository pSiteRepository) { mSiteRepository = pSiteRepository; }

  /** The site of the id, or null. */
  public RepositoryItem getSite(String pSiteId) throws RepositoryException {
    return mSiteRepository.getItem(pSiteId, "siteConfiguration");
  }
}
