// Stand-in of the host: asset manager helpers (assets by URI, item types, the current project).
package atg.web.assetmanager;

import atg.epub.project.Project;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.servlet.RepositoryFormHashtable;
import atg.repository.servlet.RepositoryFormList;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.asset.RepositoryAssetWrapper;
import atg.versionmanager.AssetVersion;
import java.util.Collection;

public class Utils {
  private static Project sCurrentProject;

  public static RepositoryAssetWrapper getAsset(String pURI) throws AssetResolverException {
    return new RepositoryAssetWrapper(AssetUtils.resolveItem(pURI));
  }

  public static RepositoryItem getRepositoryItem(String pURI) throws AssetResolverException {
    return AssetUtils.resolveItem(pURI);
  }

  public static String getAssetURI(RepositoryItem pItem) throws AssetResolverException {
    return AssetUtils.createAssetURI(pItem);
  }

  /** The name of the type of the asset. */
  public static String getTypeDisplayName(String pURI) throws AssetResolverException, RepositoryException {
    return AssetUtils.resolveItem(pURI).getItemDescriptor().getItemDescriptorName();
  }

  /** True when the item is of the type or of a type extending it. */
  public static boolean isItemOfType(RepositoryItem pItem, String pType) throws RepositoryException {
    return pItem.getRepository().getItemDescriptor(pType).areInstances(pItem.getItemDescriptor());
  }

  public static boolean isAssetOfType(AssetVersion pVersion, String pType) throws RepositoryException {
    return isItemOfType(pVersion.getRepositoryItem(), pType);
  }

  /** The project of the session, or null. */
  public static Project getCurrentProject() { return sCurrentProject; }
  public static void setCurrentProject(Project pProject) { sCurrentProject = pProject; }

  /** Fills the form list with the items. */
  public static void initializeRepositoryFormList(RepositoryFormList pList, Collection pItems) {
    pList.clear();
    for (Object item : pItems)
      pList.add(new RepositoryFormHashtable((RepositoryItem) item));
  }
}
