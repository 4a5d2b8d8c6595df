/*
 * Tests tree definitions, list filters, list queries and list actions of the search admin against
 * an example host started before each test. Items are fetched by name, and refusal runs a call and
 * returns the message of the exception it throws after checking its exact class. application sets
 * the current application name in the asset manager's session info, which the trees, filters and
 * lists read. kept pushes a site context around the site filter's decisions and pops it in a
 * finally block.
 */
package atg.search.web.assetmanager;

import static example.SearchAdminExample.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import atg.adapter.version.CurrentVersionItem;
import atg.multisite.SiteContext;
import atg.multisite.SiteContextManager;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.rql.RqlStatement;
import atg.search.web.assetmanager.action.BaseSearchConfigListActionListener;
import atg.search.web.assetmanager.action.PrioritizationPropertyListActionListener;
import atg.search.web.assetmanager.list.ApplicationFilteredList;
import atg.search.web.assetmanager.tree.SearchConfigTreeDefinition;
import atg.search.web.assetmanager.tree.SearchConfigTreeSiteFilter;
import atg.search.web.assetmanager.tree.SearchTestingTreeDefinition;
import atg.security.StandardAccessRights;
import atg.service.asset.AssetUtils;
import atg.service.asset.RepositoryAssetWrapper;
import atg.web.assetmanager.AssetManagerConfiguration;
import atg.web.assetmanager.editor.AssetEditor;
import atg.web.tree.LocalizedTreeException;
import atg.web.tree.TreeException;
import atg.web.tree.TreeSecurityException;
import atg.web.tree.UnlinkNotAllowedException;
import example.SearchAdminExample;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** Jobs T1-T8: trees, list filters, list queries and list actions. */
public class TreeAndListJobsTest {
  /**
   * Component path prefixes for the tree and action components resolved below.
   */
  private static final String TREE = SearchAdminExample.TREE_PATH, ACTION = SearchAdminExample.ACTION_PATH;
  private SearchAdminExample.Host mHost;

  @Before
  public void setUp() throws Exception {
    mHost = SearchAdminExample.start();
  }

  private RepositoryItem item(String pName) { return mHost.item(pName); }

  /**
   * Lets a lambda that throws checked exceptions be passed to refusal.
   */
  private interface Call { void run() throws Exception; }

  /** The message of the exception of the class the call must throw. */
  private static String refusal(Class<? extends Exception> pClass, Call pCall) {
    try {
      pCall.run();
    } catch (Exception e) {
      // The class must match exactly, so a subclass of the expected exception fails the test.
      assertEquals(pClass, e.getClass());
      return e.getMessage();
    }
    // A call that returns normally fails; the return after fail only satisfies Java's need for a
    // return value.
    fail("not refused");
    return null;
  }

  private static void application(String pName) {
    // Writes to global session info, so the change lasts for the rest of the test.
    AssetManagerConfiguration.getConfiguration().getSessionInfo().setCurrentApplicationName(pName);
  }

  private List<RepositoryAssetWrapper> bases() throws Exception {
    return SearchAdminExample.assets(mHost, "baseSearchConfig");
  }

  @Test
  public void t1SearchConfigTree() throws Exception {
    SearchConfigTreeDefinition tree = (SearchConfigTreeDefinition) mHost.resolve(TREE + "SearchConfigTreeDefinition");
    // The root node is the dimension tree info, and a new searchConfig is placed under the
    // languages folder.
    assertEquals("/dimensionTreeInfo:treeInfo", tree.getRootNodes().get(0).getPath());
    assertEquals("/dimensionFolder:languages", tree.getNearestPossibleParent("searchConfig", null).getPath());
    // Full types pair the config repository path with dimensionFolder and searchConfig, in that
    // order.
    assertEquals(Arrays.asList(SearchAdminExample.CONFIG_REPOSITORY_PATH + ":dimensionFolder",
        SearchAdminExample.CONFIG_REPOSITORY_PATH + ":searchConfig"), new ArrayList<>(tree.getFullyQualifiedTypes()));
    // Linking french in place of the root treeInfo folder is refused with a localized message.
    assertEquals("The tree already holds its root dimensionFolder; a dimensionFolder cannot take its place.",
        refusal(LocalizedTreeException.class, () -> tree.isLinkPossible(item("french"), item("treeInfo"))));
    ((CurrentVersionItem) item("otherLanguages")).denyAccess(StandardAccessRights.DESTROY);
    assertEquals("You have no permission to delete searchConfig:otherLanguages.",
        refusal(TreeSecurityException.class, () -> tree.deleteItem(item("otherLanguages"))));
    // a folder without DESTROY is refused before any of its descendants is deleted
    ((CurrentVersionItem) item("english")).denyAccess(StandardAccessRights.DESTROY);
    // With DESTROY denied on the english folder, englishSiteA below it still exists, so the check
    // comes before any child is deleted.
    refusal(TreeSecurityException.class, () -> tree.deleteItem(item("english")));
    assertNotNull(mHost.repository.getItem("englishSiteA", "searchConfig"));
    // Deleting french also removes frenchSiteA below it, and languages keeps only english as a
    // child.
    tree.deleteItem(item("french"));
    assertNull(mHost.repository.getItem("frenchSiteA", "searchConfig"));
    assertEquals("[dimensionFolder:english]", item("languages").getPropertyValue("childDimensionFolders").toString());
    // no tree of the current application: no root, so no parent
    application("outlet");
    assertNull(tree.getNearestPossibleParent("searchConfig", null));
  }

  /**
   * For six items across the tree, builds a node for each and keeps the names the site filter
   * accepts; a site context is pushed only when a site is named.
   */
  private List<String> kept(String pSite) throws Exception {
    SearchConfigTreeDefinition tree = (SearchConfigTreeDefinition) mHost.resolve(TREE + "SearchConfigTreeDefinition");
    SearchConfigTreeSiteFilter filter = (SearchConfigTreeSiteFilter) mHost.resolve(TREE + "SearchConfigTreeSiteFilter");
    SiteContextManager sites = (SiteContextManager) mHost.resolve("/atg/multisite/SiteContextManager");
    SiteContext context = pSite == null ? null : sites.getSiteContext(pSite);
    if (context != null)
      sites.pushSiteContext(context);
    try {
      List<String> kept = new ArrayList<>();
      for (String name : new String[] {"treeInfo", "languages", "english", "englishSiteA", "englishOtherSites", "clearance"})
        if (filter.accept(tree.getTreeNodeFactory().createNode(null, AssetUtils.createAssetURI(item(name)), tree)))
          kept.add(name);
      return kept;
    } finally {
      sites.popSiteContext(context);
    }
  }

  /** Below the site folder English only the config of the current site's value; the root and unfiled configs stay. */
  @Test
  public void t2SiteFilter() throws Exception {
    // Under siteA, englishSiteA stays and englishOtherSites goes; under siteB both go; with no
    // site every item stays.
    assertEquals(Arrays.asList("treeInfo", "languages", "english", "englishSiteA", "clearance"), kept("siteA"));
    assertEquals(Arrays.asList("treeInfo", "languages", "english", "clearance"), kept("siteB"));
    assertEquals(Arrays.asList("treeInfo", "languages", "english", "englishSiteA", "englishOtherSites", "clearance"), kept(null));
  }

  @Test
  public void t3SearchTestingTree() throws Exception {
    SearchTestingTreeDefinition tree = (SearchTestingTreeDefinition) mHost.resolve(TREE + "SearchTestingTreeDefinition");
    // The tree's root RQL for searchTestFolder, run on the folder view, returns the three top
    // folders in that order.
    String rql = (String) tree.getRootNodeRQL().get("searchTestFolder");
    assertEquals(Arrays.asList("My tests", "Shared tests", "Archive"), names(Arrays.asList(RqlStatement
        .parseRqlStatement(rql).executeQuery(mHost.testingRepository.getView("searchTestFolder"), null))));
    RepositoryItem archive = item("archiveTests"), old = item("oldTests"), draft = item("draftTest");
    // Moving archive into old, one of its own descendants, is refused.
    assertEquals("An item cannot be moved into itself or one of its descendants.",
        refusal(TreeException.class, () -> tree.moveItem(archive, null, old)));
    // Moving draft from archive to old sets its parent and its owner, user1, and leaves archive
    // with no tests.
    tree.moveItem(draft, archive, old);
    assertEquals(Arrays.asList(old, "user1"), Arrays.asList(draft.getPropertyValue("parentFolder"), draft.getPropertyValue("ownerId")));
    assertEquals("[]", archive.getPropertyValue("tests").toString());
    // Unlinking draft from old is refused with a message naming it.
    assertEquals("Draft cannot be unlinked.", refusal(UnlinkNotAllowedException.class, () -> tree.unlinkItem(old, draft)));
  }

  /** A special folder, and a folder of no type, can be neither copied, deleted nor moved; a normal one can. */
  @Test
  public void t3SpecialFolderRefusals() throws Exception {
    SearchTestingTreeDefinition tree = (SearchTestingTreeDefinition) mHost.resolve(TREE + "SearchTestingTreeDefinition");
    RepositoryItem shared = item("sharedTests"), archive = item("archiveTests"), old = item("oldTests");
    // The special Shared tests folder can be neither cloned, deleted nor moved, each with its own
    // message.
    assertEquals("The folder Shared tests cannot be copied.", refusal(TreeSecurityException.class, () -> tree.cloneItem(shared, archive)));
    assertEquals("The folder Shared tests cannot be deleted.", refusal(TreeSecurityException.class, () -> tree.deleteItem(shared)));
    assertEquals("The folder Shared tests cannot be moved.", refusal(TreeSecurityException.class, () -> tree.moveItem(shared, null, old)));
    ((MutableRepositoryItem) old).setPropertyValue("folderType", null);
    assertEquals("The folder Old cannot be deleted.", refusal(TreeSecurityException.class, () -> tree.deleteItem(old)));
    ((MutableRepositoryItem) old).setPropertyValue("folderType", "normal");
    tree.moveItem(old, archive, item("myTests"));
    assertEquals("[searchTestFolder:oldTests]", item("myTests").getPropertyValue("childFolders").toString());
  }

  /** The current application's base configs; no application, or an asset that is no wrapper: the list as given. */
  @Test
  public void t4ApplicationNameFilter() throws Exception {
    // The filter keeps the current application's base configs, and the appended searchConfig
    // wrapper is left out.
    ApplicationNameFilter filter = (ApplicationNameFilter) mHost.resolve("/atg/search/web/assetmanager/ApplicationNameFilter");
    List<Object> assets = new ArrayList<>(bases());
    assets.add(new RepositoryAssetWrapper(item("englishSiteA")));
    assertEquals(Arrays.asList("Base English", "Base US English", "Base French"), names(filter.filterAssets(assets, mHost.request)));
    // An asset that is no wrapper makes the filter return the very list it was given.
    assets.add(item("baseOutlet"));
    assertSame(assets, filter.filterAssets(assets, mHost.request));
    // With no current application the given list comes back too.
    application(null);
    assertSame(assets, filter.filterAssets(assets, mHost.request));
  }

  /** Locales the same as or a parent of the edited config's language, and none; the fall-backs give the list as given. */
  @Test
  public void t5BaseSearchConfigLocaleFilter() throws Exception {
    BaseSearchConfigLocaleFilter filter =
        (BaseSearchConfigLocaleFilter) mHost.resolve("/atg/search/web/assetmanager/BaseSearchConfigLocaleFilter");
    AssetEditor editor = (AssetEditor) mHost.resolve(SearchAdminExample.ASSET_EDITOR_PATH);
    List<RepositoryAssetWrapper> assets = bases();
    // An unsaved base config is added to every run; it stays in each result and shows as its
    // repository id.
    MutableRepositoryItem unsaved = mHost.repository.createItem("baseSearchConfig");
    assets.add(new RepositoryAssetWrapper(unsaved));
    // Editing englishSiteA, whose language is en, keeps Base English and Outlet base but not Base
    // US English or Base French.
    editor.getAssetContext().setAssetURI(AssetUtils.createAssetURI(item("englishSiteA")));
    assertEquals(Arrays.asList("Base English", "Outlet base", unsaved.getRepositoryId()), names(filter.filterAssets(assets, mHost.request)));
    // a language set on the filter wins: en_US keeps en and en_US
    filter.setLanguage("en_US");
    // Both en and en_US configs are kept, from both applications, with the unsaved one last.
    assertEquals(Arrays.asList("Base English", "Base US English", "Outlet base", "Outlet US base", unsaved.getRepositoryId()),
        names(filter.filterAssets(assets, mHost.request)));
    filter.setLanguage(null);
    // creating: the language of the form's parent folder
    editor.getAssetContext().setAssetURI(null);
    ((SearchConfigFormHandler) mHost.resolve("/atg/search/web/assetmanager/SearchConfigFormHandler"))
        .setParentRepositoryItem(item("french"));
    // With no asset being edited, the language comes from the french parent folder, so only Base
    // French and the unsaved config remain.
    assertEquals(Arrays.asList("Base French", unsaved.getRepositoryId()), names(filter.filterAssets(assets, mHost.request)));
    // all other languages; an asset of another type
    editor.getAssetContext().setAssetURI(AssetUtils.createAssetURI(item("otherLanguages")));
    // otherLanguages gives the given list back.
    assertSame(assets, filter.filterAssets(assets, mHost.request));
    editor.getAssetContext().setAssetURI(AssetUtils.createAssetURI(item("englishSiteA")));
    // A searchConfig wrapper at the head of the list also gives the given list back.
    assets.add(0, new RepositoryAssetWrapper(item("frenchSiteA")));
    assertSame(assets, filter.filterAssets(assets, mHost.request));
  }

  @Test
  public void t6ApplicationFilteredList() throws Exception {
    ApplicationFilteredList list = (ApplicationFilteredList) mHost.resolve("/atg/search/web/assetmanager/list/ApplicationFilteredList");
    // The query keeps the current application's base configs ordered by display name, and running
    // it returns them sorted.
    assertEquals("application = \"store\" ORDER BY displayName", list.getQueryRQL());
    assertEquals(Arrays.asList("Base English", "Base French", "Base US English"), names(Arrays.asList(RqlStatement
        .parseRqlStatement(list.getQueryRQL()).executeQuery(mHost.repository.getView("baseSearchConfig"), null))));
    application(null);
    // With no current application, the query takes all base configs.
    assertEquals("ALL ORDER BY displayName", list.getQueryRQL());
  }

  @Test
  public void t7BaseSearchConfigListActionListener() throws Exception {
    BaseSearchConfigListActionListener listener =
        (BaseSearchConfigListActionListener) mHost.resolve(ACTION + "BaseSearchConfigListActionListener");
    // A base config that search configurations derive from cannot be deleted; baseFrench can be.
    assertEquals("The base search configuration cannot be deleted because search configurations derive from it.",
        refusal(RuntimeException.class, () -> listener.deleteItem(item("baseEnglish"))));
    listener.deleteItem(item("baseFrench"));
    // The refused delete left baseEnglish in place, while baseFrench is gone.
    assertEquals(Arrays.asList(item("baseEnglish"), null), Arrays.asList(mHost.repository.getItem("baseEnglish", "baseSearchConfig"),
        mHost.repository.getItem("baseFrench", "baseSearchConfig")));
  }

  /** A weighted property is kept while its config leaves weight for properties ($field + $relevance under 100). */
  @Test
  public void t8PrioritizationPropertyListActionListener() throws Exception {
    PrioritizationPropertyListActionListener listener =
        (PrioritizationPropertyListActionListener) mHost.resolve(ACTION + "PrioritizationPropertyListActionListener");
    String message = "The prioritization property cannot be deleted because search configurations give it weight.";
    // arpPrice carries weight in a config, so its deletion is refused, while arpColor and
    // arpOnSale pass the check.
    assertEquals(message, refusal(RuntimeException.class, () -> listener.preDeleteCheck(item("arpPrice"))));
    listener.preDeleteCheck(item("arpColor"));
    listener.preDeleteCheck(item("arpOnSale"));
    ((MutableRepositoryItem) item("rpClearanceField")).setPropertyValue("weighting", 50f);
    assertEquals(message, refusal(RuntimeException.class, () -> listener.preDeleteCheck(item("arpOnSale"))));
  }
}
