// Stand-in of the host: the type of a repository item.
package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

public interface RepositoryItemDescriptor {
  String getItemDescriptorName();
  boolean hasProperty(String pPropertyName);
  DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName);
  boolean areInstances(RepositoryItemDescriptor pDescriptor);
  Repository getRepository();
}
