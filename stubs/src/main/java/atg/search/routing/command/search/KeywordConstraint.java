// Stand-in of the host: KeywordConstraint, documents tagged with keywords.
package atg.search.routing.command.search;

public class KeywordConstraint extends BaseConstraint {
  public static String getTag() { return "keyword"; }
}
