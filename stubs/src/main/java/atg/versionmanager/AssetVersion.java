// Stand-in of the host: the working version of an asset in a workspace.
package atg.versionmanager;

import atg.repository.RepositoryItem;

public class AssetVersion {
  private final RepositoryItem mRepositoryItem;

  public AssetVersion(RepositoryItem pRepositoryItem) {
    mRepositoryItem = pRepositoryItem;
  }

  public RepositoryItem getRepositoryItem() { return mRepositoryItem; }
}
