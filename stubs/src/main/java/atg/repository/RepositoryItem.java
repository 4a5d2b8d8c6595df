// Stand-in of the host: a repository item.
package atg.repository;

public interface RepositoryItem {
  String getRepositoryId();
  Object getPropertyValue(String pPropertyName);
  RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;
  String getItemDisplayName();
  Repository getRepository();
  boolean isTransient();
}
