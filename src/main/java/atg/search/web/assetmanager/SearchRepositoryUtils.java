package atg.search.web.assetmanager;

import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import atg.repository.search.MetaPropertiesHelper;
import atg.repository.search.MetaPropertiesHelperRegistry;
import atg.repository.search.MetaProperty;
import atg.repository.search.config.LanguageDimensionService;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.repository.search.indexing.IndexingConstants;
import atg.security.AccessRight;
import atg.security.GenericSecuredObject;
import atg.security.StandardAccessRights;
import atg.service.asset.AssetResolverException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.web.assetmanager.AssetManagerConfiguration;
import atg.web.assetmanager.SessionInfo;
import atg.web.assetmanager.Utils;
import atg.web.assetmanager.editor.AssetEditor;

import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides various utility methods for use within the
 * search-related asset editors.
 *
 */
public class SearchRepositoryUtils {
  public static String CLASS_VERSION =
    "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/SearchRepositoryUtils.java#2 $$Change: 651448 $";

  /**
   * 
   * the singleton instance of the SearchConfigurationPropertyManager.
   */
  public static SearchConfigurationPropertyManager sPropertyManager =
    new SearchConfigurationPropertyManager();

  public static String sMetaPropertiesHelperRegistryPath = "/atg/search/repository/MetaPropertiesHelperRegistry";
  public static String sVariableMetaPropertiesHelperRegistryPath = "/atg/search/repository/VariableMetaPropertiesHelperRegistry";

  public static String ALL_OTHERS = "ALL_OTHERS";
  public static String FIELD_PROPERTY_NAME_VALUE = "$field";
  public static String RELEVANCE_PROPERTY_NAME_VALUE = "$relevance";

  /**
   * returns a SearchConfigurationPropertyManager component
   */
  public static SearchConfigurationPropertyManager getSearchConfigurationPropertyManager() {
    return sPropertyManager;
  }

  /**
   * recursively deletes dimension tree folder nodes
   *
   * @param pNode the root node where recursion is to start
   * @param pCascadeDelete true if this is a cascading delete request
   */
  public static void deleteDimensionNode(RepositoryItem pNode, boolean pCascadeDelete)
    throws RepositoryException, atg.security.SecurityException {

    if (pNode == null)
     return;

    // This check runs before the recursive deletes below, so a denial leaves the descendants in
    // place.
    if (! checkAccess(pNode, StandardAccessRights.DESTROY))
      throw new atg.security.SecurityException("no permission for DESTROY on " + pNode);

    // Descendants are deleted only for a dimension folder with cascade on. Any other node, or
    // cascade off, removes just this item. Search configs and child folders go before the folder
    // itself, so their properties can still be read through it.
    if (Utils.isItemOfType(pNode, sPropertyManager.getDimensionFolderItemName())
      && pCascadeDelete) {
      deleteChildren(pNode, sPropertyManager.getDimensionFolderSearchConfigsPropertyName(),
        pCascadeDelete);

      deleteChildren(pNode, sPropertyManager.getDimensionFolderChildDimensionFoldersPropertyName(),
        pCascadeDelete);
    }

    // remove any existing references to this item
    RepositoryUtils.removeReferencesToItem(pNode);
    ((MutableRepository)pNode.getRepository()).removeItem(
      pNode.getRepositoryId(), pNode.getItemDescriptor().getItemDescriptorName());
  }

  private static void deleteChildren(RepositoryItem pNode, String pChildPropName,
    boolean pCascadeDelete)
    throws RepositoryException, atg.security.SecurityException {

    List items = (List)pNode.getPropertyValue(pChildPropName);
    if (items == null)
      return;

    Iterator iter = items.iterator();
    while (iter.hasNext()) {
      RepositoryItem item = (RepositoryItem)iter.next();
      deleteDimensionNode(item, pCascadeDelete);
    }
  }

  private static boolean checkAccess(Object pSecuredObject, AccessRight pAccessRight)
    throws atg.security.SecurityException {
    boolean access = true;

    // Objects that are not a GenericSecuredObject are always granted access. For secured ones, a
    // SecurityException from hasAccess is only logged, and access stays denied.
    if (pSecuredObject instanceof GenericSecuredObject) {
      access = false;
      try {
        GenericSecuredObject gso = ((GenericSecuredObject)pSecuredObject);
        access = gso.hasAccess(pAccessRight);
      } catch (atg.security.SecurityException e) {
        // log it, but continue
        if (ServletUtil.getCurrentRequest().isLoggingDebug()) {
          ServletUtil.getCurrentRequest().logDebug(
            "SearchRepositoryUtils got a securityException while checking "
            + pAccessRight.getDisplayName() + " access for " + pSecuredObject, e);
        }
      }
    }
    return access;
  }

  /**
   * 
   * Creates a RQL portion for the current application

   * @return the created application RQL string. If there is no application
   * in the current session, this returns "ALL"
   */
  public static String getApplicationRQL() {

    String appname = getApplicationName();

    // "ALL" matches every item. Otherwise the clause is property = "name". For example, with
    // property application and app name foo it is application = "foo".
    if (appname == null)
      return "ALL";
    else
      return sPropertyManager.getApplicationPropertyName() + " = \"" + getApplicationName() + "\"";
  }

  /**
   *
   * Creates a RQL portion for the current application that contains
   * "Any application" into it.

   * @return the created application RQL string. If there is no application
   * in the current session, this returns "ALL"
   */
  public static String getAnyApplicationRQL() {

    String appname = getApplicationName();

    // This also matches items assigned to the "Any" application. With property application and app
    // foo, it gives application = "foo" or application = "Any".
    if (appname == null)
      return "ALL";
    else
      return sPropertyManager.getApplicationPropertyName() + " = \"" + getApplicationName() + "\""
      + " or " + sPropertyManager.getApplicationPropertyName() + " = \"Any\"";
  }

  /**
   * 
   * returns the name of the application in the current session
   */
  public static String getApplicationName() {

    // Outside a request there is no session, so null is returned, and the RQL helpers above fall
    // back to "ALL".
    if (ServletUtil.getCurrentRequest() == null)
      return null;

    SessionInfo sessionInfo = getSessionInfo();
    return sessionInfo.getCurrentApplicationName();
  }

  static public SessionInfo getSessionInfo() {
    return AssetManagerConfiguration.getConfiguration().getSessionInfo();
  }

  /**
   *
   * Creates a ranking property for each of the AvailableRankingProperties
   * items of the current application (or of "Any" application).
   * Returns null if no repository is given.
   */
  public static HashSet initRankingProperties(MutableRepository pRefinementRepository)
      throws RepositoryException {
    // This stays null, not an empty set, when no repository is given.
    HashSet rankingProperties = null;

    RepositoryItem items[] = getAvailableRankingProperties(pRefinementRepository);

    if (items != null) {
      rankingProperties = new HashSet();

      for (int i = 0; i < items.length; i++) {
        RepositoryItem availableRankingPropertyItem = items[i];
        rankingProperties.add(createRankingProperty(availableRankingPropertyItem));    
      }
    }

    return rankingProperties;
  }

  public static RepositoryItem[] getAvailableRankingProperties(
    MutableRepository pRefinementRepository) throws RepositoryException {
    if (pRefinementRepository != null) {
      RepositoryView view = pRefinementRepository.getView(
        sPropertyManager.getAvailableRankingPropertyItemName());
      // Ranking properties assigned to "Any" application are included, as well as the current
      // application's.
      RqlStatement statement = RqlStatement.parseRqlStatement(getAnyApplicationRQL());
      return statement.executeQuery(view, null);    
    } else {
      return null;
    }
  }

  public static MutableRepositoryItem createRankingProperty(RepositoryItem pAvailableRankingProperty) 
      throws RepositoryException {
    // instantiate a new ranking property by default referencing this
    // available ranking property and default for weighting, default
    // rank and range method
    MutableRepository repository = (MutableRepository)pAvailableRankingProperty.getRepository();
    // Both dataType and valueType must be set on the available ranking property. They are
    // dereferenced below without a null check.
    String dataType = (String)pAvailableRankingProperty.getPropertyValue(
      sPropertyManager.getRankingPropertyDataTypePropertyName());
    String valueType = (String)pAvailableRankingProperty.getPropertyValue(
      sPropertyManager.getAvailableRankingPropertyValueTypePropertyName());

    MutableRepositoryItem rankingProperty = repository.createItem(
      sPropertyManager.getRankingPropertyItemName());
    
    rankingProperty.setPropertyValue(
      sPropertyManager.getRankingPropertyAvailableRankingPropertyPropertyName(),
      pAvailableRankingProperty);
    rankingProperty.setPropertyValue(
      sPropertyManager.getRankingPropertyDefaultRankPropertyName(),
      sPropertyManager.getDefaultValDefaultRank());
    rankingProperty.setPropertyValue(
      sPropertyManager.getRankingPropertyWeightingPropertyName(),
      sPropertyManager.getDefaultValWeighting());
        
    // A "range" value type gets the range-specific default range method, matched
    // case-insensitively. Every other value type gets the plain default.
    if (valueType.equalsIgnoreCase("range")) {
      rankingProperty.setPropertyValue(
        sPropertyManager.getRankingPropertyRangeMethodPropertyName(),
        sPropertyManager.getDefaultValRangeRangeMethod());
    }
    else 
      rankingProperty.setPropertyValue(
        sPropertyManager.getRankingPropertyRangeMethodPropertyName(),
        sPropertyManager.getDefaultValRangeMethod());

    // For booleans, true ranks 1 and false ranks 2. The default rank is also forced to 2
    // (overriding the value set earlier), so a missing value ranks the same as false.
    if (dataType.equals(IndexingConstants.PROP_TYPE_BOOLEAN.toString())) {
      // Boolean special case - fixed associated ranks for the boolean values
      Map valueRanks = new HashMap();
      valueRanks.put("true", "1");
      valueRanks.put("false", "2");
      rankingProperty.setPropertyValue(
        sPropertyManager.getRankingPropertyValueRanksPropertyName(), valueRanks);
      rankingProperty.setPropertyValue(
        sPropertyManager.getRankingPropertyDefaultRankPropertyName(), 2);    
    }
    else {
      // If this is an enum property, populate associated ranks with natural order of enum values:
      Map valueRanks = new HashMap();
      String propName = (String)pAvailableRankingProperty.getPropertyValue(
        sPropertyManager.getAvailableRankingPropertyPropertyNamePropertyName());
      DynamicPropertyDescriptor desc =
        getUnderlyingPropertyDescriptorForIndexedProperty(propName);        
      // A data type that is neither boolean nor enum gets no value ranks, and it keeps the
      // configured default rank set above.
      if (desc != null) {
        if (desc instanceof EnumPropertyDescriptor) {
          EnumPropertyDescriptor enumDesc = (EnumPropertyDescriptor)desc;
          String[] propertyValues = enumDesc.getEnumeratedValues();
          // Enum values are ranked 1..n in declaration order, and the default rank n+1 puts
          // unlisted values last. For enum values {low, medium, high} the ranks are low=1,
          // medium=2, high=3 and the default is 4.
          for (int ii = 0; ii < propertyValues.length; ii++) {            
            valueRanks.put(propertyValues[ii], ii+1);
          }
          // The default rank will be beyond of the enum values, i.e. lowest priority:
          rankingProperty.setPropertyValue(
            sPropertyManager.getRankingPropertyDefaultRankPropertyName(), propertyValues.length+1);
          // The valueRanks will now map each enum value to an "associated rank" representing its
          // natural order:
          rankingProperty.setPropertyValue(
            sPropertyManager.getRankingPropertyValueRanksPropertyName(), valueRanks);
        }
      }
    }

    return rankingProperty;
  }

  public static MetaPropertiesHelper getMetaPropertiesHelper()  {
    MetaPropertiesHelperRegistry mphReg =
      (MetaPropertiesHelperRegistry)Nucleus.getGlobalNucleus().
         resolveName(sMetaPropertiesHelperRegistryPath);
    // The helper is looked up by the current application name, which is null outside a request.
    if (mphReg != null)
      return mphReg.get(SearchRepositoryUtils.getApplicationName());
    else
      return null;
  }

  public static MetaPropertiesHelper getVariableMetaPropertiesHelper() {
    MetaPropertiesHelperRegistry mphRegistry =
      (MetaPropertiesHelperRegistry)Nucleus.getGlobalNucleus().
      resolveName(sVariableMetaPropertiesHelperRegistryPath);
    if (mphRegistry != null)
      return mphRegistry.get(SearchRepositoryUtils.getApplicationName());
    else
      return null;
  }

  public static DynamicPropertyDescriptor getUnderlyingPropertyDescriptorForIndexedProperty(String pPropName) {
    MetaPropertiesHelper mph = SearchRepositoryUtils.getMetaPropertiesHelper();
    MetaProperty mprop = null;
    DynamicPropertyDescriptor desc = null;
    if (mph != null) {
      mprop = mph.getPropertyByName(pPropName);
      if (mprop != null) {
        desc = mprop.getPropertyDescriptor();
      } 
    }
    return desc;
  }

  /**
   *
   * sorts the parent folders child folders and child configs
   */
  public static void sortFolderChildren(RepositoryItem pChildItem, String pParentFolderPropertyName,
      boolean pFolders, boolean pConfigs) throws RepositoryException {

    RepositoryItem parentItem = null;
        
    Set parentFolders = (Set)pChildItem.getPropertyValue(pParentFolderPropertyName);
    if ((parentFolders == null) || parentFolders.isEmpty()) {
      return;
    }

    // Only the first parent returned by the set's iterator is sorted, even when the child has
    // several parents.
    parentItem = (RepositoryItem) parentFolders.iterator().next();
    sortFolderChildren(parentItem, pFolders, pConfigs);
  }

  /**
   *
   * sorts the parent folders child folders and child configs
   */
  public static void sortFolderChildren(RepositoryItem pFolderParent, boolean pFolders, boolean pConfigs)                    
    throws RepositoryException {
    
    if (pFolderParent == null) 
      return;

    final String dimFolderItemName = sPropertyManager.getDimensionFolderItemName();
    RepositoryItemDescriptor parentItemDesc = pFolderParent.getItemDescriptor();
    RepositoryItemDescriptor folderItemDesc =
      pFolderParent.getRepository().getItemDescriptor(dimFolderItemName);

    // areInstances accepts the dimension folder type and its subtypes, so any other parent is left
    // unsorted.
    if (! folderItemDesc.areInstances(parentItemDesc)) {
      return;
    }

    // comparator that sorts items without a dimension value (ALL OTHERS) to the bottom
    Comparator allOthersCompare = new Comparator() {
        public int compare(Object pObj1, Object pObj2) {
          String dimValueProp = sPropertyManager.getDimensionFolderDimensionValuePropertyName();
          String dimValue1 = (String)((RepositoryItem)pObj1).getPropertyValue(dimValueProp);
          String dimValue2 = (String)((RepositoryItem)pObj2).getPropertyValue(dimValueProp);
          if ((dimValue1 != null) && (dimValue2 != null))
            return 0;
          else if (dimValue1 == null)
            return 1;

          return -1;
        }
      };

    if (pFolders) {
      String childFoldersPropName =
        sPropertyManager.getDimensionFolderChildDimensionFoldersPropertyName();
      List folderChildren = (List)pFolderParent.getPropertyValue(childFoldersPropName);
      // This sorts the list returned by the property in place, so a null child list throws.
      Collections.sort(folderChildren, allOthersCompare);            
    }

    if (pConfigs)
    {
      String childItemsPropName = sPropertyManager.getDimensionFolderSearchConfigsPropertyName();
      List itemChildren = (List)pFolderParent.getPropertyValue(childItemsPropName);
      Collections.sort(itemChildren, allOthersCompare);
    }
  }


  /**
   *
   * Cleans up the ranking properties of the search configuration:
   * . zero weight ranking properties
   * . if we use base ranks all the ranking properties are deleted.
   */
  public static void cleanupRankingProperties(MutableRepositoryItem pSearchConfig)
    throws RepositoryException {
    if (pSearchConfig == null)
      return;

    // Without a base search config there are no base ranks to use, so useBaseRanks is forced to
    // false. That keeps the loop below from deleting every ranking property.
    if (pSearchConfig.getPropertyValue(sPropertyManager.
                                       getGenericSearchConfigBaseSearchConfigPropertyName()) == null) {
      pSearchConfig.setPropertyValue(sPropertyManager.getGenericSearchConfigUseBaseRanksPropertyName(),
                                     false);
    }                                        

    Boolean removeAll =
      (Boolean)pSearchConfig.getPropertyValue(
        sPropertyManager.getGenericSearchConfigUseBaseRanksPropertyName());
    Set rankingProperties = (Set)
      pSearchConfig.getPropertyValue(
        sPropertyManager.getGenericSearchConfigRankingPropertiesPropertyName());
    if (rankingProperties == null)
      return;

    MutableRepository searchConfigRepo = (MutableRepository)pSearchConfig.getRepository();
    Iterator iter = rankingProperties.iterator();
    while (iter.hasNext()) {
      MutableRepositoryItem rankingProperty = (MutableRepositoryItem)iter.next();

      // This unboxes useBaseRanks, so the property must be non-null here. When it is true, every
      // ranking property is deleted whatever its weight.
      boolean shouldDelete = removeAll;
      if (!shouldDelete) {
        Float weight = (Float)rankingProperty.getPropertyValue(
          sPropertyManager.getRankingPropertyWeightingPropertyName());
        // A missing weight counts as zero. Only an exact 0 triggers deletion.
        shouldDelete = (weight == null || weight.floatValue() == 0);
      }
      if (shouldDelete) {
        // Remove references before removing the item, so no other item is left pointing at the
        // deleted ranking property.
        RepositoryUtils.removeReferencesToItem(rankingProperty);
        searchConfigRepo.removeItem(rankingProperty.getRepositoryId(),
                                    sPropertyManager.getRankingPropertyItemName());
      }
    }
  }

  /**
   *
   * returns true if the dimension service has been changed
   */
  public static boolean isDimensionServiceChanged(String pFormDimServiceValue,
    RepositoryItem pDimFolder) {
    if (pDimFolder == null)
      return false;

    String dimServicePropName =
      sPropertyManager.getDimensionFolderDimensionServicePropertyName();
    String oldDimServiceValue = (String)pDimFolder.getPropertyValue(dimServicePropName);

    // Rules: both null means unchanged, and equal strings mean unchanged. The literal form value
    // "null" against no stored value also means unchanged. Any other case is a change, including a
    // null form value against a stored value.
    if (pFormDimServiceValue == null && oldDimServiceValue == null)
      return false;
    if (pFormDimServiceValue != null && pFormDimServiceValue.equals(oldDimServiceValue))
      return false;
    if (pFormDimServiceValue != null && 
        pFormDimServiceValue.equals("null") && 
        oldDimServiceValue == null) {
      // a form value of "null" with no stored value counts as unchanged
      return false;
    }

    return true;
  }

  /**
   * 
   * Returns a set of ancestor search dimensions names for the dimension folder
   */
  public static Set getAncestorSearchDimensions(RepositoryItem pDimensionFolder,
      RepositoryItem pParentItem) {
    HashSet ancestorSearchDimensions = new HashSet();

    try {
      String parentFolderPropName =
        sPropertyManager.getDimensionFolderParentDimensionFoldersPropertyName();

      RepositoryItem parentItem = null;

      // For a transient folder, the parent set is not yet filled in, so the caller-supplied parent
      // is used. pParentItem is ignored for persisted folders.
      if (pDimensionFolder.isTransient()) {
        // since the folder is transient its parent folder set is not updated yet,
        // therefore use the explicitly provided parent item reference
        parentItem = pParentItem;
      } else {
        // the folder is a persisted item so use the parent folder set
        Set parentFolders = (Set)pDimensionFolder.getPropertyValue(parentFolderPropName);
        if ((parentFolders != null) && !parentFolders.isEmpty()) {
           parentItem = (RepositoryItem)parentFolders.iterator().next();
        }
      }

      String dimFolderName = sPropertyManager.getDimensionFolderItemName();
      // The walk starts only when the immediate parent is a dimension folder. From there it
      // follows the first parent of each ancestor up to one with no parents. A null dimension
      // service is added to the set as-is.
      if ((parentItem != null) &&
          dimFolderName.equals(parentItem.getItemDescriptor().getItemDescriptorName())) {
        String dimServicePropName =
          sPropertyManager.getDimensionFolderDimensionServicePropertyName();
            
        while (parentItem != null) {
          String dimService = (String)parentItem.getPropertyValue(dimServicePropName);
          ancestorSearchDimensions.add(dimService);

          Set parentFolders = (Set)parentItem.getPropertyValue(parentFolderPropName);
          if ((parentFolders != null) && !parentFolders.isEmpty()) {
            parentItem = (RepositoryItem) parentFolders.iterator().next();
          } else {
            parentItem = null;
          }
        }
      }
    } catch (RepositoryException re) {
        return ancestorSearchDimensions;
    }

    return ancestorSearchDimensions;
  }

  
  public static boolean isFormValueEmpty(Dictionary pFormValues, String pPropertyName) {
    
    // Form values are keyed by the upper-cased property name. A missing value, an empty one, or
    // the literal string "null" all count as empty.
    String formValue = (String)pFormValues.get(StringUtils.toUpperCase(pPropertyName));
    if (!StringUtils.isEmpty(formValue) && !formValue.equals("null")) {
      return false;
    }

    return true;
  }

  /**
   * returns false if the form's dimension value is empty while the parent is not
   * the dimension tree info item, or if the parent's item descriptor can't be read
   */
  public static boolean validateFormDimensionValue(String pFormDimensionValue,
                                                   RepositoryItem pParentItem) {
    // check if the parent of the newly created item is the name dimension tree
    // name folder if it is the form's dimensionValue value may or may not be empty
    // if not then we need to make sure that dimensionValue is not empty
    final String dimTreeInfoItemName = sPropertyManager.getDimensionTreeInfoItemName();
    // A null parent leaves this null. It then never matches the tree info name, so a non-empty
    // dimension value is required.
    String parentItemDescrName = null;
    try {
      if (pParentItem != null) {
        parentItemDescrName = pParentItem.getItemDescriptor().getItemDescriptorName();
      }
    } catch (RepositoryException re) {
      re.printStackTrace();
      return false;
    }
    if (!dimTreeInfoItemName.equals(parentItemDescrName) &&
        StringUtils.isEmpty(pFormDimensionValue)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * returns the parent item
   * if the specified item has no parent then it returns null
   */
  public static RepositoryItem getParentItem(Object pItem) throws RepositoryException {
    
    if (pItem == null) {
      return null;
    }

    RepositoryItem item = (RepositoryItem)pItem;
    
    // get the parent first
    String parentFolderProp = sPropertyManager.getSearchConfigParentDimensionFoldersPropertyName();
    
    RepositoryItem parentItem = null;
    // Any item whose descriptor lacks this property is treated as having no parent. When there are
    // several parents, only the first from the set's iterator is used.
    if (item.getItemDescriptor().hasProperty(parentFolderProp)) {
      Set parentItems = (Set)item.getPropertyValue(parentFolderProp);
      if ((parentItems != null) && !parentItems.isEmpty()) {
        parentItem = (RepositoryItem)parentItems.iterator().next();
      }
    }
    return parentItem;
  }

  /**
   * determines if the specified item is a language dimension folder
   */
  public static boolean isLanguageDimensionFolder(Object pParentItem, 
                                                  LanguageDimensionService pLanguageDimension) 
    throws RepositoryException {

    if (pParentItem == null) {
      return false;
    }

    RepositoryItem parentItem = (RepositoryItem)pParentItem;
    String dimFolderItemName = sPropertyManager.getDimensionFolderItemName();

    if (dimFolderItemName.equals(parentItem.getItemDescriptor().getItemDescriptorName())) {
      String dimServiceProp = sPropertyManager.getDimensionFolderDimensionServicePropertyName();
      String dimensionService = (String)parentItem.getPropertyValue(dimServiceProp);
      String languageDimServiceName = pLanguageDimension.getDimensionName();

      if (languageDimServiceName.equals(dimensionService)) 
        return true;
    }

    return false;

  }

  /**
   * returns the language that is inherited from the first ancestor language dimension folder
   *  - the hierarchy is traversed upwards until a language dimension folder is found, then
   *    the dimension value of its child on that path is returned
   */
  public static String getLanguageInheritedFromAncestorFolder(Object pItem, 
                                                              LanguageDimensionService pLanguageDimension) 
    throws RepositoryException {
    RepositoryItem childItem = (RepositoryItem)pItem;
    RepositoryItem parentItem = getParentItem(pItem);
    String derivedLanguage = null;

    // The result is null when no ancestor is a language dimension folder. Otherwise it is the
    // dimension value of the folder directly beneath the first language folder found on the way
    // up.
    while (parentItem != null) {
      if (!isLanguageDimensionFolder(parentItem, pLanguageDimension)) {
        // Step up the hierarchy
        childItem = parentItem; 
        parentItem = getParentItem(parentItem); 
      } else {
        String languageDimValue = sPropertyManager.getDimensionFolderDimensionValuePropertyName();
        derivedLanguage = (String)childItem.getPropertyValue(languageDimValue);

        // No value specified means this is the generic "ALL OTHERS" language folder,
        // whose content matches all languages; the ALL_OTHERS constant signifies this
        if (derivedLanguage == null) { 
          derivedLanguage = ALL_OTHERS;
        }
        break;
      }
    }

    return derivedLanguage;
  }

  /**
   * returns the root dimension node item from the dimension folder tree
   */
  public static RepositoryItem getRootItem(MutableRepository pRefinementRepository) 
    throws RepositoryException {
    RepositoryView view = 
      pRefinementRepository.getView(sPropertyManager.getDimensionTreeInfoItemName());
    RqlStatement statement = 
      RqlStatement.parseRqlStatement(getApplicationRQL());
    RepositoryItem[] items = statement.executeQuery(view, null);

    // When several tree info items match, only the first is used.
    if ((items != null) && (items.length > 0)) {
      RepositoryItem root = (RepositoryItem)items[0].getPropertyValue(
          sPropertyManager.getDimensionTreeInfoRootDimensionNodePropertyName());
      return root;

    } else {
      return null;
    }
  }

  /**
   * returns the parent item resolved from the parent asset URI of the
   * current asset editor's context, or null if there is none
   */
  public static RepositoryItem getParentItemByURI(DynamoHttpServletRequest pRequest) 
    throws AssetResolverException{
    
    SessionInfo sessionInfo = SearchRepositoryUtils.getSessionInfo();
    String assetEditorPath = sessionInfo.getAssetEditorViewPath();
    AssetEditor editor = (AssetEditor)pRequest.resolveName(assetEditorPath);
    RepositoryItem parentItem = null;
    String parentURI = null;
    
    if (editor != null) {
      parentURI = editor.getAssetContext().getParentAssetURI();
    }

    // A null or empty parent URI gives a null parent without resolving any asset.
    if (!StringUtils.isEmpty(parentURI)) {
      parentItem = (RepositoryItem)Utils.getAsset(parentURI).getAsset();
    }

    return parentItem;
  }

}
