// Stand-in of the host: a query over the items of a view.
package atg.repository;

public interface Query {
  boolean matches(RepositoryItem pItem);
}
