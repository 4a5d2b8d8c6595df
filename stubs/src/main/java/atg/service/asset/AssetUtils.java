// Stand-in of the host: asset URIs of repository items ("atgasset:/repository/type/id").
package atg.service.asset;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import java.util.HashMap;
import java.util.Map;

public class AssetUtils {
  private static final String PREFIX = "atgasset:/";
  private static final Map<String, Repository> sRepositories = new HashMap<>();

  public static String createAssetURI(RepositoryItem pItem) throws AssetResolverException {
    try {
      Repository repository = pItem.getRepository();
      sRepositories.put(repository.getRepositoryName(), repository);
      return PREFIX + repository.getRepositoryName() + "/"
          + pItem.getItemDescriptor().getItemDescriptorName() + "/" + pItem.getRepositoryId();
    } catch (RepositoryException e) {
      throw new AssetResolverException(e.getMessage());
    }
  }

  public static String createAssetURI(Object pVersion, RepositoryItem pItem, Object pWorkspace, Object pBranch,
      Object pProject, Object pTask, Object pOther) throws AssetResolverException {
    return createAssetURI(pItem);
  }

  /** The item an asset URI names. */
  public static RepositoryItem resolveItem(String pURI) throws AssetResolverException {
    String[] parts = pURI == null || !pURI.startsWith(PREFIX) ? null : pURI.substring(PREFIX.length()).split("/");
    // Only repositories registered by an earlier createAssetURI call resolve here, unlike ATG,
    // which finds the repository by its name.
    Repository repository = parts == null || parts.length != 3 ? null : sRepositories.get(parts[0]);
    RepositoryItem item = null;
    try {
      item = repository == null ? null : repository.getItem(parts[2], parts[1]);
    } catch (RepositoryException e) {
      item = null;
    }
    if (item == null)
      throw new AssetResolverException("Cannot resolve asset " + pURI);
    return item;
  }
}
