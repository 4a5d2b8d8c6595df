package atg.search.web.assetmanager;

import atg.adapter.version.CurrentVersionItem;
import atg.core.i18n.LocaleUtils;
import atg.core.i18n.MultiBundleFormatter;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.epub.project.Project;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositorySorter;
import atg.repository.RepositoryUtils;
import atg.repository.SecuredRepositoryItem;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.search.config.SearchDimensionManagerService;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.repository.servlet.RepositoryFormHashtable;
import atg.repository.servlet.RepositoryFormList;
import atg.search.config.parser.SearchConfigExpressionService;
import atg.search.config.parser.SearchConfigRule;
import atg.search.config.parser.SearchConfigRuleBuilder;
import atg.search.config.parser.ValidationUtils;
import atg.security.StandardAccessRights;
import atg.service.asset.AssetResolverException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.targeting.TargetingValidationException;
import atg.web.assetmanager.Utils;
import atg.web.assetmanager.editor.TreeAssetRepositoryFormHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletException;

/**
 * This droplet manages edits/adds/deletes of a Search Configuration in the
 * Repository. This includes updating values on the SearchConfiguration itself,
 * as well as adding/editing/deleting/reprioritizing SearchRules and
 * RankingProperties that are properties of the Search Configuration.
 */
public class SearchConfigFormHandler extends TreeAssetRepositoryFormHandler {
	// ////////////////////////////////////////////////
	//
	// Public Constants
	//
	// ////////////////////////////////////////////////
	public static final String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/SearchConfigFormHandler.java#2 $$Change: 651448 $";

	/**
	 * Constant: name used for the query property in grammar XML.
	 */
	public static final String ROOT_QUERY_NAME = "query";

	/**
	 * Constant: name used for the action property in grammar XML.
	 */
	public static final String ROOT_ACTION_NAME = "action";

	/**
	 * Name of the available ranking property that carries the field score weighting.
	 */
	public static final String PROPERTY_NAME_FIELD = "$field";

	/**
	 * Name of the available ranking property that carries the relevance score weighting. It gets
	 * the default weighting and rank below.
	 */
	public static final String PROPERTY_NAME_RELEVANCE = "$relevance";

	/**
	 * Constant: default weighting value that we assign to the $relevance
	 * property
	 */
	public static final Float DEFAULT_RELEVANCE_PROPERTY_WEIGHTING = Float.valueOf(100);

	/**
	 * Constant: default rank that we assign to the $relevance property
	 */
	public static final Integer DEFAULT_RELEVANCE_PROPERTY_RANK = Integer.valueOf(0);

	// ////////////////////////////////////////////////
	//
	// Properties
	//
	// ////////////////////////////////////////////////
	
	
	protected RepositoryItem mBaseSearchConfig;	
	
	// ////////////////////////////////////////////////
	
	protected final ArrayList<RepositoryItem> mSearchRulesForDeleting = new ArrayList<RepositoryItem>();
	
	/**
	 * The three Base services hold the rules of the base configuration, shown read-only. The other
	 * three hold this configuration's own editable rules.
	 */
	private SearchConfigExpressionService mRedirectionExpressionServiceBase;
	
	public void setRedirectionExpressionServiceBase(SearchConfigExpressionService pExpressionService) {
		mRedirectionExpressionServiceBase = pExpressionService;
	}
	
	public SearchConfigExpressionService getRedirectionExpressionServiceBase() {
		return mRedirectionExpressionServiceBase;
	}

	private SearchConfigExpressionService mExclusionExpressionServiceBase;
	
	public void setExclusionExpressionServiceBase(SearchConfigExpressionService pExpressionService) {
		mExclusionExpressionServiceBase = pExpressionService;
	}
	
	public SearchConfigExpressionService getExclusionExpressionServiceBase() {
		return mExclusionExpressionServiceBase;
	}

	private SearchConfigExpressionService mPositionExpressionServiceBase;
	
	public void setPositionExpressionServiceBase(SearchConfigExpressionService pExpressionService) {
		mPositionExpressionServiceBase = pExpressionService;
	}
	
	public SearchConfigExpressionService getPositionExpressionServiceBase() {
		return mPositionExpressionServiceBase;
	}
		
	private SearchConfigExpressionService mRedirectionExpressionService;
	
	public void setRedirectionExpressionService(SearchConfigExpressionService pExpressionService) {
		mRedirectionExpressionService = pExpressionService;
	}
	
	public SearchConfigExpressionService getRedirectionExpressionService() {
		return mRedirectionExpressionService;
	}

	private SearchConfigExpressionService mExclusionExpressionService;
	
	public void setExclusionExpressionService(SearchConfigExpressionService pExpressionService) {
		mExclusionExpressionService = pExpressionService;
	}
	
	public SearchConfigExpressionService getExclusionExpressionService() {
		return mExclusionExpressionService;
	}

	private SearchConfigExpressionService mPositionExpressionService;
	
	public void setPositionExpressionService(SearchConfigExpressionService pExpressionService) {
		mPositionExpressionService = pExpressionService;
	}
	
	public SearchConfigExpressionService getPositionExpressionService() {
		return mPositionExpressionService;
	}
		
	/**
	 * Component that holds the various property and item names in the project's repository.
	 */
	private SearchConfigurationPropertyManager mSearchConfigurationPropertyManager;
	
	/**
	 * Gets the SearchConfigurationPropertyManager
	 * 
	 * @return The SearchConfigurationPropertyManager property of this droplet.
	 */
	public SearchConfigurationPropertyManager getSearchConfigurationPropertyManager() {
		return mSearchConfigurationPropertyManager;
	}

	/**
	 * Sets the SearchConfigurationPropertyManager
	 * 
	 * @param pSearchConfigurationPropertyManager
	 *            The SearchConfigurationPropertyManager value for this droplet.
	 */
	public void setSearchConfigurationPropertyManager(SearchConfigurationPropertyManager pSearchConfigurationPropertyManager) {
		mSearchConfigurationPropertyManager = pSearchConfigurationPropertyManager;
	}

	/**
	 * The name of the expression service for the rule that was edited
	 */
	private String mCurrExpressionService;

	/**
	 * Sets the rule's expression service name.
	 * 
	 * @param pExpressionService
	 *            the expression service to set.
	 */
	public void setCurrExpressionService(String pExpressionService) {
		mCurrExpressionService = pExpressionService;
	}

	/**
	 * Gets the rule's expression service name.
	 * 
	 * @return String The expression service name.
	 */
	public String getCurrExpressionService() {
		return mCurrExpressionService;
	}

	/**
	 * The rule's index in the list of rules.
	 */
	private int mCurrIndex;

	/**
	 * Sets the rule's index in the list of rules.
	 * 
	 * @param pCurrIndex
	 *            the index to set.
	 */
	public void setCurrIndex(int pCurrIndex) {
		mCurrIndex = pCurrIndex;
	}

	/**
	 * Gets the rule's index in the list of rules.
	 * 
	 * @return int the rule's index in the list of rules.
	 */
	public int getCurrIndex() {
		return mCurrIndex;
	}

	/**
	 * Gets whether to show the base search configuration.
	 * 
	 * @return boolean <code>false</code> if there is currently no base search
	 *         configuration associated with this search configuration;
	 *         otherwise, self-explanatory.
	 */
	public boolean getShowBaseConfig() {
		// Reflects the last base loaded into the rule services, not the value currently in the
		// form.
		return mBaseSearchConfig != null;
	}

	/**
	 * The MultiBundleFormatter instance that will format the localized
	 * messages.
	 */
	private MultiBundleFormatter mMultiBundleFormatter;

	/**
	 * Setter for the MultiBundleFormatter property.
	 * 
	 * @param pMultiBundleFormatter
	 *            Sets the MultiBundleFormatter value for this droplet.
	 */
	public void setMultiBundleFormatter(MultiBundleFormatter pMultiBundleFormatter) {
		mMultiBundleFormatter = pMultiBundleFormatter;
	}

	/**
	 * Getter for the MultiBundleFormatter property.
	 * 
	 * @return MultiBundleFormatter the MultiBundleFormatter for this droplet.
	 */
	public MultiBundleFormatter getMultiBundleFormatter() {
		return mMultiBundleFormatter;
	}

	/**
	 * Contains the name of the node that will be used in the grammar XML for
	 * the queries. The default is "query", and defined by ROOT_QUERY_NAME.
	 */
	private String mSearchRuleGrammarNodeQueryName = ROOT_QUERY_NAME;

	/**
	 * Gets the name of the node that will be used in the grammar XML for the
	 * queries.
	 * 
	 * @return String name of the node used in the grammar XML for the query
	 *         values.
	 */
	public String getSearchRuleGrammarNodeQueryName() {
		return mSearchRuleGrammarNodeQueryName;
	}

	/**
	 * Sets the name of the node to be used in the grammar XML for the queries.
	 * 
	 * @param pSearchRuleGrammarNodeQueryName
	 *            name of the node used in the grammar XML for the query values.
	 */
	public void setSearchRuleGrammarNodeQueryName(String pSearchRuleGrammarNodeQueryName) {
		mSearchRuleGrammarNodeQueryName = pSearchRuleGrammarNodeQueryName;
	}

	/**
	 * Contains the name that will be used at the top level of the grammar XML
	 * for the actions. The default is "action", and defined by
	 * ROOT_ACTION_NAME.
	 */
	private String mSearchRuleGrammarNodeActionName = ROOT_ACTION_NAME;

	/**
	 * Gets the name of the node that will be used in the grammar XML for the
	 * actions. The default is "action", and defined by ROOT_ACTION_NAME.
	 * 
	 * @return String name of the node used in the grammar XML for the action
	 *         values.
	 */
	public String getSearchRuleGrammarNodeActionName() {
		return mSearchRuleGrammarNodeActionName;
	}

	/**
	 * Sets the name of the node to be used in the grammar XML for the actions.
	 * 
	 * @param pSearchRuleGrammarNodeActionName
	 *            The name of the node used in the grammar XML for the action
	 *            values.
	 */
	public void setSearchRuleGrammarNodeActionName(String pSearchRuleGrammarNodeActionName) {
		mSearchRuleGrammarNodeActionName = pSearchRuleGrammarNodeActionName;
	}

	/**
	 * Name of the asset associated with a ranking properties
	 * source.
	 */
	private String mPropertyWeightingSourceUri;

	/**
	 * Sets the name of the asset associated with a
	 * ranking properties source.
	 * 
	 * @param pPropertyWeightingSourceUri
	 *            Sets the PropertyWeightingSourceUri value for this object.
	 */
	public void setPropertyWeightingSourceUri(String pPropertyWeightingSourceUri) {
		mPropertyWeightingSourceUri = pPropertyWeightingSourceUri;
	}

	/**
	 * Returns the name of the asset associated with a ranking properties source.
	 * 
	 * @return String the name of the asset associated with a
	 *         ranking properties source.
	 */
	public String getPropertyWeightingSourceUri() {
		return mPropertyWeightingSourceUri;
	}

	/**
	 * Get the ranking properties contained in the base search configuration.
	 * 
	 * @return Collection of RepositoryItems of type ranking-property.
	 */
	public Collection getMyBaseRankingProperties() {
		try {
			// get the base search config
			RepositoryItem bsc = null;
			// The base is read from the form value, not the stored item. If no base is selected,
			// the writable view yields the defaults and the read-only view yields null.
			RepositoryFormHashtable baseRFH = (RepositoryFormHashtable) getValueProperty(getSearchConfigurationPropertyManager()
					.getGenericSearchConfigBaseSearchConfigPropertyName());
			if (baseRFH != null) {
				bsc = baseRFH.getRepositoryItem();
			}
			// build the ranking property set and sort it by displayName
			return sortByDisplayName(buildPropRankSet(bsc));
		} catch (RepositoryException e) {
			if (isLoggingError())
				logError(e);
			String errorMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.initPropertyWeightingTab");
			addFormException(new DropletException(errorMsg));
			// On failure the form exception is recorded and null is returned.
			return null;
		}
	}

	/**
	 * Get the Result Prioritization widget wrapper for the base search configuration.
	 * 
	 * @return ResultPrioritizationValues built from the base ranking properties.
	 */
	public ResultPrioritizationValues getResultPrioritizationValuesForBase() {
		ResultPrioritizationValues prv = new ResultPrioritizationValues();
		prv.initialize(getMyBaseRankingProperties(),
				getSearchConfigurationPropertyManager());
		return prv;
	}

	/**
	 * Get the Result Prioritization widget wrapper for this search configuration.
	 * 
	 * @return ResultPrioritizationValues built from this configuration's ranking properties.
	 */
	public ResultPrioritizationValues getResultPrioritizationValues() {
		ResultPrioritizationValues prv = new ResultPrioritizationValues();
		try {
			prv.initialize(
					sortByDisplayName(buildPropRankSet(getRepositoryItem())),
					getSearchConfigurationPropertyManager());
		} catch (RepositoryException e) {
			if (isLoggingError())
				logError(e);
			String errorMsg = mMultiBundleFormatter
					.format("searchConfigFormHandler.error.initPropertyWeightingTab");
			addFormException(new DropletException(errorMsg));
		}
		// On failure the wrapper is returned without being initialized.
		return prv;
	}

	/**
	 * Get a RepositoryFormHashtable associated with a ranking property given the
	 * ranking property's string name.  For example, pName could be "supplier" 
	 * and this will return the ranking property whose availableRankingPropertyName
	 * is "supplier" and whose ranking-property-type is "property".
	 * 
	 * @param pName
	 *            the ranking property string name
	 * @return RepositoryFormHashtable the ranking property, otherwise
	 *         null if not found.
	 * @throws RepositoryException
	 *             thrown if there is a repository related exception.
	 */
	private RepositoryFormHashtable getRankingPropertyByName(String pName)
		throws RepositoryException {
		if (pName == null)
			return null;
		Collection<RepositoryFormHashtable> rankingProps = (Collection) getValueProperty(getSearchConfigurationPropertyManager()
				.getSearchConfigRankingPropertiesPropertyName());
		
		// Reads the ranking properties held in the form and returns the first match by
		// available-ranking-property name.
		for (Iterator<RepositoryFormHashtable> it = rankingProps.iterator(); it.hasNext(); ) {
			RepositoryFormHashtable prop = it.next();
			RepositoryItem avProp = (RepositoryItem) prop.getRepositoryItem().getPropertyValue(
					getSearchConfigurationPropertyManager().getRankingPropertyAvailableRankingPropertyPropertyName());
			String name = (String) avProp.getPropertyValue(
					getSearchConfigurationPropertyManager().getAvailableRankingPropertyPropertyNamePropertyName());
			if (pName.equals(name)) {
				return prop;
			}
		}
		return null;
	}

	/**
	 * Get ranking property for the fields relevance score.  This will never
	 * return null for well formed search config items.
	 * 
	 * @return RepositoryFormHashtable the ranking property, otherwise
	 *         null if not found.
	 * @throws RepositoryException
	 *             thrown if there is a repository related exception.
	 */
	public RepositoryFormHashtable getFieldRankingProperty()
			throws RepositoryException {
		return getRankingPropertyByName(PROPERTY_NAME_FIELD);
	}

	/**
	 * Get ranking property for the fast relevance score.  This will never
	 * return null for well formed search config items.
	 * 
	 * @return RepositoryFormHashtable the ranking property, otherwise
	 *         null if not found.
	 * @throws RepositoryException
	 *             thrown if there is a repository related exception.
	 */
	public RepositoryFormHashtable getRelevanceRankingProperty()
			throws RepositoryException {
		return getRankingPropertyByName(PROPERTY_NAME_RELEVANCE);
	}
	
	/**
	 * Get float property weighting for a given ranking property.
	 * 
	 * @param pProp a ranking property, which might be null
	 * @return the property's weighting as a float, which will return 0
	 *         if pProp is null, or the pProp's ranking property value isn't
	 *         found.
	 */
	private float getPropertyWeighting(RepositoryFormHashtable pProp) {
		if (pProp == null)
			return 0.0f;
		
		// The rankingPropertyWeightingPropertyName property when it isn't cleared is always
		// all upper case, so call toUpperCase().
		String formWeighting = (String)pProp.get(getSearchConfigurationPropertyManager()
                    .getRankingPropertyWeightingPropertyName().toUpperCase());
		    
		// A value typed into the form, held as a String under the upper-cased property name, wins
		// over the Float stored on the item. Example: a form value of "25" gives 25.0 even if the
		// item holds 40. A non-numeric form value throws NumberFormatException here.
		Float weighting =  (formWeighting!=null?
		    Float.valueOf(formWeighting):
		    (Float) pProp.getRepositoryItem()
                    .getPropertyValue(getSearchConfigurationPropertyManager()
	                    .getRankingPropertyWeightingPropertyName()));
		
		if (weighting == null)
			return 0.0f;
		
		return weighting.floatValue();
	}
	/**
	 * Get weighting for the field ranking property.
	 * 
	 * @return float the fields weighting, which will be 0 if
	 *         the field ranking property can't be found, or if it has a 0
	 *         value.
	 * @throws RepositoryException
	 *             thrown if there is a repository related exception.
	 * @see #getFieldRankingProperty()
	 */
	public float getFieldWeighting()
			throws RepositoryException {
		return getPropertyWeighting(getFieldRankingProperty());
	}

	/**
	 * Get weighting for the relevance ranking property.
	 * 
	 * @return float the relevance weighting, which will be 0 if
	 *         the relevane ranking property can't be found, or if it has a 0
	 *         value.
	 * @throws RepositoryException
	 *             thrown if there is a repository related exception.
	 * @see #getRelevanceRankingProperty()
	 */
	public float getRelevanceWeighting()
			throws RepositoryException {
		return getPropertyWeighting(getRelevanceRankingProperty());
	}

	// ////////////////////////////////////////////////
	/**
	 * Hold a reference to the SearchDimensionManagerService component.
	 */
	SearchDimensionManagerService mSearchDimensionManager;

	/**
	 * Sets the SearchDimensionManager component.
	 * 
	 * @param pSearchDimensionManager
	 */
	public void setSearchDimensionManager(SearchDimensionManagerService pSearchDimensionManager) {
		this.mSearchDimensionManager = pSearchDimensionManager;
	}

	/**
	 * @return Gets the SearchDimensionManager component.
	 */
	public SearchDimensionManagerService getSearchDimensionManager() {
		return mSearchDimensionManager;
	}

	// ////////////////////////////////////////////////
	/**
	 * We need to explicitly call clear() here since super.setRepositoryId()
	 * doesn't cause this form handler to clear it's state.
	 * 
	 * @param pId
	 *            Sets the repository item id value.
	 */
	public void setRepositoryId(String pId) {
		super.setRepositoryId(pId);
		// Clearing resets the pending deletions, the base reference and all six rule services
		// before the new item is loaded. A null id leaves everything cleared.
		clear();
		if (pId == null) {
			return;
		}
		SearchConfigurationPropertyManager searchConfigurationPropertyManager = getSearchConfigurationPropertyManager();
		// First we initialize the Property weighting tab
		if (isWritableConfig()) {
			try {
				// In case there is an exception while initializing the
				// property weightings, log the exception.
				initPropertyWeightings();
			} catch (IllegalArgumentException ex) {
				// If this is a new item, then it would not have been
				// initialized.
				if(isLoggingError()){
					logError(ex.getMessage());
				}
			}
		}

		// Then initialize the three Search Rules tabs' expressionservices
		try {
			// fill expressionservices for base shared rules(read-only).
			initBaseSearchConfigServices();

			// fill expressionservices for own rules(can make changes)
			initExpressionService(
					getExclusionExpressionService(), 
					searchConfigurationPropertyManager.getSearchConfigExclusionRulesPropertyName(), 
					true);
			initExpressionService(getRedirectionExpressionService(), 
					searchConfigurationPropertyManager.getSearchConfigRedirectionRulesPropertyName(), 
					true);
			initExpressionService(getPositionExpressionService(), 
					searchConfigurationPropertyManager.getSearchConfigPositioningRulesPropertyName(), 
					true);
		} catch (Exception e) {
			if (isLoggingError())
				logError(e);
			String errorMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.generalError");
			addFormException(new DropletException(errorMsg));			
		}
		
		SearchConfigExpressionService[] services = new SearchConfigExpressionService[] {
			getExclusionExpressionServiceBase(),
			getRedirectionExpressionServiceBase(),
			getPositionExpressionServiceBase()
			};
			
		// Only the three base services are marked unmodified after loading. The own services keep
		// whatever state the loading left.
		for (SearchConfigExpressionService service : services) {
			service.setModified(false);
		}	
	}

	/**
	 * Overrides super.preAddItem().
	 * Performs a few checks before attempting to add a new SearchConfiguration.
	 * If any errors are found, a form exception is added and the item is not added.
	 * 
	 * @see atg.repository.droplet.RepositoryFormHandler#preAddItem( DynamoHttpServletRequest, DynamoHttpServletResponse)
	 */
	protected void preAddItem(DynamoHttpServletRequest pRequest,
			DynamoHttpServletResponse pResponse) 
			throws ServletException, IOException {
		// super.preAddItem runs first here, unlike preUpdateItem. Each check below stops the add
		// as soon as it records a form error.
		super.preAddItem(pRequest, pResponse);
		
		verifySearchConfigFormDimensionValue();
		if (getFormError()) {
			return;
		}

		// verify if the base search configuration selected by user is of the
		// right language
		verifySelectedBaseSearchConfig();
		if (getFormError()) {
			return;
		}

		// verify if the search config selected by user is of the right language
		verifySelectedSearchConfigLocale();
		if (getFormError()) {
			return;
		}
	
		//verify that prioritization properties weighting are summed to 100
		verifyPrioritizationProperties();
		if (getFormError()) {
			return;
		}
		
		// Rule items are written last, so no rule items are created when any check fails.
		updateSearchRuleProperty();
	}

	/* (non-Javadoc)
	 * Overrides super.postAddItem().
	 * After successfully adding a new SearchConfiguration, sort
	 * the SearchConfigurations in the destination folder.  (Sorting will
	 * not be performed if adding a Base SearchConfiguration).
	 * @see atg.repository.droplet.RepositoryFormHandler#postAddItem(atg.servlet.DynamoHttpServletRequest, atg.servlet.DynamoHttpServletResponse)
	 */
	protected void postAddItem(DynamoHttpServletRequest pRequest,
			DynamoHttpServletResponse pResponse) 
			throws ServletException, IOException {
		super.postAddItem(pRequest, pResponse);		
		
		// Sort the SearchConfiguration names in the destination folder
		try {	
			updatePropertyWeightings();
		    // Don't attempt to sort the names of BaseSearchConfigs
			if (!isCurrentItemBaseConfig()) {
				sortParentFolderChildrenConfigs();
			}
		} catch (Exception ex) {
			if (isLoggingError())
				logError(ex);
			String errorMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.generalError");
			addFormException(new DropletException(errorMsg));			
		}
	}

	/**
	 * Overrides super.preUpdateItem().
	 * Performs a few checks before attempting to update the SearchConfiguration.
	 * If any errors are found, a form exception is added and the item is not updated.
	 * 
	 * @see atg.repository.droplet.RepositoryFormHandler#preUpdateItem(DynamoHttpServletRequest, DynamoHttpServletResponse)
	 */
	protected void preUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws ServletException, IOException {
		//verify if dimension value field is available for updating
		SearchConfigurationPropertyManager propMgr = getSearchConfigurationPropertyManager();
		String dimValue = propMgr.getDimensionFolderDimensionValuePropertyName();
		// The dimension value is checked only when the form carries that property. Form value keys
		// are upper-cased property names.
		if (doesKeyExist(getValue(), StringUtils.toUpperCase(dimValue))) {
			verifySearchConfigFormDimensionValue();
		}
		if (getFormError()) {
			return;
		}

		// verify if user selects to change base search configuration locale
		verifyBaseSearchConfigLocaleChange();
		if (getFormError()) {
			return;
		}

		// verify if the base search configuration selected by user is of the
		// right language
		verifySelectedSearchConfigLocale();		
		if (getFormError()) {
			return;
		}

		//verify that prioritization properties weighting are summed to 100
		verifyPrioritizationProperties();
		if (getFormError()) {
			return;
		}

		updateSearchRuleProperty();

		// If the form was found to be in an error state then don't proceed
		if (!getFormError()) {
			// The superclass update runs only if every check and the rule save left no form error.
			super.preUpdateItem(pRequest, pResponse);
		}

	}

	/* (non-Javadoc)
	 * Overrides super.postUpdateItem().
	 * After successfully updating a SearchConfiguration, remove from the
	 * repository any SearchRules that are marked for deletion.  Also sort
	 * the SearchConfigurations in the destination folder.
	 * @see atg.repository.droplet.RepositoryFormHandler#postUpdateItem(atg.servlet.DynamoHttpServletRequest, atg.servlet.DynamoHttpServletResponse)
	 */
	protected void postUpdateItem(DynamoHttpServletRequest pRequest,
			DynamoHttpServletResponse pResponse) 
			throws ServletException, IOException {
		// Rule deletions happen only after the superclass update has finished. Rules removed in
		// the UI are kept until then.
		super.postUpdateItem(pRequest, pResponse);

		try {
			updatePropertyWeightings();
			// Remove the deleted SearchRules
			for (RepositoryItem item : mSearchRulesForDeleting) {
				getRepository().removeItem(item.getRepositoryId(), getSearchConfigurationPropertyManager().getSearchRuleItemName());
			}
			// Reached only when every removal succeeded.
			mSearchRulesForDeleting.clear();
			
			// Sort the SearchConfiguration names in the destination folder
            // Don't attempt to sort the names of BaseSearchConfigs
			if (!isCurrentItemBaseConfig()) {
				sortParentFolderChildrenConfigs();
			}
		} catch (Exception ex) {
			if (isLoggingError())
				logError(ex);
			String errorMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.generalError");
			addFormException(new DropletException(errorMsg));			
		}
	}

    /**
     * This method will sort the names of the configs in the current parent 
     * folder.
     */
	void sortParentFolderChildrenConfigs() {
		try {
			// Sort the SearchConfiguration names in the destination folder
			if (getParentRepositoryItem() != null) {
				// With a parent in the form, that folder's children are sorted. Otherwise the
				// configuration's parent dimension folders are sorted. Errors are ignored in both
				// cases.
				SearchRepositoryUtils.sortFolderChildren(
						getParentRepositoryItem(), 
						false, /* Only root rule folders */
						true /* Ignore errors */);
			} else {
				// this will take care of any derived search configuration folders 
				// under the repository item - the search configuration itself may be 
				// parented by the search configuration folder and not a parent dimension folder
				SearchConfigurationPropertyManager propMgr = getSearchConfigurationPropertyManager();
				String parentDimFoldersPropertyName = propMgr.getSearchConfigParentDimensionFoldersPropertyName(); 
				SearchRepositoryUtils.sortFolderChildren(getRepositoryItem(), parentDimFoldersPropertyName, 
						false, /* Only root rule folders */true /* Ignore errors */);
			}
		} catch (RepositoryException re) {
			if (isLoggingError())
				logError(re);
		}
	}

	/**
	 * Will return whether the form was modified or if any of the form's
	 * expressionservice rules were modified.
	 * 
	 * @return boolean
	 */
	public boolean isModified() {
		// Only the own rule services count toward modification. The base services are not
		// consulted.
		return 	super.isModified() 
				|| getExclusionExpressionService().isModified()
				|| getRedirectionExpressionService().isModified()
				|| getPositionExpressionService().isModified();
	}
	
	/** 
	 * Handles switching to a tab in the Search configuration editor.
	 * @param pRequest the servlet's request
	 * @param pResponse the servlet's response
	 * 
	 * @return true to continue with the operation in progress, return false
	 * to cancel the operation in progress.
	 * @exception IOException if an error occurred while reading the value
	 * @exception ServletException if an error occurred while reading the value
	 */
	public boolean handleTabChange(DynamoHttpServletRequest pRequest,
			DynamoHttpServletResponse pResponse) 
			throws ServletException, IOException {
		if (!super.handleTabChange(pRequest, pResponse)) {
			return false;
		}

		//fill expressionservices for base shared rules(read-only).
		initBaseSearchConfigServices();

		return true;
	}

	/**
	 * Any customization related to switching between Form(Master form)
	 * and Search Rules.
	 * 
	 * @see SearchConfigFormHandler#handleTabChange(DynamoHttpServletRequest,DynamoHttpServletResponse).
	 */
	public boolean handleFormChange(DynamoHttpServletRequest pRequest,
			DynamoHttpServletResponse pResponse) 
			throws ServletException, IOException {
		//Reserved.
		return true;
	}

	/**
	 * Resets the state of the form handler.
	 */
	public void clear() {
		mSearchRulesForDeleting.clear();
		mBaseSearchConfig = null;
		
		getExclusionExpressionServiceBase().clear();
		getRedirectionExpressionServiceBase().clear();
		getPositionExpressionServiceBase().clear();
				
		getExclusionExpressionService().clear();
		getRedirectionExpressionService().clear();
		getPositionExpressionService().clear();
	}

	/**
	 * Returns whether this SearchConfig is writable.  This is true only if there 
	 * is a current project in edit mode and the current user has write access
	 * to the SearchConfig item.
	 * @return <code>true</code> if this SearchConfig is writable.
	 */
	protected boolean isWritableConfig() {
		Project project = Utils.getCurrentProject();
		
		if (project != null && project.isEditable()) {
			try {
				RepositoryItem thisItem = getRepositoryItem();
				// An item that is not a SecuredRepositoryItem counts as writable whenever the
				// current project is editable.
				return !(thisItem instanceof SecuredRepositoryItem) ||
						((SecuredRepositoryItem) thisItem).hasAccess(StandardAccessRights.WRITE);
			} catch (atg.security.SecurityException e) {
				if (isLoggingError())
					logError(e);
				// Assume it's not writable if there's an exception
				return false;
			}
		}

		return false;
	}

    /**
     * This method returns if the current item is a base search config.
     * 
     * @return true if the item is a base search config, false otherwise.
     * @throws RepositoryException 
     */
    public boolean isCurrentItemBaseConfig() throws RepositoryException {
        String itemDescriptorName = getItemDescriptor().getItemDescriptorName();
        String bscItemName = mSearchConfigurationPropertyManager.getBaseSearchConfigItemName();
        // Compares item descriptor names only. It throws if the item descriptor cannot be read.
        return bscItemName.equals(itemDescriptorName);
    }

	protected void verifySearchConfigFormDimensionValue() 
	{	
		try 
		{
			String itemDesc = getItemDescriptorName();
			String searchConfigItemDesc = mSearchConfigurationPropertyManager.getSearchConfigItemName();
			// Applies only to search configuration items. Base configurations skip the dimension
			// value check.
			if (!searchConfigItemDesc.equals(itemDesc))
				return;			
			
			//get dimension value from form
			String dimValuePropertyName = mSearchConfigurationPropertyManager.getDimensionFolderDimensionValuePropertyName();
			String dimValue = (String)getValue().get(StringUtils.toUpperCase(dimValuePropertyName));			

			// get parent item
			RepositoryItem parentItem = getParentRepositoryItem();
			// A persisted item with no parent in the form takes its parent from the repository.
			if (parentItem == null)
				parentItem = SearchRepositoryUtils.getParentItem(getRepositoryItem());

			// Passes when there is no parent folder or the parent accepts the value. Otherwise the
			// error names the dimension using its display name.
			if (parentItem == null 
				|| SearchRepositoryUtils.validateFormDimensionValue(dimValue, parentItem))
				return;
			
			//get the dimension name
			String dimServiceProp = 
				mSearchConfigurationPropertyManager.getDimensionFolderDimensionServicePropertyName();
			String dimensionServiceName = 
				(String)parentItem.getPropertyValue(dimServiceProp);
			String searchDimName = 
				mSearchDimensionManager.getSearchDimensionByName(dimensionServiceName).getDisplayName();				
			
			String errorMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.emptyDimensionValue", searchDimName);
			addFormException(new DropletException(errorMsg));				
			
		} catch (RepositoryException re){
			if (isLoggingError())
				logError(re);				
			String errorMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.generalError");
			addFormException(new DropletException(errorMsg));			
		}		
	}
	
	private boolean doesKeyExist(Dictionary pValues, Object pKey) {
		Enumeration keys = pValues.keys();
		while (keys.hasMoreElements()) 
		{
			Object key = keys.nextElement();
			if (key.equals(pKey))
				return true;
		}
		return false;
	}
	
	// This method will check if the value of base search configuration selected by
	// user is consistent with the locale works with the location of the search configuration
	//(i.e. the default search configuration is wrong since it is not under any language directory.
	//or user select a base search configuration in the directory of "Japan" when he tries to create
	//search configuration for "French".
	protected void verifySelectedBaseSearchConfig() 
	{
		String itemDescriptorName = null;
		try 
		{
            itemDescriptorName = getItemDescriptor().getItemDescriptorName();
			//If itemDescriptorName is equal to the Search Configuration item name, then 
			//user is creating a Search Configuration, not a Base Search Configuration
			if (itemDescriptorName.equals(mSearchConfigurationPropertyManager.getSearchConfigItemName()))
			{				
				RepositoryItem parentItem;
				// A new item takes its parent from the form. A persisted item, the copy/paste
				// case, takes it from the repository.
				if (getRepositoryItem().isTransient())
					parentItem = getParentRepositoryItem();
				else
					// this is the case that we are creating a search configuration by
					// copy/paste
					parentItem = SearchRepositoryUtils.getParentItem(getRepositoryItem()); 
				
				String derivedLanguage = SearchRepositoryUtils.getLanguageInheritedFromAncestorFolder(
						parentItem, mSearchDimensionManager.getLanguageDimensionService());

				// No language folder above, or an ALL_OTHERS one, means there is nothing to
				// compare against.
				if (derivedLanguage == null 
					|| derivedLanguage.equals(SearchRepositoryUtils.ALL_OTHERS))
					return; // logical error, just bypass this case.

				String scLocaleStr = mSearchDimensionManager.getLanguageDimensionService().getLocale(derivedLanguage);
				Locale scLocale = LocaleUtils.constructLocale(scLocaleStr);
				
				String bscValueKey = StringUtils.toUpperCase(mSearchConfigurationPropertyManager.getGenericSearchConfigBaseSearchConfigPropertyName());
				RepositoryFormHashtable rfh = (RepositoryFormHashtable)getValue().get(bscValueKey);
				// No base selected, or a base with no locale, skips the check.
				if (rfh == null || rfh.getRepositoryItem() == null) 
					return;
				
				RepositoryItem baseSearchConfig = rfh.getRepositoryItem();
				String bscLocalePropName = mSearchConfigurationPropertyManager.getBaseSearchConfigLocalePropertyName();
				String bscLocaleStr = (String)baseSearchConfig.getPropertyValue(bscLocalePropName);				
				if (bscLocaleStr == null) return; // return if the base search config is incorrect.
				
				Locale bscLocale = LocaleUtils.constructLocale(bscLocaleStr);
				
				// The base locale must be the longest match for the folder's language locale.
				// Otherwise the add is refused.
				if ( !LocaleUtils.isLongestMatch(bscLocale, scLocale)) {
					String errorMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.baseSearchConfigLocaleNotMatch");
					addFormException(new DropletException(errorMsg));
				}
			}
		} 
		catch (RepositoryException re) 
		{
            if (isLoggingError())
            	logError(re);				
			String errorMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.preAddItem");
			addFormException(new DropletException(errorMsg));
		}
	}

	//This verification will cause a user alert if the user wants to change base search configuration language
	//when there is already search-configuration(s) derived from this base search configuration.
	protected void verifyBaseSearchConfigLocaleChange() 
	{
		boolean isChanged = false;
		try 
		{
			// if base search configuration is selected, verifying if the locale is changed.
			if (isCurrentItemBaseConfig())
			{				
				String localePropName = mSearchConfigurationPropertyManager.getBaseSearchConfigLocalePropertyName();
				String formLocaleValue = (String)getValue().get(StringUtils.toUpperCase(localePropName));
				//check if the locale has been changed
				//if changed, search all derived search configuration under the same directory.
				if (!getRepositoryItem().isTransient() && formLocaleValue != null)
				{
					String repoLocaleValue = (String)getRepositoryItem().getPropertyValue(localePropName);
					if (repoLocaleValue != null && repoLocaleValue.equals(formLocaleValue)) {
						isChanged = false;
					}
					else if ("null".equals(formLocaleValue) && repoLocaleValue == null) {
						isChanged = false;
					}
					else {
						isChanged = true;
					}
				}
				
				if (isChanged)
				{
					String derivedSrchCfgProp = mSearchConfigurationPropertyManager.getBaseSearchConfigDerivedSearchConfigsPropertyName();
					Set derivedSearchConfigs = (Set)getRepositoryItem().getPropertyValue(derivedSrchCfgProp);
					
					// A locale change is refused only when configurations are already derived from
					// this base. Without them the change is allowed.
					if (derivedSearchConfigs != null && derivedSearchConfigs.size() > 0)
					{
						String localeMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.localeChangeNotAllowed");
						addFormException(new DropletException(localeMsg));
					}
				}					
			}			
		} 
		catch (RepositoryException re) 
		{
			if (isLoggingError())
				logError(re);
			String errorMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.updateItem");			
			addFormException(new DropletException(errorMsg));
		}
	}
	
	// This method will check if the base search configuration language selected by
	// user is "NOT OTHER" or language locale can't be longest-match with base search
	//configuration locale
	protected void verifySelectedSearchConfigLocale() 
	{
		try 
		{
			String scLocaleProp = mSearchConfigurationPropertyManager.getSearchConfigDimensionValuePropertyName();
			// Only if the item being created or updated has the propertyName corresponding to the search configuration locale 
			// we will continue the operation. 
			
			// Check if the current item is a base search configuration
			if (isCurrentItemBaseConfig()
					|| !doesKeyExist(getValue(), StringUtils.toUpperCase(scLocaleProp)))
				return;

			// get the base search configuration
			String baseSCProp = mSearchConfigurationPropertyManager.getSearchConfigBaseSearchConfigPropertyName();
			Object rfh = getValue().get(StringUtils.toUpperCase(baseSCProp));
			RepositoryItem baseSC = null;

			// The base value may be missing or not a form hashtable. Either way the check is
			// skipped.
			if (rfh != null && rfh instanceof RepositoryFormHashtable && ((RepositoryFormHashtable)rfh).getRepositoryItem() != null)
			    baseSC = ((RepositoryFormHashtable)rfh).getRepositoryItem();

			// if no base search config is selected, bypass this verification.
			if (baseSC == null) return;
			
			// get base search configuration's locale (stored in format like en_US)
			String baseLocaleProp = mSearchConfigurationPropertyManager.getBaseSearchConfigLocalePropertyName();
			String baseLocaleStr = (String)baseSC.getPropertyValue(baseLocaleProp);
			// The literal string "null" is treated like a missing locale.
			if (baseLocaleStr == null || baseLocaleStr.equals("null")) 
				return; // return if the base is not correct.

			// get the parent item
			RepositoryItem parentItem = getParentRepositoryItem();
			if (parentItem == null)
			    parentItem = SearchRepositoryUtils.getParentItem(getRepositoryItem());

			
			//get the dimension name
			String dimServiceProp = 
				mSearchConfigurationPropertyManager.getDimensionFolderDimensionServicePropertyName();
			String languageDim = 
				mSearchDimensionManager.getLanguageDimensionService().getDimensionName();			
			// Skips when there is no parent, the parent has no dimension service property, or its
			// dimension service is set to something other than the language dimension. A parent
			// whose service value is null still goes on to the check.
			if (parentItem == null
					|| !parentItem.getItemDescriptor().hasProperty(dimServiceProp)
					|| parentItem.getPropertyValue(dimServiceProp) != null && !parentItem.getPropertyValue(dimServiceProp).equals(languageDim))
				return; // No parent dimension folder or it does not have a dimension service, so - just bypass 
			
			// get search configuration language from the form (stored in format like English;
			// however, this is just language property - we need to convert to the corresponding-
			// locale : en (the one that can be compared with base search
			// configuration's locale (for example, en_US), then see if they are the longest match 
			String scLanguageStr = (String)getValue().get(StringUtils.toUpperCase(scLocaleProp));
			// this is actually a faked "search configuration" to hold the 
			// text like "GLOBAL" or "JAPAN", etc..
			if (scLanguageStr == null || scLanguageStr.equals("null")) 
				return; // just return since scLanguageStr is not correct. It will be caught by verifySearchConfigFormDimensionValue().
			
			// Get the corresponding locale string in the format like "en".
			String scLocaleStr = mSearchDimensionManager.getLanguageDimensionService().getLocale(scLanguageStr);

            // Construct locale instances by different format because we can't
			// use the same Locale.equals() for comparison, for example, en_US
			// will not equals  locale("en") for locale.equals().
			Locale scLocale = LocaleUtils.constructLocale(scLocaleStr);
			Locale baseLocale = LocaleUtils.constructLocale(baseLocaleStr);
            
			// Here we don't detect if the two locales equal with each other -  this is
            // always true; we only care about if they can fully match the longest possible
            // locale string; if not, return error.
            if ( !LocaleUtils.isLongestMatch(baseLocale, scLocale)) 
			{
				String errorMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.illegalLanguageValue");
				addFormException(new DropletException(errorMsg));
			}			
		} catch (RepositoryException re) {
			if (isLoggingError())
				logError(re);
			String errorMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.generalError");
			addFormException(new DropletException(errorMsg));
		}
	}
	
	/**
	 * Creates and initializes the PropertyWeighting tab based on the ranking
	 * properties for the search configuration.
	 */
	public void initPropertyWeightings() {
		try {
			String rankingPropertiesPropName = getSearchConfigurationPropertyManager().getGenericSearchConfigRankingPropertiesPropertyName();
			RepositoryFormList searchRankingProperties = (RepositoryFormList)getValueProperty(rankingPropertiesPropName);
			Collection sortedRankingProperties = sortByDisplayName(buildPropRankSet(getRepositoryItem()));
			// The form list is left untouched when there is nothing to show.
			if (sortedRankingProperties != null) {
				Utils.initializeRepositoryFormList(searchRankingProperties, sortedRankingProperties);
			}
		} catch (RepositoryException e) {
			if (isLoggingError())
				logError(e);
			String errorMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.initPropertyWeightingTab");
			addFormException(new DropletException(errorMsg));
		}
	}

	/**
	 * Sort the passed in list of repository items by displayName.
	 * 
	 * @param pUnsorted
	 *            the unsorted list of repository items
	 * @return RepositoryItem[] the sorted list of repository items, otherwise
	 *         null if the list passed in is null, or the list itself if it is empty.
	 */
	public RepositoryItem[] sortByDisplayName(RepositoryItem[] pUnsorted) {
		if (pUnsorted == null)
			return null;
		if (pUnsorted.length == 0)
			return pUnsorted;
		
		SortDirectives sds = new SortDirectives();
		sds.addDirective(new SortDirective("displayName"));
		// Sorts on the "displayName" property of each item.
		return RepositorySorter.sort(pUnsorted, sds);
	}

	/**
	 * Sort the passed in list of repository items by displayName.
	 * 
	 * @param pUnsorted
	 *            the unsorted list of repository items
	 * @return Collection the sorted list of repository items, otherwise
	 *         null if the list passed in is null, or the list itself if it is empty.
	 */
	public Collection sortByDisplayName(Collection pUnsorted) {
		if (pUnsorted == null)
			return null;
		if (pUnsorted.size() == 0)
			return pUnsorted;
		
		RepositoryItem[] unsortedArray = new RepositoryItem[pUnsorted.size()];
		unsortedArray = (RepositoryItem[]) pUnsorted.toArray(unsortedArray);

		// Arrays.asList gives a fixed-size list backed by the sorted array.
		return Arrays.asList(sortByDisplayName(unsortedArray));
	}

	/**
	 * Retrieves the AvailableRankingProperty RepositoryItems.
	 * @return RepositoryItem[] for AvailableRankingProperty items.
	 */
	public RepositoryItem[] getAvailableRankingProperties() {
		try {
			RepositoryItem[] items = SearchRepositoryUtils.getAvailableRankingProperties(getRepository());
			return sortByDisplayName(items);
		} catch (RepositoryException e) {
			if (isLoggingError())
				logError(e);
			return null;
		}
	}

	/**
	 * Get the values for the read only rankings properties the Search
	 * Configuration is inheriting from.
	 * @return A Collection of the ranking property RepositoryItems.
	 */
	public Collection getReadOnlyRankingProperties() {
		RepositoryItem sc = getRepositoryItem();
		SearchConfigurationPropertyManager propManager = getSearchConfigurationPropertyManager();
		Boolean useBaseRankProps = (Boolean)sc.getPropertyValue(propManager
                .getGenericSearchConfigUseBaseRanksPropertyName());
		
		// When the configuration inherits ranks, the properties are read from its base instead.
		if (useBaseRankProps.booleanValue()) {
			sc = (RepositoryItem)sc.getPropertyValue(propManager
                    .getGenericSearchConfigBaseSearchConfigPropertyName());
		}
		return (Set)sc.getPropertyValue(propManager
                .getGenericSearchConfigRankingPropertiesPropertyName());
	}

	/**
	 * Get the ranking properties (a property of the search configuration)
	 * in a friendlier list form.
	 *
	 * @param pSearchConfig search configuration that contains the ranking properties to 
           merge with the available ranking properties ranking properties and return.
	 * @return A Collection of the ranking property RepositoryItems.
	 */
	private Collection getPropRankSet(RepositoryItem pSearchConfig) throws RepositoryException {
        if (pSearchConfig == null) return null;
        
		String rankingPropertiesPropName = getSearchConfigurationPropertyManager().getGenericSearchConfigRankingPropertiesPropertyName();
		Set scRankingProps = (Set)pSearchConfig.getPropertyValue(rankingPropertiesPropName);
		String availRankPropPropName 
			= getSearchConfigurationPropertyManager().getRankingPropertyAvailableRankingPropertyPropertyName();

		//Map the ranking-property keyed by the available-ranking-property.
		HashMap rpMap = new HashMap();
		Iterator scIter = scRankingProps.iterator();
		while (scIter.hasNext()) {
			RepositoryItem rp = (RepositoryItem)scIter.next();
            RepositoryItem arp = (RepositoryItem)rp.getPropertyValue(availRankPropPropName);
            // Keyed by available ranking property, so two ranking properties for the same one
            // collapse to the last seen.
            rpMap.put(arp, rp);
		}
		return rpMap.values();
	}
	
	/**
	 * Get the entire available ranking properties collection with the
	 * ranking properties (a property of the search configuration) applied.
	 * @return A Collection of the ranking property RepositoryItems.
	 */
	private Collection buildPropRankSet(RepositoryItem pSearchConfig) throws RepositoryException {
		//If the dashboard is being viewed only show the scored items.
		if (!isWritableConfig()) {
			// In read-only mode only the configuration's own ranking properties are returned,
			// without the defaults merged in. A null configuration gives null.
			return getPropRankSet(pSearchConfig);
		}
        // In writable mode a null configuration still yields the full default set.
        if (pSearchConfig == null) return buildPropRankSet(Collections.EMPTY_SET);
        
        String rankingPropertiesPropName = getSearchConfigurationPropertyManager().getGenericSearchConfigRankingPropertiesPropertyName();
        Set scRankingProps = (Set)pSearchConfig.getPropertyValue(rankingPropertiesPropName);
		return buildPropRankSet(scRankingProps);
	}
	
	private Collection buildPropRankSet(Collection pSparseSet) throws RepositoryException  {
		// The defaults come from initRankingProperties. On every call the $relevance entry is
		// given weighting 100 and rank 0 before any merge.
		Set defaultRankingProperties = SearchRepositoryUtils.initRankingProperties(getRepository());
        if (defaultRankingProperties != null && !defaultRankingProperties.isEmpty()) {
        	for (Object obj : defaultRankingProperties) {
        		CurrentVersionItem cvi = (CurrentVersionItem)obj;
        		RepositoryItem ri = (RepositoryItem) cvi.getPropertyValue(SearchRepositoryUtils.sPropertyManager.getRankingPropertyAvailableRankingPropertyPropertyName());
        		String propName = (String) ri.getPropertyValue(SearchRepositoryUtils.sPropertyManager.getAvailableRankingPropertyPropertyNamePropertyName());
        		if (PROPERTY_NAME_RELEVANCE.equals(propName)) {
        			cvi.setPropertyValue(SearchRepositoryUtils.sPropertyManager.getRankingPropertyWeightingPropertyName(), DEFAULT_RELEVANCE_PROPERTY_WEIGHTING);
        			cvi.setPropertyValue(SearchRepositoryUtils.sPropertyManager.getRankingPropertyDefaultRankPropertyName(), DEFAULT_RELEVANCE_PROPERTY_RANK);
        		}

        	}
		} 

		// An empty or null set of configured properties yields the full default set.
		if (pSparseSet == null || pSparseSet.size() == 0)
			return defaultRankingProperties;
		
		if (defaultRankingProperties == null || defaultRankingProperties.size() == 0)
			return null;

		// The defaults are keyed by their available ranking property, so the result has one entry
		// per available ranking property.
		HashMap rpMap = new HashMap();
		Iterator defaultiter = defaultRankingProperties.iterator();
		String availRankPropPropName = getSearchConfigurationPropertyManager().getRankingPropertyAvailableRankingPropertyPropertyName();
		while (defaultiter.hasNext()) {
			RepositoryItem rp = (RepositoryItem)defaultiter.next();
			RepositoryItem arp = (RepositoryItem)rp.getPropertyValue(availRankPropPropName);
			rpMap.put(arp, rp);
		}			
		
		// Process the given sparse set.
		Iterator scIter = pSparseSet.iterator();
		while (scIter.hasNext()) {
			RepositoryItem rp = (RepositoryItem)scIter.next();
			RepositoryItem arp = (RepositoryItem)rp.getPropertyValue(availRankPropPropName);
			// A configured ranking property replaces the default only when its available ranking
			// property is among the defaults. Entries for anything else are dropped. Example:
			// defaults {A, B, C} with configured {B', D'} give {A, B', C}.
			if (rpMap.containsKey(arp))
				rpMap.put(arp, rp); 
		}
		return rpMap.values();
    }	
	
	/**
	 * Updates the ranking properties ( a property of the search configuration),
	 * using the updated weightings from the gui.  Then removes all the ranking
	 * properties with weightings of 0.
	 */
	private void updatePropertyWeightings() {
		if (isLoggingDebug())
			logDebug("updatePropertyWeightings()");

		try {
			// All cleanup is delegated to SearchRepositoryUtils. Failures become a form error.
			SearchRepositoryUtils.cleanupRankingProperties((MutableRepositoryItem) getRepositoryItem());
		} catch (RepositoryException e) {
			if(isLoggingError())
				logError(e);
			String errorMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.updatePropertyWeighting");
			addFormException(new DropletException(errorMsg));
		}
	}
	
	public boolean handleCopyPropertyWeightings(DynamoHttpServletRequest pRequest,
			DynamoHttpServletResponse pResponse) {

		// Get the RepositoryItem associated with the Asset Name Prefix 
		String uri = getPropertyWeightingSourceUri();
		RepositoryItem srcItem = null;
		try {
            srcItem = Utils.getRepositoryItem(uri);
        } catch (AssetResolverException e) {
            String msg = getMultiBundleFormatter().format(
                          "searchConfigFormHandler.error.noCopyFromSourceItem", uri);
            addFormException(new DropletException(msg));
            // Every outcome returns true, so the request continues. Failures are reported only as
            // form exceptions.
            return true;
        }
		
		// Ensure item is the correct type 
		try {
            SearchConfigurationPropertyManager propManager = getSearchConfigurationPropertyManager();
            String searchConfigType = propManager.getSearchConfigItemName();
            // The source must be a search configuration item. Other asset types are refused with
            // the uri and expected type in the message.
            if (!Utils.isItemOfType(srcItem, searchConfigType)) {
                String msg = getMultiBundleFormatter().format(
                              "searchConfigFormHandler.error.invalidSourceItem",
                              new String[] {uri, searchConfigType});
                addFormException(new DropletException(msg));
                return true;
            }
            
		    String rankingPropertiesProp = propManager.getGenericSearchConfigRankingPropertiesPropertyName();
		    
		    Collection srcRankingProperties = null;
	    	
		    String useBaseRankPropsProp = propManager.getGenericSearchConfigUseBaseRanksPropertyName();
		    Boolean useBaseRankProps = (Boolean)srcItem.getPropertyValue(useBaseRankPropsProp);		    
		    // If the source inherits from its base, the base's ranking properties are copied. A
		    // source with no base contributes nothing, and the result becomes the defaults.
		    if (useBaseRankProps.booleanValue()) {
	            String baseSearchConfigPropName = propManager.getGenericSearchConfigBaseSearchConfigPropertyName();
		        RepositoryItem baseConfig = (RepositoryItem) srcItem.getPropertyValue(baseSearchConfigPropName);
		        if (baseConfig != null)
		            srcRankingProperties =  (Collection)baseConfig.getPropertyValue(rankingPropertiesProp);
		    } else {
	            srcRankingProperties =  (Collection)srcItem.getPropertyValue(rankingPropertiesProp);
		    }
	    	
	        RepositoryFormList dstRankingProperties = (RepositoryFormList)getValueProperty(rankingPropertiesProp);
		    
		    ArrayList copies = new ArrayList();
		    if (srcRankingProperties != null) {	
			    MutableRepository repository = (MutableRepository)getRepository();
			    
			    // Clone the ranking properties of the source asset
		        for (Iterator iter = srcRankingProperties.iterator(); iter.hasNext();) {
		            // Each source ranking property is cloned into this repository. The copies go
		            // into the form list and are not shared with the source.
		            copies.add(RepositoryUtils.cloneItem((RepositoryItem) iter.next(), false, null, repository, null));
		        }
		    } 
		    // The clones are merged with the defaults like configured properties, so properties
		    // absent from the defaults are dropped.
		    Utils.initializeRepositoryFormList(dstRankingProperties, sortByDisplayName(buildPropRankSet(copies)));		    
		} catch (RepositoryException e) {
            if (isLoggingError())
                logError(e);
            String msg = getMultiBundleFormatter().format("searchConfigFormHandler.error.copyPropertyWeightingsExc");
            addFormException(new DropletException(msg));
		}
		return true;
	}
	
	// ***********************************
	public void updateSearchRuleProperty() {
		//perform validations
		Object[][] services = new Object[][]{
			{getExclusionExpressionService(), "searchConfigFormHandler.error.validationRuleExclusion", getSearchConfigurationPropertyManager().getSearchConfigExclusionRulesPropertyName()},
			{getRedirectionExpressionService(), "searchConfigFormHandler.error.validationRuleRedirection", getSearchConfigurationPropertyManager().getSearchConfigRedirectionRulesPropertyName()},
			{getPositionExpressionService(), "searchConfigFormHandler.error.validationRulePosition", getSearchConfigurationPropertyManager().getSearchConfigPositioningRulesPropertyName()},
			};
		
		for (Object[] service : services) {
			TargetingValidationException[] tves = ((SearchConfigExpressionService)service[0]).validateTargeter();  //override to have the appropriate informative string
			if (tves != null && tves.length > 0) {
				for (int i=0; i<tves.length; i++) {
				    // Each validation exception becomes its own form message, using the bundle key
				    // for that rule type.
				    String msg = mMultiBundleFormatter.format((String)service[1], tves[i].getMessage());
					addFormException(new DropletException(msg));
				}
			}
		}
		// All three services are validated before anything is written. Any validation message
		// stops the save, so no rule items are created or updated.
		if (getFormError()) return;

		try {			
			//sort the expressionservices
			for (Object[] service : services) {
				((SearchConfigExpressionService)service[0]).sortByIndex();
				saveRepositoryRules((SearchConfigExpressionService)service[0], (String)service[2]);
			}
			// Disabled base rules are recorded after the own rules of all three types are saved.
			saveDisabledBaseRules();
			
		} catch (Exception e) {
			if(isLoggingError())
				logError(e);
			String errorMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.updateSearchRuleProperty");
			addFormException(new DropletException(errorMsg));			
		}
	}

	/**
	 * Generates the web service grammar for the parts of the expression service
	 * that are different from the base expression service. This is done by going
	 * through all of the SearchConfigExpressionService's SearchConfigRules and
	 * generating an XML representation of the rule's query criteria and action
	 * criteria. Any rules that are deleted have to be added to
	 * mSearchRulesForDeleting and are only deleted after all of the rules have
	 * been added to the repository. <br>
	 * The resulting repository ids are used to update the
	 * search-rules repository-form-list.
	 * 
	 * @param pSearchConfigExpressionService
	 *            the SearchConfigExpressionService that corresponds to one of
	 *            the SearchRule property types.
	 * @param pRulesPropertyName
	 *            the search-rules property name.
	 */
	private void saveRepositoryRules(SearchConfigExpressionService pSearchConfigExpressionService, String pRulesPropertyName) 
		throws Exception {
		// Create the appropriate grammar XML for all the rules of the type
		List formRules = pSearchConfigExpressionService.getRuleList();
		ArrayList<String> reposRules = new ArrayList<String>();
		//For each expression service, add the rules in the same order they appear in the UI.
		for (Object formRule : formRules) {
			SearchConfigRule rule = (SearchConfigRule) formRule;
			// Blank rules are not saved. This covers the empty placeholder rule that
			// initExpressionService adds to an empty list.
			if (! rule.isBlank()) {
				reposRules.add(createRepositoryRule(rule));
			}
		}
		
		//If no rules exist, then an array of 0 String ids.
		RepositoryFormList rfl = (RepositoryFormList) getValueProperty(pRulesPropertyName);
		// The id list replaces the whole rules property. An empty rule list stores an empty array.
		rfl.setRepositoryIds(reposRules.toArray(new String[reposRules.size()]));
	}
	
	/**
	 * Saves the disabled properties from base for this config.
	 * @throws RepositoryException 
	 */
	private void saveDisabledBaseRules() throws RepositoryException
	{
		HashSet<String> reposRules = new HashSet<String>();
		
		SearchConfigExpressionService[] services = new SearchConfigExpressionService[] {
				getExclusionExpressionServiceBase(),
				getRedirectionExpressionServiceBase(),
				getPositionExpressionServiceBase()
				};
	    
		// Iteration order does not matter, because the ids go into a set. A rule id disabled in
		// more than one service appears once.
		for (int i = services.length; --i >= 0; ) {
			List formRules = services[i].getRuleList();
			for (Iterator iter = formRules.iterator(); iter.hasNext();) {
				SearchConfigRule rule = (SearchConfigRule) iter.next();
				if (rule.isEnabled()) 
					continue;
				// Only base rules the user switched off are recorded, by repository id. Each rule
				// is expected to carry its item under "repositoryItem".
				reposRules.add(((RepositoryItem)rule.getValue("repositoryItem")).getRepositoryId());
			}
		}
		
	    RepositoryFormList rfl = (RepositoryFormList) getValueProperty(getSearchConfigurationPropertyManager()
	    		.getSearchConfigDisabledBaseRulesPropertyName());
	    // The disabled list is rebuilt from scratch on every save, so re-enabling a base rule
	    // removes its id.
	    rfl.clear();
	    rfl.addAll(reposRules);			
	}

	/**
	 * Creates the repository item corresponding to the SearchConfigRule passed
	 * in. This will get called to add/modify/delete/reprioritize a rule by
	 * updating the repositoryItem on the SearchConfigRule
	 * 
	 * @param pSearchConfigRule
	 *            the rule whose properties we need to save to the database
	 * @return the repository id of the rule's repository item
	 * @exception Exception
	 *                thrown if there was a problem updating the database.
	 */
	private String createRepositoryRule(SearchConfigRule pSearchConfigRule) throws Exception {
		SearchConfigurationPropertyManager manager = getSearchConfigurationPropertyManager();
		MutableRepositoryItem rule = (MutableRepositoryItem) pSearchConfigRule.getValue("repositoryItem");
		// A rule gets a new repository item when it has none yet or when its current item is
		// marked removed. Otherwise the existing item is reused.
		boolean bCreate = (rule == null || ((CurrentVersionItem)rule).isRemoved());
		// Keep the old item if it exists and there were no changes.
		if (!bCreate && !pSearchConfigRule.isModified()) {
			return rule.getRepositoryId();
		}
		
		//Create/Update the rule.
		StringBuffer xml = new StringBuffer(1024);
		SearchConfigRuleBuilder.expressionToString(pSearchConfigRule.getQueryExpression(), xml, getSearchRuleGrammarNodeQueryName());
		String query = xml.toString();

		// An invalid search pattern only adds a form exception. Processing continues and the rule
		// is still written below.
		if (!ValidationUtils.validateSearchPatterns(query)) {
			String localeMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.invalidSearchPattern");
			addFormException(new DropletException(localeMsg));
		}
		
		// The same buffer is emptied and reused for the action XML, and emptied again after use.
		xml.delete(0, xml.length());
		SearchConfigRuleBuilder.expressionToString(pSearchConfigRule.getActionExpression(), xml, getSearchRuleGrammarNodeActionName());
		String action = xml.toString();
		xml.delete(0, xml.length());

		MutableRepository rep = (MutableRepository) getRepository();
		if (bCreate)
			rule = (MutableRepositoryItem) rep.createItem(manager.getSearchRuleItemName());
		// Storing the item back on the rule makes the next save treat it as existing and reuse its
		// id.
		pSearchConfigRule.setValue("repositoryItem", rule);
		
		//Populate the properties
		rule.setPropertyValue(manager.getSearchRuleRuleTypePropertyName(), pSearchConfigRule.getOwner().getType());
		rule.setPropertyValue(manager.getSearchRuleTypePropertyName(), manager.getSearchRuleItemName());
		rule.setPropertyValue(manager.getSearchRuleEnabledPropertyName(), pSearchConfigRule.isEnabled());
		rule.setPropertyValue(manager.getSearchRuleDescriptionPropertyName(), manager.getSearchRuleItemName());
		rule.setPropertyValue(manager.getSearchRuleActionPropertyName(), action);
		rule.setPropertyValue(manager.getSearchRuleRulePropertyName(), query);

		if (bCreate)
			rep.addItem(rule);
		else 
			rep.updateItem(rule);
		//Indicate the rule is not modified
		pSearchConfigRule.setModified(false);
		return rule.getRepositoryId();
	}

	/**
	 * Adds a new Rule to the appropriate Redirect, Exclusion or Relevancy rules
	 * list that is an instance-level property of the Search Configuration
	 * component.
	 * 
	 * @param pRequest
	 *            the servlet's request
	 * @param pResponse
	 *            the servlet's response
	 * 
	 * @return true to continue with the operation in progress, return false to
	 *         cancel the operation in progress.
	 */
	public boolean handleAddNewRule(DynamoHttpServletRequest pRequest,
			DynamoHttpServletResponse pResponse) {

		String currExpressionServiceName = getCurrExpressionService();
		// currExpressionService holds the component name of the rule service to act on, resolved
		// for each request.
		SearchConfigExpressionService searchConfigExpressionService = (SearchConfigExpressionService) resolveName(currExpressionServiceName);

		// The rules are sorted by index before the new rule is added.
		searchConfigExpressionService.sortByIndex();
		searchConfigExpressionService.addNewRule(true);		
		return true;
	}

	/**
	 * Removes a rule from the appropriate Redirect or Relevancy property of the
	 * Search Configuration component.
	 * 
	 * @param pRequest
	 *            the servlet's request
	 * @param pResponse
	 *            the servlet's response
	 * 
	 * @return true to continue with the operation in progress, return false to
	 *         cancel the operation in progress.
	 */
	public boolean handleRemoveRule(DynamoHttpServletRequest pRequest,
			DynamoHttpServletResponse pResponse) {
		
		SearchConfigExpressionService searchConfigExpressionService = 
			(SearchConfigExpressionService)resolveName(getCurrExpressionService());
		
		// currIndex is the position of the rule in the service's rule list.
		SearchConfigRule rule = searchConfigExpressionService.removeRule(getCurrIndex());
		//Add the deleted to the list of rules for deleting later, can't delete now,
		//if the form handler's transaction is rolledback.
		RepositoryItem item = (RepositoryItem)rule.getValue("repositoryItem");
		// A rule that was never saved has no item, so there is nothing to delete later.
		if (item != null) {
			mSearchRulesForDeleting.add(item);
		}
		// The remaining rules are sorted again after removal.
		searchConfigExpressionService.sortByIndex();
		return true;
	}
	
	private void initExpressionServiceBase(SearchConfigExpressionService pExpressionService, String pPropertyName) {
		if (mBaseSearchConfig == null) return;
		
		SearchConfigurationPropertyManager searchConfigurationPropertyManager = getSearchConfigurationPropertyManager();
		// Only rules enabled in the base configuration are shown. Rules disabled in the base
		// itself never appear in this editor.
		List original = (List) mBaseSearchConfig.getPropertyValue(pPropertyName);
		ArrayList<RepositoryItem> items = new ArrayList<RepositoryItem>(original.size());
		for (Iterator iter = original.iterator(); iter.hasNext();) {
			RepositoryItem repositoryItem = (RepositoryItem) iter.next();
		    if (Boolean.TRUE.equals(repositoryItem.getPropertyValue(searchConfigurationPropertyManager.getSearchRuleEnabledPropertyName())))
		        items.add(repositoryItem); 
		}
		// Passing false leaves the service empty when the base has no enabled rules, instead of
		// adding a blank placeholder.
		initExpressionService(pExpressionService, items, false);
		
		//Now apply the disabled properties.
		List disabled = null;
		// The disabled list holds repository ids of base rules this configuration has switched
		// off. Matching rules are shown as disabled.
		Object value = getValueProperty(searchConfigurationPropertyManager.getSearchConfigDisabledBaseRulesPropertyName());
		if (value instanceof List)
			disabled = (List) value;
		
		if (disabled != null) {
			for (Iterator iter = pExpressionService.getRuleList().iterator(); iter.hasNext();) {
				SearchConfigRule rule = (SearchConfigRule) iter.next();
				if (disabled.contains(((RepositoryItem)rule.getValue("repositoryItem")).getRepositoryId()))
					rule.setEnabled(false);
			}			
		}		
	}
	
	
	/** 
	 * Initializes expression service for each rule type.
	 * @param pExpressionService
	 * @param pPropertyName
	 */
	private void initExpressionService(SearchConfigExpressionService pExpressionService, 
			String pPropertyName, boolean notEmpty) {
		RepositoryFormList rules = (RepositoryFormList) getValueProperty(pPropertyName);
		List items = new ArrayList();
		// Copies the form list values into a plain list for the service.
		for(int i=0, numRules=rules.size(); i < numRules; i++) {
			items.add(rules.getValue(i));
		}
		initExpressionService(pExpressionService, items, notEmpty);		
	}
	
	private void initExpressionService(SearchConfigExpressionService pExpressionService, 
			List items, boolean notEmpty) {
		// Passing notEmpty true makes an empty list show one blank rule instead of none.
		if (items == null || items.isEmpty()) {
			if (notEmpty)
				pExpressionService.addNewRule(true);
		} else {
			pExpressionService.setRepositoryRules(items);
		}
	}

	/**
	 * When the base search configuration is changed in the UI, this method 
	 * clears the base rule services and reinitializes them from the
	 * properties of the new base search configuration.  Errors are logged
	 * and reported as form exceptions.
	 */
	private void initBaseSearchConfigServices() {
		try {
			SearchConfigurationPropertyManager searchConfigurationPropertyManager = getSearchConfigurationPropertyManager();
			RepositoryItem base = null;
			Object value = getValueProperty(searchConfigurationPropertyManager.getSearchConfigBaseSearchConfigPropertyName());
			if (value instanceof RepositoryFormHashtable)
				base = ((RepositoryFormHashtable) value).getRepositoryItem();
			// If the base has been edited, then re-initialize all of the rule svcs
			if ((base != null && mBaseSearchConfig == null)
				|| (base == null && mBaseSearchConfig != null)
				|| (base != null && mBaseSearchConfig != null 
					&& !base.getRepositoryId().equals(mBaseSearchConfig.getRepositoryId()))
				) {  // Clear and reinitialize all of the rule svcs
				// The new base is recorded before the services are rebuilt, because
				// initExpressionServiceBase reads mBaseSearchConfig. When the base is null the
				// three services are left cleared.
				mBaseSearchConfig = base;
				
				getExclusionExpressionServiceBase().clear();
				getRedirectionExpressionServiceBase().clear();
				getPositionExpressionServiceBase().clear();

				//Now initialize all of the base Svcs.
				initExpressionServiceBase(getExclusionExpressionServiceBase(), searchConfigurationPropertyManager.getSearchConfigExclusionRulesPropertyName());
				initExpressionServiceBase(getRedirectionExpressionServiceBase(), searchConfigurationPropertyManager.getSearchConfigRedirectionRulesPropertyName());
				initExpressionServiceBase(getPositionExpressionServiceBase(), searchConfigurationPropertyManager.getSearchConfigPositioningRulesPropertyName());
			}
		} catch (Exception e) {
			if (isLoggingError())
				logError(e);
			String errorMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.generalError");
			addFormException(new DropletException(errorMsg));
		}
	}
	
   /**
     * Verifies that the field, relevance and property weightings of the
     * ranking properties add up to 100.
     */
    protected void verifyPrioritizationProperties() {
    	try {
    		SearchConfigurationPropertyManager pm = getSearchConfigurationPropertyManager();
    		Collection<RepositoryFormHashtable> rankingProps = (Collection)getValueProperty(pm.getGenericSearchConfigRankingPropertiesPropertyName());
    		float fieldWeighting = getFieldWeighting();
    		float relevanceWeighting = getRelevanceWeighting();
    		
    		//Go through the properties at get their total weighting...
			float propertiesWeighting = 0.f;
    		if (rankingProps != null) {
    			for (Iterator<RepositoryFormHashtable> rankIter = rankingProps.iterator(); rankIter.hasNext(); ) {
    				RepositoryFormHashtable item = rankIter.next();
    				RepositoryItem availableRankingProperty = (RepositoryItem)item.getRepositoryItem().getPropertyValue(
    						pm.getRankingPropertyAvailableRankingPropertyPropertyName());
    				String name = (String) availableRankingProperty.getPropertyValue(
    						pm.getAvailableRankingPropertyPropertyNamePropertyName());

    				// Ignore fields and relevance
    				if (PROPERTY_NAME_FIELD.equals(name) 
    					|| PROPERTY_NAME_RELEVANCE.equals(name)) 
    						continue;

    				if (getPropertyWeighting(item) > 0.f) {
    					// Once any other ranking property has a weighting above 0, the rest of the
    					// 100 is credited to the properties as a whole. The individual property
    					// weightings are never summed. Example: field 30 and relevance 50 with any
    					// property above 0 give properties 20, and the total is 100. With no
    					// weighted property, field plus relevance must be exactly 100 on their
    					// own.
    					propertiesWeighting = 100.f - fieldWeighting - relevanceWeighting;
    					break;
    				}
    			}
    		}
    		
    		// If field plus relevance exceeds 100, the remainder is clamped to 0, so the check
    		// below fails. Example: field 70 and relevance 50 give properties 0 and a total of
    		// 120.
    		if (propertiesWeighting < 0.f)
    			propertiesWeighting = 0.f;
    		
    		// Exact float comparison against 100. Any exception above, including a non-numeric
    		// weighting typed into the form, is reported as a general error instead.
    		if (100.f != (fieldWeighting + relevanceWeighting + propertiesWeighting)) {
                String errorMsg = mMultiBundleFormatter
					.format("propertyWeightingWidget.errorTotalNo100");
                addFormException(new DropletException(errorMsg));
    		}
    		
        } catch (Exception ex) {           
            if(isLoggingError()){
                logError(ex);
            }
            String errorMsg = mMultiBundleFormatter.format("searchConfigFormHandler.error.generalError");
            addFormException(new DropletException(errorMsg));
            
        }
    }


}
