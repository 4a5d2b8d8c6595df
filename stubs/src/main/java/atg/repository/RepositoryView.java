// Stand-in of the host: a queryable view of one item type.
package atg.repository;

public interface RepositoryView {
  QueryBuilder getQueryBuilder();
  RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException;
}
