package atg.search.web.assetmanager.tree;

import atg.core.util.StringUtils;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.search.config.SiteDimensionService;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.web.tree.TreeNode;
import atg.web.tree.multisite.GenericSiteTreeNodeFilter;

import java.util.Set;

/**
 * This class is used to filter the tree when in multisite mode.
 *
 **/

public class SearchConfigTreeSiteFilter 
    extends GenericSiteTreeNodeFilter {
    
    /**
     * this is the class version string
     **/
    @SuppressWarnings({"unused", "hiding"})
    public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/tree/SearchConfigTreeSiteFilter.java#2 $$Change: 651448 $";

    //-------------------------------------
    /**
       propertyManager
    */
    //-------------------------------------
    private SearchConfigurationPropertyManager mPropertyManager;

    /**
       Get the propertyManager property.<p>
       @return the property manager
       @see #setPropertyManager
    */
    public SearchConfigurationPropertyManager getPropertyManager() {
        return mPropertyManager;
    }

    /**
       Set the propertyManager property<p>
       @see #getPropertyManager
    */
    public void setPropertyManager(SearchConfigurationPropertyManager pPropertyManager) {
        mPropertyManager = pPropertyManager;
    }

    //-------------------------------------
    /**
       siteDimensionService
    */
    //-------------------------------------
    private SiteDimensionService mSiteDimensionService;

    /**
       Get the siteDimensionService property.<p>
       @return the site dimension service
       @see #setSiteDimensionService
    */
    public SiteDimensionService getSiteDimensionService() {
        return mSiteDimensionService;
    }

    /**
       Set the siteDimensionService property<p>
       @see #getSiteDimensionService
    */
    public void setSiteDimensionService(SiteDimensionService pSiteDimensionService) {
        mSiteDimensionService = pSiteDimensionService;
    }

    /**
     * Returns true to keep the node visible. With no current site, every node is kept. Only
     * dimension folders and search-config items are checked further, and any exception hides the
     * node.
     */
    public boolean accept(TreeNode pNode) {
        try {
            String currentSiteId = getSiteId();

            if (StringUtils.isEmpty(currentSiteId)) {
                return true;
            }

            SearchConfigurationPropertyManager propertyManager = getPropertyManager();
            if(!propertyManager.getDimensionFolderItemName().equals(pNode.getType()) &&
                !propertyManager.getSearchConfigItemName().equals(pNode.getType())) {
                return true; // Not a search-config folder or item.
            }
            
            // Find the parent folder for this node.
            SearchConfigTreeDefinition treeDef = 
                (SearchConfigTreeDefinition)pNode.getTreeDef();
            Repository repository = treeDef.getRepository();
            // The node is reloaded from the repository by its id and type so its parent-folder and
            // dimension properties can be read.
            RepositoryItem item = repository.getItem(pNode.getId(), pNode.getType());
            Set parents = null;
            if(propertyManager.getDimensionFolderItemName()
               .equals(item.getItemDescriptor().getItemDescriptorName())) {
                // Only the first element of the parent set, in the set's iteration order, is
                // examined; an empty set (the root folder) gives no parent.
                parents =
                    ((Set)item.getPropertyValue(propertyManager.getDimensionFolderParentDimensionFoldersPropertyName()));

            }
            else if(propertyManager.getSearchConfigItemName()
               .equals(item.getItemDescriptor().getItemDescriptorName())) {
                parents =
                    ((Set)item.getPropertyValue(propertyManager.getSearchConfigParentDimensionFoldersPropertyName()));
            }
            RepositoryItem parentFolder = (parents == null || parents.isEmpty()) ? null
                : (RepositoryItem)parents.iterator().next();
            
            // Not all search-config items live below a folder. E.g. application configuration
            // It's OK for us to be able to reach these items. Otherwise the tree would collapse.
            if(parentFolder == null) {
                return true; 
            }

            // Now if we have a parent folder, check if the parent folder is 
            // associated with a site dimension service. 
            SiteDimensionService siteDimensionService = getSiteDimensionService();
            // Only folders bound to the site dimension service restrict access. A folder with no
            // service name or with another dimension leaves its children visible.
            String dimensionServiceName =  (String)parentFolder.getPropertyValue(
                propertyManager.getDimensionFolderDimensionServicePropertyName());
            // If not then this item is accessible.
            if(StringUtils.isEmpty(dimensionServiceName) || 
               !dimensionServiceName.equals(siteDimensionService.getDimensionName())) {
                return true;
            }

            String itemDimensionValue = (String)item.getPropertyValue(
                propertyManager.getDimensionNodeDimensionValuePropertyName());
            // The final decision compares the current site id with the item's own dimension value.
            return siteDimensionService.dimensionMatchesValue(currentSiteId, 
                                                              itemDimensionValue);
        } 
        catch (Exception ex) {
            // If there is some error then prevent access to this item.
            if (isLoggingError()) {
                logError(ex.getMessage(), ex);
            }
            // Errors deny access rather than expose the node.
            return false;
        }
    }
}
