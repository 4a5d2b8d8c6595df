// Stand-in of the host: the names of the search testing repository's item types, properties and values.
package atg.repository.search.testing.admin;

/**
 * Each name here is a fixed string in this stub; the host's property manager is a configurable
 * component whose names can be set through its configuration.
 */
public class SearchTestingPropertyManager {
  public String getSearchTestItemName() { return "searchTest"; }
  public String getSearchTestFolderItemName() { return "searchTestFolder"; }
  public String getSearchTestAdvancedParametersPropertyName() { return "advancedParameters"; }
  public String getSearchTestCategoryIdPropertyName() { return "categoryId"; }
  public String getSearchTestDimensionValuesPropertyName() { return "dimensionValues"; }
  public String getSearchTestFacetTrailPropertyName() { return "facetTrail"; }
  public String getSearchTestFolderFolderTypePropertyName() { return "folderType"; }
  public String getSearchTestFolderOwnerIdPropertyName() { return "ownerId"; }
  public String getSearchTestFolderParentFolderPropertyName() { return "parentFolder"; }
  public String getSearchTestOwnerIdPropertyName() { return "ownerId"; }
  public String getSearchTestParentFolderPropertyName() { return "parentFolder"; }
  public String getSearchTestPreviewUserIdPropertyName() { return "previewUserId"; }
  public String getSearchTestQueryTextPropertyName() { return "queryText"; }
  public String getSearchTestResultsPropertyName() { return "results"; }
  public String getSearchTestSearchConfigNamePropertyName() { return "searchConfigName"; }
  public String getSearchTestSortByTypePropertyName() { return "sortByType"; }
  public String getSearchTestTestTypesPropertyName() { return "testTypes"; }
  public String getSearchTestTrackItemsPropertyName() { return "trackItems"; }
  public String getNormalFolderTypeEnumValue() { return "normal"; }
  public String getFacetTestTypesEnumValue() { return "facet"; }
  public String getRelevanceSortByTypeEnumValue() { return "relevance"; }
}
