// Stand-in of the host: the names of the search configuration repository's item types and properties.
package atg.repository.search.config.admin;

/**
 * Each name and default is a fixed literal here, whereas the platform's property manager reads
 * them from the component's configuration, so a differently configured repository is not
 * reflected.
 */
public class SearchConfigurationPropertyManager {
  public String getApplicationPropertyName() { return "application"; }
  public String getAvailableRankingPropertyItemName() { return "availableRankingProperty"; }
  public String getAvailableRankingPropertyPropertyNamePropertyName() { return "propertyName"; }
  public String getAvailableRankingPropertyValueTypePropertyName() { return "valueType"; }
  public String getBaseSearchConfigApplicationPropertyName() { return "application"; }
  public String getBaseSearchConfigDerivedSearchConfigsPropertyName() { return "derivedSearchConfigs"; }
  public String getBaseSearchConfigItemName() { return "baseSearchConfig"; }
  public String getBaseSearchConfigLocalePropertyName() { return "locale"; }
  public String getDimensionFolderChildDimensionFoldersPropertyName() { return "childDimensionFolders"; }
  public String getDimensionFolderDimensionServicePropertyName() { return "dimensionService"; }
  public String getDimensionFolderDimensionValuePropertyName() { return "dimensionValue"; }
  public String getDimensionFolderDisplayNamePropertyName() { return "displayName"; }
  public String getDimensionFolderItemName() { return "dimensionFolder"; }
  public String getDimensionFolderParentDimensionFoldersPropertyName() { return "parentDimensionFolders"; }
  public String getDimensionFolderSearchConfigsPropertyName() { return "searchConfigs"; }
  public String getDimensionNodeDimensionValuePropertyName() { return "dimensionValue"; }
  public String getDimensionTreeInfoItemName() { return "dimensionTreeInfo"; }
  public String getDimensionTreeInfoRootDimensionNodePropertyName() { return "rootDimensionNode"; }
  public String getGenericSearchConfigBaseSearchConfigPropertyName() { return "baseSearchConfig"; }
  public String getGenericSearchConfigDerivedSearchConfigsPropertyName() { return "derivedSearchConfigs"; }
  public String getGenericSearchConfigExclusionRulesPropertyName() { return "exclusionRules"; }
  public String getGenericSearchConfigItemName() { return "genericSearchConfig"; }
  public String getGenericSearchConfigLocalePropertyName() { return "locale"; }
  public String getGenericSearchConfigPositioningRulesPropertyName() { return "positioningRules"; }
  public String getGenericSearchConfigRankingPropertiesPropertyName() { return "rankingProperties"; }
  public String getGenericSearchConfigRedirectionRulesPropertyName() { return "redirectionRules"; }
  public String getGenericSearchConfigUseBaseRanksPropertyName() { return "useBaseRanks"; }
  public String getRankingPropertyAvailableRankingPropertyPropertyName() { return "availableRankingProperty"; }
  public String getRankingPropertyDataTypePropertyName() { return "dataType"; }
  public String getRankingPropertyDefaultRankPropertyName() { return "defaultRank"; }
  public String getRankingPropertyItemName() { return "rankingProperty"; }
  public String getRankingPropertyRangeMethodPropertyName() { return "rangeMethod"; }
  public String getRankingPropertySearchConfigsPropertyName() { return "searchConfigs"; }
  public String getRankingPropertyValueRanksPropertyName() { return "valueRanks"; }
  public String getRankingPropertyWeightingPropertyName() { return "weighting"; }
  public String getSearchConfigBaseSearchConfigPropertyName() { return "baseSearchConfig"; }
  public String getSearchConfigDerivedLocalePropertyName() { return "derivedLocale"; }
  public String getSearchConfigDimensionValuePropertyName() { return "dimensionValue"; }
  public String getSearchConfigDisabledBaseRulesPropertyName() { return "disabledBaseRules"; }
  public String getSearchConfigDisplayNamePropertyName() { return "displayName"; }
  public String getSearchConfigExclusionRulesPropertyName() { return "exclusionRules"; }
  public String getSearchConfigItemName() { return "searchConfig"; }
  public String getSearchConfigParentDimensionFoldersPropertyName() { return "parentDimensionFolders"; }
  public String getSearchConfigPositioningRulesPropertyName() { return "positioningRules"; }
  public String getSearchConfigRankingPropertiesPropertyName() { return "rankingProperties"; }
  public String getSearchConfigRedirectionRulesPropertyName() { return "redirectionRules"; }
  public String getSearchRuleActionPropertyName() { return "action"; }
  public String getSearchRuleDescriptionPropertyName() { return "description"; }
  public String getSearchRuleEnabledPropertyName() { return "enabled"; }
  public String getSearchRuleItemName() { return "searchRule"; }
  public String getSearchRuleRulePropertyName() { return "rule"; }
  public String getSearchRuleRuleTypePropertyName() { return "ruleType"; }
  public String getSearchRuleTypePropertyName() { return "type"; }

  /** The defaults a new ranking property starts with. */
  public Integer getDefaultValDefaultRank() { return 1; }
  public Float getDefaultValWeighting() { return 0f; }
  public String getDefaultValRangeMethod() { return "manual"; }
  public String getDefaultValRangeRangeMethod() { return "manual"; }
}
