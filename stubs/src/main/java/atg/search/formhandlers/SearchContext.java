// Stand-in of the host: SearchContext, the search client and the session a user searches in.
package atg.search.formhandlers;

import atg.nucleus.GenericService;
import atg.search.client.SearchClient;
import atg.search.client.SearchSession;

public class SearchContext extends GenericService {
  private SearchClient mSearchClient;
  private SearchSession mSearchSession;

  public SearchClient getSearchClient() { return mSearchClient; }
  public void setSearchClient(SearchClient pSearchClient) { mSearchClient = pSearchClient; }

  /** The session kept, when the token is null or the session's id; else null. */
  public SearchSession getSearchSession(String pToken) {
    return mSearchSession != null && (pToken == null || pToken.equals(mSearchSession.getId())) ? mSearchSession : null;
  }

  public void setSearchSession(SearchSession pSearchSession) { mSearchSession = pSearchSession; }
}
