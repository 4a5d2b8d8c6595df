package atg.search.web.assetmanager;

import atg.service.webappregistry.WebAppUtil;

/**
 * This class contains configuration properties
 * needed for working with the UI for the atg.repository.search.config 
 * related repository items.
 */
public class Configuration
{
  public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/Configuration.java#2 $$Change: 651448 $";


  /**
   * Resource bundle used for custom strings.
   */
  protected String mResourceBundle;

  /** Set the ResourceBundle that should be used to pull custom strings like
   * the asset labels etc.. when they do not come from the properties file.
   */
  public void setResourceBundle(String pResourceBundle) 
  {
    // This holds the bundle's name, not a loaded bundle.
    mResourceBundle = pResourceBundle;    
  }
  
  /** Returns the Resource Bundle which should be used to pull custom labels and strings
   * from.
   */
  public String getResourceBundle() 
  {
    return mResourceBundle;    
  }
  
  
  /**
   * this property contains the web application name for the 
   * asset manager searc-config administration site
   */
  protected String mWebAppName;

  /** 
   * Set the web application name for the 
   * asset manager searc-config administration site. This 
   * is required to get the search-config jsp pages to be resolved correctly
   */
  public void setWebAppName(String pWebAppName) 
  {
    // This must be set before getContextRoot is used, since the context is looked up by this name.
    mWebAppName = pWebAppName;    
  }

  /** 
   * Returns the web application name for the 
   * asset manager searc-config administration site. This 
   * is required to get the search-config jsp pages to be resolved correctly
   */
  public String getWebAppName() 
  {
    return mWebAppName;    
  }

  /** 
   * Returns the context root of the configured web application,
   * prefixed with a slash.
   */
  public String getContextRoot() 
  {
    // The slash is always prepended to the looked-up context; a context of "search" yields
    // "/search". A null name or lookup result is not checked here.
    return "/" + WebAppUtil.getWebAppContext(getWebAppName());
  }

  
}
