// Stand-in of the host: SiteContext, the site a request works for.
package atg.multisite;

import atg.repository.RepositoryItem;

public class SiteContext {
  private final RepositoryItem mSite;

  public SiteContext(RepositoryItem pSite) {
    mSite = pSite;
  }

  public RepositoryItem getSite() { return mSite; }
}
