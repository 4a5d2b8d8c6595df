// Stand-in of the host: a versioned asset, here one repository item.
package atg.versionmanager;

import atg.repository.RepositoryItem;

public class Asset {
  private final RepositoryItem mRepositoryItem;

  public Asset(RepositoryItem pRepositoryItem) {
    mRepositoryItem = pRepositoryItem;
  }

  public RepositoryItem getRepositoryItem() { return mRepositoryItem; }
}
