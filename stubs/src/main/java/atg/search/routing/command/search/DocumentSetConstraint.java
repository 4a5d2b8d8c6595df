// Stand-in of the host: DocumentSetConstraint, a condition on the documents a search may return.
package atg.search.routing.command.search;

import atg.search.client.SearchClient;

public interface DocumentSetConstraint {
  /** Tells whether the document meets the condition. */
  boolean accept(SearchClient.Document pDocument);
}
