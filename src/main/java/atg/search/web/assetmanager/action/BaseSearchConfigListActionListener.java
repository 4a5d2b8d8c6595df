package atg.search.web.assetmanager.action;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.web.assetmanager.action.GenericListActionListener;

import java.util.Set;

/**
 * This class overrides pre-delete method of GenericListActionListener
 * to prohibit deletion of BaseSearchConfiguration repository item
 * if there are derived Search Configurations attached. 
 *<p>
 * <b>Parameters</b>
 *<ul> 
 * <li><b>searchConfigurationPropertyManager</b> - type: atg.repository.search.config.admin.SearchConfigurationPropertyManager
 *</ul>  
*/
public class BaseSearchConfigListActionListener extends GenericListActionListener {
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/action/BaseSearchConfigListActionListener.java#2 $$Change: 651448 $";
    
    /**
     * Required before the listener is used, because preDeleteCheck reads the item descriptor name
     * and the derived search configs property name from it.
     */
    private SearchConfigurationPropertyManager mSearchConfigurationPropertyManager;

    
    /** 
     * Return repository property manager for Search Configuration Repository
     */
    public SearchConfigurationPropertyManager getSearchConfigurationPropertyManager () {
        return mSearchConfigurationPropertyManager;
    }

    /**
     * Assign repository property manager for Search Configuration Repository
     */
    public void setSearchConfigurationPropertyManager (SearchConfigurationPropertyManager pSearchConfigurationPropertyManager) {
        mSearchConfigurationPropertyManager = pSearchConfigurationPropertyManager;
    }

    /**
     * Overriding this method in order to throw exception in the case when
     * user tries to delete Base Search Configuration item which has some
     * derived SCs attached to it.
     * 
     * @param pItem repository item being deleted
     * 
     */
    public void preDeleteCheck(RepositoryItem pItem) {
        // A null item passes the check and deletion is allowed.
        if (pItem == null) {
            return;
        }
        SearchConfigurationPropertyManager propertyManager = 
            getSearchConfigurationPropertyManager();
        // Only items of the base search configuration descriptor are checked; items of any other
        // type are allowed through unchanged.
        try {
            // Make sure if user is deleting BaseSearchConfiguration item         
            if (!propertyManager.getBaseSearchConfigItemName().equals(
                    pItem.getItemDescriptor().getItemDescriptorName())) {
               return;
            }
            Set derivedSearchConfigs = (Set) pItem.getPropertyValue(
                propertyManager.getBaseSearchConfigDerivedSearchConfigsPropertyName());
            // A null or empty derived set allows deletion. Any derived search configuration blocks
            // it with a localized RuntimeException.
            if (derivedSearchConfigs != null && ! derivedSearchConfigs.isEmpty()) {
                throw new RuntimeException (getMultiBundleFormatter().
          format("baseSearchConfigListActionListener.error.derivedSC"));
            }
        }
        catch (RepositoryException rex){
            if (isLoggingError()) logError(rex.getMessage(),rex);
            // A repository failure also blocks the delete, as an unchecked exception wrapping the
            // cause, because the check cannot report a checked exception.
            throw new RuntimeException(rex.getMessage(), rex);
        }
    }
}
