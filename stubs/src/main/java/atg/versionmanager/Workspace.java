// Stand-in of the host: a workspace holding working versions of assets.
package atg.versionmanager;

import atg.repository.RepositoryItem;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Workspace {
  private final String mName;
  private final Map<RepositoryItem, AssetVersion> mWorkingVersions = new LinkedHashMap<>();

  public Workspace(String pName) {
    mName = pName;
  }

  public String getName() { return mName; }

  /** Starts a working version of the item in this workspace. */
  public AssetVersion checkOut(RepositoryItem pItem) {
    return mWorkingVersions.computeIfAbsent(pItem, AssetVersion::new);
  }

  public AssetVersion getWorkingVersion(Asset pAsset) { return mWorkingVersions.get(pAsset.getRepositoryItem()); }

  public Collection<AssetVersion> getWorkingVersions() { return mWorkingVersions.values(); }
}
