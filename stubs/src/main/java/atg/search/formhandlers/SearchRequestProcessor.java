// Stand-in of the host: SearchRequestProcessor, a part of a query form handler's search.
package atg.search.formhandlers;

import atg.search.routing.command.search.DocumentSetConstraint;
import atg.search.routing.command.search.QueryRequest;

public interface SearchRequestProcessor {
  /** Called before the request is sent: a constraint the results must meet besides the request's, or null. */
  DocumentSetConstraint processRequest(QueryRequest pRequest);

  /** Called with the engine's response. */
  void processResponse(QueryRequest.Response pResponse);
}
