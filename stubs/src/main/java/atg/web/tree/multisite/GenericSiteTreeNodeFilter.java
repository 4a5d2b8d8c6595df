// Stand-in of the host: the base of tree filters that keep what belongs to the current site.
package atg.web.tree.multisite;

import atg.multisite.SiteContextManager;
import atg.nucleus.GenericService;

public class GenericSiteTreeNodeFilter extends GenericService {
  /** The id of the current site, null when there is none. */
  public String getSiteId() {
    return SiteContextManager.getCurrentSiteId();
  }
}
