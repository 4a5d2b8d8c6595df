// Stand-in of the host: a node of a tree, naming one repository item.
package atg.web.tree;

import atg.web.tree.repository.MutableRepositoryTreeDefinition;

public class TreeNode {
  private final String mPath;
  private final String mType;
  private final String mId;
  private final MutableRepositoryTreeDefinition mTreeDef;

  /**
   * @param pPath the node's path: its parent's path followed by "/type:id"
   */
  public TreeNode(String pPath, String pType, String pId, MutableRepositoryTreeDefinition pTreeDef) {
    mPath = pPath;
    mType = pType;
    mId = pId;
    mTreeDef = pTreeDef;
  }

  public String getPath() { return mPath; }
  /** The item descriptor name of the node's item. */
  public String getType() { return mType; }
  /** The repository id of the node's item. */
  public String getId() { return mId; }
  public MutableRepositoryTreeDefinition getTreeDef() { return mTreeDef; }
}
