// Stand-in of the host: DocSortCommon, how results are sorted.
package atg.search.routing.command.search;

public enum DocSortCommon {
  /** By relevance to the question. */
  RELEVANCE,
  /** By a property's string value. */
  STRPROP,
  /** By a property's numeric value. */
  NUMPROP
}
