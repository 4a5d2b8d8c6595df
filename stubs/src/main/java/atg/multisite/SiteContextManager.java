// Stand-in of the host: SiteContextManager, the stack of the current site contexts.
package atg.multisite;

import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import java.util.ArrayDeque;
import java.util.Deque;

public class SiteContextManager extends GenericService {
  private static final Deque<SiteContext> sContexts = new ArrayDeque<SiteContext>();

  /** The id of the site of the innermost pushed context, or null. */
  public static String getCurrentSiteId() {
    SiteContext context = sContexts.peek();
    return context == null ? null : context.getSite().getRepositoryId();
  }

  /** The context of the site of the id; an unknown site is an error. */
  public SiteContext getSiteContext(String pSiteId) throws RepositoryException {
    RepositoryItem site = SiteManager.getSiteManager().getSite(pSiteId);
    if (site == null)
      throw new RepositoryException("No site " + pSiteId);
    return new SiteContext(site);
  }

  public void pushSiteContext(SiteContext pContext) {
    sContexts.push(pContext);
  }

  public void popSiteContext(SiteContext pContext) {
    sContexts.remove(pContext);
  }
}
