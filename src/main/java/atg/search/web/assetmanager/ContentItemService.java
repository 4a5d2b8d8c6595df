package atg.search.web.assetmanager;

import atg.search.client.SearchClientException;
import atg.search.client.SearchSession;
import atg.search.formhandlers.SearchContext;
import atg.search.routing.command.search.DynamicTargetSpecifier;
import atg.search.routing.command.search.ViewDocumentRequest;

/**
 * Content item service class.
 */
public class ContentItemService
{
  public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/ContentItemService.java#2 $$Change: 651448 $";
  
  
  // -----------------------------------
  
  /**
   * Search context used to run the request.
   */
  private SearchContext mSearchContext;
  
  
  /**
   * Get the search context.
   */
  public SearchContext getSearchContext()
  {
    return(mSearchContext);
  }
  
  
  /**
   * Set the search context.
   */
  public void setSearchContext(SearchContext pSearchContext)
  {
    mSearchContext = pSearchContext;
  }
  
  
  // -----------------------------------
  
  /**
   * View document request sent to the search engine.
   */
  private ViewDocumentRequest mViewDocumentRequest;
  
  
  /**
   * Get the view document request.
   */
  public ViewDocumentRequest getViewDocumentRequest()
  {
    return(mViewDocumentRequest);
  }
  
  
  /**
   * Set the view document request.
   */
  public void setViewDocumentRequest(ViewDocumentRequest pViewDocumentRequest)
  {
    mViewDocumentRequest = pViewDocumentRequest;
  }
  
  
  // -----------------------------------
  /**
   * Dynamic target specifier used to filter content.
   */
  private DynamicTargetSpecifier mDynamicTargetSpecifier;

  
  /**
   * Get the dynamic target specifier.
   */
  public DynamicTargetSpecifier getDynamicTargetSpecifier()
  {
    return(mDynamicTargetSpecifier);
  }
  
  
  /**
   * Set the dynamic target specifier.
   */
  public void setDynamicTargetSpecifier(DynamicTargetSpecifier pDynamicTargetSpecifier)
  {
    mDynamicTargetSpecifier = pDynamicTargetSpecifier;
  }
 
  
  /**
   * Set to return type property of the view document request.
   */
  private ViewDocumentRequest.Return mReturnType;
  
  
  /**
   * Get the return type for the view document request.
   */
  public ViewDocumentRequest.Return getReturnType()
  {
    return(mReturnType);
  }
  
  
  /**
   * Set the return type for the view document request.
   */
  public void setReturnType(ViewDocumentRequest.Return pReturnType)
  {
    mReturnType = pReturnType;
  }
  
  
  // -----------------------------------
  
  /**
   * User agent name set on the request.
   */
  private String mAgentName;
  
  
  /**
   * Get the agent name.
   */
  public String getAgentName()
  {
    return(mAgentName);
  }
  
  
  /**
   * Set the agent name.
   */
  public void setAgentName(String pAgentName)
  {
    mAgentName = pAgentName;
  }
  // -----------------------------------
  


  /**
   * Perform search.
   */
  public ViewDocumentRequest.Response performSearch(String pDocumentUrl)
    throws SearchClientException
  {
    // Fills the one configured request object in place, so each call overwrites the values from
    // the previous call. The request, the target specifier and the search context must all be set
    // before calling.
    mViewDocumentRequest.setURL(pDocumentUrl);
    mViewDocumentRequest .setReturn(getReturnType());
    mViewDocumentRequest.setContentLabels(getDynamicTargetSpecifier().getContentLabels());
    mViewDocumentRequest.setTargetType(getDynamicTargetSpecifier().getTargetType());
    mViewDocumentRequest.setUserAgent(getAgentName());
    
    // Checks if ssession is piggy backing. If not creates new one.
    SearchSession searchSession = getSearchContext().getSearchSession(mViewDocumentRequest.getRequestChainToken());
    if(searchSession == null)
    {
      // No session was found, so a new one is opened on the context's client.
      searchSession = mSearchContext.getSearchClient().beginSession();
      // A session opened for a multi-search request is not stored on the context, so the next call
      // opens another one.
      if (!mViewDocumentRequest.isMultiSearchSession())
        mSearchContext.setSearchSession(searchSession);
    }      
    // Perform search request.
    return(mSearchContext.getSearchClient().search(mViewDocumentRequest, searchSession));
  }
  
}
