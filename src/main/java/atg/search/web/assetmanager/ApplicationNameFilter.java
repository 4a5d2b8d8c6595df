package atg.search.web.assetmanager;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.service.asset.RepositoryAssetWrapper;
import atg.servlet.DynamoHttpServletRequest;
import atg.web.assetmanager.list.AssetListFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An AssetListFilter which will filter
 * Base Search Config assets to only expose ones
 * for the configured Search application name.
 */
public class ApplicationNameFilter
  extends GenericService
  implements AssetListFilter {

  public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/ApplicationNameFilter.java#2 $$Change: 651448 $";
  
  /**
   * Shared by all instances; it supplies only the name of the application property.
   */
  public static SearchConfigurationPropertyManager sPropertyManager = new SearchConfigurationPropertyManager();
  
  
  /**
   * From List of BaseSearchConfig repository assets, keep only those
   * whose application name matches the current application name.
   * @param pAssets List of assets to filter.
   * @param pRequest The current Request.
   * @return A new list of filtered assets. 
   */
  public List filterAssets(List pAssets, DynamoHttpServletRequest pRequest) {
    // A null name disables filtering, and the caller gets back the same list object it passed in.
    String applicationName = SearchRepositoryUtils.getApplicationName();
    
    // If the application name is not set
    // there is nothing to filter on so the assets are returned
    // without further processing.
    if(applicationName == null) {
      return pAssets;
    }
    
    // Search through the list of assets and try to find any
    // which have an application name matching the current one.
    ArrayList filteredSearchResults = new ArrayList();
    try {
      Iterator aItr = pAssets.iterator();
      while(aItr.hasNext()) {
        // Every element must be a RepositoryAssetWrapper around a RepositoryItem. A
        // ClassCastException reaches the catch below, and the whole list is returned unfiltered.
        RepositoryAssetWrapper asset = (RepositoryAssetWrapper)aItr.next();
        RepositoryItem bscItem = (RepositoryItem)asset.getAsset();
        
        // Get the application name for this asset.
        String applicationPropName = sPropertyManager.getBaseSearchConfigApplicationPropertyName();
        // Assets whose item type has no application property are left out, not kept.
        if(bscItem.getItemDescriptor().hasProperty(applicationPropName)) {
          String assetAppName = (String)bscItem.getPropertyValue(applicationPropName);
          // If the asset's application matches the current
          // application name, then include it in the list of valid assets.
          if(applicationName.equals(assetAppName)) {
            filteredSearchResults.add(asset);
          }
          // This asset's Application doesn't match so filter it out.
        }
      }
      
      // return the list of assets with non supported application names filtered out
      return filteredSearchResults;
      
    } catch (Exception e) {
      // Any failure discards the partial result and returns the input list unchanged.
      if(isLoggingError()) {
        logError(e);
      }
      // Something went wrong.  Return a list of unfiltered assets.
      return pAssets;
    }
  }
}
