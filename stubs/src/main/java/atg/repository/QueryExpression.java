// Stand-in of the host: one side of a comparison query.
package atg.repository;

public interface QueryExpression {
  Object getValue(RepositoryItem pItem);
}
