// Stand-in of the host: a tree over a mutable repository, its links held in item properties.
package atg.web.tree.repository;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.repository.SecuredRepositoryItem;
import atg.repository.rql.RqlStatement;
import atg.security.SecurityException;
import atg.security.StandardAccessRights;
import atg.servlet.ServletUtil;
import atg.web.WebUIResources;
import atg.web.tree.CannotDeleteNonEmptyContainerException;
import atg.web.tree.LinkPositionOccupiedException;
import atg.web.tree.TreeException;
import atg.web.tree.TreeNode;
import atg.web.tree.TreeSecurityException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MutableRepositoryTreeDefinition extends GenericService {
  private Repository mRepository;
  private String mContainerPath;
  private String[] mItemTypes = {};
  private final Map<String, String> mChildPropertyNames = new HashMap<>();
  private final RepositoryTreeNodeFactory mTreeNodeFactory = new RepositoryTreeNodeFactory();

  public Repository getRepository() { return mRepository; }
  public void setRepository(Repository pRepository) { mRepository = pRepository; }

  /** The Nucleus path of the repository. */
  public String getContainerPath() { return mContainerPath; }
  public void setContainerPath(String pContainerPath) { mContainerPath = pContainerPath; }

  /** The item types the tree shows. */
  public void setItemTypes(String[] pItemTypes) { mItemTypes = pItemTypes; }

  /**
   * The parent's property that holds its children of a type, keyed "parentType.childType". A
   * property with one item holds one child; a Set or List holds many.
   */
  public Map<String, String> getChildPropertyNames() { return mChildPropertyNames; }

  public boolean isProhibitMoveToDescendant() { return true; }

  public RepositoryTreeNodeFactory getTreeNodeFactory() { return mTreeNodeFactory; }

  /** The RQL finding the top items of the tree, keyed by item type. */
  public HashMap getRootNodeRQL() { return new HashMap(); }

  /** The nodes of the items the root RQL finds. */
  public List<TreeNode> getRootNodes() throws RepositoryException {
    List<TreeNode> nodes = new ArrayList<>();
    for (Object entry : getRootNodeRQL().entrySet()) {
      Map.Entry<String, String> rql = (Map.Entry<String, String>) entry;
      RepositoryItem[] items = RqlStatement.parseRqlStatement(rql.getValue())
        .executeQuery(getRepository().getView(rql.getKey()), null);
      for (int i = 0; items != null && i < items.length; i++)
        nodes.add(new TreeNode("/" + type(items[i]) + ":" + items[i].getRepositoryId(), type(items[i]),
                               items[i].getRepositoryId(), this));
    }
    return nodes;
  }

  /** The item types the tree shows, each as "containerPath:itemType". */
  public Collection getFullyQualifiedTypes() {
    Collection<String> types = new ArrayList<>();
    for (String type : mItemTypes)
      types.add(getContainerPath() + ":" + type);
    return types;
  }

  /**
   * The node at pPossibleParentPath, or its nearest ancestor, that can hold an item of
   * pTypeToCreate (plain or fully qualified); null if none can.
   */
  public TreeNode getNearestPossibleParent(String pTypeToCreate, String pPossibleParentPath) {
    String type = pTypeToCreate.substring(pTypeToCreate.lastIndexOf(':') + 1);
    for (String path = pPossibleParentPath; path != null && path.length() > 0;
         path = path.substring(0, path.lastIndexOf('/'))) {
      String node = path.substring(path.lastIndexOf('/') + 1);
      String nodeType = node.substring(0, node.indexOf(':'));
      if (mChildPropertyNames.containsKey(nodeType + "." + type))
        return new TreeNode(path, nodeType, node.substring(node.indexOf(':') + 1), this);
    }
    return null;
  }

  /**
   * True if pChild can be put under pParent.
   * @throws LinkPositionOccupiedException if the parent's single child position holds another item
   */
  public boolean isLinkPossible(RepositoryItem pChild, RepositoryItem pParent)
    throws RepositoryException, TreeException {
    String property = getChildPropertyName(pParent, pChild);
    if (property == null)
      return false;
    Object value = pParent.getPropertyValue(property);
    if (value instanceof RepositoryItem && !value.equals(pChild))
      throw new LinkPositionOccupiedException(message("tree.message.errorLinkPositionOccupied", pChild, pParent));
    return true;
  }

  /** Puts pChild under pParent. */
  public void linkItem(RepositoryItem pChild, RepositoryItem pParent) throws RepositoryException, TreeException {
    if (!isLinkPossible(pChild, pParent))
      throw new TreeException(message("tree.message.errorLinkingItems", pChild, pParent));
    setChild(pParent, pChild, true);
  }

  /** Takes pChild from under pParent. */
  public void unlinkItem(RepositoryItem pParent, RepositoryItem pChild) throws RepositoryException, TreeException {
    setChild(pParent, pChild, false);
  }

  /** Moves pChild from pOldParent to pNewParent; never below itself when that is prohibited. */
  public void moveItem(RepositoryItem pChild, RepositoryItem pOldParent, RepositoryItem pNewParent)
    throws RepositoryException, TreeException {
    if (isProhibitMoveToDescendant() && isSourceDescendant(pChild, pNewParent))
      throw new TreeException(WebUIResources.format("tree.message.errorMovingItems", null,
                                                    ServletUtil.getCurrentRequest()));
    unlinkItem(pOldParent, pChild);
    linkItem(pChild, pNewParent);
  }

  /** True if pTarget is pSource or lies below it. */
  public boolean isSourceDescendant(RepositoryItem pSource, RepositoryItem pTarget) throws RepositoryException {
    if (pSource == null || pTarget == null)
      return false;
    if (pSource.equals(pTarget))
      return true;
    for (RepositoryItem child : getChildren(pSource))
      if (isSourceDescendant(child, pTarget))
        return true;
    return false;
  }

  /** Copies pSourceItem and puts the copy under pDestItem. */
  public RepositoryItem cloneItem(RepositoryItem pSourceItem, RepositoryItem pDestItem)
    throws RepositoryException, TreeException {
    RepositoryItem copy = RepositoryUtils.cloneItem(pSourceItem, false, null, (MutableRepository) getRepository(), null);
    linkItem(copy, pDestItem);
    return copy;
  }

  /**
   * Deletes an item that holds no children.
   * @throws TreeSecurityException if the item is secured and the user lacks the DESTROY right
   */
  public void deleteItem(RepositoryItem pItemToDelete)
    throws RepositoryException, TreeException, CannotDeleteNonEmptyContainerException {
    boolean allowed;
    try {
      allowed = !(pItemToDelete instanceof SecuredRepositoryItem)
        || ((SecuredRepositoryItem) pItemToDelete).hasAccess(StandardAccessRights.DESTROY);
    } catch (SecurityException e) {
      allowed = false;
    }
    if (!allowed)
      throw new TreeSecurityException(WebUIResources.format("tree.message.errorNoPermissionOnAsset",
        new Object[] { pItemToDelete.toString(), "delete" }, ServletUtil.getCurrentRequest()));
    if (!getChildren(pItemToDelete).isEmpty())
      throw new CannotDeleteNonEmptyContainerException(message("tree.message.errorDeletingNonEmptyContainer",
                                                                 pItemToDelete, null));
    RepositoryUtils.removeReferencesToItem(pItemToDelete);
    ((MutableRepository) getRepository()).removeItem(pItemToDelete.getRepositoryId(), type(pItemToDelete));
  }

  public MutableRepositoryItem getItemForUpdate(RepositoryItem pItem) throws RepositoryException {
    return ((MutableRepository) getRepository()).getItemForUpdate(pItem.getRepositoryId(), type(pItem));
  }

  private String getChildPropertyName(RepositoryItem pParent, RepositoryItem pChild) throws RepositoryException {
    return pParent == null ? null : mChildPropertyNames.get(type(pParent) + "." + type(pChild));
  }

  private List<RepositoryItem> getChildren(RepositoryItem pItem) throws RepositoryException {
    List<RepositoryItem> children = new ArrayList<>();
    for (Map.Entry<String, String> entry : mChildPropertyNames.entrySet()) {
      if (!entry.getKey().startsWith(type(pItem) + "."))
        continue;
      Object value = pItem.getPropertyValue(entry.getValue());
      if (value instanceof Collection)
        children.addAll((Collection<RepositoryItem>) value);
      else if (value != null)
        children.add((RepositoryItem) value);
    }
    return children;
  }

  /** Adds pChild to, or removes it from, the parent's property that holds children of its type. */
  private void setChild(RepositoryItem pParent, RepositoryItem pChild, boolean pAdd) throws RepositoryException {
    String property = getChildPropertyName(pParent, pChild);
    if (property == null)
      return;
    MutableRepositoryItem parent = getItemForUpdate(pParent);
    Object value = parent.getPropertyValue(property);
    if (value instanceof Collection) {
      Collection<Object> children = value instanceof Set ? new LinkedHashSet<>((Collection<?>) value)
        : new ArrayList<>((Collection<?>) value);
      if (pAdd)
        children.add(pChild);
      else
        children.remove(pChild);
      value = children;
    } else
      value = pAdd ? pChild : pChild.equals(value) ? null : value;
    parent.setPropertyValue(property, value);
    ((MutableRepository) getRepository()).updateItem(parent);
  }

  private static String message(String pKey, RepositoryItem pItem, RepositoryItem pOther) {
    return WebUIResources.format(pKey, new Object[] { pItem.getItemDisplayName(),
      pOther == null ? null : pOther.getItemDisplayName() }, ServletUtil.getCurrentRequest());
  }

  private static String type(RepositoryItem pItem) throws RepositoryException {
    return pItem.getItemDescriptor().getItemDescriptorName();
  }
}
