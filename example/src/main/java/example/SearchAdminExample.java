package example;

import atg.adapter.gsa.GSARepository;
import atg.core.i18n.MultiBundleFormatter;
import atg.epub.project.Project;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.config.LanguageDimensionService;
import atg.repository.search.config.SearchDimension;
import atg.repository.search.config.SearchDimensionManagerService;
import atg.repository.search.config.SiteDimensionService;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.search.web.assetmanager.DimensionFolderFormHandler;
import atg.search.web.assetmanager.SearchConfigFormHandler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.web.assetmanager.AssetManagerConfiguration;
import atg.web.assetmanager.SessionInfo;
import atg.web.assetmanager.Utils;
import atg.web.assetmanager.editor.AssetEditor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host's part: builds the repositories, the search dimensions and every component of the
 * plug-in, registers them in Nucleus, and runs each job once on sample data.
 */
public class SearchAdminExample {

  /** The project's message bundle and its constraint bundle. */
  public static final String BUNDLE = "atg.search.web.assetmanager.SearchAdminResources";
  public static final String CONSTRAINT_BUNDLE = "atg.web.constraintconverter.ConstraintResources";

  public static final String APPLICATION = "store";
  public static final String ASSET_EDITOR_PATH = "/atg/web/assetmanager/editor/AssetEditor";

  /** The components and sample items that the jobs (and the tests) start from. */
  public static class Host {
    public GSARepository repository;
    public GSARepository profileRepository;
    public DynamoHttpServletRequest request;
    public DynamoHttpServletResponse response = new DynamoHttpServletResponse();
    public SearchDimensionManagerService dimensions;
    public Workspace workspace;
    public VersionManager versionManager;
    public Map<String, RepositoryItem> items = new HashMap<>();

    public Object resolve(String pPath) { return Nucleus.getGlobalNucleus().resolveName(pPath); }

    public RepositoryItem item(String pName) { return items.get(pName); }
  }

  private static void register(String pPath, Object pComponent) throws ServiceException {
    Nucleus.getGlobalNucleus().addComponent(pPath, pComponent);
  }

  private static void start(String pPath, GenericService pComponent) throws ServiceException {
    register(pPath, pComponent);
    pComponent.doStartService();
  }

  /** Builds what the host would and registers every component. */
  public static Host start() throws Exception {
    Host host = new Host();
    SearchConfigurationPropertyManager pm = new SearchConfigurationPropertyManager();
    MultiBundleFormatter formatter = new MultiBundleFormatter(BUNDLE);

    host.request = new DynamoHttpServletRequest();
    ServletUtil.setCurrentRequest(host.request);
    SessionInfo session = AssetManagerConfiguration.getConfiguration().getSessionInfo();
    session.setCurrentApplicationName(APPLICATION);
    session.setAssetEditorViewPath(ASSET_EDITOR_PATH);
    register(ASSET_EDITOR_PATH, new AssetEditor());

    host.repository = buildSearchConfigRepository();
    host.profileRepository = new GSARepository("ProfileAdapterRepository");
    host.profileRepository.addItemDescriptor("user", null)
        .addProperty("login", String.class).addProperty("segment", String.class);
    register("/atg/search/repository/SearchConfigurationRepository", host.repository);
    register("/atg/userprofiling/ProfileAdapterRepository", host.profileRepository);

    host.dimensions = buildDimensions();
    register("/atg/search/config/SearchDimensionManagerService", host.dimensions);

    host.workspace = new Workspace("ws-search");
    host.versionManager = new VersionManager();
    host.versionManager.addWorkspace(host.workspace);
    register("/atg/epub/version/VersionManagerService", host.versionManager);
    Utils.setCurrentProject(new Project(host.workspace, true));

    buildSampleData(host);

    // the search configuration editor
    SearchConfigFormHandler searchConfigForm = new SearchConfigFormHandler();
    searchConfigForm.setRepository(host.repository);
    searchConfigForm.setItemDescriptorName(pm.getSearchConfigItemName());
    searchConfigForm.setSearchConfigurationPropertyManager(pm);
    searchConfigForm.setMultiBundleFormatter(formatter);
    searchConfigForm.setSearchDimensionManager(host.dimensions);
    register("/atg/search/web/assetmanager/SearchConfigFormHandler", searchConfigForm);

    // dimension folders
    DimensionFolderFormHandler folderForm = new DimensionFolderFormHandler();
    folderForm.setRepository(host.repository);
    folderForm.setItemDescriptorName(pm.getDimensionFolderItemName());
    folderForm.setSearchConfigurationPropertyManager(pm);
    folderForm.setMultiBundleFormatter(formatter);
    folderForm.setSearchDimensionManager(host.dimensions);
    register("/atg/search/web/assetmanager/DimensionFolderFormHandler", folderForm);

    return host;
  }

  /** The search configuration repository: the dimension tree, configurations, rankings and rules. */
  static GSARepository buildSearchConfigRepository() {
    GSARepository r = new GSARepository("SearchConfigurationRepository");
    r.addItemDescriptor("dimensionTreeInfo", null)
        .addProperty("application", String.class)
        .addProperty("rootDimensionNode", RepositoryItem.class, "dimensionFolder");
    r.addItemDescriptor("dimensionFolder", null)
        .addProperty("displayName", String.class)
        .addProperty("dimensionService", String.class)
        .addProperty("dimensionValue", String.class)
        .addProperty("childDimensionFolders", List.class, "dimensionFolder")
        .addProperty("parentDimensionFolders", Set.class, "dimensionFolder")
        .addProperty("searchConfigs", List.class, "searchConfig");
    r.addItemDescriptor("genericSearchConfig", null)
        .addProperty("displayName", String.class)
        .addProperty("locale", String.class)
        .addProperty("baseSearchConfig", RepositoryItem.class, "baseSearchConfig")
        .addProperty("derivedSearchConfigs", Set.class, "genericSearchConfig")
        .addProperty("rankingProperties", Set.class, "rankingProperty")
        .addProperty("useBaseRanks", Boolean.class)
        .addProperty("exclusionRules", List.class, "searchRule")
        .addProperty("redirectionRules", List.class, "searchRule")
        .addProperty("positioningRules", List.class, "searchRule");
    r.addItemDescriptor("searchConfig", "genericSearchConfig")
        .addProperty("dimensionValue", String.class)
        .addProperty("derivedLocale", String.class)
        .addProperty("parentDimensionFolders", Set.class, "dimensionFolder")
        .addProperty("disabledBaseRules", Set.class);
    r.addItemDescriptor("baseSearchConfig", "genericSearchConfig")
        .addProperty("application", String.class);
    r.addItemDescriptor("availableRankingProperty", null)
        .addProperty("propertyName", String.class)
        .addProperty("displayName", String.class)
        .addProperty("valueType", String.class)
        .addProperty("dataType", String.class)
        .addProperty("application", String.class);
    r.addItemDescriptor("rankingProperty", null)
        .addProperty("availableRankingProperty", RepositoryItem.class, "availableRankingProperty")
        .addDerivedProperty("displayName", String.class, "availableRankingProperty.displayName")
        .addDerivedProperty("dataType", String.class, "availableRankingProperty.dataType")
        .addProperty("defaultRank", Integer.class)
        .addProperty("weighting", Float.class)
        .addProperty("rangeMethod", String.class)
        .addProperty("valueRanks", Map.class)
        .addProperty("searchConfigs", Set.class, "genericSearchConfig");
    r.addItemDescriptor("searchRule", null)
        .addProperty("rule", String.class)
        .addProperty("action", String.class)
        .addProperty("enabled", Boolean.class)
        .addProperty("ruleType", String.class)
        .addProperty("type", String.class)
        .addProperty("description", String.class);
    r.setInverse("dimensionFolder", "childDimensionFolders", "dimensionFolder", "parentDimensionFolders");
    r.setInverse("dimensionFolder", "searchConfigs", "searchConfig", "parentDimensionFolders");
    r.setInverse("genericSearchConfig", "baseSearchConfig", "genericSearchConfig", "derivedSearchConfigs");
    r.setInverse("genericSearchConfig", "rankingProperties", "rankingProperty", "searchConfigs");
    return r;
  }

  /** Language (en, en_US, fr), site (siteA, siteB) and a profile-based customer segment. */
  static SearchDimensionManagerService buildDimensions() {
    SearchDimensionManagerService manager = new SearchDimensionManagerService();
    LanguageDimensionService language = new LanguageDimensionService();
    language.setDimensionName("language");
    language.setDisplayName("Language");
    language.addLanguage("en", "en");
    language.addLanguage("en_US", "en_US");
    language.addLanguage("fr", "fr");
    SiteDimensionService site = new SiteDimensionService();
    site.setDimensionName("site");
    site.setDisplayName("Site");
    site.setDimensionValues("siteA", "siteB");
    SearchDimension segment = new SearchDimension();
    segment.setDimensionName("segment");
    segment.setDisplayName("Customer segment");
    segment.setDimensionValues("gold", "silver");
    segment.setProfilePropertyName("segment");
    manager.addSearchDimension(language);
    manager.addSearchDimension(site);
    manager.addSearchDimension(segment);
    return manager;
  }

  private static MutableRepositoryItem add(Host pHost, String pName, String pType, Object... pValues)
      throws RepositoryException {
    MutableRepositoryItem item = pHost.repository.createItem(pName, pType);
    for (int i = 0; i < pValues.length; i += 2)
      item.setPropertyValue((String) pValues[i], pValues[i + 1]);
    pHost.repository.addItem(item);
    pHost.items.put(pName, item);
    return item;
  }

  private static <T> Set<T> set(T... pMembers) { return new LinkedHashSet<>(Arrays.asList(pMembers)); }

  private static <T> List<T> list(T... pMembers) { return new ArrayList<>(Arrays.asList(pMembers)); }

  /**
   * The dimension tree of the "store" application:
   * languages (language) / English en (site) / siteA config, "all other sites" config;
   *                      / French fr (site) / siteA config;  "all other languages" config.
   */
  static void buildSampleData(Host pHost) throws RepositoryException {
    // available ranking properties, for this application and for any
    RepositoryItem field = add(pHost, "arpField", "availableRankingProperty", "propertyName", "$field",
        "displayName", "Field", "valueType", "element", "dataType", "string", "application", APPLICATION);
    RepositoryItem relevance = add(pHost, "arpRelevance", "availableRankingProperty", "propertyName", "$relevance",
        "displayName", "Relevance", "valueType", "element", "dataType", "float", "application", APPLICATION);
    RepositoryItem price = add(pHost, "arpPrice", "availableRankingProperty", "propertyName", "price",
        "displayName", "Price", "valueType", "range", "dataType", "float", "application", APPLICATION);
    add(pHost, "arpReleaseDate", "availableRankingProperty", "propertyName", "releaseDate",
        "displayName", "Release date", "valueType", "range", "dataType", "date", "application", "Any");
    RepositoryItem brand = add(pHost, "arpBrand", "availableRankingProperty", "propertyName", "brand",
        "displayName", "Brand", "valueType", "element", "dataType", "string", "application", APPLICATION);
    add(pHost, "arpColor", "availableRankingProperty", "propertyName", "color",
        "displayName", "Color", "valueType", "element", "dataType", "enum", "application", APPLICATION);
    add(pHost, "arpOnSale", "availableRankingProperty", "propertyName", "onSale",
        "displayName", "On sale", "valueType", "element", "dataType", "boolean", "application", "Any");
    add(pHost, "arpOther", "availableRankingProperty", "propertyName", "weight",
        "displayName", "Weight", "valueType", "range", "dataType", "float", "application", "outlet");

    // base configurations
    RepositoryItem baseEn = add(pHost, "baseEnglish", "baseSearchConfig", "displayName", "Base English",
        "locale", "en", "application", APPLICATION, "useBaseRanks", false);
    add(pHost, "baseUS", "baseSearchConfig", "displayName", "Base US English",
        "locale", "en_US", "application", APPLICATION, "useBaseRanks", false);
    add(pHost, "baseFrench", "baseSearchConfig", "displayName", "Base French",
        "locale", "fr", "application", APPLICATION, "useBaseRanks", false);
    add(pHost, "baseOutlet", "baseSearchConfig", "displayName", "Outlet base",
        "locale", "en", "application", "outlet", "useBaseRanks", false);

    // ranking properties of the English siteA configuration
    Map<String, Object> priceRanks = new HashMap<>();
    priceRanks.put("0-50", "1");
    priceRanks.put("40-100", "2");
    RepositoryItem rpField = add(pHost, "rpField", "rankingProperty", "availableRankingProperty", field,
        "weighting", 40f, "defaultRank", 1, "rangeMethod", "manual");
    RepositoryItem rpRelevance = add(pHost, "rpRelevance", "rankingProperty", "availableRankingProperty", relevance,
        "weighting", 40f, "defaultRank", 1, "rangeMethod", "manual");
    RepositoryItem rpPrice = add(pHost, "rpPrice", "rankingProperty", "availableRankingProperty", price,
        "weighting", 20f, "defaultRank", 3, "rangeMethod", "manual", "valueRanks", priceRanks);
    RepositoryItem rpBrand = add(pHost, "rpBrand", "rankingProperty", "availableRankingProperty", brand,
        "weighting", 0f, "defaultRank", 1, "rangeMethod", "manual");

    // the dimension tree
    RepositoryItem root = add(pHost, "languages", "dimensionFolder", "displayName", "Languages",
        "dimensionService", "language");
    add(pHost, "treeInfo", "dimensionTreeInfo", "application", APPLICATION, "rootDimensionNode", root);
    RepositoryItem english = add(pHost, "english", "dimensionFolder", "displayName", "English",
        "dimensionService", "site", "dimensionValue", "en", "parentDimensionFolders", set(root));
    add(pHost, "french", "dimensionFolder", "displayName", "French",
        "dimensionService", "site", "dimensionValue", "fr", "parentDimensionFolders", set(root));
    add(pHost, "englishSiteA", "searchConfig", "displayName", "English siteA",
        "dimensionValue", "siteA", "parentDimensionFolders", set(english), "baseSearchConfig", baseEn,
        "useBaseRanks", false, "rankingProperties", set(rpField, rpRelevance, rpPrice, rpBrand));
    add(pHost, "englishOtherSites", "searchConfig", "displayName", "English other sites",
        "parentDimensionFolders", set(english), "useBaseRanks", false);
    add(pHost, "frenchSiteA", "searchConfig", "displayName", "French siteA",
        "dimensionValue", "siteA", "parentDimensionFolders", set(pHost.item("french")), "useBaseRanks", false);
    add(pHost, "otherLanguages", "searchConfig", "displayName", "Other languages",
        "parentDimensionFolders", set(root), "useBaseRanks", false);

    // users
    MutableRepositoryItem user = pHost.profileRepository.createItem("user1", "user");
    user.setPropertyValue("login", "alice");
    user.setPropertyValue("segment", "gold");
    pHost.profileRepository.addItem(user);
    ServletUtil.setCurrentUserProfile(user);
  }

  public static void main(String[] pArgs) throws Exception {
    Host host = start();
    DynamoHttpServletRequest request = host.request;
    DynamoHttpServletResponse response = host.response;
    String baseEnglish = host.item("baseEnglish").getRepositoryId();

    // C1 load a search configuration
    SearchConfigFormHandler config = (SearchConfigFormHandler) host.resolve("/atg/search/web/assetmanager/SearchConfigFormHandler");
    config.setRepositoryId("englishSiteA");
    System.out.println("C1: ranking properties " + config.getValueProperty("rankingProperties"));

    // D1 add a dimension folder, once refused, once accepted
    DimensionFolderFormHandler folder = (DimensionFolderFormHandler) host.resolve("/atg/search/web/assetmanager/DimensionFolderFormHandler");
    folder.setRepositoryId(null);
    folder.setParentRepositoryItem(host.item("english"));
    folder.setValueProperty("displayName", "Language again");
    folder.setValueProperty("dimensionService", "language");
    folder.handleAdd(request, response);
    System.out.println("D1: refused " + folder.getFormExceptions());
    folder.setValueProperty("dimensionService", "segment");
    folder.setValueProperty("dimensionValue", "siteB");
    folder.handleAdd(request, response);
    System.out.println("D1: added " + folder.getRepositoryItem() + " under English: "
        + host.item("english").getPropertyValue("childDimensionFolders"));
  }
}
