package atg.search.web.droplet;

import atg.core.i18n.MultiBundleFormatter;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.nucleus.naming.ParameterName;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.config.SearchDimensionManagerService;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.search.web.assetmanager.SearchRepositoryUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.ServletException;

//--------------------------------------------------------------------------------------------------------
/**
 * Used to retrieve the language display name for a search configuration :
 * <p>
 * 
 * input parameters:<br>
 * <dl>
 *   <dt>search config item parameter
 *   <dd>Passed in as a request parameter, this is the search config item.  The item can be transient. If the item is not 
 *       transient then its parent folder is looked up from the repository.
 *   <dt>parent item parameter
 *   <dd>If the search config is transient, then this parameter must be set to the parent dimension folder 
 *       that the search config item will be added to. 
 *   <dt>element name parameter
 *   <dd>A request parameter used to specify the name of the output which is substituted for 'element' in the 
 *   output parameter. The default is 'element'.
 * </dl>
 * <p>
 * 
 * output parameters:<br>
 * <dl>
 *   <dt>element name
 *   <dd>parameter set to the language display name.
 *   <dt> languageInherited 
 *   <dd>rendered if a language display name was found.
 *   <dt> languageNotInherited 
 *   <dd>rendered if no language display name was found.
 *   <dt> empty 
 *   <dd>rendered if there is no search config item or the parent folder is a language dimension folder.
 *   <dt> error 
 *   <dd>rendered if a repository exception occurs.
 * </dl>
 * <p>
 * 
 * Example:<br>
 * <pre>
 *  &lt;dsp:droplet bean="/atg/search/web/droplet/SearchConfigLanguageSelection"&gt;
 *    &lt;dsp:param name="item" param="searchConfigItem"/&gt;
 *    &lt;dsp:param name="parentItem" param="searchConfigElement"/&gt;
 *    &lt;dsp:param name="elementName" value="languageElement"/&gt;
 *    &lt;dsp:oparam name="languageInherited"&gt;
 *      &lt;dsp:valueof param="languageElement"/&gt;
 *    &lt;/dsp:oparam&gt;
 *  &lt;/dsp:droplet&gt;
 * </pre>
 *
 */  
//--------------------------------------------------------------------------------------------------------

public class SearchConfigLanguageSelection
  extends DynamoServlet
{
  public static  String CLASS_VERSION = 
    "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/droplet/SearchConfigLanguageSelection.java#2 $$Change: 651448 $";

  public static final String ITEM = "item";
  public static final String PARENT_ITEM = "parentItem";
  public static final ParameterName EMPTY = ParameterName.getParameterName("empty");
  public static final ParameterName ERROR = ParameterName.getParameterName("error");
  public static final ParameterName OUTPUT_START = ParameterName.getParameterName("outputStart");
  public static final ParameterName LANGUAGE_INHERITED = ParameterName.getParameterName("languageInherited");
  public static final ParameterName LANGUAGE_NOT_INHERITED = ParameterName.getParameterName("languageNotInherited");
  public static final ParameterName OUTPUT_END = ParameterName.getParameterName("outputEnd");
  public static final String ELEMENT = "element";
  public static final ParameterName ELEMENT_NAME = ParameterName.getParameterName("elementName");
  public static SearchConfigurationPropertyManager sPropertyManager = new SearchConfigurationPropertyManager();
  /**
   * This Nucleus path is used only when no manager is set through properties; see doStartService.
   */
  public static final String DIM_MANAGER_COMPONENT_PATH = "/atg/search/config/SearchDimensionManagerService";

  // Configured via properties
  SearchDimensionManagerService mSearchDimensionManager;
  private MultiBundleFormatter         mFormatter;
  
  public void setSearchDimensionManager(SearchDimensionManagerService pSearchDimensionManager){
    mSearchDimensionManager = pSearchDimensionManager;
  }

  public SearchDimensionManagerService getSearchDimensionManager(){
    return mSearchDimensionManager;
  }

  public MultiBundleFormatter getFormatter()
  {
    return mFormatter;
  }

  public void setFormatter(MultiBundleFormatter pFormatter)
  {
    mFormatter = pFormatter;
  }

  /**
   * Resolve the SearchDimensionManagerService from Nucleus if it isn't configured
   */
  public void doStartService()
    throws ServiceException
  {
    // A manager configured through properties takes precedence over the global lookup.
    if (mSearchDimensionManager == null) {  
      mSearchDimensionManager = (SearchDimensionManagerService)
        Nucleus.getGlobalNucleus().resolveName(DIM_MANAGER_COMPONENT_PATH);  
    }
  }

  //------------------------------------------------------------------------------------------------------
  /**
   * Sets the language display name of the search config and renders languageInherited or
   * languageNotInherited depending on whether one was found.
   */
  //------------------------------------------------------------------------------------------------------    
  public void service(
      DynamoHttpServletRequest pRequest,DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
    RepositoryItem searchConfig = (RepositoryItem)pRequest.getObjectParameter(ITEM);
    if (searchConfig == null) {
      if (isLoggingDebug())
        logDebug("There is no searchConfig item.");
      pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);
      return;
    }
    try {
      RepositoryItem parentItem = null;
      // A transient config has no stored parent, so the caller must supply the folder it will be
      // added to.
      if(searchConfig.isTransient()) {
        parentItem = (RepositoryItem)pRequest.getObjectParameter(PARENT_ITEM);
      }
      else {
        parentItem = SearchRepositoryUtils.getParentItem(searchConfig);
      }

      // can't change language in language dimension folder
      if(SearchRepositoryUtils.isLanguageDimensionFolder(parentItem,mSearchDimensionManager.getLanguageDimensionService())) {
        if (isLoggingDebug())
          logDebug("The parent dimension service for " + searchConfig + " is the LanguageDimensionService.");
        pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);
        return;
      }
      
      // get language to display
      String languageDisplayName = getLanguageDisplayName(searchConfig,parentItem);
      // elementName lets callers rename the output parameter; when it is absent, the output goes
      // to "element".
      String elementName = (String)pRequest.getParameter(ELEMENT_NAME);
      if(elementName == null)
        elementName = ELEMENT;
      // The parameter is set before outputStart so every oparam can see it, including
      // languageNotInherited, where its value is null.
      pRequest.setParameter(elementName, languageDisplayName);
      pRequest.serviceLocalParameter(OUTPUT_START, pRequest, pResponse);
      // languageNotInherited renders only when the resolved display name is null.
      if (languageDisplayName == null) {
        pRequest.serviceLocalParameter(LANGUAGE_NOT_INHERITED, pRequest, pResponse);
      }
      else {
        pRequest.serviceLocalParameter(LANGUAGE_INHERITED, pRequest, pResponse);
      }
      pRequest.serviceLocalParameter(OUTPUT_END, pRequest, pResponse);
    }
    catch(RepositoryException re){
      // Only RepositoryException is caught here; other exceptions propagate to the caller.
      String errorMsg = mFormatter.format("searchConfigLanguageSelection.error.generalError", pRequest);
      // The error message always goes to "element", whatever elementName was passed.
      pRequest.setParameter(ELEMENT, errorMsg);
      pRequest.serviceLocalParameter(ERROR, pRequest, pResponse);
    }
  }

  /**
   * Precedence: a concrete language inherited from an ancestor folder wins; next comes the base
   * search config's locale; then the "all others" label when the ancestor value is ALL_OTHERS;
   * last comes the config's own derived locale. A base config locale therefore overrides an
   * inherited ALL_OTHERS.
   */
  protected String getLanguageDisplayName(RepositoryItem pSearchConfig, RepositoryItem pParentFolder)
    throws RepositoryException
  {
    String displayName;

    String languageInheritedFromAncestorFolder = SearchRepositoryUtils.getLanguageInheritedFromAncestorFolder(pParentFolder,mSearchDimensionManager.getLanguageDimensionService());
    // ALL_OTHERS is not a real dimension value, so it falls through to the locale checks below.
    if((languageInheritedFromAncestorFolder != null) && !languageInheritedFromAncestorFolder.equals(SearchRepositoryUtils.ALL_OTHERS))
      return mSearchDimensionManager.getLanguageDimensionService().getDimensionValueDisplayName(languageInheritedFromAncestorFolder);

    String baseSearchConfigLocale = getBaseSearchConfigLocale(pSearchConfig);
    if(baseSearchConfigLocale != null) {
      displayName = mSearchDimensionManager.getLanguageDimensionService().getLocaleDisplayName(baseSearchConfigLocale);
    }
    else
    if((languageInheritedFromAncestorFolder != null) && languageInheritedFromAncestorFolder.equals(SearchRepositoryUtils.ALL_OTHERS)) {
      // Formatted without the request, unlike the error message in service.
      displayName = mFormatter.format("dimensionValueEditor.allOthers");
    }
    else {
      // use the derived locale of the search config
      String derivedLocale = deriveLocale(pSearchConfig);
      displayName = mSearchDimensionManager.getLanguageDimensionService().getLocaleDisplayName(derivedLocale);
    }
    return displayName;
  }

  //-------------------------------------
  /**
   * Returns the derived locale.
   * @return the derived locale
   */
  protected String deriveLocale(Object pSearchConfig)
  {
    // Callers must pass a RepositoryItem; any other type fails with a ClassCastException.
    RepositoryItem searchConfigItem = (RepositoryItem)pSearchConfig;
    String derivedLocaleProp = sPropertyManager.getSearchConfigDerivedLocalePropertyName();
    return (String) searchConfigItem.getPropertyValue(derivedLocaleProp);
  }
  
  protected String getBaseSearchConfigLocale(RepositoryItem pSearchConfig)
  {
    // A null config yields null, so getLanguageDisplayName moves on to its later fallbacks.
    if(pSearchConfig == null)
      return null;

    String baseSearchConfigPropName = sPropertyManager.getSearchConfigBaseSearchConfigPropertyName();
    RepositoryItem baseSearchConfig = (RepositoryItem)pSearchConfig.getPropertyValue(baseSearchConfigPropName);
    String locale = null;
    // A config with no base search config yields a null locale.
    if(baseSearchConfig != null) {
      String localeProp = sPropertyManager.getBaseSearchConfigLocalePropertyName();
      locale = (String) baseSearchConfig.getPropertyValue(localeProp);
    }
    return locale;

  }
}
