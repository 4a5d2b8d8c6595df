package atg.search.web.assetmanager;

import atg.core.i18n.LocaleUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryItem;
import atg.repository.search.config.SearchDimensionManagerService;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.service.asset.AssetResolverException;
import atg.service.asset.RepositoryAssetWrapper;
import atg.servlet.DynamoHttpServletRequest;
import atg.web.assetmanager.SessionInfo;
import atg.web.assetmanager.Utils;
import atg.web.assetmanager.editor.AssetEditor;
import atg.web.assetmanager.editor.LinkAssetRepositoryFormHandler;
import atg.web.assetmanager.list.AssetListFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * An AssetListFilter which will filter
 * Base Search Config assets to only expose ones
 * which have a locale matching the current request's locale
 * or the nearest matching parent locale.
 */
public class BaseSearchConfigLocaleFilter 
  extends GenericService
  implements AssetListFilter {
   
   public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/BaseSearchConfigLocaleFilter.java#2 $$Change: 651448 $";

  /**
   * Shared by all instances; it supplies the type and locale property names.
   */
  public static SearchConfigurationPropertyManager sPropertyManager = new SearchConfigurationPropertyManager();

  /** Service used to determine the current locale. */ 
  SearchDimensionManagerService mSearchDimensionManager; 

  /**
   * Component path to find the SearchDimensionManagerService component.
   */
  public static final String DIM_MANAGER_COMPONENT_PATH =
                               "/atg/search/config/SearchDimensionManagerService";

  /**
   * Component path to find the SearchConfig Search Config form handler component.
   */
  public static final String SEARCH_CONFIG_FH_PATH = 
                               "/atg/search/web/assetmanager/SearchConfigFormHandler";                                                 

  /** Language of the current asset's SearchConfig/Category */ 
  String mLanguage;


  /**
   * Set the search dimension manager. This is the service used
   * to determine the current locale.
   * @param pSearchDimensionManager the search dimension service.
   */
  public void setSearchDimensionManager(SearchDimensionManagerService pSearchDimensionManager)
  {
    mSearchDimensionManager = pSearchDimensionManager;
  }

  /**
   * Get the search dimension manager. This is the service used
   * to determine the current locale.
   * @return the search dimension manager
   */
  public SearchDimensionManagerService getSearchDimensionManager()
  {
    return(mSearchDimensionManager);
  }

  /**
   * Retrieves the language that this SearchConfig/Category is assigned.
   */
  public String getLanguage() {
    return mLanguage;
  }

  /**
   * Sets the language of this SearchConfig/Category.  Or more 
   * accurately, sets the language of the parent SearchConfig/Category as
   * determined by the UI at the time of a create.
   */
  public void setLanguage(String pLanguage) {
    mLanguage = pLanguage;
  }

  /**
   * A dimension manager set in configuration takes precedence; the global component is looked up
   * only when none was set.
   */
  public void doStartService() 
    throws ServiceException
  {
    if (mSearchDimensionManager == null) {
      mSearchDimensionManager = (SearchDimensionManagerService)Nucleus.
        getGlobalNucleus().resolveName(DIM_MANAGER_COMPONENT_PATH);
    }      
  }
  

  /**
   * From List of BaseSearchConfig repository assets, filter out any which
   * have a different locale than the current locale. 
   * <p>
   * Specifically, this method will compare the locale property of the asset
   and the current locale in the following manner:
   <p>
   * <li>Filter asset if the asset's locale property is non-null and isn't
   * the same as the current locale or the asset's locale isn't 
   * a supported parent locale of the current locale.
   * The longest matching locale is considered to be the supported parent.  For example
   * if we have three Base Search Config items (BSC) with the following
   * locales en, en_US and en_US_OH, then a current locale of en_US would allow the
   * BSC items with en and en_US, but would filter out en_US_OH.
   * <li>If the asset's locale property is null then it isn't filtered out.
   * @param pAssets List of assets to filter.
   * @param pRequest The current Request.
   * @return A new list of filtered assets. 
   */
  public List filterAssets(List pAssets, DynamoHttpServletRequest pRequest) {

    // Always show the asset list if there aren't any assets to filter.
    if (pAssets == null || pAssets.size() == 0) {
      // A null or empty input is returned as the same object, with no lookups.
      return pAssets;
    }
    
    // A language set on this component wins. Otherwise it is derived from the config open in the
    // asset editor or, during creation, from the parent item.
    String scDerivedLanguageStr = getLanguage();
    
    // If we don't have a derived language from the formhandler,
    // try to get it from the SearchConfig
    ArrayList filteredSearchResults = new ArrayList();
    
    try{
      if (scDerivedLanguageStr == null || scDerivedLanguageStr.length() == 0)
      {
 
        // Null session info, a null editor or a null form handler throws a NullPointerException.
        // The general catch handles it, and the list comes back unfiltered.
        SessionInfo sessionInfo  = SearchRepositoryUtils.getSessionInfo();
        String assetEditorPath = sessionInfo.getAssetEditorViewPath();

        // Try first to get the SearchConfig from the AssetEditor
        AssetEditor editor = (AssetEditor) pRequest.resolveName(assetEditorPath);
        String uri = editor.getAssetContext().getAssetURI();
        
        // We have a Search Config so get the atg/search/search-config repository item and pull its language
        if(uri != null && !(uri.trim().equals(""))){

          // The SearchConfig repository item.
          RepositoryItem searchConfig = (RepositoryItem)Utils.getAsset(uri).getAsset();

          // The language for the current SearchConfig- Use this language to filter by.
          scDerivedLanguageStr = SearchRepositoryUtils.getLanguageInheritedFromAncestorFolder(searchConfig, 
            mSearchDimensionManager.getLanguageDimensionService());
        } else{

          // We must be in Search Config creation mode in which case no AssetContextPath asset exists yet.
          // Now we look at the parent folder to see if we created from a site/Locale folder
          LinkAssetRepositoryFormHandler lfh = (LinkAssetRepositoryFormHandler) pRequest.resolveName(SEARCH_CONFIG_FH_PATH);
          RepositoryItem parentItem = lfh.getParentRepositoryItem();

          // Ok this came from creation in either a Site or a Locale folder so lets find out the language.
          // or we are a draft so just get ALL_OTHERS 
          if(parentItem != null){  
            scDerivedLanguageStr = SearchRepositoryUtils.getLanguageInheritedFromAncestorFolder(parentItem, 
              mSearchDimensionManager.getLanguageDimensionService());
          }
        }
      }
      
      // If we don't know the language then just show all Base Search Configs.
      // If we have found that we belong to ALL_OTHERS then just do the same
      if(scDerivedLanguageStr == null || scDerivedLanguageStr.length() == 0 
         || scDerivedLanguageStr.equals(SearchRepositoryUtils.ALL_OTHERS)){
        return pAssets;
      }
    
      // Determine the locale based on the language.
      Locale scLocale = LocaleUtils.constructLocale(mSearchDimensionManager.getLanguageDimensionService().getLocale(scDerivedLanguageStr));
    
      // Search through the list of assets and try to find any
      // which have a Locale matching the current locale.
      Iterator aItr = pAssets.iterator();
      while(aItr.hasNext()) {
        RepositoryAssetWrapper baseSearchConfig = (RepositoryAssetWrapper)aItr.next();
      
        // Only consider filtering if the search config is of type baseSearchConfig
        if(!sPropertyManager.getBaseSearchConfigItemName().equals(baseSearchConfig.getType())) {
          // return the full list of assets if the search config type
          // isn't one that can be currently filtered on so we don't get
          // an error when we get another type of RepositoryAssetWrapper
          return pAssets;
        }
              
        // Get the locale and see if it matches.
        RepositoryItem bscItem = (RepositoryItem)baseSearchConfig.getAsset();
        String localePropName = sPropertyManager.getGenericSearchConfigLocalePropertyName();
        String bscLocaleStr = (String)bscItem.getPropertyValue(localePropName);
        
        // Get the BSC locale from the locale attribute.
        Locale bscLocale = LocaleUtils.constructLocale(bscLocaleStr);
      
        // If we returned a Locale and the BSC Locale isn't a longest match 
        // filter it out of the results
        // Otherwise leave the item in the search results
        if(bscLocale == null || LocaleUtils.isLongestMatch(bscLocale, scLocale)) {
          // This asset has the same or less specific locale as the
          // current locale so add it to the search results.
          filteredSearchResults.add(baseSearchConfig);
        }
      } 
    } catch (AssetResolverException are){

       if(isLoggingError()) {
        logError(are);
      }
      // Asset resolution failures also fall back to the unfiltered list.
      return pAssets;
      
    } catch (Exception e) {
      if(isLoggingError()) {
        logError(e);
      }
      // Something went wrong.  Return a list of unfiltered assets.
      return pAssets;
    }

    //Return the search results
    return filteredSearchResults;
  }

}
