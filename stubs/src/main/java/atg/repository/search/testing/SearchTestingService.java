// Stand-in of the host: SearchTestingService, the search environments a search test can run in.
package atg.repository.search.testing;

import atg.core.i18n.LocaleUtils;
import atg.multisite.SiteManager;
import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.search.client.SearchClient;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SearchTestingService extends GenericService {
  private String mDefaultContentLabel;
  private String mDefaultTargetType;
  private SearchClient mSearchClient;

  /** The content label tests run against by default; null takes the first the engine holds. */
  public String getDefaultContentLabel() { return mDefaultContentLabel; }
  public void setDefaultContentLabel(String pDefaultContentLabel) { mDefaultContentLabel = pDefaultContentLabel; }

  public String getDefaultTargetType() { return mDefaultTargetType; }
  public void setDefaultTargetType(String pDefaultTargetType) { mDefaultTargetType = pDefaultTargetType; }

  public void setSearchClient(SearchClient pSearchClient) { mSearchClient = pSearchClient; }

  /** The sites of the documents searched under the content label and target type. */
  public RepositoryItem[] getAvailableSites(String pContentLabel, String pTargetType) {
    List<RepositoryItem> sites = new ArrayList<RepositoryItem>();
    Set<String> ids = new LinkedHashSet<String>();
    for (SearchClient.Document document : mSearchClient.getDocuments(pContentLabel, pTargetType)) {
      if (document.getSite() != null)
        ids.add(document.getSite());
    }
    try {
      for (String id : ids) {
        RepositoryItem site = SiteManager.getSiteManager().getSite(id);
        if (site != null)
          sites.add(site);
      }
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
    }
    return sites.toArray(new RepositoryItem[0]);
  }

  /** The languages of the documents searched under the content label and target type. */
  public List<Locale> getAvailableLocales(String pContentLabel, String pTargetType) {
    Set<Locale> locales = new LinkedHashSet<Locale>();
    for (SearchClient.Document document : mSearchClient.getDocuments(pContentLabel, pTargetType))
      locales.add(LocaleUtils.constructLocale(document.getLanguage()));
    return new ArrayList<Locale>(locales);
  }
}
