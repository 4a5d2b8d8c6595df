// Stand-in of the host: SearchConfigurationRequestProcessor, names the search configuration a search uses.
package atg.search.query.config;

import atg.nucleus.GenericService;
import atg.search.formhandlers.SearchRequestProcessor;
import atg.search.routing.command.search.DocumentSetConstraint;
import atg.search.routing.command.search.QueryRequest;

public class SearchConfigurationRequestProcessor extends GenericService implements SearchRequestProcessor {
  private String mSearchConfigName;

  /** The id of the search configuration, or null for none. */
  public String getSearchConfigName() { return mSearchConfigName; }
  public void setSearchConfigName(String pSearchConfigName) { mSearchConfigName = pSearchConfigName; }

  /** The engine stand-in ranks by relevance alone, so the configuration narrows nothing. */
  public DocumentSetConstraint processRequest(QueryRequest pRequest) {
    return null;
  }

  public void processResponse(QueryRequest.Response pResponse) {
  }
}
