// Stand-in of the host: an asset that is a repository item.
package atg.service.asset;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

public class RepositoryAssetWrapper {
  private final RepositoryItem mAsset;

  public RepositoryAssetWrapper(RepositoryItem pAsset) { mAsset = pAsset; }

  /** The repository item. */
  public Object getAsset() { return mAsset; }

  /** The item descriptor name of the item. */
  public String getType() throws RepositoryException { return mAsset.getItemDescriptor().getItemDescriptorName(); }
}
