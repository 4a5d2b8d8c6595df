// Stand-in of the host: a repository of items.
package atg.repository;

public interface Repository {
  String getRepositoryName();
  RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException;
  RepositoryItemDescriptor getItemDescriptor(String pDescriptorName) throws RepositoryException;
  RepositoryView getView(String pDescriptorName) throws RepositoryException;
}
