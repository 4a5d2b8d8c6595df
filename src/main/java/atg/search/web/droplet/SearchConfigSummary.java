package atg.search.web.droplet;

import atg.nucleus.naming.ParameterName;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;

/**
 * Droplet that picks one output parameter from the "tab" input and, before rendering it, sets
 * "element", "useBase" or "error" so the rendered content can read them. An unknown tab, or a
 * missing item or tab, renders "empty".
 */
public class SearchConfigSummary
    extends DynamoServlet {

    //---------------------------------------------------------------------------
    // static data members
    //---------------------------------------------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/droplet/SearchConfigSummary.java#2 $$Change: 651448 $";

    //---------------------------------------------------------------------------
    // constants
    //---------------------------------------------------------------------------

    /**
     * Parameter name for the search configuration item to use.  This is used to display the entires
     * in the search configuration.
     */
    public static final String ITEM = "item";

    /**
     * Parameter name for the tab that is being currently shown.  This is used to correctly display the
     * entries based on the selected search configuration.
     */
    public static final String TAB = "tab";

    /**
     * Output parameter, rendered when item or tab is undefined, or the tab is unknown
     */
    public static final ParameterName EMPTY = ParameterName.getParameterName ("empty");

    /**
     * Output parameter, rendered when the redirection rules tab is selected
     */
    public static final ParameterName REDIRECTION_RULES = ParameterName.getParameterName ("redirectionRules");

    /**
     * Output parameter, rendered when the property weighting tab is selected
     */
    public static final ParameterName PROPERTY_WEIGHTING = ParameterName.getParameterName ("propertyWeighting");

    /**
     * Output parameter, rendered when the exclusion rules tab is selected
     */
    public static final ParameterName EXCLUSION_RULES = ParameterName.getParameterName ("exclusionRules");

    /**
     * Output parameter, rendered when the positioning rules tab is selected
     */
    public static final ParameterName POSITIONING_RULES = ParameterName.getParameterName ("positioningRules");

    /**
     * Parameter name used to pass the count (number of elements) of a search configuration entry into the page.
     */
    public static final String ELEMENT = "element";

    /**
     * Parameter name used to pass an error occured in the droplet into the page.
     */
    public static final String ERROR = "error";

    /**
     * Parameter name used to pass the flag representing weather the use base ranks flag has been set into the page.
     */
    public static final String USE_BASE = "useBase";

    /**
     * Valid tab name for displaying the redirection rules tab of the search configuration editor
     */
    public static final String REDIRECTION_RULES_TAB = "aMgrIvmSearchConfigRuleRedirection.displayName";

    /**
     * Valid tab name for displaying the property weighting tab of the search configuration editor
     */
    public static final String PROPERTY_WEIGHTING_TAB = "aMgrIvmSearchConfigPropertyWeighting.displayName";

    /**
     * Valid tab name for displaying the exclusion rules tab of the search configuration editor
     */
    public static final String EXCLUSION_RULES_TAB = "aMgrIvmSearchConfigRuleExclusion.displayName";

    /**
     * Valid tab name for displaying the positioning rules tab of the search configuration editor
     */
    public static final String POSITIONING_RULES_TAB = "aMgrIvmSearchConfigRulePosition.displayName";

    /**
     * Must stay above the constants below. Static initializers run in source order, so moving this
     * after them would leave it null and fail class loading.
     */
    protected static SearchConfigurationPropertyManager sPropertyManager = new SearchConfigurationPropertyManager();

    public static final String GENERIC_SEARCH_CONFIG = sPropertyManager.getGenericSearchConfigItemName ();
    public static final String REDIRECTION_RULES_PROPERTY = sPropertyManager.getGenericSearchConfigRedirectionRulesPropertyName ();
    public static final String RANKING_PROPERTIES_PROPERTY = sPropertyManager.getGenericSearchConfigRankingPropertiesPropertyName ();
    public static final String EXCLUSION_RULES_PROPERTY = sPropertyManager.getGenericSearchConfigExclusionRulesPropertyName ();
    public static final String POSITIONING_RULES_PROPERTY = sPropertyManager.getGenericSearchConfigPositioningRulesPropertyName ();
    public static final String USE_BASE_RANKING_PROPERTY = sPropertyManager.getGenericSearchConfigUseBaseRanksPropertyName ();
    /**
     * These names come from a fresh, unconfigured manager built at class load. The configured
     * manager property is used only when reading the per-rule enabled flag.
     */
    public static final String SEARCH_CONFIG_ITEM = sPropertyManager.getSearchConfigItemName ();

    //---------------------------------------------------------------------------
    // property: RefinementRepository
    //---------------------------------------------------------------------------

    /**
     * Refinement repository
     **/
    Repository mRefinementRepository;

    /**
     * Set the Refinement repository property.
     * @param pRefinementRepository the Refinement repository
     **/
    public void setRefinementRepository (Repository pRefinementRepository) {
        mRefinementRepository = pRefinementRepository;
    }

    /**
     * Retrieve the Refinement repository property.
     * @return The Refinement repository
     **/
    public Repository getRefinementRepository () {
        return mRefinementRepository;
    }

    //---------------------------------------------------------------------------
    // property: SearchConfigurationPropertyManager
    //---------------------------------------------------------------------------
    SearchConfigurationPropertyManager mSearchConfigurationPropertyManager;

    /**
     * Returns SearchConfigurationPropertyManager.
     */
    public SearchConfigurationPropertyManager getSearchConfigurationPropertyManager() {
        return mSearchConfigurationPropertyManager;
    }

    /**
     * Sets SearchConfigurationPropertyManager.
     */
    public void setSearchConfigurationPropertyManager(SearchConfigurationPropertyManager pSearchConfigurationPropertyManager) {
        mSearchConfigurationPropertyManager = pSearchConfigurationPropertyManager;
    }

    //---------------------------------------------------------------------------

    public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws ServletException, IOException
    {
        // retrieve search configuration and current tab
        Object searchConfig = pRequest.getObjectParameter (ITEM);
        // The tab parameter is cast, so a non-String value throws ClassCastException instead of
        // rendering "empty".
        String tabName = (String)pRequest.getObjectParameter (TAB);

        // if search configuration or tab is empty then render empty
        if (searchConfig == null || tabName == null) {
            if (isLoggingDebug ()) {
                logDebug ("searchConfig: " + searchConfig + "; tabName: " + tabName);
            }
            
            // Returns right after rendering "empty", so no count or flag parameter is set on this
            // path.
            pRequest.serviceLocalParameter (EMPTY, pRequest, pResponse);
            return;
        }
        
        // display the correct parameters based on the specified tab
        if (tabName.equals (REDIRECTION_RULES_TAB)) {
            // display redirection rules for the search configuration
            pRequest.
                setParameter(ELEMENT, getSearchConfigCollectionPropertyCount(searchConfig, REDIRECTION_RULES_PROPERTY));
            // "element" must be set before rendering so the open parameter can read it. For the
            // rule tabs it holds the number of enabled rules, not the collection size.
            pRequest.serviceLocalParameter (REDIRECTION_RULES, pRequest, pResponse);
        } else if (tabName.equals (PROPERTY_WEIGHTING_TAB)) {
            // display property weights for the search configuration
            try {
                // Exactly one of "useBase" and "element" is set. When base ranks are on, the
                // weighting count is never computed, so the page must test "useBase" first.
                Boolean useBaseRanking = useBaseRanking(searchConfig);
                if (useBaseRanking) {
                    pRequest.
                            setParameter(USE_BASE, useBaseRanking);
                } else {
                    // Property weights are counted in full, with no enabled filter, unlike the
                    // three rule tabs.
                    pRequest.
                            setParameter(ELEMENT, getCollectionPropertyCount(searchConfig, RANKING_PROPERTIES_PROPERTY));
                }

            } catch (Exception e) {
                if (isLoggingError ()) {
                    logError (e);
                }
                // Any failure in the lookup, including a ClassCastException from a non-item
                // parameter, sets "error". The tab is still rendered below, so the page must check
                // "error" itself.
                pRequest.setParameter(ERROR, "error");
            }
            // Rendered on the success and failure paths alike.
            pRequest.serviceLocalParameter (PROPERTY_WEIGHTING, pRequest, pResponse);
        } else if (tabName.equals (EXCLUSION_RULES_TAB)) {
            // display exclusion rules for the search configuration
            pRequest.
                setParameter(ELEMENT, getSearchConfigCollectionPropertyCount(searchConfig, EXCLUSION_RULES_PROPERTY));
            pRequest.serviceLocalParameter (EXCLUSION_RULES, pRequest, pResponse);
        } else if (tabName.equals (POSITIONING_RULES_TAB)) {
            // display positioning rules for the search configuration
            pRequest.
                setParameter(ELEMENT, getSearchConfigCollectionPropertyCount(searchConfig, POSITIONING_RULES_PROPERTY));
            pRequest.serviceLocalParameter (POSITIONING_RULES, pRequest, pResponse);
        } else {
            // render empty if unknown / no tab has been selected
            pRequest.serviceLocalParameter (EMPTY, pRequest, pResponse);
        }
    }

    /**
     * Check, if the given search config should use the base ranking.
     * @param pSearchConfig
     * @return <code>True</code>, if the given search config should use the base ranking.
     * @throws RepositoryException
     *               If anything goes wrong processing the repository and repository items.
     */
    private Boolean useBaseRanking(Object pSearchConfig) throws  RepositoryException {
        // Precondition: the parameter is a RepositoryItem, otherwise this throws
        // ClassCastException. The flag is only read for items whose descriptor name equals
        // SEARCH_CONFIG_ITEM.
        RepositoryItem searchConfigItem = (RepositoryItem) pSearchConfig;
        if (searchConfigItem.getItemDescriptor().getItemDescriptorName().equals(SEARCH_CONFIG_ITEM)) {
            Boolean useBaseRankingProperties;
            useBaseRankingProperties = (Boolean) searchConfigItem.
                    getPropertyValue(USE_BASE_RANKING_PROPERTY);
            if (useBaseRankingProperties != null) {
                if (useBaseRankingProperties) {
                    // True is returned only when the flag is present and set.
                    return useBaseRankingProperties;

                }
            }
        }
        // Any other descriptor, or a null or false flag, gives false.
        return new Boolean(false);
    }

    /**
     * Returns mixed types. It gives the use-base property name as a marker when that flag is true,
     * and otherwise an Integer count of ranking properties. That count is also used for a null
     * flag and for other descriptor types.
     */
    private Object getSearchConfigPropertyWeighting (Object pSearchConfig) throws RepositoryException {
        RepositoryItem searchConfigItem = (RepositoryItem) pSearchConfig;
        if (searchConfigItem.getItemDescriptor ().getItemDescriptorName ().equals (SEARCH_CONFIG_ITEM))
        {
            Boolean useBaseRankingProperties;
            useBaseRankingProperties = (Boolean)searchConfigItem.
                getPropertyValue (USE_BASE_RANKING_PROPERTY);
            if (useBaseRankingProperties == null) {
                return getCollectionPropertyCount (searchConfigItem, RANKING_PROPERTIES_PROPERTY);
            }
            if (useBaseRankingProperties.booleanValue ()) {
                return USE_BASE_RANKING_PROPERTY;
            }
        }
        return getCollectionPropertyCount (searchConfigItem, RANKING_PROPERTIES_PROPERTY);
    }

    /**
     * Returns the count (number of items) of the specified collection property (pCollectionPropertyName).
     * @param pSearchConfig the searchconfig item, containing the target collection property
     * @param pCollectionPropertyName name of the collection property to get the count
     * @return Integer specifying the total entries in the collection property
     */
    private Integer getCollectionPropertyCount (Object pSearchConfig, String pCollectionPropertyName) {
        // A null or non-Collection property value counts as 0. Otherwise every entry is counted.
        // For example, a list of 3 ranking properties gives 3.
        RepositoryItem searchConfigItem = (RepositoryItem) pSearchConfig;
        Object collection = searchConfigItem.getPropertyValue (pCollectionPropertyName);
        if (collection == null || !(collection instanceof Collection))
            return new Integer (0);

        return new Integer (((Collection)collection).size ());
    }

    /**
     * Returns the count of enabled rules in the specified collection property (pCollectionPropertyName).
     * @param pSearchConfig the searchconfig item, containing the target collection property
     * @param pCollectionPropertyName name of the collection property to get the count
     * @return Integer specifying the enabled entries in the collection property
     */
    private Integer getSearchConfigCollectionPropertyCount(Object pSearchConfig, String pCollectionPropertyName) {
        // Each element of the collection is cast to RepositoryItem. The enabled property name
        // comes from the configured manager property, so that property must be set. For example, 4
        // rules with 2 enabled gives 2.
        RepositoryItem searchConfigItem = (RepositoryItem) pSearchConfig;
        Object o = searchConfigItem.getPropertyValue (pCollectionPropertyName);
        // A null or non-Collection value counts as 0 without reading any rule.
        if (o == null || !(o instanceof Collection))
            return new Integer (0);

        Collection collection = (Collection) o;
         
        int enabledCount = 0;
        for (Iterator iter = collection.iterator(); iter.hasNext();) {
            RepositoryItem searchRuleItem = (RepositoryItem) iter.next();
            Boolean enabled = (Boolean) searchRuleItem.getPropertyValue(getSearchConfigurationPropertyManager().getSearchRuleEnabledPropertyName());
            if(Boolean.TRUE.equals(enabled)){
                enabledCount++;
            }
        }
        
        return new Integer(enabledCount);
    }
}
