// Stand-in of the host: a filter on the assets an asset list shows.
package atg.web.assetmanager.list;

import atg.servlet.DynamoHttpServletRequest;
import java.util.List;

public interface AssetListFilter {
  /** The assets (RepositoryAssetWrappers) of pAssets that the list keeps. */
  List filterAssets(List pAssets, DynamoHttpServletRequest pRequest);
}
