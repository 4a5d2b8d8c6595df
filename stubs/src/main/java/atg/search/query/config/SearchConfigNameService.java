// Stand-in of the host: SearchConfigNameService, finds search configurations in an application's dimension tree.
package atg.search.query.config;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.rql.RqlStatement;
import atg.repository.search.config.SearchDimension;
import atg.repository.search.config.SearchDimensionManagerService;
import atg.repository.search.config.VisitedSearchDimensionNode;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dimension tree: a dimensionTreeInfo item of the application names the root dimension folder; a
 * folder splits by its dimension service into child folders and search configurations, each with a
 * dimension value, a node without one taking all other values. The stand-in repository holds one
 * version of each item, so the deployed-only flags change nothing.
 */
public class SearchConfigNameService extends GenericService {
  private Repository mRepository;
  private SearchConfigurationPropertyManager mPropertyManager;
  private SearchDimensionManagerService mSearchDimensionManagerService;
  private String mApplicationName;

  /** The search configuration repository. */
  public void setRepository(Repository pRepository) { mRepository = pRepository; }

  public void setPropertyManager(SearchConfigurationPropertyManager pPropertyManager) { mPropertyManager = pPropertyManager; }

  public void setSearchDimensionManagerService(SearchDimensionManagerService pService) { mSearchDimensionManagerService = pService; }

  /** The application whose tree is searched; null takes the first tree. */
  public void setApplicationName(String pApplicationName) { mApplicationName = pApplicationName; }

  /** The root folder of the application's dimension tree, or null. */
  protected RepositoryItem getRootNode() throws RepositoryException {
    SearchConfigurationPropertyManager pm = mPropertyManager;
    String rql = mApplicationName == null ? "ALL" : pm.getApplicationPropertyName() + " = \"" + mApplicationName + "\"";
    RepositoryItem[] infos = RqlStatement.parseRqlStatement(rql).executeQuery(
        mRepository.getView(pm.getDimensionTreeInfoItemName()), null);
    return infos == null || infos.length == 0 ? null
        : (RepositoryItem) infos[0].getPropertyValue(pm.getDimensionTreeInfoRootDimensionNodePropertyName());
  }

  private boolean isFolder(RepositoryItem pItem) throws RepositoryException {
    return mPropertyManager.getDimensionFolderItemName().equals(pItem.getItemDescriptor().getItemDescriptorName());
  }

  private String getDimensionValue(RepositoryItem pNode) {
    String value = (String) pNode.getPropertyValue(mPropertyManager.getDimensionNodeDimensionValuePropertyName());
    return value == null || value.length() == 0 ? null : value;
  }

  /** The child folders, then the search configurations of the folder. */
  private List<RepositoryItem> getChildren(RepositoryItem pFolder, boolean pFoldersOnly) {
    List<RepositoryItem> children = new ArrayList<RepositoryItem>();
    for (String property : new String[] { mPropertyManager.getDimensionFolderChildDimensionFoldersPropertyName(),
        pFoldersOnly ? null : mPropertyManager.getDimensionFolderSearchConfigsPropertyName() }) {
      Collection<RepositoryItem> items = property == null ? null : (Collection<RepositoryItem>) pFolder.getPropertyValue(property);
      if (items != null)
        children.addAll(items);
    }
    return children;
  }

  /**
   * The dimension values that lead to the configuration: for each folder above it, the folder's
   * dimension with the value of the node below it ("all others" nodes give none).
   */
  public Map<String, String> getSearchConfigurationDimensionValues(RepositoryItem pSearchConfig, boolean pDeployedOnly) {
    Map<String, String> values = new HashMap<String, String>();
    String parentsProperty = mPropertyManager.getSearchConfigParentDimensionFoldersPropertyName();
    for (RepositoryItem node = pSearchConfig; ; ) {
      Collection<RepositoryItem> parents = (Collection<RepositoryItem>) node.getPropertyValue(parentsProperty);
      if (parents == null || parents.isEmpty())
        return values;
      RepositoryItem parent = parents.iterator().next();
      if (getDimensionValue(node) != null)
        values.put((String) parent.getPropertyValue(mPropertyManager.getDimensionFolderDimensionServicePropertyName()),
            getDimensionValue(node));
      node = parent;
      parentsProperty = mPropertyManager.getDimensionFolderParentDimensionFoldersPropertyName();
    }
  }

  /**
   * Walks down the tree from the root: under each folder its children are tried, those with a value
   * before the "all others" one, until one matches; a child matches when its value is the one given for
   * the folder's dimension, or the profile matches it on a profile based dimension. Every node tried is
   * listed, with whether it matched; the walk ends at a search configuration or where nothing matched.
   */
  public List<VisitedSearchDimensionNode> traverseSearchDimensionTree(RepositoryItem pProfile,
      HashMap pDimensionValues, boolean pDeployedOnly) throws RepositoryException {
    List<VisitedSearchDimensionNode> visited = new ArrayList<VisitedSearchDimensionNode>();
    RepositoryItem node = getRootNode();
    if (node == null)
      return visited;
    visited.add(new VisitedSearchDimensionNode(node, true, true));
    while (node != null && isFolder(node)) {
      String dimension = (String) node.getPropertyValue(mPropertyManager.getDimensionFolderDimensionServicePropertyName());
      SearchDimension searchDimension = mSearchDimensionManagerService.getSearchDimensionByName(dimension);
      Object wanted = pDimensionValues == null ? null : pDimensionValues.get(dimension);
      List<RepositoryItem> children = getChildren(node, false);
      children.sort(Comparator.comparing(child -> getDimensionValue(child) == null));
      node = null;
      for (RepositoryItem child : children) {
        String value = getDimensionValue(child);
        boolean match = value == null || value.equals(wanted)
            || (pProfile != null && searchDimension != null && searchDimension.dimensionMatchesValue(pProfile, value));
        visited.add(new VisitedSearchDimensionNode(child, isFolder(child), match));
        if (match) {
          node = child;
          break;
        }
      }
    }
    return visited;
  }

  /** Whether a folder of the tree splits by the named dimension service. */
  public boolean isSearchDimensionTreeContainsService(String pServiceName) {
    try {
      List<RepositoryItem> folders = new ArrayList<RepositoryItem>();
      RepositoryItem root = getRootNode();
      if (root != null)
        folders.add(root);
      for (int i = 0; i < folders.size(); i++) {
        if (pServiceName.equals(folders.get(i).getPropertyValue(mPropertyManager.getDimensionFolderDimensionServicePropertyName())))
          return true;
        folders.addAll(getChildren(folders.get(i), true));
      }
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
    }
    return false;
  }
}
