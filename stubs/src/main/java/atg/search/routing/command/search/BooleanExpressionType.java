// Stand-in of the host: BooleanExpressionType, how a constraints group joins its members.
package atg.search.routing.command.search;

public enum BooleanExpressionType {
  AND, OR
}
