/*
 * Checks the dimension-folder form handler's add and update, the delete in
 * SearchRepositoryUtils.deleteDimensionNode, and the guards of the two create-asset form handlers,
 * on the host that SearchAdminExample.start() returns. Each test drives one shared form instance
 * through small helpers. The helpers set the repository id, the parent and the value properties,
 * call a handle method and turn the form exceptions into plain messages. The assertions then look
 * up items by id in the repository to check what was stored, deleted or left as it was. The folder
 * and configuration ids are data that start() sets up.
 */
package atg.search.web.assetmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import atg.droplet.DropletException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.droplet.RepositoryFormHandler;
import atg.repository.servlet.RepositoryFormList;
import atg.web.assetmanager.editor.CreateRefinementAssetFormHandler;
import atg.web.assetmanager.editor.CreateSearchConfigAssetFormHandler;
import example.SearchAdminExample;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** Jobs D1-D4: dimension folder add/update and the guards of the create-asset forms. */
public class DimensionFolderJobsTest {
  /**
   * Expected once a second child (a Customer segment folder) joins the two search configurations
   * under english; d3 and d4 both compare against it.
   */
  private static final String FULL = "The folder English already holds an item for every value of Site.";

  /**
   * Both fields are set again by setUp before every test, so no test sees the form state of
   * another.
   */
  private SearchAdminExample.Host mHost;
  private DimensionFolderFormHandler mForm;

  @Before
  public void setUp() throws Exception {
    mHost = SearchAdminExample.start();
    // The cast fails if the resolved component is not a DimensionFolderFormHandler.
    mForm = (DimensionFolderFormHandler) mHost.resolve("/atg/search/web/assetmanager/DimensionFolderFormHandler");
  }

  /**
   * Each form exception is cast to DropletException, so any other type would throw
   * ClassCastException. A form without errors gives an empty list, which the tests compare with
   * Collections.emptyList().
   */
  private static List<String> errors(RepositoryFormHandler pForm) {
    List<String> messages = new ArrayList<>();
    for (Object e : pForm.getFormExceptions())
      messages.add(((DropletException) e).getMessage());
    return messages;
  }

  /**
   * The cast to List lets the tests assert the order of a folder's children, not only their
   * membership.
   */
  private List<?> children(String pFolder, String pProperty) {
    return (List<?>) mHost.item(pFolder).getPropertyValue(pProperty);
  }

  /**
   * True only when an item of that id exists under that item type; the tests use it to tell
   * deleted items from kept ones.
   */
  private boolean exists(String pId, String pType) throws Exception {
    return mHost.repository.getItem(pId, pType) != null;
  }

  /** Adds a folder under pParent through the form; gives its errors. */
  private List<String> add(String pParent, String pService, String pValue) throws Exception {
    // The id is cleared because the same form serves several calls in one test and an earlier
    // update() leaves an id set. The tests expect exactly one message after each call, so errors
    // from an earlier call do not carry over.
    mForm.setRepositoryId(null);
    mForm.setParentRepositoryItem(mHost.item(pParent));
    mForm.setValueProperty("dimensionService", pService);
    mForm.setValueProperty("dimensionValue", pValue);
    // The boolean result is not used; success is read from an empty error list.
    mForm.handleAdd(mHost.request, mHost.response);
    return errors(mForm);
  }

  private List<String> update(String pFolder, String pProperty, String pValue) throws Exception {
    mForm.setRepositoryId(pFolder);
    // Only this one property is set; every other value stays as the form loaded it for pFolder.
    mForm.setValueProperty(pProperty, pValue);
    mForm.handleUpdate(mHost.request, mHost.response);
    return errors(mForm);
  }

  /** Sets the folder's child lists in the form and updates it. */
  private void updateChildren(String pFolder, String[] pFolders, String[] pConfigs) throws Exception {
    mForm.setRepositoryId(pFolder);
    ((RepositoryFormList) mForm.getValueProperty("childDimensionFolders")).setRepositoryIds(pFolders);
    ((RepositoryFormList) mForm.getValueProperty("searchConfigs")).setRepositoryIds(pConfigs);
    assertTrue(mForm.handleUpdate(mHost.request, mHost.response));
  }

  private List<String> create(RepositoryFormHandler pForm, String pParent) throws Exception {
    // The create handlers read the parent from this static setting rather than from the form, so
    // it must be set before the handle call.
    SearchAdminExample.setParentAsset(mHost.item(pParent));
    if (pForm instanceof CreateRefinementAssetFormHandler)
      ((CreateRefinementAssetFormHandler) pForm).handleCreateTransientItem(mHost.request, mHost.response);
    else
      ((CreateSearchConfigAssetFormHandler) pForm).handleCreateTransientItem(mHost.request, mHost.response);
    return errors(pForm);
  }

  @Test
  public void d1AddsFolderUnderParent() throws Exception {
    // A folder with the Customer segment service and value siteB under french: no errors, a stored
    // (non-transient) item, the only child of french, with french as its single parent.
    assertEquals(Collections.emptyList(), add("french", "segment", "siteB"));
    RepositoryItem added = mForm.getRepositoryItem();
    assertFalse(added.isTransient());
    assertEquals(Arrays.asList(added), children("french", "childDimensionFolders"));
    assertEquals(Collections.singleton(mHost.item("french")), added.getPropertyValue("parentDimensionFolders"));
    assertEquals("siteB", added.getPropertyValue("dimensionValue"));
  }

  @Test
  public void verifyRefusesEmptyOrAncestorService() throws Exception {
    // The service is checked against the parent and the folders above it: english itself uses
    // Site, and Language is used higher up.
    assertEquals(Arrays.asList("Choose a dimension service for the folder."), add("english", null, "siteB"));
    assertEquals(Arrays.asList("The dimension Site is already used by a parent folder."), add("english", "site", "siteB"));
    assertEquals(Arrays.asList("The dimension Language is already used by a parent folder."),
        add("english", "language", "siteB"));
    // The same check on update: french keeps its Site service, and none of the refused adds left a
    // child under english.
    assertEquals(Arrays.asList("The dimension Language is already used by a parent folder."),
        update("french", "dimensionService", "language"));
    assertEquals("site", mHost.item("french").getPropertyValue("dimensionService"));
    assertEquals(Collections.emptyList(), children("english", "childDimensionFolders"));
  }

  @Test
  public void verifyRefusesEmptyValueBelowFolder() throws Exception {
    // The message names the display name of the new folder's own service, here Customer segment.
    assertEquals(Arrays.asList("Choose a value of Customer segment for the folder."), add("english", "segment", null));
    // an update without a parent in the form checks against the folder's stored parent
    assertEquals(Arrays.asList("Choose a value of Site for the folder."), update("english", "dimensionValue", ""));
    // The refused update leaves the stored value en in place, and an update that does not touch
    // the value passes.
    assertEquals("en", mHost.item("english").getPropertyValue("dimensionValue"));
    assertEquals(Collections.emptyList(), update("english", "displayName", "Anglais"));
  }

  @Test
  public void d2UpdateDeletesDroppedChildren() throws Exception {
    // languages keeps only english and otherLanguages. So french is deleted, together with its
    // configuration frenchSiteA, while english keeps englishSiteA.
    updateChildren("languages", new String[] { "english" }, new String[] { "otherLanguages" });
    assertFalse(exists("french", "dimensionFolder"));
    assertFalse(exists("frenchSiteA", "searchConfig"));
    assertTrue(exists("english", "dimensionFolder"));
    assertTrue(exists("englishSiteA", "searchConfig"));
    assertEquals(Arrays.asList(mHost.item("english")), children("languages", "childDimensionFolders"));
    assertEquals(Arrays.asList(mHost.item("otherLanguages")), children("languages", "searchConfigs"));
  }

  @Test
  public void deleteDimensionNodeCascadesThroughNestedFolders() throws Exception {
    // Builds three levels: french, a nested segment folder, and a gold configuration under the
    // nested folder.
    add("french", "segment", "siteB");
    RepositoryItem nested = mForm.getRepositoryItem();
    MutableRepositoryItem gold = mHost.repository.createItem("searchConfig");
    gold.setPropertyValue("dimensionValue", "gold");
    gold.setPropertyValue("parentDimensionFolders", Collections.singleton(nested));
    mHost.repository.addItem(gold);

    // With cascade true the whole subtree goes, and french also disappears from the child list of
    // languages.
    SearchRepositoryUtils.deleteDimensionNode(mHost.item("french"), true);
    assertFalse(exists("french", "dimensionFolder"));
    assertFalse(exists("frenchSiteA", "searchConfig"));
    assertFalse(exists(nested.getRepositoryId(), "dimensionFolder"));
    assertFalse(exists(gold.getRepositoryId(), "searchConfig"));
    assertEquals(Arrays.asList(mHost.item("english")), children("languages", "childDimensionFolders"));

    // without cascade only the folder goes
    SearchRepositoryUtils.deleteDimensionNode(mHost.item("english"), false);
    assertFalse(exists("english", "dimensionFolder"));
    assertTrue(exists("englishSiteA", "searchConfig"));
  }

  @Test
  public void updateSortsAllOthersLast() throws Exception {
    // The configurations are submitted with englishOtherSites first. They are stored with
    // englishSiteA first, so the update moves the all-others configuration to the end.
    updateChildren("english", new String[0], new String[] { "englishOtherSites", "englishSiteA" });
    assertEquals(Arrays.asList(mHost.item("englishSiteA"), mHost.item("englishOtherSites")),
        children("english", "searchConfigs"));
  }

  @Test
  public void d3RefinementCreateGuards() throws Exception {
    CreateRefinementAssetFormHandler form =
        (CreateRefinementAssetFormHandler) mHost.resolve(SearchAdminExample.CREATE_REFINEMENT_PATH);
    // languages already holds the all-others configuration, so no transient item is made. french
    // passes and gets a transient dimensionFolder.
    assertEquals(Arrays.asList("The folder Languages already holds the search configuration for all other values of Language."),
        create(form, "languages"));
    assertNull(form.getTransientItem());
    assertEquals(Collections.emptyList(), create(form, "french"));
    assertTrue(form.getTransientItem().isTransient());
    assertEquals("dimensionFolder", form.getTransientItem().getItemDescriptor().getItemDescriptorName());
  }

  @Test
  public void d3RefusesParentWithAChildPerValue() throws Exception {
    CreateRefinementAssetFormHandler form =
        (CreateRefinementAssetFormHandler) mHost.resolve(SearchAdminExample.CREATE_REFINEMENT_PATH);
    // two configs for the two sites: under the limit, but the "all others" config is there
    assertEquals(Arrays.asList("The folder English already holds the search configuration for all other values of Site."),
        create(form, "english"));
    // Adding a third child under english makes the full-folder message win over the all-others
    // one.
    add("english", "segment", "siteB");
    assertEquals(Arrays.asList(FULL), create(form, "english"));
    assertNull(form.getTransientItem());
  }

  @Test
  public void d4SearchConfigCreateGuard() throws Exception {
    CreateSearchConfigAssetFormHandler form =
        (CreateSearchConfigAssetFormHandler) mHost.resolve(SearchAdminExample.CREATE_SEARCH_CONFIG_PATH);
    // Unlike the refinement guard, a search configuration may be created beside an all-others
    // configuration. It is refused only once the folder holds an item for every value.
    assertEquals(Collections.emptyList(), create(form, "english"));
    assertNotNull(form.getTransientItem());
    assertEquals("searchConfig", form.getTransientItem().getItemDescriptor().getItemDescriptorName());
    add("english", "segment", "siteB");
    assertEquals(Arrays.asList(FULL), create(form, "english"));
  }
}
