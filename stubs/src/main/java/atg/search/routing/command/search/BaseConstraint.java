// Stand-in of the host: BaseConstraint, the base of the engine's document set constraints.
package atg.search.routing.command.search;

import atg.search.client.SearchClient;

public abstract class BaseConstraint implements DocumentSetConstraint {
  /** The engine stand-in evaluates groups, language and string constraints; it refuses the others. */
  public boolean accept(SearchClient.Document pDocument) {
    throw new UnsupportedOperationException(getClass().getSimpleName() + " is not evaluated by the search engine");
  }
}
