package atg.search.web.assetmanager;

import atg.core.i18n.MultiBundleFormatter;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.droplet.paging.PageableFormHandler;
import atg.epub.project.Project;
import atg.multisite.SiteContext;
import atg.multisite.SiteContextManager;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.search.MetaPropertiesHelper;
import atg.repository.search.MetaProperty;
import atg.repository.search.config.LanguageDimensionService;
import atg.repository.search.config.SearchDimension;
import atg.repository.search.config.SearchDimensionManagerService;
import atg.repository.search.config.VisitedSearchDimensionNode;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.repository.search.indexing.IndexingPropertyProvider;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;
import atg.repository.search.refinement.FacetSearchTools;
import atg.repository.search.testing.SearchTestingService;
import atg.repository.search.testing.SearchTestingUIPropertyMapping;
import atg.repository.search.testing.admin.SearchTestingPropertyManager;
import atg.repository.servlet.RepositoryFormList;
import atg.repository.servlet.RepositoryFormMap;
import atg.search.formhandlers.QueryFormHandler;
import atg.search.formhandlers.SearchRequestProcessor;
import atg.search.query.config.SearchConfigNameService;
import atg.search.query.config.SearchConfigurationRequestProcessor;
import atg.search.routing.MultisiteService;
import atg.search.routing.command.SearchEngineError;
import atg.search.routing.command.search.BooleanExpressionType;
import atg.search.routing.command.search.ConstraintsGroup;
import atg.search.routing.command.search.DocSortCommon;
import atg.search.routing.command.search.DynamicTargetSpecifier;
import atg.search.routing.command.search.IndexedItemProperty;
import atg.search.routing.command.search.ItemTrace;
import atg.search.routing.command.search.LanguageConstraint;
import atg.search.routing.command.search.ParserOptions;
import atg.search.routing.command.search.QueryRequest;
import atg.search.routing.command.search.RequestVariables;
import atg.search.routing.command.search.SelectConfigMapping;
import atg.search.routing.command.search.TraceExpression;
import atg.search.routing.utils.Language;
import atg.search.web.assetmanager.facet.UIFacetInputModel;
import atg.service.asset.AssetUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.versionmanager.AssetVersion;
import atg.web.assetmanager.Utils;
import atg.web.assetmanager.editor.TreeAssetRepositoryFormHandler;
import atg.web.util.AssetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.xml.transform.TransformerException;

/**
 * Handles the search testing form on the search testing editor page.
 *
 */
public class SearchTestingFormHandler extends TreeAssetRepositoryFormHandler implements PageableFormHandler
{

//-------------------------------------
// Constants
//-------------------------------------

  private static final int TRACK_ITEMS_LENGTH = 128;
  /**
   * Names longer than this are cut in setSearchTestName.
   */
  private static final int SEARCH_TESTING_NAME_LENGTH = 128;
  
  /** Class Version String */
  public static final String CLASS_VERSION =
    "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/SearchTestingFormHandler.java#2 $$Change: 651448 $";

  public static final String SELECT_SEARCH_CONFIG_DIRECTLY = "directly";
  public static final String SELECT_SEARCH_CONFIG_BY_DIMENSION_VALUES = "byDimensionValues";
  public static final String SELECT_SEARCH_CONFIG_BY_USER_PROFILE = "byUserProfile";

  public static final String EXCLUSIVE_CATEGORY_AND_SEARCH_TEXT_MODE =
      "exclusive";
  public static final String COOPERATIVE_CATEGORY_AND_SEARCH_TEXT_MODE =
      "cooperative";

  protected static final String SEARCH_TEXT_SEARCH_INPUT_MODE =
      "searchText";
  protected static final String CATEGORY_SEARCH_INPUT_MODE = "category";

  /**
   * The sort-by property of the search folder item
   */
  protected static final String PROPERTY_SORT_BY_PROPERTY = "sortByProperty";

  /**
   * Separates the property name from "asc" or "desc" in the stored sort value.
   */
  protected static final String DELIMETER_FOR_SORT_BY = "___";
  
  /**
   * Track ids may be separated by any mix of commas and whitespace.
   */
  public static final Pattern TRACK_SPLIT_REGEXP = Pattern.compile("[,\\s]+");
  
  public static final String TRACK_NORMALIZED_DELIMITER = ", ";
  
  public static final String UI_ITEM_ID = "itemId";

  public static final String UI_SUB_ITEM_ID = "subItemId";

  public static final String UI_ITEM_DISPLAY_NAME = "itemDisplayName";

  public static final String UI_SUB_ITEM_DISPLAY_NAME = "subItemDisplayName";

  public static final String UI_VIEW_ITEM_DISPLAY_NAME = "viewItemDisplayName";

  public static final String UI_VIEW_SUB_ITEM_DISPLAY_NAME = "viewSubItemDisplayName";

//-------------------------------------
// Preserved state
//-------------------------------------

  /** List of objects which must have their state preserved across requests. */
  private List mState;

//-------------------------------------
// Properties
//-------------------------------------

  /**
   * The preloaded SearchConfig id passed to the form handler.
   */
  private String mSearchConfigId;

  /**
   * search configuration id
   */
  public String getSearchConfigId() {
    return mSearchConfigId;
  }

  /**
   * string 'directly'
   */
  public String getSelectDirectlyValue() {
    return SELECT_SEARCH_CONFIG_DIRECTLY;
  }

  /**
   * string 'byDimensionValues'
   */
  public String getSelectByDimensionValuesValue() {
    return SELECT_SEARCH_CONFIG_BY_DIMENSION_VALUES;
  }

  /**
   * string 'byUserProfile'
   */
  public String getSelectByUserProfileValue() {
    return SELECT_SEARCH_CONFIG_BY_USER_PROFILE;
  }

  /**
   * Other properties
   */
  protected boolean mDebugExclusion;

  public boolean isDebugExclusion() {
    return mDebugExclusion;
  }

  public void setDebugExclusion(boolean pDebugExclusion) {
    mDebugExclusion = pDebugExclusion;
  }

  /**
   * Whether test types were found in the search testing folder at the time of
   * the last request; set by the beforeGet method
   */
  private boolean mTestTypesExist;

  /**
   * Returns whether the search testing folder has test types or not.
   */
  public boolean getTestTypesExist() {
    return mTestTypesExist;
  }

  /**
   * <code>mDisablePositioning</code> determines if positioning should be
   * disabled.
   */
  protected boolean mDisablePositioning;

  /**
   * Returns whether positioning should be disabled.
   */
  public boolean isDisablePositioning() {
    return mDisablePositioning;
  }

  /**
   * Sets whether positioning should be disabled.
   */
  public void setDisablePositioning(boolean pDisablePositioning) {
    mDisablePositioning = pDisablePositioning;
  }

  /**
   * <code>mUserAgent</code> represents the used User Agent.
   */
  private String mUserAgent;

  /**
   * Returns the used user agent.  
   * @return user agent
   */
  public String getUserAgent() {
    return mUserAgent;
  }

  /**
   * Sets the user agent.
   *
   * @param pUserAgent  the user agent to use.
   */
  public void setUserAgent(String pUserAgent) {
    mUserAgent = pUserAgent;
  }


  /**
   * <code>mPropertyManager</code>
   */
  protected SearchTestingPropertyManager mPropertyManager;

  /**
   * <code>getPropertyManager</code> returns the property manager.
   */
  public SearchTestingPropertyManager getPropertyManager() {
    return mPropertyManager;
  }

  /**
   * Sets property manager.
   * @param pPropertyManager property manager
   */
  public void setPropertyManager(SearchTestingPropertyManager pPropertyManager) {
    mPropertyManager = pPropertyManager;
  }

  /**
   * <code>mMultiBundleFormatter</code> multi bundle formatter.
   */
  protected MultiBundleFormatter mMultiBundleFormatter;

  public void setMultiBundleFormatter(MultiBundleFormatter pMultiBundleFormatter) {
    mMultiBundleFormatter = pMultiBundleFormatter;
  }

  public MultiBundleFormatter getMultiBundleFormatter() {
    return mMultiBundleFormatter;
  }

  /**
   * <code>mQueryFormHandlerName</code> this searchTestFormHandler's associated
   * query form handler by name
   */
  protected String mQueryFormHandlerName;
  
  /**
   * <code>getQueryFormHandlerName</code> returns the name of the associated
   * query form handler.
   */
  public String getQueryFormHandlerName() {
    return mQueryFormHandlerName;
  }
  /**
   * sets the query form handler by name.
   * @param pQueryFormHandlerName query form handler by name
   */
  public void setQueryFormHandlerName(String pQueryFormHandlerName) {
    mQueryFormHandlerName = pQueryFormHandlerName;
  }

  /**
   * search dimension manager service
   */
  protected SearchDimensionManagerService mSearchDimensionManagerService;

  /**
   * search dimension manager service
   */
  public SearchDimensionManagerService getSearchDimensionManagerService() {
    return mSearchDimensionManagerService;
  }

  /**
   * search dimension manager service
   */
  public void setSearchDimensionManagerService(SearchDimensionManagerService pSearchDimensionManagerService) {
    mSearchDimensionManagerService = pSearchDimensionManagerService;
  }

  /**
   * refinements repository
   */
  protected Repository mRefinementRepository;

  /**
   * refinements repository
   */
  public Repository getRefinementRepository() {
    return mRefinementRepository;
  }

  /**
   * refinements repository
   */
  public void setRefinementRepository(Repository pRefinementRepository) {
    mRefinementRepository = pRefinementRepository;
  }

  /**
   * search configuration property manager
   */
  protected SearchConfigurationPropertyManager mSearchConfigurationPropertyManager;

  /**
   * search configuration property manager
   */
  public SearchConfigurationPropertyManager getSearchConfigurationPropertyManager() {
    return mSearchConfigurationPropertyManager;
  }

  /**
   * search configuration property manager
   */
  public void setSearchConfigurationPropertyManager(SearchConfigurationPropertyManager pSearchConfigurationPropertyManager) {
    mSearchConfigurationPropertyManager = pSearchConfigurationPropertyManager;
  }

  /**
   * search configuration name service
   */
  protected SearchConfigNameService mSearchConfigNameService;

  /**
   * search configuration name service
   */
  public SearchConfigNameService getSearchConfigNameService() {
    return mSearchConfigNameService;
  }

  /**
   * search configuration name service
   */
  public void setSearchConfigNameService(SearchConfigNameService pSearchConfigNameService) {
    mSearchConfigNameService = pSearchConfigNameService;
  }

  /**
   * <code>mFacetInputMode</code> facet input mode
   */
  protected String mFacetInputMode;

  /**
   * <code>getFacetInputMode</code> return facet input mode
   *
   * @return facet input mode
   */
  public String getFacetInputMode() {
    return mFacetInputMode;
  }

  /**
   * <code>setFacetInputMode</code> set facet input mode
   */
  public void setFacetInputMode(String pFacetInputMode) {
    // The mode is also pushed into the facet input model, so the two always agree.
    mFacetInputMode = pFacetInputMode;
    mFacetInputModel.setMode(pFacetInputMode);
  }

  /**
   * Holds facet input model
   */
  protected final UIFacetInputModel mFacetInputModel = new UIFacetInputModel();

  public UIFacetInputModel getFacetInputModel() {
    return mFacetInputModel;
  }

  /**
   * Holds advanced parameters
   */
  protected final Map<String, String> mAdvancedParameters = new HashMap<String, String>();

  /**
   * advanced parameters
   */
  public Map<String, String> getAdvancedParameters() {
    return mAdvancedParameters;
  }

  /**
   * map that contains reflection type and prefix pairs
   */
  protected Map mAdvancedParametersReflectionMap;

  /**
   * map that contains reflection type and prefix pairs
   */
  public Map getAdvancedParametersReflectionMap() {
    return mAdvancedParametersReflectionMap;
  }

  /**
   * map that contains reflection type and prefix pairs
   */
  public void setAdvancedParametersReflectionMap(Map pAdvancedParametersReflectionMap) {
    mAdvancedParametersReflectionMap = pAdvancedParametersReflectionMap;
  }

  /**
   * <code>mWasSearch</code>
   */
  protected boolean mWasSearch;

  /**
   * returns whether there was a search
   */
  public boolean getWasSearch() {
    return mWasSearch;
  }

  /**
   * Name of search configuration used in the search
   */
  protected String mSearchConfigName;

  /**
   * Search configuration name used in the search
   */
  public String getSearchConfigName() {
    return mSearchConfigName;
  }

  /**
   * URI of search configuration used in the search
   */
  protected String mSearchConfigURI;

  /**
   * URI of search configuration used in the search
   */
  public String getSearchConfigURI() {
    return mSearchConfigURI;
  }

  /**
   * <code>mPageConfigMap</code> page configuration map
   */
  protected Map<String, String> mPageConfigMap = new HashMap<String, String>();

  /**
   * <code>getPageConfigMap</code> gets pageConfigMap.
   */
  public Map<String, String> getPageConfigMap() {
    return mPageConfigMap;
  }

  /**
   * <code>setPageConfigMap</code> sets pageConfigMap.
   */
  public void setPageConfigMap(Map<String, String> pPageConfigMap) {
    mPageConfigMap = pPageConfigMap;
  }

  /**
   * <code>getSearchTestName</code> search testing name
   */
  public String getSearchTestName() {
    return (String) getValueProperty("displayName");
  }

  /**
   * <code>setSearchTestName</code> search testing name
   */
  public void setSearchTestName(String pSearchTestName) {
    // Names longer than 128 characters are truncated.
    if (pSearchTestName.length() > SEARCH_TESTING_NAME_LENGTH) {
      pSearchTestName = pSearchTestName.substring(0, SEARCH_TESTING_NAME_LENGTH);
    }

    setValueProperty("displayName", pSearchTestName);
  }

  /**
   * <code>getTrackItems</code> track items
   */
  public String getTrackItems() {
    StringBuffer sbRes = new StringBuffer();
    RepositoryFormList trackItems = getTrackItemsProperty();
    if (trackItems != null) {
      boolean bAddSpace = false;
      // Items are joined with ", ", which setTrackItems splits again. For example, [a, b] is shown
      // as "a, b" and reads back as [a, b].
      for (Object item : trackItems) {
        if (bAddSpace) {
          sbRes.append(TRACK_NORMALIZED_DELIMITER);
        }
        if (!bAddSpace){
          bAddSpace = true;
        }
        sbRes.append(item.toString());
      }
    }
    
    return sbRes.toString();
  }

  /**
   * <code>setTrackItems</code> track items
   */
  public void setTrackItems(String pTrackItems) {
    RepositoryFormList trackItems = getTrackItemsProperty();
    // Without a track items list on the item, the input is ignored. Otherwise the list is always
    // cleared first, so null or blank input leaves it empty.
    if (trackItems != null) {
      trackItems.clear();
      if (pTrackItems != null) {
        pTrackItems = pTrackItems.trim();
        // The 128-character cap applies to the whole string before splitting, so the last id can
        // be cut short.
        if (pTrackItems.length() > TRACK_ITEMS_LENGTH) {
          pTrackItems = pTrackItems.substring(0, TRACK_ITEMS_LENGTH);
        }
        if (pTrackItems.length() > 0) {
          // The input is split on any run of commas and whitespace. After trimming, only a leading
          // comma can produce an empty first token, which the next block drops. For example, ",a
          // b,,c" becomes ["", "a", "b", "c"] and then ["a", "b", "c"].
          String[] values = TRACK_SPLIT_REGEXP.split(pTrackItems);
          if (values != null && values.length > 0) {
            /*
             * special care about first item in a case when pTrackItems value contains
             * spaces at the beginning of string
             */
            if (values[0] == null || values[0].trim().length() == 0) {
              String[] newVal = new String[values.length - 1];
              System.arraycopy(values, 1, newVal, 0, values.length - 1);
              values = newVal;
            }
          }
          trackItems.setValues(values);
        }
      }
    }
  }

  /**
   * metadata helper
   */
  protected MetaPropertiesHelper mMetaPropertiesHelper;

  /**
   * <code>getMetaPropertiesHelper</code> gets meta properties helper.
   */
  public MetaPropertiesHelper getMetaPropertiesHelper() {
    return mMetaPropertiesHelper;
  }

  /**
   * <code>setMetaPropertiesHelper</code> sets meta properties helper.
   */
  public void setMetaPropertiesHelper(MetaPropertiesHelper
                                      pMetaPropertiesHelper) {
    mMetaPropertiesHelper = pMetaPropertiesHelper;
  }

  /**
   * indexing property provider
   */
  protected IndexingPropertyProvider mIndexingPropertyProvider;

  /**
   * <code>getIndexingPropertyProvider</code> gets index property provider.
   */
  public IndexingPropertyProvider getIndexingPropertyProvider() {
    return mIndexingPropertyProvider;
  }

  /**
   * <code>setIndexingPropertyProvider</code> sets index property provider.
   */
  public void setIndexingPropertyProvider(IndexingPropertyProvider
                                          pIndexingPropertyProvider) {
    mIndexingPropertyProvider = pIndexingPropertyProvider;
  }

  /**
   * checks if sorted property has sub items filed and sort by document is
   * unchecked
   */
  public boolean isSubitemsValid() {
    // This depends on the query form handler's current request. Sorting by document always makes
    // it false.
    MetaProperty sortProp = mMetaPropertiesHelper.getMetaProperty(
            getSortProperty());
    return (mIndexingPropertyProvider.areSubitemsValid(sortProp)
            && (QueryRequest.Sorting.DOCUMENT != getSorting()));
  }

  /**
   * Default results property value.
   */
  protected String mDefaultResultsValue;

  /**
   * Gets the Default results property value.
   */
  public String getDefaultResultsValue() {
    return mDefaultResultsValue;
  }

  /**
   * Sets the Default results property value.
   */
  public void setDefaultResultsValue(String pDefaultResultsValue) {
    mDefaultResultsValue = pDefaultResultsValue;
  }

  /**
   * <code>getTestingMode</code> test or live mode
   */
   public String getTestingMode() {
     return mTestEnvironmentModel.isTestingMode() ? "true" : "false";
   }

  /**
   * <code>setTestingMode</code> test or live mode
   */
  public void setTestingMode(String pTestingMode) {
    mTestEnvironmentModel.setTestingMode(Boolean.parseBoolean(pTestingMode));
  }

  /**
   * the last category determined has been based on search results
   */
  protected String mDeterminedCategoryId;

  /**
   * the last category determined has been based on search results
   */
  public String getDeterminedCategoryId() {
    return mDeterminedCategoryId;
  }

  /**
   * the last category determined has been based on search results
   */
  public void setDeterminedCategoryId(String pDeterminedCategoryId) {
    mDeterminedCategoryId = pDeterminedCategoryId;
  }

  /**
   * Holds test environment model
   */
  protected TestEnvironmentModel mTestEnvironmentModel;

  /**
   * Test environment model
   */
  public TestEnvironmentModel getTestEnvironmentModel() {
    return mTestEnvironmentModel;
  }

  /**
   * Dynamic target specifier
   */
  public DynamicTargetSpecifier getDynamicTargetSpecifier() {
    return getSearchRequest().getDynamicTargetSpecifier();
  }

  /**
   * check and remember checkbox value "Apply changes"
   */
  protected boolean mApplyChangedFacets;

  /**
   * check and remember checkbox value "Apply changes"
   */
  public boolean isApplyChangedFacets() {
    return mApplyChangedFacets;
  }

  /**
   * check and remember checkbox value "Apply changes"
   */
  public void setApplyChangedFacets(boolean pApplyChangedFacets) {
    mApplyChangedFacets = pApplyChangedFacets;
  }

  /**
   * check if search testing folder has changed facets
   */
  protected boolean mHasChangedFacets;

  /**
   * check if search testing folder has changed facets
   */
  public boolean isHasChangedFacets() {
    return mHasChangedFacets;
  }

  /**
   * store Sort By value
   */
  protected String mSortBy;

  /**
   * store SortBy value
   */
  public String getSortBy() {
    return mSortBy;
  }

  /**
   * store SortBy value
   */
  public void setSortBy(String pSortBy) {
    mSortBy = pSortBy;
  }

  /**
   * The default value of SortBy parameter.
   */
  protected String mDefaultSortByValue;

  /**
   * gets the default "Sort By" value.
   */
  public String getDefaultSortByValue() {
    return mDefaultSortByValue;
  }

  /**
   * sets the default "Sort By" value.
   */
  public void setDefaultSortByValue(String pDefaultSortByValue) {
    mDefaultSortByValue = pDefaultSortByValue;
  }

  /**
   * <code>getQueryFormHandler</code> returns the associated query form handler.
   */
  public QueryFormHandler getQueryFormHandler() {
    // The handler is looked up by name in the current request on every call, so settings made on
    // it apply to the current request only.
    return (QueryFormHandler) AssetUtil.getCurrentRequest().resolveName(mQueryFormHandlerName);
  }

  /**
   * <code>mSearchResponse</code> search result response received in handle
   * search
   */
  protected QueryRequest.Response mSearchResponse;

  /**
   * gets search response.
   */
  public QueryRequest.Response getSearchResponse() {
    return mSearchResponse;
  }
  /**
   * <code>mSearchRequest</code> search result request received in handle
   * search.
   */
  protected QueryRequest mSearchRequest;
  
  /**
   * gets search request.
   */
  public QueryRequest getSearchRequest() {
    return mSearchRequest;
  }

  /**
   * Search testing service
   */
  protected SearchTestingService mSearchTestingService;

  public SearchTestingService getSearchTestingService() {
    return mSearchTestingService;
  }

  public void setSearchTestingService(SearchTestingService pSearchTestingService) {
    mSearchTestingService = pSearchTestingService;
  }

  /**
   * Multisite service
   */
  protected MultisiteService mMultisiteService;

  public MultisiteService getMultisiteService() {
    return mMultisiteService;
  }

  public void setMultisiteService(MultisiteService pMultisiteService) {
    mMultisiteService = pMultisiteService;
  }


  /**
   * Holds dimension values from UI.
   */
  protected final Map<String, String> mDimensionValues = new HashMap<String, String>();

  /**
   * map of 'dimension name-dimension value' pairs
   */
  public Map<String, String> getDimensionValues() {
    return mDimensionValues;
  }


  /**
   * Holds corresponding dimension values for a selected
   * searchConfig depending on selection type:
   * 1. by user profile
   * 2. by dimension values
   */
  protected final Map<String, String> mCorrespondingDimensionValues = new HashMap<String, String>();

  /**
   * Selected dimension type
   */
  protected String mSelectDimensionType;

  /**
   * Profile repository used to look up the preview user.
   */
  protected Repository mProfile;

  /**
   * corresponding dimension values
   */
  public Map<String, String> getCorrespondingDimensionValues() {
    return mCorrespondingDimensionValues;
  }

  /**
   * selected dimension type
   */
  public String getSelectDimensionType() {
    return mSelectDimensionType;
  }

  /**
   * selected dimension type
   */
  public void setSelectDimensionType(String pSelectDimensionType) {
    mSelectDimensionType = pSelectDimensionType;
  }

  /**
   * profile
   */
  public Repository getProfile() {
    return mProfile;
  }

  /**
   * profile
   */
  public void setProfile(Repository pProfile) {
    mProfile = pProfile;
  }

  /**
   * <code>mPreviewUserName</code> the name of the user by which was performed
   * the search
   */
  protected String mPreviewUserName;

  /**
   * gets user name.
   */
  public String getPreviewUserName() {
    return mPreviewUserName;
  }

  /**
   * sets user name.
   */
  public void setPreviewUserName(String pPreviewUserName) {
    mPreviewUserName = pPreviewUserName;
  }

  protected final List<VisitedSearchDimensionNode> mVisitedSearchDimensionNodes = new ArrayList<VisitedSearchDimensionNode>();

  /**
   * Selected language
   */
  protected String mLanguage;

  /**
   * Text properties string value set from UI
   */
  protected Set<String> mTextProps;

  /**
   * Document properties string value set from UI
   */
  protected String mDocProps;

  /**
   * mode category and search text
   */
  protected String mCategoryAndSearchTextMode;

  /**
   * search input type: search text or category
   */
  protected String mSearchInputMode;

  protected boolean mSearchCriteriaChanged;

  /**
   * search configuration
   */
  protected SearchConfigurationModel mSearchConfigurationOutputModel;

  /**
   * property mapping
   */
  protected SearchTestingUIPropertyMapping mPropertyMapping;

  /**
   * cross site search
   */
  protected String[] mCrossSiteSearch;

  /**
   * search site
   */
  protected String mSearchSite;

  /**
   * site context manager
   */
  protected SiteContextManager mSiteContextManager;

//-------------------------------------
// Methods
//-------------------------------------

  /**
   * returns list of visited search dimension nodes
   */
  public List<VisitedSearchDimensionNode> getVisitedSearchDimensionNodes() {
    return mVisitedSearchDimensionNodes;
  }

  /**
   * returns available sites
   */
  public RepositoryItem[] getAvailableSites() {
    return mSearchTestingService.getAvailableSites(
        mTestEnvironmentModel.getContentLabel(),
        mTestEnvironmentModel.getTargetType());
  }

  /**
   * returns available locales
   */
  public List<Locale> getAvailableLocales() {
    List<Locale> availableLocales = mSearchTestingService.getAvailableLocales(
        mTestEnvironmentModel.getContentLabel(),
        mTestEnvironmentModel.getTargetType());
    // The service's list is sorted in place by locale display name, ignoring case. Lists with
    // fewer than two entries are returned untouched.
    if ((availableLocales != null) && (availableLocales.size() > 1)) {
      Collections.sort(availableLocales, new Comparator<Locale>() {
        // The language service is captured once, when the comparator is built.
        LanguageDimensionService lds = getSearchDimensionManagerService().getLanguageDimensionService();
        public int compare(Locale pO1, Locale pO2) {
          return lds.getLocaleDisplayName(pO1.toString()).compareToIgnoreCase(
             lds.getLocaleDisplayName(pO2.toString()));
        }
      });
    }
    return availableLocales;
  }

  /**
   * returns language
   */
  public String getLanguage() {
    return mLanguage;
  }

  /**
   * sets language
   */
  public void setLanguage(String pLanguage) {
    mLanguage = pLanguage;
  }

  /**
   * returns if are more than one target languages
   *
   * @return true if are more than one target languages
   */
  public boolean isMultiTargetLanguages() {
    // This requires a completed search, because the response is dereferenced without a check.
    return ((this.getSearchResponse().getParserOptions() != null)
        && (this.getSearchResponse().getParserOptions().getTargetLanguages() != null)
        && (this.getSearchResponse().getParserOptions().getTargetLanguages().length > 1));
  }

  /**
   * sets new SearchConfigId and resets dependent properties
   */
  public void setPreloadedSearchConfigId(String pId) {
    // Setting the config name on the item and re-resolving it with init semantics also marks the
    // selection type as direct.
    setValueProperty(mPropertyManager.getSearchTestSearchConfigNamePropertyName(), pId);
    prepareSearchConfigParam(true);
  }

  /**
   * returns mTextProps as string
   */
  public String getTextPropsAsString() {
    String ret = null;
    if (mTextProps != null) {
      StringBuilder sb = new StringBuilder();
      for (String textProp : mTextProps) {
        // The result is comma-joined in set iteration order. It is null when no text properties
        // are selected, as opposed to empty.
        if (sb.length() > 0) sb.append(',');
        sb.append(textProp);
      }
      ret = sb.toString();
    }
    return ret;
  }

  /**
   * sets text properties
   */
  public void setTextPropsAsString(String pTextProps) {
    HashSet<String> textProps = null;
    if (pTextProps != null) {
      textProps = new HashSet<String>();
      // Commas separate names, and the HashSet drops duplicates and loses order. For example,
      // "a,b,a" becomes {a, b}. null clears the selection.
      textProps.addAll( Arrays.asList( pTextProps.split(",") ) );
    }
    mTextProps = textProps;
  }

  /**
   * returns document properties as a string
   */
  public String getDocProps() {
    return mDocProps;
  }

  /**
   * sets document properties as a string
   */
  public void setDocProps(String pDocProps) {
    mDocProps = pDocProps;
  }

  /**
   * returns category and search text mode
   */
  public String getCategoryAndSearchTextMode() {
    return mCategoryAndSearchTextMode;
  }

  /**
   * sets category and search text mode
   */
  public void setCategoryAndSearchTextMode(String pCategoryAndSearchTextMode) {
    mCategoryAndSearchTextMode = pCategoryAndSearchTextMode;
  }

  public String getExclusiveCategoryAndSearchTextModeValue() {
    return EXCLUSIVE_CATEGORY_AND_SEARCH_TEXT_MODE;
  }

  public String getCooperativeCategoryAndSearchTextModeValue() {
    return COOPERATIVE_CATEGORY_AND_SEARCH_TEXT_MODE;
  }

  public String getSearchInputMode() {
    return mSearchInputMode;
  }

  public void setSearchInputMode(String pSearchInputMode) {
    mSearchInputMode = pSearchInputMode;
  }

  public String getSearchTextSearchInputModeValue() {
    return SEARCH_TEXT_SEARCH_INPUT_MODE;
  }

  public String getCategorySearchInputModeValue() {
    return CATEGORY_SEARCH_INPUT_MODE;
  }

  public boolean isSearchCriteriaChanged() { return mSearchCriteriaChanged; }

  public void setSearchCriteriaChanged(boolean pSearchCriteriaChanged) {
    mSearchCriteriaChanged = pSearchCriteriaChanged;
  }

  public SearchConfigurationModel getSearchConfigurationOutputModel() {
    return mSearchConfigurationOutputModel;
  }

  public SearchTestingUIPropertyMapping getPropertyMapping() {
    return mPropertyMapping;
  }

  public void setPropertyMapping(SearchTestingUIPropertyMapping pUIPropertyMapping) {
    mPropertyMapping = pUIPropertyMapping;
  }

  /**
   * returns either sub-item or item mapped property
   *
   * @param keySub key for sub item
   * @param keyNoSub key for item
   * @return mapped property
   */
  private String getIndexedPropertyName(final String keySub, final String keyNoSub) {
    String result = null;
    SearchTestingUIPropertyMapping mapping = getPropertyMapping();
    if (mapping == null) return result;
    Map m = mapping.getPropertyMapping();
    if (m == null) return result;
    // The sub-item key is used when isSubitemsValid holds, otherwise the item key. A mapping
    // without either key yields the string "null".
    result = String.valueOf(isSubitemsValid() ? m.get(keySub) : m.get(keyNoSub));
    return result;
  }

  /**
   * getter cross searching
   */
  public String[] getCrossSiteSearch() {
    return mCrossSiteSearch;
  }

  /**
   * setter cross searching
   */
  public void setCrossSiteSearch(String[] pCrossSiteSearch) {
    mCrossSiteSearch = pCrossSiteSearch;
  }

  /**
   * getter search site
   */
  public String getSearchSite() {
    return mSearchSite;
  }

  /**
   * setter search site
   */
  public void setSearchSite(String pSearchSite) {
    mSearchSite = pSearchSite;
  }

  /**
   * getter site context manager
   */
  public SiteContextManager getSiteContextManager() {
    return mSiteContextManager;
  }

  /**
   * setter site context manager
   */
  public void setSiteContextManager(SiteContextManager pSiteContextManager) {
    mSiteContextManager = pSiteContextManager;
  }

  /**
   * returns indexed item id property name
   * @return indexed item id property name
   */
  public String getIndexedItemIdPropertyName() {
    return getIndexedPropertyName(UI_SUB_ITEM_ID, UI_ITEM_ID);
  }

  /**
   * returns indexed item name property name
   * @return indexed item name property name
   */
  public String getIndexedItemNamePropertyName() {
    return getIndexedPropertyName(UI_SUB_ITEM_DISPLAY_NAME, UI_ITEM_DISPLAY_NAME);
  }

  /**
   * returns indexed view item name property name
   * @return indexed view item name property name
   */
  public String getViewIndexedItemNamePropertyName() {
    return getIndexedPropertyName(UI_VIEW_SUB_ITEM_DISPLAY_NAME, UI_VIEW_ITEM_DISPLAY_NAME);
  }

  /**
   * sets the repository id, clears the previous search and prepares
   * the form state for the item
   */
  public void setRepositoryId(String pId) {
    // clear runs before the null check, so a null id leaves an empty form state.
    super.setRepositoryId(pId);
    clear();

    if (pId == null) return;

    // The testing environment must be created first, because prepareSearchConfigParam reads its
    // testing mode. getTestingMode and setTestingMode also depend on it being set.
    prepareTestingEnvironment();
    prepareAdvancedParameters();
    prepareResultsValue();
    prepareSortBy();
    // Config resolution runs before the facet model is prepared, so any stale-item form exceptions
    // are reported in lookup order.
    prepareSearchConfigParam(true);
    prepareSearchInputValue();
    prepareUIFacetModel();
    checkChangedFacets();
  }

  /**
   * gets called right before an item is added. In this
   * method we can modify the values of the RepositoryItem
   * representing the new asset.
   */
  protected void preAddItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
      throws ServletException, IOException {
    // The form state is copied onto the item before the base add runs. The base add is skipped
    // once any form error has been recorded.
    storeAdvancedParameters();
    storeFacetTrailString();
    storeSortBy();
    if (EXCLUSIVE_CATEGORY_AND_SEARCH_TEXT_MODE.equals(mCategoryAndSearchTextMode) &&
        CATEGORY_SEARCH_INPUT_MODE.equals(mSearchInputMode)) {
      setValueProperty(mPropertyManager.getSearchTestQueryTextPropertyName(), null);
    }
    if (!getFormError()) {
      super.preAddItem(pRequest, pResponse);
    }
  }

  /**
   * gets called right before an item is updated. In this
   * method we can modify the values of the RepositoryItem
   * representing the new asset.
   */
  protected void preUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
      throws ServletException, IOException {
    // This runs in the same order as preAddItem. The store steps run even when a form error then
    // skips the base update.
    storeAdvancedParameters();
    storeFacetTrailString();
    storeSortBy();
    if (EXCLUSIVE_CATEGORY_AND_SEARCH_TEXT_MODE.equals(mCategoryAndSearchTextMode) &&
        CATEGORY_SEARCH_INPUT_MODE.equals(mSearchInputMode)) {
      setValueProperty(mPropertyManager.getSearchTestQueryTextPropertyName(), null);
    }
    if (!getFormError()) {
      super.preUpdateItem(pRequest, pResponse);
    }
  }

  /**
   * Always reports the item as modified.
   * @return true any time.
   */
  @Override
  public boolean isModified() {
    return true;
  }

  /**
   * prepares the query request before the search is run
   */
  protected void preSearch(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {

    QueryFormHandler queryFormHandler = getQueryFormHandler();
    QueryRequest request = (QueryRequest) queryFormHandler.getSearchRequest();

    // Don't allow optimization
    request.setOptimize(0);
    request.setDebug(true);
    request.setDocFlagsString("all");

    // merge text properties
    request.setTextProps(mergeTextProps(new HashSet<String>(Arrays.asList(request.getTextProps())))
        .toArray(new String[0]) );
    // merge document properties
    request.setDocProps( mergeDocProps(request.getDocPropsString()) );

    // Set selected language
    if ((mLanguage != null) && (mLanguage.length() > 0)) {
      Language lang = Language.valueOf(mLanguage);

      ParserOptions parserOptions = request.getParserOptions();
      parserOptions.setLanguage(lang);
      Language[] targetLanguages = parserOptions.getTargetLanguages();
      // The chosen language becomes the only target language only when none are configured.
      // Existing target languages are kept.
      if ((targetLanguages == null) || (targetLanguages.length == 0)) {
        parserOptions.setTargetLanguages(new Language[]{lang});
      }

      ConstraintsGroup constraintsGroup = new ConstraintsGroup();
      constraintsGroup.setOperation(BooleanExpressionType.AND);
      LanguageConstraint langConstraint = new LanguageConstraint();
      langConstraint.setLanguage(lang);
      constraintsGroup.add(langConstraint);
      // The language constraint is ANDed with any document set constraints already on the request
      // rather than replacing them.
      constraintsGroup = getCurrentFacetSearchTools().mergeConstraints(constraintsGroup, request.getDocumentSetConstraints());
      request.setDocumentSetConstraints(constraintsGroup);
    }

    //replace current site variable
    if (!StringUtils.isEmpty(mSearchSite)) {
      RequestVariables vars = request.getVariables();
      if (vars != null) {
        // The "$currentSite" request variable is overridden only when a search site is chosen and
        // the request already carries variables.
        vars.getVars().put("$currentSite", mSearchSite);
      }
    }
    
    // Set user agent
    request.setUserAgent(getUserAgent());

    // set target testing environment
    request.setContentLabels(Collections.singletonList(
        mTestEnvironmentModel.getContentLabel()));
    request.setTargetType(mTestEnvironmentModel.getTargetType());

    DynamicTargetSpecifier dts = request.getDynamicTargetSpecifier();
    if (dts != null && dts.isEnabled()) {
      // With cross-site search on, the target is every site available for the current content
      // label and target type. Without it, an explicit search site clears the site id list.
      if (isAllowCrossSiteSearch()) {
        RepositoryItem[] sites = getAvailableSites();
        if ((sites != null) && (sites.length > 0)) {
          List<String> siteIds = new ArrayList<String>(sites.length);
          for (RepositoryItem item : sites) {
            siteIds.add(item.getRepositoryId());
          }
          dts.setSiteIds(siteIds);
        }
      } else if (!StringUtils.isEmpty(mSearchSite)) {
        dts.setSiteIds(null);
      }
      dts.setUseContextAdditionalSites(isAllowCrossSiteSearch());
    }

    // set query text
    if (COOPERATIVE_CATEGORY_AND_SEARCH_TEXT_MODE.equals(mCategoryAndSearchTextMode) ||
        SEARCH_TEXT_SEARCH_INPUT_MODE.equals(mSearchInputMode)) {
      request.setQuestion( (String) getValueProperty(
          mPropertyManager.getSearchTestQueryTextPropertyName()) );
    }

    // set tracked items
    TraceExpression traceExpression = new TraceExpression();
    initTrackItems(traceExpression);
    request.setTraceExpression(traceExpression);

    // Set explain exclusion property
    request.setDebugExclusion(isDebugExclusion());

    // Set disable positioning property
    request.setDisablePositioning(isDisablePositioning());

    // set testing mode
    boolean testingMode = mTestEnvironmentModel.isTestingMode();

    // set facet trail string
    String facetTrail = (String) getValueProperty(mPropertyManager.getSearchTestFacetTrailPropertyName());
    setupFacetSearchTools(facetTrail);

    SearchConfigurationRequestProcessor searchConfigurationRequestProcessor = getCurrentSearchConfigurationRequestProcessor();

    String rankConfig = (String) getValueProperty(
        mPropertyManager.getSearchTestSearchConfigNamePropertyName());
    // The config chosen on the item takes precedence. Otherwise the id resolved by
    // prepareSearchConfigParam is used. An empty string from either source becomes null.
    if ((rankConfig == null) || (rankConfig.length() == 0)) {
      // Use the one we discovered at the time we populated the search config option group
      rankConfig = mSearchConfigId;
    }
    if ((rankConfig != null) && (rankConfig.length() == 0)) {
      rankConfig = null;
    }
    searchConfigurationRequestProcessor.setSearchConfigName(rankConfig);
    // Outside testing mode the search is limited to deployed assets. The same flag is set again on
    // every rerun, because the query form handler is resolved per request.
    getQueryFormHandler().setForceDeployedOnlyAssets(!testingMode);

    // set refine debugging
    Object testTypesValue = getValueProperty(mPropertyManager.getSearchTestTestTypesPropertyName());
    if (testTypesValue instanceof RepositoryFormList) {
      @SuppressWarnings("rawtypes")
      RepositoryFormList testTypesRepositoryFormList = ((RepositoryFormList)testTypesValue);
      // if facet is selected then need to add RefineDebug to query request
      request.setRefineDebug(testTypesRepositoryFormList.contains(mPropertyManager.getFacetTestTypesEnumValue()));
    }

    setSorting(request);
  }

  /**
   * Sets up facet search tools for facet trail string
   */
  private void setupFacetSearchTools(String pFacetTrail) {
    FacetSearchTools facetSearchTools = getCurrentFacetSearchTools();
    // An empty trail is passed on as null.
    if ((pFacetTrail != null) && (pFacetTrail.length() == 0)) {
      pFacetTrail = null;
    }
    facetSearchTools.setFacetTrail(pFacetTrail);
  }

  /**
   * Sets sorting params to query request.<br/>
   * In general all the sorting parameters are already present in query request.<br/>
   * But sorting might be changed via {@link #PROPERTY_SORT_BY_PROPERTY} property of the item.<br/>
   * In that case we need correct these values and to fill necessary properties.
   *
   * @param pRequest query request
   */
  private void setSorting(QueryRequest pRequest) {
    String sortByProperty = (String) getValueProperty(PROPERTY_SORT_BY_PROPERTY);
    if (sortByProperty != null && sortByProperty.length() > 0) {
      // The stored value has the form "<property>___<order>". For example, "price___desc" gives
      // the sort property price with DESCENDING order. An order token other than asc or desc
      // leaves the sort order null.
      String[] tokens = sortByProperty.split(DELIMETER_FOR_SORT_BY);
      String sortPropertyName = tokens[0];
      QueryRequest.DocSortOrder sortOrder = null;
      if ("asc".equals(tokens[1]))
        sortOrder = QueryRequest.DocSortOrder.ASCENDING;
      else if ("desc".equals(tokens[1]))
        sortOrder = QueryRequest.DocSortOrder.DESCENDING;
      MetaProperty sortMetaProperty = getMetaPropertiesHelper().getPropertyByName(sortPropertyName);
      // FLOAT, INTEGER, DATE and BOOLEAN properties sort numerically. Every other type, and a
      // property the helper does not know, sorts as a string.
      if (sortMetaProperty != null && (
              sortMetaProperty.getTypeEnum().equals(PropertyTypeEnum.FLOAT) || sortMetaProperty.getTypeEnum().equals(PropertyTypeEnum.INTEGER) ||
                      sortMetaProperty.getTypeEnum().equals(PropertyTypeEnum.DATE) || sortMetaProperty.getTypeEnum().equals(PropertyTypeEnum.BOOLEAN)))
        pRequest.setDocSort(DocSortCommon.NUMPROP);
      else
        pRequest.setDocSort(DocSortCommon.STRPROP);
      pRequest.setDocSortProp(sortPropertyName);
      pRequest.setDocSortOrder(sortOrder);
    } else {
      // Without a property sort, relevance is set only when the item's sort-by type equals the
      // relevance enum value. In any other case the sort already on the request is kept.
      String sortByType = (String) getValueProperty(mPropertyManager.getSearchTestSortByTypePropertyName());
      if (mPropertyManager.getRelevanceSortByTypeEnumValue().equals(sortByType)) {
        pRequest.setDocSort(DocSortCommon.RELEVANCE);
        pRequest.setDocSortOrder(QueryRequest.DocSortOrder.DESCENDING);
      }
    }
  }

  /**
   * <code>handleSearch</code> execute search
   */
  public boolean handleSearch(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {

    // In exclusive mode a category search discards the query text, so validateSearch and preSearch
    // see the category alone.
    if(EXCLUSIVE_CATEGORY_AND_SEARCH_TEXT_MODE.equals(mCategoryAndSearchTextMode) &&
        CATEGORY_SEARCH_INPUT_MODE.equals(mSearchInputMode)) {
      setValueProperty(mPropertyManager.getSearchTestQueryTextPropertyName(), null);
    }
    prepareSearchConfigParam(false);
    setDebugExclusion(false);
    setDisablePositioning(false);
    setApplyChangedFacets(false);
    // The snapshot is taken after prepareSearchConfigParam so that index 3 holds the config id
    // resolved for this search. The reruns in handleDebugRulesSearch, handleFacetSearch,
    // handleApplyFacetChanges and gotoPage read it back through restoreState.
    saveState();
    storeAdvancedParameters();
    storeFacetTrailString();
    storeSortBy();
    mSearchResponse = null;
    QueryFormHandler queryFormHandler = null;

    // With neither a category nor query text, no search runs and mWasSearch keeps its previous
    // value. The handler still returns true, as do all other exits.
    if (!validateSearch()) {
      return true;
    }

    boolean result = false;

    try {
      SiteContext sc = null;
      // The search site's context is pushed only for the duration of the search and popped in
      // finally, even when the search throws.
      if (!StringUtils.isEmpty(mSearchSite)) {
        sc = getSiteContextManager().getSiteContext(mSearchSite);
        getSiteContextManager().pushSiteContext(sc);
      }

      try {
        preSearch(pRequest, pResponse);
        queryFormHandler = getQueryFormHandler();
        result = queryFormHandler.handleSearch(pRequest, pResponse);
        getFormExceptions().addAll(queryFormHandler.getFormExceptions());
      } finally {
        if (sc != null) {
          getSiteContextManager().popSiteContext(sc);
        }
      }

    } catch (Exception ex) {
      if (isLoggingError()) {
        logError(ex.getMessage(), ex);
      }
      addFormException(new DropletException(ex.getMessage()));
    }

    if (!result) {
      return true;
    }

    if (queryFormHandler != null) {
      if (queryFormHandler.getSearchResponse() != null) {
        Collection errors = queryFormHandler.getSearchResponse().getErrors();
        if (errors != null && !errors.isEmpty()) {
          for (Object o : errors) {
            String msg;
            SearchEngineError error = (SearchEngineError)o;
            // This one engine error code is replaced with a localized message that takes the
            // content label and target type as arguments. All other errors show the engine's own
            // description.
            if ("0x1bbc".equalsIgnoreCase(error.getCode())) {
              msg = mMultiBundleFormatter.format(
                      "searchTestFolderFormHandler.error.invalidLanguage",
                      new String[]{
                              // argument 0, content label
                              mTestEnvironmentModel.getContentLabel(),
                              // argument 1, target type
                              mTestEnvironmentModel.getTargetType()
                      });
            } else {
              msg = error.getDescription();
            }
            addFormException(new DropletException(msg));
          }
          // Engine errors end the request before afterSearch. mSearchResponse was nulled above, so
          // no stale results are shown.
          return true;
        }
      }
    }

    afterSearch(queryFormHandler);

    return true;
  }

  /**
   * <code>handleDebugRulesSearch</code> rerun search with rule debug = true
   */
  public boolean handleDebugRulesSearch(DynamoHttpServletRequest pRequest,
                                        DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    // This reuses the request kept by the last afterSearch with only the debug flags changed. It
    // returns to the first page because the result set may differ.
    restoreState();
    mSearchRequest.setPageNum(0);
    mSearchRequest.setDebugExclusion(isDebugExclusion());
    mSearchRequest.setDisablePositioning(isDisablePositioning());
    boolean testingMode = mTestEnvironmentModel.isTestingMode();
    getQueryFormHandler().setForceDeployedOnlyAssets(!testingMode);
    getQueryFormHandler().setSearchRequest(mSearchRequest);
    getQueryFormHandler().handleSearch(pRequest, pResponse);
    afterSearch(getQueryFormHandler());
    return true;
  }

  /**
   * <code>handleFacetSearch</code> rerun search with the current facet selection
   */
  public boolean handleFacetSearch(DynamoHttpServletRequest pRequest,
                                   DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    restoreState();
    mSearchRequest.setPageNum(0);
    boolean testingMode = mTestEnvironmentModel.isTestingMode();
    // restoreState has just set the saved trail. That trail is replaced here by the trail
    // currently in the facet input model, so the rerun uses the user's new facet selection.
    setupFacetSearchTools(mFacetInputModel.getFacetTrailString());
    getQueryFormHandler().setForceDeployedOnlyAssets(!testingMode);
    getQueryFormHandler().setSearchRequest(mSearchRequest);
    getQueryFormHandler().handleSearch(pRequest, pResponse);
    afterSearch(getQueryFormHandler());
    return true;
  }

  /**
   * This method is called before handleApplyFacetChanges method performs
   */
  protected void preApplyFacetChanges(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {}

  /**
   * <code>handleApplyFacetChanges</code> apply changes in facets
   */
  public boolean handleApplyFacetChanges(DynamoHttpServletRequest pRequest,
                                         DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    restoreState();
    // As in handleFacetSearch, the current facet selection replaces the saved trail before the
    // preApplyFacetChanges hook runs.
    setupFacetSearchTools(mFacetInputModel.getFacetTrailString());
    preApplyFacetChanges(pRequest, pResponse);
    boolean testingMode = mTestEnvironmentModel.isTestingMode();
    getQueryFormHandler().setForceDeployedOnlyAssets(!testingMode);
    getQueryFormHandler().setSearchRequest(mSearchRequest);
    getQueryFormHandler().handleSearch(pRequest, pResponse);
    afterSearch(getQueryFormHandler());
    return true;
  }

  /**
   * validat search parameters
   */
  protected boolean validateSearch() {
    boolean result = false;
    String categoryId = getCategoryId();
    // A non-blank category id or non-blank query text is required, and either one alone is enough.
    if (categoryId != null && categoryId.trim().length() > 0) {
      result = true;
    } else {
      String question = (String) getValueProperty(mPropertyManager.getSearchTestQueryTextPropertyName());
      if (question != null && question.trim().length() > 0)
        result = true;
    }
    return result;
  }

  /**
   * gets category id
   */
  public String getCategoryId() {
    return (String)getValueProperty(mPropertyManager.getSearchTestCategoryIdPropertyName());
  }

  /**
   * action to be performed after search is done
   */
  protected void afterSearch(QueryFormHandler pQueryFormHandler) {
    // This must run after the query form handler has searched. It keeps the request and response
    // that the reruns and gotoPage reuse later.
    mWasSearch = true;
    mSearchCriteriaChanged = false;
    mSearchResponse = (QueryRequest.Response)pQueryFormHandler.getSearchResponse();
    mSearchRequest = (QueryRequest)pQueryFormHandler.getSearchRequest();
    mFacetInputModel.setFacetSearchTools(getCurrentFacetSearchTools());

    if (mSearchRequest.getRefineDebug()) {
      mDeterminedCategoryId = determineCategoryId();
    }

    // remember the dimension values passed from UI and from selected search configuration
    mSearchConfigurationOutputModel = new SearchConfigurationModel();
    mSearchConfigurationOutputModel.setSelectDimensionType(mSelectDimensionType);
    mSearchConfigurationOutputModel.setSearchConfigName(mSearchConfigName);
    mSearchConfigurationOutputModel.setSearchConfigURI(mSearchConfigURI);
    mSearchConfigurationOutputModel.setPreviewUserName(mPreviewUserName);
    mSearchConfigurationOutputModel.getCorrespondingDimensionValues().putAll(mCorrespondingDimensionValues);
    mSearchConfigurationOutputModel.getVisitedSearchDimensionNodes().addAll(mVisitedSearchDimensionNodes);

    sortTrackedItems();
  }

  /**
   * sort tracked items
   */
  private void sortTrackedItems() {
    // The sort is skipped when there is no response, no trace, no traced items or no tracked ids.
    // The list is sorted in place inside the response.
    if (mSearchResponse == null) return;
    if (mSearchResponse.getDiagnostics().getTrace() == null) return;
    List<ItemTrace> items = mSearchResponse.getDiagnostics().getTrace().getItems();
    if (items == null || items.isEmpty()) return;
    final RepositoryFormList trackItemsProperty = getTrackItemsProperty();
    if (trackItemsProperty == null || trackItemsProperty.isEmpty()) return;

    Collections.sort(items, new Comparator<ItemTrace>() {
      public int compare(ItemTrace item1, ItemTrace item2) {
        // indexOf returns -1 for a trace whose track id is not in the list, so such traces sort
        // ahead of tracked ones. Tracked ones follow in the order the user typed them. The
        // subtraction cannot overflow because both values are list indexes or -1.
        int index1 = trackItemsProperty.indexOf(item1.getTrackId());
        int index2 = trackItemsProperty.indexOf(item2.getTrackId());
        return (index1 - index2);
      }
    });
  }

  /**
   * returns determined category id
   */
  protected String determineCategoryId() {
    String result = null;
    if ((mSearchResponse != null) &&
        (mSearchResponse.getRefinements() != null) &&
        (mSearchResponse.getRefinements().getSelectConfig() != null)) {
      for (SelectConfigMapping mapping : mSearchResponse.getRefinements().getSelectConfig().getMappings()) {
        if (mapping.isSelected()) {
          result = mapping.getMappingValue();
          break;
        }
      }
    }
    return result;
  }

  /**
   * Select a particular search configuration directly
   */
  public boolean handleSelectSearchConfig(DynamoHttpServletRequest pRequest,
                                          DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    // Clearing the UI dimension values, the preview user and the stored dimension map leaves the
    // directly chosen config as the only source for prepareSearchConfigParam.
    mDimensionValues.clear();
    setValueProperty(
        mPropertyManager.getSearchTestPreviewUserIdPropertyName(), null);
    Object dimensionValuesValue = getValueProperty(mPropertyManager.getSearchTestDimensionValuesPropertyName());
    if (dimensionValuesValue instanceof RepositoryFormMap) {
      RepositoryFormMap dimensionValuesRepositoryFormMap = ((RepositoryFormMap)dimensionValuesValue);
      dimensionValuesRepositoryFormMap.clear();
    }
    prepareSearchConfigParam(false);
    return true;
  }

  /**
   * Select a particular search configuration by dimensions
   */
  public boolean handleSelectSearchConfigByDimension(DynamoHttpServletRequest pRequest,
                                                     DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    // The direct config is cleared so that lookup falls through to the preview user or the
    // dimension values.
    setValueProperty(
        mPropertyManager.getSearchTestSearchConfigNamePropertyName(),
        null);
    if (SELECT_SEARCH_CONFIG_BY_DIMENSION_VALUES.equals(mSelectDimensionType)) {
      setValueProperty(
          mPropertyManager.getSearchTestPreviewUserIdPropertyName(),
          null);
      storeDimensionValues();
    } else
    if (SELECT_SEARCH_CONFIG_BY_USER_PROFILE.equals(mSelectDimensionType)) {
      // Selecting by profile drops stored dimension values, so only the preview user drives the
      // lookup.
      Object dimensionValuesValue = getValueProperty(mPropertyManager.getSearchTestDimensionValuesPropertyName());
      if (dimensionValuesValue instanceof RepositoryFormMap) {
        RepositoryFormMap dimensionValuesRepositoryFormMap = ((RepositoryFormMap)dimensionValuesValue);
        dimensionValuesRepositoryFormMap.clear();
      }
    }
    prepareSearchConfigParam(false);
    return true;
  }

  /**
   * Select a particular search testing environment
   */
  public boolean handleSelectSearchTestingEnvironment(DynamoHttpServletRequest pRequest,
                                                      DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    return true;
  }

  /**
   * clear search parameters
   */
  public boolean handleClear(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    // The facet selection is cleared, then config selection is redone as if the config had been
    // picked directly.
    mSearchCriteriaChanged = true;
    mFacetInputModel.clear();
    handleSelectSearchConfig(pRequest, pResponse);
    return true;
  }

  /**
   * clear all search results
   */
  protected void clear() {
    mSelectDimensionType = null;
    mSearchConfigName = null;
    mSearchConfigURI = null;
    mWasSearch = false;
    mSearchCriteriaChanged = false;
    mSortBy = null;
    mSearchResponse = null;
    mSearchInputMode = null;
    mCrossSiteSearch = null;
    mAdvancedParameters.clear();
    mDimensionValues.clear();
    mFacetInputModel.setFacetSearchTools(null);
  }

  /**
   * return FacetSearchTools
   */
  protected FacetSearchTools getCurrentFacetSearchTools() {
    FacetSearchTools facetSearchTools = null;
    // The first matching processor in the query form handler's list is used, or null when there is
    // none. prepareUIFacetModel and restoreState use the result without a check.
    for (SearchRequestProcessor searchRequestProcessor : getQueryFormHandler().getSearchRequestProcessors()) {
      if (searchRequestProcessor instanceof FacetSearchTools) {
        facetSearchTools = (FacetSearchTools)searchRequestProcessor;
        break;
      }
    }
    return facetSearchTools;
  }

  /**
   * return SearchConfigurationRequestProcessor
   */
  protected SearchConfigurationRequestProcessor getCurrentSearchConfigurationRequestProcessor() {
    SearchConfigurationRequestProcessor searchConfigurationRequestProcessor = null;
    for (SearchRequestProcessor searchRequestProcessor : getQueryFormHandler().getSearchRequestProcessors()) {
      if (searchRequestProcessor instanceof SearchConfigurationRequestProcessor) {
        searchConfigurationRequestProcessor = (SearchConfigurationRequestProcessor)searchRequestProcessor;
        break;
      }
    }
    return searchConfigurationRequestProcessor;
  }

  /**
   * reads and initializes AdvancedParameters map
   */
  private void prepareAdvancedParameters() {
    Object advancedParametersValue = getValueProperty(mPropertyManager.getSearchTestAdvancedParametersPropertyName());
    if (advancedParametersValue instanceof RepositoryFormMap) {
      RepositoryFormMap advancedParametersRepositoryFormMap = ((RepositoryFormMap)advancedParametersValue);
      String[] keys = advancedParametersRepositoryFormMap.getKeys();
      if ((keys != null) && (keys.length > 0)) {
        // Keys and values are read by matching index. A key stored more than once keeps the value
        // with the lowest index, because that one is put last.
        for (int i = keys.length; --i >= 0;) {
          mAdvancedParameters.put(keys[i], (String)advancedParametersRepositoryFormMap.get(i));
        }
      }
    }
  }

  /**
   * store AdvancedParameters map
   */
  private void storeAdvancedParameters() {
    Object advancedParametersValue = getValueProperty(mPropertyManager.getSearchTestAdvancedParametersPropertyName());
    if (advancedParametersValue instanceof RepositoryFormMap) {
      // An empty map leaves the stored parameters as they were. Each entry is written as
      // "key=value", for example {"rows": "10"} becomes ["rows=10"]. HashMap order makes the entry
      // order unspecified.
      int size = mAdvancedParameters.size();
      if (size > 0) {
        String[] keysAndValues = new String[size];
        int i = 0;
        RepositoryFormMap advancedParametersRepositoryFormMap = (RepositoryFormMap)advancedParametersValue;
        for (Map.Entry entry : mAdvancedParameters.entrySet()) {
          keysAndValues[i] = entry.getKey() + "=" + entry.getValue();
          ++i;
        }
        advancedParametersRepositoryFormMap.setKeysAndValues(keysAndValues);
      }
    }
  }

  /**
   * prepares search configuration parameters
   */
  private void prepareSearchConfigParam(boolean pInit) {

    // reset
    mSearchConfigId = null;
    mSearchConfigName = null;
    mSearchConfigURI = null;
    mPreviewUserName = null;
    mCorrespondingDimensionValues.clear();
    mVisitedSearchDimensionNodes.clear();

    // get testing mode
    boolean testingMode = mTestEnvironmentModel.isTestingMode();

    try {

      // search config was previously selected directly or preloaded
      String cfgId = (String)getValueProperty(
          mPropertyManager.getSearchTestSearchConfigNamePropertyName());
      if ((cfgId != null) && (cfgId.length() > 0)) {
        // Lookup order is a direct config id first, then a preview user, then stored dimension
        // values. Each of the first two branches returns, so a saved config id always wins over a
        // saved user or saved dimension values.
        RepositoryItem cfgItem = mRefinementRepository.getItem(
            cfgId, mSearchConfigurationPropertyManager.getSearchConfigItemName());
        if (cfgItem != null) {
          mSearchConfigId = cfgId;
          mSearchConfigURI = AssetUtils.createAssetURI(null, cfgItem, null, null, null, null, null);
          mSearchConfigName = (String)cfgItem.getPropertyValue(
              mSearchConfigurationPropertyManager.getSearchConfigDisplayNamePropertyName());
          mCorrespondingDimensionValues.putAll( mSearchConfigNameService.getSearchConfigurationDimensionValues(cfgItem, !testingMode));
          if (pInit) {
            mSelectDimensionType = SELECT_SEARCH_CONFIG_DIRECTLY;
          }
        } else {
          // A saved config id whose item no longer exists is dropped from the form and reported,
          // so the stale id is not looked up again on the next pass.
          setValueProperty(mPropertyManager.getSearchTestSearchConfigNamePropertyName(), null);
          String msg = mMultiBundleFormatter.format("searchTestFolderFormHandler.error.outOfDateSavedItems.searchConfig");
          addFormException(new DropletException(msg));
        }
        return;
      }

      // if preview user was previously selected or preloaded
      String userId = (String)getValueProperty(
          mPropertyManager.getSearchTestPreviewUserIdPropertyName());
      if ((userId != null) && (userId.length() > 0)) {
        RepositoryItem userItem = mProfile.getItem(userId, "user");
        if (userItem != null) {
          mPreviewUserName = (String)userItem.getPropertyValue("login");

          // get profile based mCorrespondingDimensionValues
          dimensions: for (SearchDimension searchDimension : mSearchDimensionManagerService.getSearchDimensions()) {
            if (searchDimension.isProfileBased()) {
              for (Object o : searchDimension.getDimensionValues()) {
                String dimensionValue = (String)o;
                if (searchDimension.dimensionMatchesValue(userItem, dimensionValue)) {
                  mCorrespondingDimensionValues.put(searchDimension.getDimensionName(), dimensionValue);
                  continue dimensions;
                }
              }
            }
          }
          List<VisitedSearchDimensionNode> traverseSearchDimensionTree = mSearchConfigNameService.traverseSearchDimensionTree(userItem, (HashMap) mCorrespondingDimensionValues, !testingMode);
          if (traverseSearchDimensionTree != null && !traverseSearchDimensionTree.isEmpty()) {
            mVisitedSearchDimensionNodes.addAll(traverseSearchDimensionTree);
            // Only the last visited node decides the config. It is used when it matched and is not
            // a folder, otherwise mSearchConfigId stays null and preSearch falls back to no
            // config.
            VisitedSearchDimensionNode visitedSearchDimensionNode =
                mVisitedSearchDimensionNodes.get(mVisitedSearchDimensionNodes.size() - 1);
            // The non-short-circuit & evaluates both conditions. The result is the same as &&.
            if (visitedSearchDimensionNode.isMatch() & !visitedSearchDimensionNode.isFolder()) {
              RepositoryItem repositoryItem = visitedSearchDimensionNode.getNode();
              mSearchConfigId = repositoryItem.getRepositoryId();
              mSearchConfigName = (String) repositoryItem.getPropertyValue("displayName");
              mSearchConfigURI = AssetUtils.createAssetURI(null, repositoryItem, null, null, null, null, null);
            }
          }
          if (pInit) {
            mSelectDimensionType = SELECT_SEARCH_CONFIG_BY_USER_PROFILE;
          }
        } else {
          // A saved preview user id that no longer resolves is cleared and reported the same way
          // as a missing search config.
          setValueProperty(mPropertyManager.getSearchTestPreviewUserIdPropertyName(), null);
          String msg = mMultiBundleFormatter.format("searchTestFolderFormHandler.error.outOfDateSavedItems.user");
          addFormException(new DropletException(msg));
        }
        return;
      }

      // first init
      if (pInit) {
        // Stored dimension values are loaded only on first init. Later calls keep whatever the UI
        // put into mDimensionValues.
        mDimensionValues.clear();
        Object dimensionValuesValue = getValueProperty(mPropertyManager.getSearchTestDimensionValuesPropertyName());
        if (dimensionValuesValue instanceof RepositoryFormMap) {
          RepositoryFormMap dimensionValuesRepositoryFormMap = ((RepositoryFormMap)dimensionValuesValue);
          String[] keys = dimensionValuesRepositoryFormMap.getKeys();
          if ((keys != null) && (keys.length > 0)) {
            mSelectDimensionType = SELECT_SEARCH_CONFIG_BY_DIMENSION_VALUES;
            // Keys and values are paired by position. The value at index i belongs to keys[i].
            for (int i = keys.length; --i >= 0;) {
              mDimensionValues.put(keys[i], (String)dimensionValuesRepositoryFormMap.get(i));
            }
          }
        }
      }
      // by dimensions
      if (SELECT_SEARCH_CONFIG_BY_DIMENSION_VALUES.equals(mSelectDimensionType) &&
          !mDimensionValues.isEmpty()) {
        mCorrespondingDimensionValues.putAll(mDimensionValues);
        List<VisitedSearchDimensionNode> traverseSearchDimensionTree = mSearchConfigNameService.traverseSearchDimensionTree(null, (HashMap) mCorrespondingDimensionValues, !testingMode);
        if (traverseSearchDimensionTree != null && !traverseSearchDimensionTree.isEmpty()) {
          mVisitedSearchDimensionNodes.addAll(traverseSearchDimensionTree);
          VisitedSearchDimensionNode visitedSearchDimensionNode =
              mVisitedSearchDimensionNodes.get(mVisitedSearchDimensionNodes.size() - 1);
          if (visitedSearchDimensionNode.isMatch() & !visitedSearchDimensionNode.isFolder()) {
            RepositoryItem repositoryItem = visitedSearchDimensionNode.getNode();
            mSearchConfigId = repositoryItem.getRepositoryId();
            mSearchConfigName = (String)repositoryItem.getPropertyValue("displayName");
            mSearchConfigURI = AssetUtils.createAssetURI(null, repositoryItem, null, null, null, null, null);
          }
        }
      }

    } catch (Exception ex) {
      if (isLoggingError()) {
        logError(ex.getMessage(), ex);
      }
    }
  }

  /**
   * returns track items property
   */
  @SuppressWarnings("rawtypes")
  private RepositoryFormList getTrackItemsProperty() {
    Object trackItemsValue = getValueProperty(mPropertyManager.getSearchTestTrackItemsPropertyName());
    if (trackItemsValue instanceof RepositoryFormList) {
      return ((RepositoryFormList)trackItemsValue);
    }
    return null;
  }

  /**
   * check if empty search in category navigation in question text
   */
  public boolean isCategoryNavigation() {
    String cid = getCategoryId();
    String queryText = (String) getValueProperty(mPropertyManager.getSearchTestQueryTextPropertyName());
    // Any non-null category id counts, even an empty one, as long as the query text is blank.
    return ((cid != null) &&
            ((queryText == null) || (queryText.trim().length() == 0)));
  }

  /**
   * check if search configuration was selected
   */
  public boolean isSearchConfigSelected() {
    String scid = getSearchConfigId();
    return ((scid != null) && (scid.trim().length() != 0));
  }

  /**
   * initializes track items
   * @param pExpr {@link TraceExpression} instance to initialize
   */
  @SuppressWarnings("rawtypes")
  private void initTrackItems(TraceExpression pExpr) {
    String propName = getIndexingPropertyProvider().getMetaIndexPropertyName();
    Object trackItemsValue = getValueProperty(mPropertyManager.getSearchTestTrackItemsPropertyName());
    List<IndexedItemProperty> props = new ArrayList<IndexedItemProperty>();
    if (trackItemsValue instanceof RepositoryFormList) {
      RepositoryFormList trackItemsRepositoryFormList = ((RepositoryFormList)trackItemsValue);
      StringBuilder sb = new StringBuilder();
      for (Object o : trackItemsRepositoryFormList) {
        IndexedItemProperty ip = new IndexedItemProperty();
        sb.setLength(0);
        // Each tracked id becomes one property expression of the form "<meta index
        // property>==<id>". With no tracked ids, the trace expression is left without properties.
        sb.append(propName).append("==").append(o);
        ip.setValue(sb.toString());
        props.add(ip);
      }
    }
    if (!props.isEmpty()) {
      pExpr.setProperties(props);
    }
  }

  /**
   * <code>getSortProperty</code> gets sort property.
   */
  private String getSortProperty() {
    QueryFormHandler queryFormHandler = getQueryFormHandler();
    if (null == queryFormHandler) {
      return null;
    }
    QueryRequest queryRequest = null;
    if (queryFormHandler.getSearchRequest() instanceof QueryRequest) {
      queryRequest = (QueryRequest)queryFormHandler.getSearchRequest();
    }

    return (null == queryRequest) ? null : queryRequest.getSortProperty();
  }

  /**
   * <code>getSorting</code> gets sorting.
   */
  private QueryRequest.Sorting getSorting() {
    QueryFormHandler queryFormHandler = getQueryFormHandler();
    if (null == queryFormHandler) {
      return null;
    }
    QueryRequest queryRequest = null;
    if (queryFormHandler.getSearchRequest() instanceof QueryRequest) {
      queryRequest = (QueryRequest)queryFormHandler.getSearchRequest();
    }
    return ((null == queryRequest) ? null : queryRequest.getSorting());
  }

  /**
   * store selected facets
   */
  private void storeFacetTrailString() {
    setValueProperty(mPropertyManager.getSearchTestFacetTrailPropertyName(), mFacetInputModel.getFacetTrailString());
  }

  /**
   * prepare UI facet model
   */
  private void prepareUIFacetModel() {
      FacetSearchTools facetSearchTools = getCurrentFacetSearchTools();
      facetSearchTools.setFacetTrail(
          (String)getValueProperty(mPropertyManager.getSearchTestFacetTrailPropertyName()));
      mFacetInputModel.setFacetSearchTools(facetSearchTools);

      // possible throwable
      if (!mFacetInputModel.getFacetValueStringParserThrowables().isEmpty()) {
        String msg = mMultiBundleFormatter.format("searchTestFolderFormHandler.error.outOfDateSavedItems.facet");
        addFormException(new DropletException(msg));
      }
  }

  /**
   * verify and set default results value
   */
  private void prepareResultsValue() {
    String resultsPropertyName = mPropertyManager.getSearchTestResultsPropertyName();
    String results = (String) getValueProperty(resultsPropertyName);
    if ((results == null) || (results.length() == 0)) {
      setValueProperty(resultsPropertyName, mDefaultResultsValue);
    }
  }

  /**
   * initializes sort by value from the item or the default
   */
  private void prepareSortBy() {
    // This reads in the reverse direction of storeSortBy: an explicit property sort first, then
    // the sort-by type, then the configured default.
    String sortByProperty = (String) getValueProperty(PROPERTY_SORT_BY_PROPERTY);
    if (sortByProperty != null && sortByProperty.length() > 0) {
      mSortBy = sortByProperty;
      return;
    }
    String sortByType = (String) getValueProperty(mPropertyManager.getSearchTestSortByTypePropertyName());
    if (sortByType != null && sortByType.length() > 0) {
      mSortBy = sortByType;
      return;
    }
    mSortBy = mDefaultSortByValue;
  }

  /**
   * store sort by value
   */
  private void storeSortBy() {
    // Both item properties are cleared first, so at most one of them is ever set. The sort-by type
    // gets the relevance value, and the sort-by property gets anything else, such as
    // "price___desc". A null mSortBy ends up in the sort-by property, that is, both stay null.
    String typePropertyName = mPropertyManager.getSearchTestSortByTypePropertyName();
    setValueProperty(typePropertyName, null);
    setValueProperty(PROPERTY_SORT_BY_PROPERTY, null);
    if (mPropertyManager.getRelevanceSortByTypeEnumValue().equals(mSortBy)) {
      setValueProperty(typePropertyName, mSortBy);
    } else {
      setValueProperty(PROPERTY_SORT_BY_PROPERTY, mSortBy);
    }
  }

  /**
   * verify and set default testing target environment
   */
  private void prepareTestingEnvironment() {

    // check default target
    String contentLabel = mSearchTestingService.getDefaultContentLabel();
    String targetType = mSearchTestingService.getDefaultTargetType();
    // If either default is missing, both are replaced by the first values the multisite service
    // returns. A value is kept only when the matching collection is empty, or when the lookup
    // throws.
    if (StringUtils.isEmpty(contentLabel) ||
        StringUtils.isEmpty(targetType)) {
      try {

        Collection<String> contentLabels = mMultisiteService.getContentLabels();
        if ((contentLabels != null) && (!contentLabels.isEmpty())) {
          contentLabel = contentLabels.iterator().next();
        }
        Collection<String> targetTypes = mMultisiteService.getTargetTypes();
        if ((targetTypes != null) && (!targetTypes.isEmpty())) {
          targetType = targetTypes.iterator().next();
        }

      } catch (Exception ex) {
        if (isLoggingError()) {
          logError(ex.getMessage(), ex);
        }
      }
    }

    // init test environment model
    mTestEnvironmentModel = new TestEnvironmentModel();
    mTestEnvironmentModel.setContentLabel(contentLabel);
    mTestEnvironmentModel.setTargetType(targetType);
    mTestEnvironmentModel.setTestingMode(isProjectActive());
  }

  /**
   * is project active
   * @return is project active
   */
  public boolean isProjectActive() {
    Project project = Utils.getCurrentProject();
    return ((project != null) && (project.isEditable()));
  }

  /**
   * stores dimension values to repository form map
   */
  private void storeDimensionValues() {
    Object dimensionValuesValue = getValueProperty(mPropertyManager.getSearchTestDimensionValuesPropertyName());
    if (dimensionValuesValue instanceof RepositoryFormMap) {
      RepositoryFormMap dimensionValuesRepositoryFormMap = ((RepositoryFormMap)dimensionValuesValue);

      int size = mDimensionValues.size();
      List<String> keys = new ArrayList<String>(size);
      List<String> values = new ArrayList<String>(size);

      for (Map.Entry entry : mDimensionValues.entrySet()) {
        String key = (String)entry.getKey();
        String value = (String)entry.getValue();
        // Entries with a null or empty key or value are dropped. The key and value arrays stay
        // aligned by position.
        if (key != null && value != null && key.length() != 0 && value.length() != 0) {
          keys.add(key);
          values.add(value);
        }
      }

      dimensionValuesRepositoryFormMap.setValues(values.toArray());
      dimensionValuesRepositoryFormMap.setKeys(keys.toArray(new String[keys.size()]));
    }
  }

  /**
   * Gets a list of all facet sources.
   *
   * @see atg.droplet.paging.PageableFormHandler#getFacetSources()
   */
  @Override
  public List getFacetSources() throws TransformerException {
    return null;
  }

  /**
   * Calculates and returns current number of page.
   *
   * @see atg.droplet.paging.PageableFormHandler#getCurrentPageNumber()
   */
  @Override
  public int getCurrentPageNumber() {
    return getSearchResponse().getPageNum();
  }

  /**
   * Returns total items number.
   *
   * @see atg.droplet.paging.PageableFormHandler#getTotalItemsCount()
   */
  @Override
  public int getTotalItemsCount() {
    // When sub-items are valid the count is in groups, otherwise in individual results, matching
    // getCurrentSearchItemsCount.
    if (isSubitemsValid()) {
      return getSearchResponse().getGroupCount();
    } else {
      return getSearchResponse().getResponseCount();
    }
  }

  /**
   * Returns page size.
   *
   * Invocation chain is getQueryFormHandler -&gt; getSearchRequest -&gt; getPageSize
   *
   * @return page size
   */
  public int getPageSize() {
    QueryRequest request = (QueryRequest)getQueryFormHandler().getSearchRequest();
    return request.getPageSize();
  }

  /**
   * Executes search on the page with specified page number.
   *
   * @param pRequest the current request object
   * @param pResponse the current response object
   * @param pPageNumber page number to execute
   * @return true if search is done or false in other way.
   *
   * @see atg.droplet.paging.PageableFormHandler#gotoPage(atg.servlet.DynamoHttpServletRequest, atg.servlet.DynamoHttpServletResponse, int)
   */
  @Override
  public boolean gotoPage(
          DynamoHttpServletRequest pRequest,
          DynamoHttpServletResponse pResponse,
          int pPageNumber) throws ServletException, IOException {
    restoreState();
    // The page number is passed through unchanged onto the request kept from the last search.
    mSearchRequest.setPageNum(pPageNumber);
    boolean testingMode = mTestEnvironmentModel.isTestingMode();
    getQueryFormHandler().setForceDeployedOnlyAssets(!testingMode);
    getQueryFormHandler().setSearchRequest(mSearchRequest);
    getQueryFormHandler().handleSearch(pRequest, pResponse);
    afterSearch(getQueryFormHandler());
    return true;
  }

  /**
   * <code>getCurrentSearchItemsCount</code> get items in current page
   * @return items count
   */
  public int getCurrentSearchItemsCount() {
    int result = 0;
    if (isSubitemsValid()) {
          // The grouping list is read without a null check, unlike the plain results list below.
          result = getSearchResponse().getResultsWithGrouping().size();
    } else {
      if (getSearchResponse().getResults() != null) {
        result = getSearchResponse().getResults().size();
      }
    }
    return result;
  }

  /**
   * combines given set with selected set of meta properties
   *
   * @param pTextProps input set
   * @return combined set, all distinct
   */
  private Set<String> mergeTextProps(Set<String> pTextProps) {
    if ((mTextProps == null) && (pTextProps == null)) {
      return null;
    }
    // An empty or null mTextProps returns pTextProps unchanged. A non-empty mTextProps with an
    // empty pTextProps returns mTextProps itself rather than a copy. Otherwise the union is
    // returned in no particular order.
    if ((mTextProps != null) && (!mTextProps.isEmpty())) {
      if ((pTextProps == null) || (pTextProps.isEmpty())) {
        return mTextProps;
      } else {
        Set<String> merged = new HashSet<String>(mTextProps.size() + pTextProps.size());
        merged.addAll(pTextProps);
        merged.addAll(mTextProps);
        return merged;
      }
    }
    return pTextProps;
  }

  /**
   * combines given list with selected list of meta properties
   *
   * @param pDocProps input list
   * @return combined array
   */
  private String[] mergeDocProps(String pDocProps) {
    if ((mDocProps == null) && (pDocProps == null)) {
      return null;
    }
    // "all" on either side, in any case, overrides everything else. For example, pDocProps
    // "title,price" with mDocProps "sku" gives {title, price, sku}, while pDocProps "title" with
    // mDocProps "ALL" gives ["all"].
    if (
        ("all".equalsIgnoreCase(mDocProps)) ||
         "all".equalsIgnoreCase(pDocProps)) {
      return new String[]{"all"};
    }
    if ((mDocProps == null) || (mDocProps.length() == 0)) {
      return (pDocProps != null) ? (StringUtils.splitStringAtCharacter(pDocProps, ',')) : null;
    }
    if ((pDocProps == null) || (pDocProps.length() == 0)) {
      return StringUtils.splitStringAtCharacter(mDocProps, ',');
    }
    Set<String> merged = new HashSet<String>();
    merged.addAll(Arrays.asList(StringUtils.splitStringAtCharacter(pDocProps, ',')));
    merged.addAll(Arrays.asList(StringUtils.splitStringAtCharacter(mDocProps, ',')));
    return merged.toArray(new String[merged.size()]);
  }

  /**
   * checks search input value and performs initial assignment.
   */
  private void prepareSearchInputValue() {
    mSearchInputMode = null;
    if (COOPERATIVE_CATEGORY_AND_SEARCH_TEXT_MODE.equals(mCategoryAndSearchTextMode)) {
      return;
    }
    String categoryId = (String) getValueProperty(
            mPropertyManager.getSearchTestCategoryIdPropertyName());
    if ((categoryId != null) && (categoryId.length() > 0)) {
      mSearchInputMode = CATEGORY_SEARCH_INPUT_MODE;
    } else {
      mSearchInputMode = SEARCH_TEXT_SEARCH_INPUT_MODE;
    }
  }

  /**
   * @see atg.repository.servlet.RepositoryFormHandler#beforeGet(
   *            atg.servlet.DynamoHttpServletRequest,
   *            atg.servlet.DynamoHttpServletResponse)
   */
  @Override
  public void beforeGet(
          DynamoHttpServletRequest pRequest,
          DynamoHttpServletResponse pResponse) {
    
    super.beforeGet(pRequest, pResponse);
    // This records whether the loaded item's value map holds the TESTTYPES entry.
    mTestTypesExist = (getValue().get("TESTTYPES") != null);

  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  protected void saveState() {
    if (mState == null) {
      mState = new ArrayList();
    }
    // Each add at indices 0 to 3 inserts ahead of any earlier entries, so the newest four values
    // always occupy indices 0 to 3. restoreState relies on that layout and reads only indices 0
    // and 3.
    mState.add(0, mFacetInputModel.getFacetTrailString());
    mState.add(1, Boolean.valueOf(mTestEnvironmentModel.isTestingMode()));
    mState.add(2, Boolean.valueOf(mApplyChangedFacets));
    mState.add(3, mSearchConfigId);
  }

  protected void restoreState() {
    // Requires saveState to have run in an earlier handleSearch, because mState is null until
    // then. saveState inserts each new snapshot at the front, so indices 0 to 3 always hold the
    // latest one. Index 0 is the facet trail and index 3 is the search config id. The saved facet
    // trail and config are pushed back into the query form handler's processors.
    boolean testingMode = (Boolean) mState.get(1);

    setupFacetSearchTools( (String) mState.get(0));

    SearchConfigurationRequestProcessor searchConfigurationRequestProcessor = getCurrentSearchConfigurationRequestProcessor();
    searchConfigurationRequestProcessor.setSearchConfigName((String) mState.get(3));
    
  }


  private void checkChangedFacets() {
    mHasChangedFacets = false;
    Project project = Utils.getCurrentProject();
    if (project == null) return;
    try {
      // The first asset of type "refineElement" in the current project sets the flag and ends the
      // scan. Without a project, the flag stays false.
      for (Object o : project.getAssets()) {
        AssetVersion av = (AssetVersion)o;
        if (Utils.isAssetOfType(av, "refineElement")) {
          mHasChangedFacets = true;
          return;
        }
      }
    } catch (Exception ex) {
      if (isLoggingError()) {
        logError(ex.getMessage(), ex);
      }
    }
  }

  protected boolean isAllowCrossSiteSearch() {
    // Any non-empty array enables cross-site search, whatever its contents.
    return (mCrossSiteSearch != null) && (mCrossSiteSearch.length > 0);
  }

  /**
   * Snapshot of the search configuration selection taken at the end of each search, for display
   * alongside the results.
   */
  public static class SearchConfigurationModel {

    /**
     * Selected dimension type
     */
    protected String mSelectDimensionType;

    /**
     * selected search configuration name
     */
    protected String mSearchConfigName;

    /**
     * search configuration
     */
    protected String mSearchConfigURI;

    /**
     * name of a user selected to preview search results
     */
    protected String mPreviewUserName;

    public String getSelectDimensionType() {
      return mSelectDimensionType;
    }

    public void setSelectDimensionType(String pSelectDimensionType) {
      mSelectDimensionType = pSelectDimensionType;
    }

    public String getSearchConfigName() {
      return mSearchConfigName;
    }

    public void setSearchConfigName(String pSearchConfigName) {
      mSearchConfigName = pSearchConfigName;
    }

    public String getSearchConfigURI() {
      return mSearchConfigURI;
    }

    public void setSearchConfigURI(String pSearchConfigURI) {
      mSearchConfigURI = pSearchConfigURI;
    }

    public String getPreviewUserName() {
      return mPreviewUserName;
    }

    public void setPreviewUserName(String pPreviewUserName) {
      mPreviewUserName = pPreviewUserName;
    }

    protected final Map<String, String> mCorrespondingDimensionValues = new HashMap<String, String>();
    
    public Map<String, String> getCorrespondingDimensionValues() {
      return mCorrespondingDimensionValues;
    }

    protected final List<VisitedSearchDimensionNode> mVisitedSearchDimensionNodes = new ArrayList<VisitedSearchDimensionNode>();

    public List<VisitedSearchDimensionNode> getVisitedSearchDimensionNodes() {
      return mVisitedSearchDimensionNodes;
    }

  }

  /**
   * Test environment model
   */
  public static class TestEnvironmentModel {

    /**
     * content label
     */
    protected String mContentLabel;

    /**
     * target type
     */
    protected String mTargetType;

    /**
     * testing mode
     */
    protected boolean mTestingMode;

    public String getContentLabel() {
      return mContentLabel;
    }

    public void setContentLabel(String pContentLabel) {
      mContentLabel = pContentLabel;
    }

    public String getTargetType() {
      return mTargetType;
    }

    public void setTargetType(String pTargetType) {
      mTargetType = pTargetType;
    }

    public boolean isTestingMode() {
      return mTestingMode;
    }

    public void setTestingMode(boolean pTestingMode) {
      mTestingMode = pTestingMode;
    }

  }


}
