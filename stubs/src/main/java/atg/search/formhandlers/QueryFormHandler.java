// Stand-in of the host: QueryFormHandler, runs its search request through the search engine.
package atg.search.formhandlers;

import atg.droplet.DropletException;
import atg.nucleus.GenericService;
import atg.search.client.SearchClient;
import atg.search.client.SearchSession;
import atg.search.routing.command.search.ConstraintsGroup;
import atg.search.routing.command.search.DocumentSetConstraint;
import atg.search.routing.command.search.QueryRequest;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import java.util.ArrayList;
import java.util.List;

public class QueryFormHandler extends GenericService {
  private QueryRequest mSearchRequest = new QueryRequest();
  private QueryRequest.Response mSearchResponse;
  private SearchContext mSearchContext;
  private SearchRequestProcessor[] mSearchRequestProcessors = new SearchRequestProcessor[0];
  private final List<DropletException> mFormExceptions = new ArrayList<DropletException>();

  public QueryRequest getSearchRequest() { return mSearchRequest; }
  public void setSearchRequest(QueryRequest pSearchRequest) { mSearchRequest = pSearchRequest; }

  /** The response of the last search, null when it failed. */
  public QueryRequest.Response getSearchResponse() { return mSearchResponse; }

  public void setSearchContext(SearchContext pSearchContext) { mSearchContext = pSearchContext; }

  public SearchRequestProcessor[] getSearchRequestProcessors() { return mSearchRequestProcessors; }
  public void setSearchRequestProcessors(SearchRequestProcessor[] pProcessors) { mSearchRequestProcessors = pProcessors; }

  /** Every document of the stand-in engine is deployed, so the switch changes nothing. */
  public void setForceDeployedOnlyAssets(boolean pForceDeployedOnlyAssets) {
  }

  /** The failures of the last search. */
  public List<DropletException> getFormExceptions() { return mFormExceptions; }

  /**
   * Sends the search request, narrowed by the processors' constraints (and to deployed documents when
   * forced), in the context's session, and gives the response to the processors. Engine errors come in
   * the response; a request the engine cannot run gives a form exception and false.
   */
  public boolean handleSearch(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
    mFormExceptions.clear();
    mSearchResponse = null;
    ConstraintsGroup given = mSearchRequest.getDocumentSetConstraints();
    ConstraintsGroup constraints = new ConstraintsGroup();
    if (given != null)
      constraints.add(given);
    try {
      for (SearchRequestProcessor processor : mSearchRequestProcessors) {
        DocumentSetConstraint constraint = processor.processRequest(mSearchRequest);
        if (constraint != null)
          constraints.add(constraint);
      }
      SearchClient client = mSearchContext.getSearchClient();
      SearchSession session = mSearchContext.getSearchSession(null);
      if (session == null) {
        session = client.beginSession();
        mSearchContext.setSearchSession(session);
      }
      mSearchRequest.setDocumentSetConstraints(constraints);
      mSearchResponse = client.search(mSearchRequest, session);
    } catch (RuntimeException e) {
      mFormExceptions.add(new DropletException(e.getMessage()));
      return false;
    } finally {
      mSearchRequest.setDocumentSetConstraints(given);
    }
    for (SearchRequestProcessor processor : mSearchRequestProcessors)
      processor.processResponse(mSearchResponse);
    return true;
  }
}
