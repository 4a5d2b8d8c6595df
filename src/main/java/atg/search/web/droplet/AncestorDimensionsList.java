package atg.search.web.droplet;

import atg.core.i18n.MultiBundleFormatter;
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
 * Used to display the search dimensions for a search configuration that are inherited from the ancestor 
 * search dimension folders :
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
 * </dl>
 * <p>
 * 
 * output parameters:<br>
 * <dl>
 *   <dt>ancestorDimension
 *   <dd>rendered for each ancestor dimension, except the language dimension
 *   <dt>element
 *   <dd>parameter set on each ancestor dimension containing the dimension service and dimension value.
 *   <dt> empty 
 *   <dd>rendered if there is no search config item.
 *   <dt> error 
 *   <dd>rendered if an exception occurs.
 * </dl>
 * <p>
 * 
 * Example:<br>
 * <pre>
 *  &lt;dsp:droplet bean="/atg/search/web/droplet/AncestorDimensionsList"&gt;
 *    &lt;dsp:param name="item" param="searchConfigItem"/&gt;
 *    &lt;dsp:oparam name="ancestorDimension"&gt;
 *      &lt;dsp:valueof param="element.dimensionValue"/&gt;
 *    &lt;/dsp:oparam&gt;
 *  &lt;/dsp:droplet&gt;
 * </pre>
 *
 */  
//--------------------------------------------------------------------------------------------------------

public class AncestorDimensionsList
  extends DynamoServlet
{
	 public static String CLASS_VERSION =
	    "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/droplet/AncestorDimensionsList.java#2 $$Change: 651448 $";

  public static final String ITEM = "item";
  public static final String PARENT_ITEM = "parentItem";
  public static final ParameterName EMPTY = ParameterName.getParameterName("empty");
  public static final ParameterName ERROR = ParameterName.getParameterName("error");
  public static final ParameterName ANCESTOR_DIMENSION = ParameterName
			.getParameterName("ancestorDimension");
  public static final ParameterName OUTPUT_START = ParameterName
			.getParameterName("outputStart");
  public static final ParameterName OUTPUT_END = ParameterName
			.getParameterName("outputEnd");
  public static final String ELEMENT = "element";
  public static SearchConfigurationPropertyManager sPropertyManager = new SearchConfigurationPropertyManager();
  /**
   * These names are read once, at class load, from a newly constructed property manager rather
   * than from a configured component.
   */
  public static final String DIMENSION_VALUE = sPropertyManager.getDimensionFolderDimensionValuePropertyName();
  public static final String DIMENSION_SERVICE = sPropertyManager.getDimensionFolderDimensionServicePropertyName();


  	SearchDimensionManagerService mSearchDimensionManager;
  	public void setSearchDimensionManager(SearchDimensionManagerService pSearchDimensionManager){
  		mSearchDimensionManager = pSearchDimensionManager;
  	}
  	public SearchDimensionManagerService getSearchDimensionManager(){
  		return mSearchDimensionManager;
  	}
  	
  	MultiBundleFormatter mFormatter;
  	public void setFormatter(MultiBundleFormatter pFormatter){
  		mFormatter = pFormatter;
  	}
  	public MultiBundleFormatter getFormatter(){
  		return mFormatter;
  	}
    //------------------------------------------------------------------------------------------------------
    /**
     * Walks up the ancestor dimension folders of the search config and renders the ancestorDimension
     * parameter for each dimension value found.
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
         RepositoryItem parentItem;
         // A transient item is not stored yet, so its parent cannot be looked up and must come
         // from the parentItem parameter. If that parameter is absent, the loop is skipped and
         // only outputStart and outputEnd render.
         if(searchConfig.isTransient()) {
             parentItem = (RepositoryItem)pRequest.getObjectParameter(PARENT_ITEM);
         }
         else {
             parentItem = SearchRepositoryUtils.getParentItem(searchConfig);
         }
         // outputStart renders even when no ancestor holds a dimension value.
         pRequest.serviceLocalParameter(OUTPUT_START, pRequest, pResponse);
         while(parentItem != null) {
         	String dimensionValue = (String)parentItem.getPropertyValue(DIMENSION_VALUE);
         	// The walk moves up before the value is checked, so the language-dimension continue
         	// below still advances instead of revisiting the same folder.
         	parentItem = SearchRepositoryUtils.getParentItem(parentItem);
         	// Folders without a dimension value produce no output and only move the walk upward.
         	if(dimensionValue != null) {
         		// the dimension service is held by the folder above the dimension value folder
         		String dimensionService = (String)parentItem.getPropertyValue(DIMENSION_SERVICE);
         		// The language dimension is skipped by comparing its dimension name with the
         		// service name stored on the folder. A SearchDimensionManager must be configured
         		// for this call.
         		if(mSearchDimensionManager.getLanguageDimensionService().getDimensionName().equals(dimensionService))
         			continue;
         		// element is overwritten on each pass, so each ancestorDimension rendering sees
         		// only its own folder. Folders are rendered nearest ancestor first.
         		pRequest.setParameter(ELEMENT,new AncestorDimensionFolderInfo(dimensionService,dimensionValue));
         		pRequest.serviceLocalParameter(ANCESTOR_DIMENSION, pRequest, pResponse);
         	}
         }
         pRequest.serviceLocalParameter(OUTPUT_END, pRequest, pResponse);
       }
	   catch(RepositoryException re){
		  // On error, outputEnd is not rendered, but any ancestorDimension output already written
		  // stays in the response.
		  pRequest.serviceLocalParameter(ERROR, pRequest, pResponse);
	   }
	   catch(Exception e){
		  // Any other exception also renders error, so nothing propagates from this droplet.
		  pRequest.serviceLocalParameter(ERROR, pRequest, pResponse);
	   }
	}
    
    /**
     * Exposed as the element parameter, so pages read element.dimensionService and
     * element.dimensionValue.
     */
    public class AncestorDimensionFolderInfo {
    	String mDimensionService;
    	public AncestorDimensionFolderInfo(String pDimensionService,
    			String pDimensionValue) {
    		mDimensionService = pDimensionService;
    		mDimensionValue = pDimensionValue;
    	}

    
    	String mDimensionValue;
    	public void setDimensionService(String pDimensionService){
    		mDimensionService = pDimensionService;
    	}
    	public String getDimensionService(){
    		return mDimensionService;
    	}
    	public void setDimensionValue(String pDimensionValue){
    		mDimensionValue = pDimensionValue;
    	}
    	public String getDimensionValue(){
    		return mDimensionValue;
    	}
    }
 }
