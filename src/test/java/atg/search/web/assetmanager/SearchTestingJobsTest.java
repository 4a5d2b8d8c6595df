/*
 * Exercises the search testing form handler against an example host that setUp starts before each
 * test. Setting a repository id loads a saved test into the form, and the search, paging, facet,
 * save and clear handlers then run on the host's request and response. The facet input model comes
 * from the form and shares its state, so link, select and checkbox controls change what the next
 * search or save uses. Tests call newPageRequest between handler calls so that each step runs as
 * its own page submission. Folder handling and the content item service that fetches single
 * documents are covered as well.
 */
package atg.search.web.assetmanager;

import static example.SearchAdminExample.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.adapter.version.CurrentVersionItem;
import atg.repository.RepositoryItem;
import atg.repository.servlet.RepositoryFormHashtable;
import atg.search.client.SearchClientException;
import atg.search.client.SearchSession;
import atg.search.routing.command.search.DocSortCommon;
import atg.search.routing.command.search.QueryRequest;
import atg.search.routing.command.search.ViewDocumentRequest;
import atg.search.web.assetmanager.facet.UIFacetInputModel;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** Jobs S1-S8: the search testing editor, its folders, facet input model and content item service. */
public class SearchTestingJobsTest {
  /**
   * The running example host; its request and response are the objects every handler call in this
   * class receives.
   */
  private Host mHost;
  private DynamoHttpServletRequest mRequest;
  private DynamoHttpServletResponse mResponse;
  private SearchTestingFormHandler mForm;
  private UIFacetInputModel mFacets;

  @Before
  public void setUp() throws Exception {
    mHost = start();
    mRequest = mHost.request;
    mResponse = mHost.response;
    // Resolved by component path from the host, so the tests drive the same form instance the host
    // holds.
    mForm = (SearchTestingFormHandler) mHost.resolve(SEARCH_TESTING_FORM_PATH);
    // Taken from the form after resolving it, so changes to its controls reach the form's searches
    // and saves.
    mFacets = mForm.getFacetInputModel();
  }

  /** Loads the test, then searches in a new page request. */
  private void search(String pTest, String pLanguage) throws Exception {
    // The order matters to callers: the test is loaded first, a new page request begins, and only
    // then are the language and the search applied within that request.
    mForm.setRepositoryId(pTest);
    newPageRequest();
    mForm.setLanguage(pLanguage);
    mForm.handleSearch(mRequest, mResponse);
  }

  private RepositoryItem saved(String pTest) throws Exception {
    // Reads the searchTest item straight from the testing repository, so assertions see what a
    // save stored rather than what the form still holds.
    return mHost.testingRepository.getItem(pTest, "searchTest");
  }

  private List<String> list(String... pValues) { return Arrays.asList(pValues); }

  @Test
  public void s1LoadsTest() {
    // Loading runningTest fills environment, testing mode, advanced parameters, result count, sort
    // and config; the saved sort reads back as property and direction joined by three underscores,
    // here price descending.
    mForm.setRepositoryId("runningTest");
    assertEquals("Production", mForm.getTestEnvironmentModel().getContentLabel());
    assertEquals("true", mForm.getTestingMode());
    assertEquals("{maxResults=50}", mForm.getAdvancedParameters().toString());
    assertEquals("10", mForm.getValueProperty("results"));
    assertEquals("price___desc", mForm.getSortBy());
    assertEquals("English siteA", mForm.getSearchConfigName());
    // The dimension values of the loaded config are exposed by name, language en and site siteA
    // for English siteA.
    assertEquals("en", mForm.getCorrespondingDimensionValues().get("language"));
    assertEquals("siteA", mForm.getCorrespondingDimensionValues().get("site"));
    // A test that names its config directly selects it directly, and text input mode is chosen on
    // load.
    assertEquals(SearchTestingFormHandler.SELECT_SEARCH_CONFIG_DIRECTLY, mForm.getSelectDimensionType());
    assertEquals(mForm.getSearchTextSearchInputModeValue(), mForm.getSearchInputMode());
    // cooperative mode takes text and category together, so loading chooses no input mode
    mForm.setCategoryAndSearchTextMode(SearchTestingFormHandler.COOPERATIVE_CATEGORY_AND_SEARCH_TEXT_MODE);
    mForm.setRepositoryId("runningTest");
    assertNull(mForm.getSearchInputMode());
  }

  /** A saved config, facet or user that no longer exists is reported and dropped from the form. */
  @Test
  public void s1ReportsOutOfDateSavedItems() {
    // staleTest refers to a config and a facet that are gone; both messages appear, the config
    // first, and the config name field is left empty.
    mForm.setRepositoryId("staleTest");
    assertEquals(list("The saved search configuration no longer exists.", "A saved facet no longer exists."),
        formMessages(mForm.getFormExceptions()));
    assertNull(mForm.getValueProperty("searchConfigName"));
    // Exceptions are reset between the two loads so the second assertion sees only the preview
    // user message.
    mForm.resetFormExceptions();
    mForm.setRepositoryId("staleUserTest");
    assertEquals(list("The saved preview user no longer exists."), formMessages(mForm.getFormExceptions()));
    assertNull(mForm.getValueProperty("previewUserId"));
  }

  @Test
  public void s2SearchesTracksAndSorts() throws Exception {
    // The English search finds three items, shows two URLs on the first page, and lists traces for
    // the tracked items with p3 ahead of p1, in the saved track order.
    search("runningTest", "en");
    assertTrue(mForm.getWasSearch());
    assertEquals(3, mForm.getTotalItemsCount());
    assertEquals(list("p2-en.html", "p3-en.html"), resultUrls(mForm));
    assertEquals(list("p3=p3-en.html@2", "p1=p1-en.html@3", "p1=p1-fr.html@0"), traces(mForm));
    assertEquals("shoes", mForm.getDeterminedCategoryId());
    // The saved price descending sort reaches the query request as a numeric property sort in
    // descending order.
    QueryRequest request = mForm.getSearchRequest();
    assertEquals(DocSortCommon.NUMPROP, request.getDocSort());
    assertEquals(QueryRequest.DocSortOrder.DESCENDING, request.getDocSortOrder());
    // The request processor is the one for config id englishSiteA, whose display name is English
    // siteA.
    assertEquals("englishSiteA", mForm.getCurrentSearchConfigurationRequestProcessor().getSearchConfigName());
  }

  /** 0x1bbc from the engine gives invalidLanguage; neither text nor category runs no search. */
  @Test
  public void s2ReportsEngineErrorsAndSkipsEmptySearch() throws Exception {
    // A German search on runningTest ends in a form message that names the content label and
    // target type, and no response is kept.
    search("runningTest", "de");
    assertEquals(list("The language is not valid for content label Production and target type Live."),
        formMessages(mForm.getFormExceptions()));
    assertNull(mForm.getSearchResponse());
    search("staleUserTest", "en");
    // A false wasSearch tells the skipped search apart from the failed one above, though both
    // leave the response null.
    assertFalse(mForm.getWasSearch());
    assertNull(mForm.getSearchResponse());
  }

  @Test
  public void s3SelectsConfigThroughDimensionTree() throws Exception {
    // Choosing frenchSiteA directly replaces the loaded config, takes its language value fr and
    // clears the preview user.
    mForm.setRepositoryId("lookupTest");
    mForm.setValueProperty("searchConfigName", "frenchSiteA");
    mForm.handleSelectSearchConfig(mRequest, mResponse);
    assertEquals("French siteA", mForm.getSearchConfigName());
    assertEquals("fr", mForm.getCorrespondingDimensionValues().get("language"));
    assertNull(mForm.getValueProperty("previewUserId"));

    // no dimension values: no config, and neither the name nor the link of the previous one
    mForm.setSelectDimensionType(SearchTestingFormHandler.SELECT_SEARCH_CONFIG_BY_DIMENSION_VALUES);
    mForm.handleSelectSearchConfigByDimension(mRequest, mResponse);
    assertNull(mForm.getSearchConfigName());
    assertNull(mForm.getSearchConfigURI());

    // With language en and site siteB, the walk through the dimension tree passes englishSiteA and
    // settles on englishOtherSites; visited records each node the walk looked at, in order.
    mForm.getDimensionValues().put("language", "en");
    mForm.getDimensionValues().put("site", "siteB");
    mForm.handleSelectSearchConfigByDimension(mRequest, mResponse);
    assertEquals("englishOtherSites", mForm.getSearchConfigId());
    assertEquals(list("languages+", "english+", "englishSiteA", "englishOtherSites+"), visited(mForm));

    // Selecting by user profile takes the preview user's dimension values instead, here only
    // segment gold, so the walk skips english and french and ends at otherLanguages.
    mForm.setSelectDimensionType(SearchTestingFormHandler.SELECT_SEARCH_CONFIG_BY_USER_PROFILE);
    mForm.setValueProperty("previewUserId", "user1");
    mForm.handleSelectSearchConfigByDimension(mRequest, mResponse);
    assertEquals("alice", mForm.getPreviewUserName());
    assertEquals("{segment=gold}", mForm.getCorrespondingDimensionValues().toString());
    assertEquals("otherLanguages", mForm.getSearchConfigId());
    assertEquals(list("languages+", "english", "french", "otherLanguages+"), visited(mForm));
  }

  @Test
  public void s4RerunsLastSearch() throws Exception {
    // After a first search, the debug rules search reruns it and shows the same first page.
    search("runningTest", "en");
    newPageRequest();
    mForm.setDebugExclusion(true);
    mForm.handleDebugRulesSearch(mRequest, mResponse);
    assertEquals(list("p2-en.html", "p3-en.html"), resultUrls(mForm));
    newPageRequest();
    // Going to page 1 shows p1-en.html, the one item of the three that the first page did not
    // hold.
    mForm.gotoPage(mRequest, mResponse, 1);
    assertEquals(1, mForm.getCurrentPageNumber());
    assertEquals(list("p1-en.html"), resultUrls(mForm));
    // Facet values come with counts from the rerun search, for example Acme on two items and Zeta
    // on one.
    assertEquals(list("facetColor[blue 1, green 1, red 1]", "facetBrand[Acme 2, Zeta 1]"), facets(mFacets.getFacets()));
    newPageRequest();
    // Following the Acme brand link narrows the results to the two Acme items.
    mFacets.setFacetLinkControl("facetBrand:Acme");
    mForm.handleFacetSearch(mRequest, mResponse);
    assertEquals(list("p3-en.html", "p1-en.html"), resultUrls(mForm));
    newPageRequest();
    // Applying red adds to the Acme selection rather than replacing it; selected facets list brand
    // before color, in the order they were chosen.
    mFacets.setFacetSelectControl(new String[] {"facetColor:red"});
    mForm.handleApplyFacetChanges(mRequest, mResponse);
    assertEquals(list("p1-en.html"), resultUrls(mForm));
    assertEquals(list("facetBrand[Acme]", "facetColor[red]"), facets(mFacets.getSelectedFacets()));
  }

  @Test
  public void s5SavesTest() throws Exception {
    mForm.setRepositoryId("runningTest");
    // Edits made after loading: an extra advanced parameter, a red facet link, relevance sort,
    // untidy track items, a repeated text property, and exclusive mode with category input.
    mForm.getAdvancedParameters().put("rows", "20");
    mFacets.setFacetLinkControl("facetColor:red");
    mForm.setSortBy("relevance");
    mForm.setTrackItems(" ,p2,, p1  p3");
    mForm.setTextPropsAsString("title,brand,title");
    mForm.setCategoryAndSearchTextMode(SearchTestingFormHandler.EXCLUSIVE_CATEGORY_AND_SEARCH_TEXT_MODE);
    mForm.setSearchInputMode(mForm.getCategorySearchInputModeValue());
    mForm.setValueProperty("categoryId", "shoes");
    // handleUpdate returns true on success; the stored test has no query text because exclusive
    // mode with category input drops it, relevance goes to sortByType and sortByProperty stays
    // empty.
    assertTrue(mForm.handleUpdate(mRequest, mResponse));
    RepositoryItem test = saved("runningTest");
    assertNull(test.getPropertyValue("queryText"));
    assertEquals("facetColor:red", test.getPropertyValue("facetTrail"));
    assertEquals("relevance", test.getPropertyValue("sortByType"));
    assertNull(test.getPropertyValue("sortByProperty"));
    assertEquals("{maxResults=50, rows=20}", test.getPropertyValue("advancedParameters").toString());
    // The track text " ,p2,, p1  p3" is split on commas and spaces with empty pieces dropped,
    // stored as p2, p1, p3 and shown back joined by comma and space; "title,brand,title" keeps two
    // properties.
    assertEquals(list("p2", "p1", "p3"), test.getPropertyValue("trackItems"));
    assertEquals("p2, p1, p3", mForm.getTrackItems());
    assertEquals(2, mForm.getTextPropsAsString().split(",").length);

    // Clear empties the facet trail but keeps the loaded config.
    mForm.handleClear(mRequest, mResponse);
    assertEquals("", mFacets.getFacetTrailString());
    assertEquals("English siteA", mForm.getSearchConfigName());

    // A null repository id makes the next save an add; the new test gets a display name and a
    // parent folder wrapped in a RepositoryFormHashtable.
    mForm.setRepositoryId(null);
    mForm.setValueProperty("displayName", "Socks");
    mForm.setValueProperty("parentFolder", new RepositoryFormHashtable(mHost.item("myTests")));
    mForm.setSortBy("price___asc");
    assertTrue(mForm.handleAdd(mRequest, mResponse));
    RepositoryItem added = mForm.getRepositoryItem();
    assertEquals(mHost.item("myTests"), added.getPropertyValue("parentFolder"));
    // On add, a property sort is stored in sortByProperty.
    assertEquals("price___asc", added.getPropertyValue("sortByProperty"));
  }

  @Test
  public void s6FolderNeedsParent() throws Exception {
    // The folder handler refuses both add and update without a parent folder, giving the same
    // message each time.
    SearchTestFolderFormHandler folders = (SearchTestFolderFormHandler) mHost.resolve(SEARCH_TEST_FOLDER_FORM_PATH);
    folders.setRepositoryId(null);
    folders.setValueProperty("displayName", "Drafts");
    assertFalse(folders.handleAdd(mRequest, mResponse));
    assertEquals(list("Choose a parent folder."), formMessages(folders.getFormExceptions()));
    folders.setRepositoryId("myTests");
    folders.setValueProperty("displayName", "Mine");
    assertFalse(folders.handleUpdate(mRequest, mResponse));
    assertEquals(list("Choose a parent folder."), formMessages(folders.getFormExceptions()));
    // The refused update wrote nothing: the folder keeps its stored display name.
    assertEquals("My tests", mHost.item("myTests").getPropertyValue("displayName"));
    folders.setRepositoryId(null);
    folders.setValueProperty("displayName", "Drafts");
    // With a parent given, add succeeds and the new folder points to myTests.
    folders.setValueProperty("parentFolder", new RepositoryFormHashtable(mHost.item("myTests")));
    assertTrue(folders.handleAdd(mRequest, mResponse));
    assertEquals(mHost.item("myTests"), folders.getRepositoryItem().getPropertyValue("parentFolder"));
  }

  @Test
  public void s7FacetInputModel() throws Exception {
    // facetTest's saved trail yields brand Acme and colors red and blue; the checkbox control
    // lists each as facet:value, in trail order.
    mForm.setRepositoryId("facetTest");
    assertEquals(list("facetBrand[Acme]", "facetColor[red, blue]"), facets(mFacets.getSelectedFacets()));
    assertEquals(list("facetBrand:Acme", "facetColor:red", "facetColor:blue"), Arrays.asList(mFacets.getFacetCheckboxControl()));
    // Select and link controls append to the loaded trail, and every entry is joined with colons.
    mFacets.setFacetSelectControl(new String[] {"facetColor:green"});
    mFacets.setFacetLinkControl("facetBrand:Zeta");
    assertEquals("facetBrand:Acme:facetColor:red:facetColor:blue:facetColor:green:facetBrand:Zeta", mFacets.getFacetTrailString());
    // The checkbox control holds the values kept checked: blue, checked before, is dropped, while
    // green and Zeta, added through the other controls, stay.
    mFacets.setFacetCheckboxControl(new String[] {"facetColor:red", "facetBrand:Acme"});
    assertTrue(mFacets.handleRemoveFacet(mRequest, mResponse));
    assertEquals("facetBrand:Acme:facetColor:red:facetColor:green:facetBrand:Zeta", mFacets.getFacetSearchTools().getFacetTrail());
    // Selected facets are grouped by facet, each group in the order its values entered the trail.
    assertEquals(list("facetBrand[Acme, Zeta]", "facetColor[red, green]"), facets(mFacets.getSelectedFacets()));
  }

  @Test
  public void s8ViewsDocumentInOneSession() throws Exception {
    ContentItemService service = (ContentItemService) mHost.resolve(CONTENT_ITEM_SERVICE_PATH);
    // A document is fetched by its URL and returns its text.
    ViewDocumentRequest.Response document = service.performSearch("p2-en.html");
    assertEquals("Blue running jacket", document.getText());
    // The session of the service's context is reused by the next fetch, so the same session serves
    // both and counts two requests.
    SearchSession session = service.getSearchContext().getSearchSession(null);
    assertEquals("p1-fr.html", service.performSearch("p1-fr.html").getURL());
    assertEquals(session, service.getSearchContext().getSearchSession(null));
    assertEquals(2, session.getRequestCount());
    // An unknown URL raises SearchClientException whose message names the URL.
    try {
      service.performSearch("gone.html");
      fail();
    } catch (SearchClientException e) {
      assertEquals("No document at gone.html", e.getMessage());
    }
  }

  /** A saved config id wins over a saved user, which wins over saved dimension values. */
  @Test
  public void configLookupOrder() throws Exception {
    // lookupTest saves a config id, a preview user and dimension values; the config id wins and no
    // user name is set.
    mForm.setRepositoryId("lookupTest");
    assertEquals("englishSiteA", mForm.getSearchConfigId());
    assertNull(mForm.getPreviewUserName());
    ((CurrentVersionItem) saved("lookupTest")).setPropertyValue("searchConfigName", null);
    mForm.setRepositoryId("lookupTest");
    assertEquals(SearchTestingFormHandler.SELECT_SEARCH_CONFIG_BY_USER_PROFILE, mForm.getSelectDimensionType());
    assertEquals("otherLanguages", mForm.getSearchConfigId());
    ((CurrentVersionItem) saved("lookupTest")).setPropertyValue("previewUserId", null);
    mForm.setRepositoryId("lookupTest");
    assertEquals(SearchTestingFormHandler.SELECT_SEARCH_CONFIG_BY_DIMENSION_VALUES, mForm.getSelectDimensionType());
    assertEquals("frenchSiteA", mForm.getSearchConfigId());
    // With only dimension values left, the walk goes through english and french and ends at
    // frenchSiteA.
    assertEquals(list("languages+", "english", "french+", "frenchSiteA+"), visited(mForm));
  }

  /** Traces follow the track items as now typed, untracked ones first, also on reruns. */
  @Test
  public void trackedItemsOrderedAsTyped() throws Exception {
    mForm.setRepositoryId("runningTest");
    // Track items typed before the search decide the trace order, so p1's two traces come before
    // p3's.
    mForm.setTrackItems("p1 p3");
    newPageRequest();
    mForm.setLanguage("en");
    mForm.handleSearch(mRequest, mResponse);
    List<String> p1First = list("p1=p1-en.html@3", "p1=p1-fr.html@0", "p3=p3-en.html@2");
    List<String> p3First = list("p3=p3-en.html@2", "p1=p1-en.html@3", "p1=p1-fr.html@0");
    assertEquals(p1First, traces(mForm));
    // Paging reruns the search, and the traces follow the track items as typed at that point.
    mForm.setTrackItems("p3, p1");
    mForm.gotoPage(mRequest, mResponse, 0);
    assertEquals(p3First, traces(mForm));
    // With only p1 tracked, p3 is untracked and comes first, so the order matches p3First again.
    mForm.setTrackItems("p1");
    mForm.gotoPage(mRequest, mResponse, 0);
    assertEquals(p3First, traces(mForm));
  }

  /** A property sort is stored in sortByProperty, relevance in sortByType; each is read back and searched by. */
  @Test
  public void sortByStoredAndRead() throws Exception {
    // A test saved with relevance reads back as relevance.
    mForm.setRepositoryId("facetTest");
    assertEquals("relevance", mForm.getSortBy());
    mForm.setRepositoryId("runningTest");
    // A property sort is saved and reloaded: it reads back as given, and sortByType is left empty.
    mForm.setSortBy("brand___asc");
    mForm.handleUpdate(mRequest, mResponse);
    mForm.setRepositoryId("runningTest");
    assertEquals("brand___asc", mForm.getSortBy());
    assertNull(saved("runningTest").getPropertyValue("sortByType"));
    search("runningTest", "en");
    // brand sorts as a string property in ascending order, unlike the numeric price sort, and the
    // first page changes accordingly.
    assertEquals(DocSortCommon.STRPROP, mForm.getSearchRequest().getDocSort());
    assertEquals(QueryRequest.DocSortOrder.ASCENDING, mForm.getSearchRequest().getDocSortOrder());
    assertEquals(list("p1-en.html", "p3-en.html"), resultUrls(mForm));
    // Going back to relevance empties sortByProperty, and the search sorts by relevance.
    mForm.setSortBy("relevance");
    mForm.handleUpdate(mRequest, mResponse);
    assertNull(saved("runningTest").getPropertyValue("sortByProperty"));
    search("runningTest", "en");
    assertEquals("relevance", mForm.getSortBy());
    assertEquals(DocSortCommon.RELEVANCE, mForm.getSearchRequest().getDocSort());
    assertEquals(list("p1-en.html", "p2-en.html"), resultUrls(mForm));
  }

  /** Exclusive mode with a category drops the query text; cooperative mode keeps it. */
  @Test
  public void categoryAndSearchTextModes() throws Exception {
    // Cooperative mode with both text and category sends the text as the question and finds one
    // item.
    mForm.setRepositoryId("runningTest");
    mForm.setValueProperty("queryText", "jacket");
    mForm.setValueProperty("categoryId", "clothing");
    mForm.setSearchInputMode(mForm.getCategorySearchInputModeValue());
    mForm.setCategoryAndSearchTextMode(SearchTestingFormHandler.COOPERATIVE_CATEGORY_AND_SEARCH_TEXT_MODE);
    newPageRequest();
    mForm.setLanguage("en");
    mForm.handleSearch(mRequest, mResponse);
    assertEquals("jacket", mForm.getSearchRequest().getQuestion());
    assertEquals(1, mForm.getTotalItemsCount());
    // Exclusive mode with category input clears the form's query text and sends no question, so
    // the category alone finds four items.
    mForm.setCategoryAndSearchTextMode(SearchTestingFormHandler.EXCLUSIVE_CATEGORY_AND_SEARCH_TEXT_MODE);
    newPageRequest();
    mForm.handleSearch(mRequest, mResponse);
    assertNull(mForm.getValueProperty("queryText"));
    assertNull(mForm.getSearchRequest().getQuestion());
    assertEquals(4, mForm.getTotalItemsCount());
  }

  /** A trail entry of a deleted facet is skipped and recorded; unchecking every value empties the trail. */
  @Test
  public void facetTrailParseAndRemoval() throws Exception {
    // staleTest's trail holds an entry for a deleted facet: the parser records one throwable, and
    // only the blue color value is selected.
    mForm.setRepositoryId("staleTest");
    assertEquals(1, mFacets.getFacetValueStringParserThrowables().size());
    assertEquals(list("facetColor[blue]"), facets(mFacets.getSelectedFacets()));
    // A null checkbox control counts as every value unchecked, so removal empties the trail, the
    // selection and the control.
    mFacets.setFacetCheckboxControl(null);
    mFacets.handleRemoveFacet(mRequest, mResponse);
    assertNull(mFacets.getFacetSearchTools().getFacetTrail());
    assertTrue(mFacets.getSelectedFacets().isEmpty());
    assertNull(mFacets.getFacetCheckboxControl());
  }

  /** A search site narrows to its documents; cross-site search targets every available site. */
  @Test
  public void searchSiteAndCrossSiteSearch() throws Exception {
    // Search site siteB narrows the English results to p3-en.html.
    mForm.setRepositoryId("runningTest");
    mForm.setSearchSite("siteB");
    newPageRequest();
    mForm.setLanguage("en");
    mForm.handleSearch(mRequest, mResponse);
    assertEquals(list("p3-en.html"), resultUrls(mForm));
    // The cross-site flag comes as a form array; the target specifier then lists siteA and siteB,
    // and all three items are counted.
    mForm.setCrossSiteSearch(new String[] {"on"});
    newPageRequest();
    mForm.handleSearch(mRequest, mResponse);
    assertEquals(list("siteA", "siteB"), mForm.getDynamicTargetSpecifier().getSiteIds());
    assertEquals(3, mForm.getTotalItemsCount());
    // With error logging off, an unknown search site ends in a form message naming it.
    mForm.setLoggingError(false);
    mForm.setSearchSite("siteZ");
    newPageRequest();
    mForm.handleSearch(mRequest, mResponse);
    assertEquals(list("No site siteZ"), formMessages(mForm.getFormExceptions()));
  }
}
