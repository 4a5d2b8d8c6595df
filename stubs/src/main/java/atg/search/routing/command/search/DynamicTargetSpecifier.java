// Stand-in of the host: DynamicTargetSpecifier, the content and sites a search targets.
package atg.search.routing.command.search;

import java.util.List;

public class DynamicTargetSpecifier {
  private boolean mEnabled;
  private List<String> mContentLabels;
  private String mTargetType;
  private List<String> mSiteIds;
  private boolean mUseContextAdditionalSites;

  public boolean isEnabled() { return mEnabled; }
  public void setEnabled(boolean pEnabled) { mEnabled = pEnabled; }

  public List<String> getContentLabels() { return mContentLabels; }
  public void setContentLabels(List<String> pContentLabels) { mContentLabels = pContentLabels; }

  public String getTargetType() { return mTargetType; }
  public void setTargetType(String pTargetType) { mTargetType = pTargetType; }

  /** The sites searched; null searches the current site's documents (every site's without one). */
  public List<String> getSiteIds() { return mSiteIds; }
  public void setSiteIds(List<String> pSiteIds) { mSiteIds = pSiteIds; }

  /** Whether the sites sharing content with the current site are searched too (this engine knows no sharing). */
  public void setUseContextAdditionalSites(boolean pUseContextAdditionalSites) {
    mUseContextAdditionalSites = pUseContextAdditionalSites;
  }
}
