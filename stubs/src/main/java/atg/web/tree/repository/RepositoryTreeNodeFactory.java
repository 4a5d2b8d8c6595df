// Stand-in of the host: makes the tree nodes of repository items.
package atg.web.tree.repository;

import atg.repository.RepositoryItem;
import atg.web.assetmanager.Utils;
import atg.web.tree.TreeException;
import atg.web.tree.TreeNode;

public class RepositoryTreeNodeFactory {
  /**
   * Makes the node of the item an asset URI names.
   * @param pParentPath the path of the parent node, null for a top node
   */
  public TreeNode createNode(String pParentPath, String pAssetURI, MutableRepositoryTreeDefinition pTreeDef)
    throws TreeException {
    try {
      RepositoryItem item = Utils.getRepositoryItem(pAssetURI);
      String type = item.getItemDescriptor().getItemDescriptorName();
      return new TreeNode((pParentPath == null ? "" : pParentPath) + "/" + type + ":" + item.getRepositoryId(),
                          type, item.getRepositoryId(), pTreeDef);
    } catch (Exception e) {
      throw new TreeException("No tree node for " + pAssetURI + ": " + e);
    }
  }
}
