/*
 * Sets up an in-process Nucleus with the search configuration, profile, refinement, site and
 * search testing repositories, the search dimensions and the search admin form handlers, droplets,
 * trees and services. It fills them with sample items and then drives each component through
 * numbered jobs that print what they return. start() builds a Host in a fixed order, because later
 * builders look up items and components that earlier ones created. Every sample item is also kept
 * in Host.items under its repository id, and the jobs find items that way. main runs the jobs one
 * after another on shared data, so each job sees what earlier jobs changed.
 */
package example;

import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.core.i18n.MultiBundleFormatter;
import atg.epub.project.Project;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.MetaPropertiesHelper;
import atg.repository.search.MetaPropertiesHelperRegistry;
import atg.repository.search.MetaProperty;
import atg.repository.search.config.LanguageDimensionService;
import atg.repository.search.config.SearchDimension;
import atg.repository.search.config.SearchDimensionManagerService;
import atg.repository.search.config.SiteDimensionService;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;
import atg.repository.servlet.RepositoryFormList;
import atg.repository.servlet.RepositoryFormMap;
import atg.search.config.parser.SearchConfigExpressionService;
import atg.search.config.parser.SearchConfigExpression;
import atg.search.config.parser.SearchConfigRule;
import atg.search.config.parser.SearchConfigRuleBuilder;
import atg.repository.servlet.RepositoryFormHashtable;
import java.util.Collection;
import atg.search.web.assetmanager.DimensionFolderFormHandler;
import atg.search.web.assetmanager.PropertyRankingFormHandler;
import atg.search.web.assetmanager.ResultPrioritizationValues;
import atg.search.web.assetmanager.SearchConfigFormHandler;
import atg.multisite.SiteContextManager;
import atg.repository.droplet.RepositoryFormHandler;
import atg.repository.search.config.VisitedSearchDimensionNode;
import atg.repository.search.indexing.IndexingPropertyProvider;
import atg.repository.search.refinement.FacetSearchTools;
import atg.repository.search.refinement.FacetTrailTools;
import atg.repository.search.refinement.FacetValue;
import atg.repository.search.testing.SearchTestingService;
import atg.repository.search.testing.SearchTestingUIPropertyMapping;
import atg.repository.search.testing.admin.SearchTestingPropertyManager;
import atg.repository.servlet.RepositoryFormHashtable;
import atg.search.client.SearchClient;
import atg.search.client.SearchSession;
import atg.search.formhandlers.QueryFormHandler;
import atg.search.formhandlers.SearchContext;
import atg.search.formhandlers.SearchRequestProcessor;
import atg.search.query.config.SearchConfigurationRequestProcessor;
import atg.search.routing.MultisiteService;
import atg.search.routing.command.search.DynamicTargetSpecifier;
import atg.search.routing.command.search.ItemTrace;
import atg.search.routing.command.search.QueryRequest;
import atg.search.routing.command.search.ViewDocumentRequest;
import atg.search.web.assetmanager.ContentItemService;
import atg.search.web.assetmanager.SearchTestFolderFormHandler;
import atg.search.web.assetmanager.SearchTestingFormHandler;
import atg.search.web.assetmanager.facet.UIFacet;
import atg.search.web.assetmanager.facet.UIFacetInputModel;
import atg.droplet.TagConverter;
import atg.droplet.TagConverterManager;
import atg.epub.servlet.AssetInfo;
import atg.epub.servlet.VersioningLayerTools;
import atg.multisite.SiteManager;
import atg.repository.search.refinement.admin.RefinementElementPropertyManager;
import atg.search.query.config.SearchConfigNameService;
import atg.search.refinement.FacetHelper;
import atg.search.routing.command.search.BooleanExpressionType;
import atg.search.routing.command.search.ConstraintDiagnostic;
import atg.search.routing.command.search.ConstraintsGroup;
import atg.search.routing.command.search.KeywordConstraint;
import atg.search.routing.command.search.LanguageConstraint;
import atg.search.routing.command.search.NumericConstraint;
import atg.search.routing.command.search.URLConstraint;
import atg.search.routing.utils.Language;
import atg.search.web.assetmanager.Configuration;
import atg.search.web.assetmanager.RegisterTagConverterService;
import atg.search.web.assetmanager.SearchRepositoryUtils;
import atg.search.web.assetpicker.servlet.AssetPickerFormHandler;
import atg.service.webappregistry.WebAppUtil;
import atg.web.constraintconverter.ConstraintConverterEngine;
import atg.web.constraintconverter.ConstraintModel;
import java.util.Properties;
import atg.search.web.droplet.AncestorDimensionsList;
import atg.search.web.droplet.DerivedSearchConfigList;
import atg.search.web.droplet.SearchConfigLanguageSelection;
import atg.search.web.droplet.SearchConfigSummary;
import atg.service.asset.AssetUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.servlet.ServletUtil;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.web.assetmanager.AssetManagerConfiguration;
import atg.web.assetmanager.SessionInfo;
import atg.web.assetmanager.Utils;
import atg.web.assetmanager.editor.AssetEditor;
import atg.web.assetmanager.editor.CreateRefinementAssetFormHandler;
import atg.web.assetmanager.editor.CreateSearchConfigAssetFormHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.version.CurrentVersionItem;
import atg.multisite.SiteContext;
import atg.repository.rql.RqlStatement;
import atg.search.web.assetmanager.ApplicationNameFilter;
import atg.search.web.assetmanager.BaseSearchConfigLocaleFilter;
import atg.search.web.assetmanager.action.BaseSearchConfigListActionListener;
import atg.search.web.assetmanager.action.PrioritizationPropertyListActionListener;
import atg.search.web.assetmanager.list.ApplicationFilteredList;
import atg.search.web.assetmanager.tree.SearchConfigTreeDefinition;
import atg.search.web.assetmanager.tree.SearchConfigTreeSiteFilter;
import atg.search.web.assetmanager.tree.SearchTestingTreeDefinition;
import atg.security.StandardAccessRights;
import atg.service.asset.RepositoryAssetWrapper;
import atg.web.tree.TreeNode;

/**
 * The host's part: builds the repositories, the search dimensions and every component of the
 * plug-in, registers them in Nucleus, and runs each job once on sample data.
 */
public class SearchAdminExample {

  /** The project's message bundle and its constraint bundle. */
  public static final String BUNDLE = "atg.search.web.assetmanager.SearchAdminResources";
  /**
   * BUNDLE feeds the shared MultiBundleFormatter and the web app Configuration; CONSTRAINT_BUNDLE
   * is only handed to ConstraintConverterEngine in the M2 job.
   */
  public static final String CONSTRAINT_BUNDLE = "atg.web.constraintconverter.ConstraintResources";

  /**
   * The application name is written into the session, into the sample items' application property,
   * into the meta property registries and into the config name service. Items marked "Any" or
   * "outlet" exist so that they differ from it.
   */
  public static final String APPLICATION = "store";
  /**
   * Prefix of the six rule services that ruleService registers. The jobs pass this prefix plus a
   * name plus "ExpressionService" to setCurrExpressionService, so those names must match the
   * ruleService calls, e.g. "Exclusion" gives
   * /atg/search/web/assetmanager/ExclusionExpressionService.
   */
  public static final String RULE_SERVICE_PATH = "/atg/search/web/assetmanager/";
  /**
   * Used twice: as the Nucleus path of the AssetEditor and as the session's asset editor view
   * path. setParentAsset and the T5 job resolve the editor here.
   */
  public static final String ASSET_EDITOR_PATH = "/atg/web/assetmanager/editor/AssetEditor";
  public static final String CREATE_REFINEMENT_PATH = "/atg/web/assetmanager/editor/CreateRefinementAssetFormHandler";
  public static final String CREATE_SEARCH_CONFIG_PATH = "/atg/web/assetmanager/editor/CreateSearchConfigAssetFormHandler";
  /**
   * render() appends a droplet name to this prefix, so each droplet must be started under
   * DROPLET_PATH plus the same name the jobs use.
   */
  public static final String DROPLET_PATH = "/atg/search/web/droplet/";

  /** The components and sample items that the jobs (and the tests) start from. */
  public static class Host {
    /**
     * The search configuration repository. add() writes only here, while addTo() takes its
     * repository as an argument.
     */
    public GSARepository repository;
    public GSARepository profileRepository;
    /**
     * Stays null until buildSearchTesting runs. buildTreesAndLists and the search testing jobs
     * read it, so they depend on that order.
     */
    public GSARepository testingRepository;
    /**
     * The request that every form job passes to its handle methods; start() makes it the current
     * request. render() builds its own requests instead.
     */
    public DynamoHttpServletRequest request;
    /**
     * One response object shared by every handle call in the jobs.
     */
    public DynamoHttpServletResponse response = new DynamoHttpServletResponse();
    /**
     * The language, site and segment dimensions from buildDimensions, handed to the folder,
     * config, droplet, testing and tree components.
     */
    public SearchDimensionManagerService dimensions;
    /**
     * The only workspace of the version manager and of the current project; the M3 job checks
     * facetColor out in it.
     */
    public Workspace workspace;
    public VersionManager versionManager;
    /**
     * Holds every item that add, addTo and buildServices create, keyed by repository id. All
     * repositories share this one map, so a reused id replaces the earlier entry.
     */
    public Map<String, RepositoryItem> items = new HashMap<>();

    /**
     * Looks the path up in the global Nucleus on every call. It therefore sees components replaced
     * later, such as the query form handler that newPageRequest puts back at the same path.
     */
    public Object resolve(String pPath) { return Nucleus.getGlobalNucleus().resolveName(pPath); }

    /**
     * Returns null for a name that no builder stored.
     */
    public RepositoryItem item(String pName) { return items.get(pName); }
  }

  /**
   * Registers without starting; used for components that the jobs only read or that are not
   * started here.
   */
  private static void register(String pPath, Object pComponent) throws ServiceException {
    Nucleus.getGlobalNucleus().addComponent(pPath, pComponent);
  }

  /**
   * Registers before calling doStartService, so the component already sits at its path while its
   * start runs.
   */
  private static void start(String pPath, GenericService pComponent) throws ServiceException {
    register(pPath, pComponent);
    pComponent.doStartService();
  }

  /** Builds what the host would and registers every component. */
  public static Host start() throws Exception {
    // The build steps below run in dependency order: the sample data comes before the ranking and
    // droplet data that reuse its items. buildServices comes before buildSearchTesting, which
    // resolves the refinement repository, the SiteManager and the config name service.
    // buildSearchTesting comes before buildTreesAndLists, which reads the testing repository.
    Host host = new Host();
    // One property manager shared by all search config editors, droplets and trees built here;
    // buildServices gives the config name service its own instance.
    SearchConfigurationPropertyManager pm = new SearchConfigurationPropertyManager();
    // A single formatter over BUNDLE, shared by every handler and droplet that reports messages.
    MultiBundleFormatter formatter = new MultiBundleFormatter(BUNDLE);

    // Made the current request before the session info is read and before any component is
    // created.
    host.request = new DynamoHttpServletRequest();
    ServletUtil.setCurrentRequest(host.request);
    SessionInfo session = AssetManagerConfiguration.getConfiguration().getSessionInfo();
    // The session's application name is the same "store" that the sample items and the dimension
    // tree info carry.
    session.setCurrentApplicationName(APPLICATION);
    session.setAssetEditorViewPath(ASSET_EDITOR_PATH);
    // Registered early, because setParentAsset and the asset list jobs cast whatever sits at this
    // path to AssetEditor.
    register(ASSET_EDITOR_PATH, new AssetEditor());

    // Built with every item descriptor and inverse pair before any component receives it.
    host.repository = buildSearchConfigRepository();
    host.profileRepository = new GSARepository("ProfileAdapterRepository");
    // The segment property here matches the profile property that the segment dimension reads in
    // buildDimensions; buildSampleData creates user1 with segment gold.
    host.profileRepository.addItemDescriptor("user", null)
        .addProperty("login", String.class).addProperty("segment", String.class);
    register("/atg/search/repository/SearchConfigurationRepository", host.repository);
    register("/atg/userprofiling/ProfileAdapterRepository", host.profileRepository);

    host.dimensions = buildDimensions();
    register("/atg/search/config/SearchDimensionManagerService", host.dimensions);

    host.workspace = new Workspace("ws-search");
    host.versionManager = new VersionManager();
    // The workspace is added before the project is created over it. FacetHelper later gets this
    // same version manager.
    host.versionManager.addWorkspace(host.workspace);
    register("/atg/epub/version/VersionManagerService", host.versionManager);
    // The current project is set up on the workspace before any sample item exists.
    Utils.setCurrentProject(new Project(host.workspace, true));

    // Creates the store tree, the base configs, the available ranking properties, English siteA's
    // ranking properties and user1. Every later builder looks up some of these by name.
    buildSampleData(host);

    // the search configuration editor
    SearchConfigFormHandler searchConfigForm = new SearchConfigFormHandler();
    // The config editor gets six rule services: three for the configuration's own exclusion,
    // redirection and positioning rules, and three Base ones for its base configuration's rules.
    // Each pair shares a rule type but has its own path.
    searchConfigForm.setRepository(host.repository);
    searchConfigForm.setItemDescriptorName(pm.getSearchConfigItemName());
    searchConfigForm.setSearchConfigurationPropertyManager(pm);
    searchConfigForm.setMultiBundleFormatter(formatter);
    searchConfigForm.setSearchDimensionManager(host.dimensions);
    searchConfigForm.setExclusionExpressionService(ruleService("Exclusion", "exclusion"));
    searchConfigForm.setRedirectionExpressionService(ruleService("Redirection", "redirection"));
    searchConfigForm.setPositionExpressionService(ruleService("Positioning", "positioning"));
    searchConfigForm.setExclusionExpressionServiceBase(ruleService("ExclusionBase", "exclusion"));
    searchConfigForm.setRedirectionExpressionServiceBase(ruleService("RedirectionBase", "redirection"));
    searchConfigForm.setPositionExpressionServiceBase(ruleService("PositioningBase", "positioning"));
    register("/atg/search/web/assetmanager/SearchConfigFormHandler", searchConfigForm);

    // dimension folders
    DimensionFolderFormHandler folderForm = new DimensionFolderFormHandler();
    // Edits dimensionFolder items with the same repository, property manager, formatter and
    // dimensions as the config editor.
    folderForm.setRepository(host.repository);
    folderForm.setItemDescriptorName(pm.getDimensionFolderItemName());
    folderForm.setSearchConfigurationPropertyManager(pm);
    folderForm.setMultiBundleFormatter(formatter);
    folderForm.setSearchDimensionManager(host.dimensions);
    register("/atg/search/web/assetmanager/DimensionFolderFormHandler", folderForm);

    // property ranking editor
    buildMetaProperties(host);
    // Needs the arpReleaseDate, arpColor, arpOnSale and arpPrice items from buildSampleData, and
    // runs after the meta properties are registered.
    buildRankingSampleData(host);
    // Edits rankingProperty items; the R jobs load rpPrice, rpReleaseDate, rpColor, rpOnSale and
    // rpPriceDraft into it.
    PropertyRankingFormHandler rankingForm = new PropertyRankingFormHandler();
    rankingForm.setRepository(host.repository);
    rankingForm.setItemDescriptorName(pm.getRankingPropertyItemName());
    rankingForm.setSearchConfigurationPropertyManager(pm);
    rankingForm.setMultiBundleFormatter(formatter);
    start("/atg/search/web/assetmanager/PropertyRankingFormHandler", rankingForm);

    // droplets
    buildDropletSampleData(host);
    // The outlet tree that the P jobs render is already created when the four droplets are
    // started.
    AncestorDimensionsList ancestors = new AncestorDimensionsList();
    ancestors.setFormatter(formatter);
    ancestors.setSearchDimensionManager(host.dimensions);
    start(DROPLET_PATH + "AncestorDimensionsList", ancestors);
    DerivedSearchConfigList derived = new DerivedSearchConfigList();
    derived.setMultiBundleFormatter(formatter);
    derived.setSearchConfigurationPropertyManager(pm);
    start(DROPLET_PATH + "DerivedSearchConfigList", derived);
    SearchConfigLanguageSelection languageSelection = new SearchConfigLanguageSelection();
    languageSelection.setFormatter(formatter);
    languageSelection.setSearchDimensionManager(host.dimensions);
    start(DROPLET_PATH + "SearchConfigLanguageSelection", languageSelection);
    SearchConfigSummary summary = new SearchConfigSummary();
    summary.setSearchConfigurationPropertyManager(pm);
    start(DROPLET_PATH + "SearchConfigSummary", summary);

    // dimension folders and creation guards
    CreateRefinementAssetFormHandler refinementForm = new CreateRefinementAssetFormHandler();
    // Both creation guards share the repository and the dimensions. This one creates
    // dimensionFolder items and the next one creates searchConfig items, each under the parent
    // asset that setParentAsset puts in the asset editor's context.
    refinementForm.setRepository(host.repository);
    refinementForm.setItemDescriptorName(pm.getDimensionFolderItemName());
    refinementForm.setPropertyManager(pm);
    refinementForm.setFormatter(formatter);
    refinementForm.setSearchDimensionManager(host.dimensions);
    start(CREATE_REFINEMENT_PATH, refinementForm);
    CreateSearchConfigAssetFormHandler createConfigForm = new CreateSearchConfigAssetFormHandler();
    createConfigForm.setRepository(host.repository);
    createConfigForm.setItemDescriptorName(pm.getSearchConfigItemName());
    createConfigForm.setPropertyManager(pm);
    createConfigForm.setFormatter(formatter);
    createConfigForm.setSearchDimensionManager(host.dimensions);
    start(CREATE_SEARCH_CONFIG_PATH, createConfigForm);

    // services and helpers
    buildServices(host);

    // search configuration editor: rule items and base rankings
    buildSearchConfigSampleData(host);

    // search testing
    buildSearchTesting(host, pm, formatter);

    // trees, lists, filters, list actions
    buildTreesAndLists(host, pm, formatter);

    // Returned with every component registered and every sample item in items; main starts from
    // here.
    return host;
  }

  /** A constraint's text, its group's operation and its children's texts in brackets. */
  static String constraintText(ConstraintModel pModel) {
    // Children are always converted recursively, but their texts only appear when the model has a
    // boolean type. A model with a null type prints as its bare text.
    List<String> children = new ArrayList<>();
    for (ConstraintModel child : pModel.getChildren())
      children.add(constraintText(child));
    // For example, a group with text "A", type AND and child texts "B" and "C" gives "A (AND) [B,
    // C]"; the children list prints through List.toString.
    return pModel.getText() + (pModel.getBooleanType() == null ? "" : " (" + pModel.getBooleanType() + ") " + children);
  }

  public static final String FACET_HELPER_PATH = "/atg/search/refinement/FacetHelper";
  public static final String CONFIGURATION_PATH = "/atg/search/web/assetmanager/Configuration";
  public static final String ASSET_PICKER_PATH = "/atg/search/web/assetpicker/servlet/AssetPickerFormHandler";

  /**
   * The tag converter service, a rated meta property for constraint texts, the refine elements
   * (facets) facetColor and facetSize, the facet helper, the web application "SearchAdmin" at
   * "search-admin" with its configuration, and the asset picker opened on the search config tree.
   */
  static void buildServices(Host pHost) throws Exception {
    // The M1 job later fetches the DateRange converter by name from TagConverterManager, and this
    // service is started before any job runs.
    start("/atg/search/web/assetmanager/RegisterTagConverterService", new RegisterTagConverterService());

    // A float meta property named rating whose indexed value "5.0" has the display value "five
    // stars"; the M2 job converts a rating = 5 constraint with this helper.
    MetaProperty rating = new MetaProperty("rating", "Rating", PropertyTypeEnum.FLOAT, null);
    rating.getIndexedValuesMap().put("5.0", new MetaProperty.MetaPropertyValue("five stars"));
    // Added to the helper returned by SearchRepositoryUtils.getMetaPropertiesHelper(), which is
    // the same helper the testing form and the M2 job receive. It is not added to the registries
    // built in buildMetaProperties.
    SearchRepositoryUtils.getMetaPropertiesHelper().addProperty(rating);

    // Refine elements live in their own repository, with a single property naming the indexed
    // property they refine on; buildSearchTesting adds facetBrand to it.
    GSARepository refinements = new GSARepository("RefinementRepository");
    refinements.addItemDescriptor("refineElement", null).addProperty("property", String.class);
    register("/atg/search/repository/RefinementRepository", refinements);
    for (String facet : new String[] {"facetColor", "facetSize"}) {
      MutableRepositoryItem item = refinements.createItem(facet, "refineElement");
      // The property name drops the five-letter "facet" prefix and is lower-cased: "facetColor"
      // gives "color" and "facetSize" gives "size".
      item.setPropertyValue("property", facet.substring(5).toLowerCase());
      refinements.addItem(item);
      // Kept in items so that the M3 job can check facetColor out of the workspace.
      pHost.items.put(facet, item);
    }
    // This property manager points at the refinement repository; buildSearchTesting builds a
    // second one over the same repository for the facet trail tools.
    RefinementElementPropertyManager refinementPm = new RefinementElementPropertyManager();
    refinementPm.setRepository(refinements);
    VersioningLayerTools tools = new VersioningLayerTools();
    // Started before FacetHelper, which receives it along with the version manager whose workspace
    // M3 uses.
    start("/atg/epub/servlet/VersioningLayerTools", tools);
    FacetHelper facetHelper = new FacetHelper();
    facetHelper.setVersioningLayerTools(tools);
    facetHelper.setVersionManager(pHost.versionManager);
    facetHelper.setRefinementElementPropertyManager(refinementPm);
    start(FACET_HELPER_PATH, facetHelper);

    // Maps the web app name to its context root. Configuration is told only the name, and the M4
    // job prints the context root it reports.
    WebAppUtil.registerWebApp("SearchAdmin", "search-admin");
    Configuration configuration = new Configuration();
    configuration.setWebAppName("SearchAdmin");
    configuration.setResourceBundle(BUNDLE);
    register(CONFIGURATION_PATH, configuration);

    // Creates a SiteManager only when none is registered at its path. buildSearchTesting then
    // casts whatever is there to SiteManager and gives it the site repository.
    if (pHost.resolve(SiteManager.PATH) == null)
      start(SiteManager.PATH, new SiteManager());
    // Resolves configuration names against the store tree. The testing form and the asset picker
    // both get this instance.
    SearchConfigNameService names = new SearchConfigNameService();
    names.setRepository(pHost.repository);
    names.setPropertyManager(new SearchConfigurationPropertyManager());
    names.setSearchDimensionManagerService(pHost.dimensions);
    names.setApplicationName(APPLICATION);
    start("/atg/search/query/config/SearchConfigNameService", names);
    AssetInfo assetInfo = new AssetInfo();
    // The treeComponent attribute holds the path where buildTreesAndLists later starts
    // SearchConfigTreeDefinition.
    assetInfo.getAttributes().put("treeComponent", "/atg/search/web/assetmanager/tree/SearchConfigTreeDefinition");
    AssetPickerFormHandler picker = new AssetPickerFormHandler();
    picker.setAssetInfo(assetInfo);
    picker.setSearchConfigNameService(names);
    // Only registered; the M5 job reads its view with multisite switched on and then off.
    register(ASSET_PICKER_PATH, picker);
  }

  /**
   * The meta properties of the "store" index (also registered for no application): the indexed
   * properties of the available ranking properties, color limited to an enumeration, and the
   * variable $field property with its indexed fields.
   */
  static void buildMetaProperties(Host pHost) throws ServiceException {
    // One helper holds the five indexed properties behind the available ranking properties price,
    // releaseDate, brand, color and onSale.
    MetaPropertiesHelper helper = new MetaPropertiesHelper();
    helper.addProperty(new MetaProperty("price", "Price", PropertyTypeEnum.FLOAT, null));
    helper.addProperty(new MetaProperty("releaseDate", "Release date", PropertyTypeEnum.DATE, null));
    helper.addProperty(new MetaProperty("brand", "Brand", PropertyTypeEnum.STRING, null));
    // Color is limited to red, green and blue, the same three keys that rpColor ranks manually.
    helper.addProperty(new MetaProperty("color", "Color", PropertyTypeEnum.STRING,
        new EnumPropertyDescriptor("color", new String[] {"red", "green", "blue"})));
    helper.addProperty(new MetaProperty("onSale", "On sale", PropertyTypeEnum.BOOLEAN, null));
    // $field goes into a separate helper for the variable registry. Its indexed values title,
    // keywords and description are what the R5 job lists with their display keys.
    MetaProperty field = new MetaProperty("$field", "Field", PropertyTypeEnum.STRING, null);
    field.getIndexedValuesMap().put("title", new MetaProperty.MetaPropertyValue("Title"));
    field.getIndexedValuesMap().put("keywords", new MetaProperty.MetaPropertyValue("keywords"));
    field.getIndexedValuesMap().put("description", new MetaProperty.MetaPropertyValue("Description"));
    MetaPropertiesHelper variable = new MetaPropertiesHelper();
    variable.addProperty(field);
    MetaPropertiesHelperRegistry registry = new MetaPropertiesHelperRegistry();
    MetaPropertiesHelperRegistry variableRegistry = new MetaPropertiesHelperRegistry();
    // The same helpers go under "store" and under a null key, so a lookup with no application name
    // finds them too; each pass of the loop writes one key into both registries.
    for (String application : new String[] {APPLICATION, null}) {
      registry.put(application, helper);
      variableRegistry.put(application, variable);
    }
    register("/atg/search/repository/MetaPropertiesHelperRegistry", registry);
    register("/atg/search/repository/VariableMetaPropertiesHelperRegistry", variableRegistry);
  }

  /** Ranking properties of no configuration: manual date ranges, an enum, a boolean, a blank price. */
  static void buildRankingSampleData(Host pHost) throws RepositoryException {
    // Each ranking property points at an available ranking property that buildSampleData created,
    // so this must run after it. Dates are written MM/dd/yyyy as "from-to" ranges, ranked 1 and 2
    // with default rank 3.
    add(pHost, "rpReleaseDate", "rankingProperty", "availableRankingProperty", pHost.item("arpReleaseDate"),
        "weighting", 0f, "defaultRank", 3, "rangeMethod", "manual",
        "valueRanks", ranks("01/01/2020-06/30/2020", "1", "07/01/2020-12/31/2020", "2"));
    // Element ranks are red 1, green 2 and blue 3, with default rank 4; onSale below ranks true 1
    // and false 2.
    add(pHost, "rpColor", "rankingProperty", "availableRankingProperty", pHost.item("arpColor"),
        "weighting", 0f, "defaultRank", 4, "rangeMethod", "manual", "valueRanks", ranks("red", "1", "green", "2", "blue", "3"));
    add(pHost, "rpOnSale", "rankingProperty", "availableRankingProperty", pHost.item("arpOnSale"),
        "weighting", 0f, "defaultRank", 2, "rangeMethod", "manual", "valueRanks", ranks("true", "1", "false", "2"));
    // Has no valueRanks at all; the R2 job fills its rows, and the R3 and R4 jobs rewrite them.
    add(pHost, "rpPriceDraft", "rankingProperty", "availableRankingProperty", pHost.item("arpPrice"),
        "weighting", 0f, "defaultRank", 1, "rangeMethod", "manual");
  }

  /** A value ranks map from key, rank pairs. */
  static Map<String, Object> ranks(String... pKeysAndRanks) {
    // Insertion order is kept, so the rows appear as given. Arguments come in key, value pairs,
    // and an odd count throws ArrayIndexOutOfBoundsException on the last key. Besides value ranks,
    // it builds the testing sample's advanced parameters and dimension value maps, e.g.
    // ranks("language", "fr", "site", "siteA") gives {language=fr, site=siteA}.
    Map<String, Object> ranks = new LinkedHashMap<>();
    for (int i = 0; i < pKeysAndRanks.length; i += 2)
      ranks.put(pKeysAndRanks[i], pKeysAndRanks[i + 1]);
    return ranks;
  }

  /** The messages of a form's exceptions. */
  public static List<String> formMessages(List<?> pExceptions) {
    List<String> messages = new ArrayList<>();
    // Each element is cast to Exception, so a list holding anything else throws
    // ClassCastException; an empty list gives an empty result.
    for (Object exception : pExceptions)
      messages.add(((Exception) exception).getMessage());
    return messages;
  }

  /** Value ranks as "key rank n" from rank 1 up. */
  public static String byRank(Map<?, ?> pRanks) {
    List<Map.Entry<?, ?>> entries = new ArrayList<>(pRanks.entrySet());
    // Ranks are compared as integers, so "10" sorts after "9", and a rank that is not an integer
    // throws NumberFormatException. List.sort is stable, so equal ranks keep the map's order.
    entries.sort((a, b) -> Integer.valueOf(a.getValue().toString()).compareTo(Integer.valueOf(b.getValue().toString())));
    StringBuilder out = new StringBuilder();
    // The separator is only written once out holds an entry, e.g. {40-100=2, 0-40=1} gives "0-40
    // rank 1, 40-100 rank 2"; an empty map gives "".
    for (Map.Entry<?, ?> entry : entries)
      out.append(out.length() == 0 ? "" : ", ").append(entry.getKey()).append(" rank ").append(entry.getValue());
    return out.toString();
  }

  /** The rule service of one rule type, registered as /atg/search/web/assetmanager/{name}ExpressionService. */
  private static SearchConfigExpressionService ruleService(String pName, String pType) throws ServiceException {
    // pType is the rule type the service handles. Both services of a pair, e.g. "Redirection" and
    // "RedirectionBase", share it, and pName only sets the path.
    SearchConfigExpressionService service = new SearchConfigExpressionService();
    service.setType(pType);
    // Only registered; the config editor also holds the returned instance directly.
    register(RULE_SERVICE_PATH + pName + "ExpressionService", service);
    return service;
  }

  /** The search configuration repository: the dimension tree, configurations, rankings and rules. */
  static GSARepository buildSearchConfigRepository() {
    // All descriptors are added before the inverse pairs at the end, which name their properties.
    GSARepository r = new GSARepository("SearchConfigurationRepository");
    // Ties an application to the root folder of its dimension tree; the config tree's root nodes
    // are these items.
    r.addItemDescriptor("dimensionTreeInfo", null)
        .addProperty("application", String.class)
        .addProperty("rootDimensionNode", RepositoryItem.class, "dimensionFolder");
    // A folder's dimensionService names the dimension its children split on, and its
    // dimensionValue is its value for the parent's dimension. Children and configs link back
    // through parentDimensionFolders.
    r.addItemDescriptor("dimensionFolder", null)
        .addProperty("displayName", String.class)
        .addProperty("dimensionService", String.class)
        .addProperty("dimensionValue", String.class)
        .addProperty("childDimensionFolders", List.class, "dimensionFolder")
        .addProperty("parentDimensionFolders", Set.class, "dimensionFolder")
        .addProperty("searchConfigs", List.class, "searchConfig");
    // The common super descriptor of both configuration kinds. disabledBaseRules is a plain Set
    // with no item type and holds rule item ids such as "baseHelp".
    r.addItemDescriptor("genericSearchConfig", null)
        .addProperty("displayName", String.class)
        .addProperty("locale", String.class)
        .addProperty("baseSearchConfig", RepositoryItem.class, "baseSearchConfig")
        .addProperty("derivedSearchConfigs", Set.class, "genericSearchConfig")
        .addProperty("rankingProperties", Set.class, "rankingProperty")
        .addProperty("useBaseRanks", Boolean.class)
        .addProperty("exclusionRules", List.class, "searchRule")
        .addProperty("redirectionRules", List.class, "searchRule")
        .addProperty("positioningRules", List.class, "searchRule")
        .addProperty("disabledBaseRules", Set.class);
    // The second argument makes searchConfig extend genericSearchConfig. It adds the dimension
    // value and its own parentDimensionFolders, which the folder inverse below targets.
    r.addItemDescriptor("searchConfig", "genericSearchConfig")
        .addProperty("dimensionValue", String.class)
        .addProperty("derivedLocale", String.class)
        .addProperty("parentDimensionFolders", Set.class, "dimensionFolder");
    // Base configurations add only the application they belong to.
    r.addItemDescriptor("baseSearchConfig", "genericSearchConfig")
        .addProperty("application", String.class);
    // valueType "range" or "element" and dataType say how a property is ranked. In the sample,
    // application is "store", "Any" or another application's name.
    r.addItemDescriptor("availableRankingProperty", null)
        .addProperty("propertyName", String.class)
        .addProperty("displayName", String.class)
        .addProperty("valueType", String.class)
        .addProperty("dataType", String.class)
        .addProperty("application", String.class);
    // displayName and dataType are derived through availableRankingProperty, so weights() can
    // print a ranking property's display name although none is stored on it.
    r.addItemDescriptor("rankingProperty", null)
        .addProperty("availableRankingProperty", RepositoryItem.class, "availableRankingProperty")
        .addDerivedProperty("displayName", String.class, "availableRankingProperty.displayName")
        .addDerivedProperty("dataType", String.class, "availableRankingProperty.dataType")
        .addProperty("defaultRank", Integer.class)
        .addProperty("weighting", Float.class)
        .addProperty("rangeMethod", String.class)
        .addProperty("valueRanks", Map.class)
        .addProperty("searchConfigs", Set.class, "genericSearchConfig");
    // rule() always writes type and description as "searchRule"; ruleType holds exclusion,
    // redirection or positioning.
    r.addItemDescriptor("searchRule", null)
        .addProperty("rule", String.class)
        .addProperty("action", String.class)
        .addProperty("enabled", Boolean.class)
        .addProperty("ruleType", String.class)
        .addProperty("type", String.class)
        .addProperty("description", String.class);
    // The sample data only sets parentDimensionFolders, baseSearchConfig and rankingProperties.
    // The jobs read the other sides through these inverse pairs: childDimensionFolders, a folder's
    // searchConfigs, derivedSearchConfigs and a ranking property's searchConfigs.
    r.setInverse("dimensionFolder", "childDimensionFolders", "dimensionFolder", "parentDimensionFolders");
    r.setInverse("dimensionFolder", "searchConfigs", "searchConfig", "parentDimensionFolders");
    r.setInverse("genericSearchConfig", "baseSearchConfig", "genericSearchConfig", "derivedSearchConfigs");
    r.setInverse("genericSearchConfig", "rankingProperties", "rankingProperty", "searchConfigs");
    return r;
  }

  /** Language (en, en_US, fr), site (siteA, siteB) and a profile-based customer segment. */
  static SearchDimensionManagerService buildDimensions() {
    // Dimensions are added in the order language, site, segment.
    SearchDimensionManagerService manager = new SearchDimensionManagerService();
    LanguageDimensionService language = new LanguageDimensionService();
    language.setDimensionName("language");
    language.setDisplayName("Language");
    // Each language value is its own code. en, en_US and fr are the only values, so a language
    // such as de is not among them.
    language.addLanguage("en", "en");
    language.addLanguage("en_US", "en_US");
    language.addLanguage("fr", "fr");
    SiteDimensionService site = new SiteDimensionService();
    site.setDimensionName("site");
    site.setDisplayName("Site");
    // siteA and siteB match the site items that buildSearchTesting creates and the dimension
    // values used in the trees.
    site.setDimensionValues("siteA", "siteB");
    SearchDimension segment = new SearchDimension();
    segment.setDimensionName("segment");
    segment.setDisplayName("Customer segment");
    segment.setDimensionValues("gold", "silver");
    // Segment values come from the profile's segment property; user1's profile holds gold.
    segment.setProfilePropertyName("segment");
    manager.addSearchDimension(language);
    manager.addSearchDimension(site);
    manager.addSearchDimension(segment);
    return manager;
  }

  /**
   * Names double as repository ids, and the varargs are property name, value pairs; an odd count
   * throws ArrayIndexOutOfBoundsException. The item is added to the repository only after all
   * values are set.
   */
  private static MutableRepositoryItem add(Host pHost, String pName, String pType, Object... pValues)
      throws RepositoryException {
    MutableRepositoryItem item = pHost.repository.createItem(pName, pType);
    for (int i = 0; i < pValues.length; i += 2)
      item.setPropertyValue((String) pValues[i], pValues[i + 1]);
    pHost.repository.addItem(item);
    // Stored under its name so that later builders and jobs can reach it through Host.item.
    pHost.items.put(pName, item);
    return item;
  }

  /**
   * Keeps the given order and drops duplicates.
   */
  private static <T> Set<T> set(T... pMembers) { return new LinkedHashSet<>(Arrays.asList(pMembers)); }

  /**
   * A mutable copy, so repositories and forms may change the list.
   */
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
    // $field is the property kept in the variable meta property registry. Both $field and
    // $relevance are ranked in English siteA and in Base English.
    RepositoryItem relevance = add(pHost, "arpRelevance", "availableRankingProperty", "propertyName", "$relevance",
        "displayName", "Relevance", "valueType", "element", "dataType", "float", "application", APPLICATION);
    RepositoryItem price = add(pHost, "arpPrice", "availableRankingProperty", "propertyName", "price",
        "displayName", "Price", "valueType", "range", "dataType", "float", "application", APPLICATION);
    // releaseDate and onSale belong to "Any" instead of "store", and arpOther to "outlet", so
    // application filters see three kinds of value.
    add(pHost, "arpReleaseDate", "availableRankingProperty", "propertyName", "releaseDate",
        "displayName", "Release date", "valueType", "range", "dataType", "date", "application", "Any");
    RepositoryItem brand = add(pHost, "arpBrand", "availableRankingProperty", "propertyName", "brand",
        "displayName", "Brand", "valueType", "element", "dataType", "string", "application", APPLICATION);
    add(pHost, "arpColor", "availableRankingProperty", "propertyName", "color",
        "displayName", "Color", "valueType", "element", "dataType", "string", "application", APPLICATION);
    add(pHost, "arpOnSale", "availableRankingProperty", "propertyName", "onSale",
        "displayName", "On sale", "valueType", "element", "dataType", "boolean", "application", "Any");
    add(pHost, "arpOther", "availableRankingProperty", "propertyName", "weight",
        "displayName", "Weight", "valueType", "range", "dataType", "float", "application", "outlet");

    // base configurations
    RepositoryItem baseEn = add(pHost, "baseEnglish", "baseSearchConfig", "displayName", "Base English",
        "locale", "en", "application", APPLICATION, "useBaseRanks", false);
    // Three store bases for en, en_US and fr, plus one outlet base in en; all start with
    // useBaseRanks false.
    add(pHost, "baseUS", "baseSearchConfig", "displayName", "Base US English",
        "locale", "en_US", "application", APPLICATION, "useBaseRanks", false);
    add(pHost, "baseFrench", "baseSearchConfig", "displayName", "Base French",
        "locale", "fr", "application", APPLICATION, "useBaseRanks", false);
    add(pHost, "baseOutlet", "baseSearchConfig", "displayName", "Outlet base",
        "locale", "en", "application", "outlet", "useBaseRanks", false);

    // ranking properties of the English siteA configuration
    Map<String, Object> priceRanks = new HashMap<>();
    // A HashMap, so the two ranges have no fixed order. They overlap between 40 and 50, and the R1
    // job prints overlapping ranges for rpPrice.
    priceRanks.put("0-50", "1");
    priceRanks.put("40-100", "2");
    // English siteA's weightings are 40 + 40 + 20 + 0 = 100, across $field, $relevance, price and
    // brand.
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
    // The dimension tree info ties the store application to the Languages root, which splits its
    // children by language.
    add(pHost, "treeInfo", "dimensionTreeInfo", "application", APPLICATION, "rootDimensionNode", root);
    // English and French are the en and fr children of Languages and split their own children by
    // site.
    RepositoryItem english = add(pHost, "english", "dimensionFolder", "displayName", "English",
        "dimensionService", "site", "dimensionValue", "en", "parentDimensionFolders", set(root));
    add(pHost, "french", "dimensionFolder", "displayName", "French",
        "dimensionService", "site", "dimensionValue", "fr", "parentDimensionFolders", set(root));
    // English siteA is the siteA config under English, and the only store config given a base
    // config and ranking properties here.
    add(pHost, "englishSiteA", "searchConfig", "displayName", "English siteA",
        "dimensionValue", "siteA", "parentDimensionFolders", set(english), "baseSearchConfig", baseEn,
        "useBaseRanks", false, "rankingProperties", set(rpField, rpRelevance, rpPrice, rpBrand));
    // Has no dimensionValue: this is English's config for every site without a config of its own.
    add(pHost, "englishOtherSites", "searchConfig", "displayName", "English other sites",
        "parentDimensionFolders", set(english), "useBaseRanks", false);
    // French is looked up through items because the result of its add was not kept.
    add(pHost, "frenchSiteA", "searchConfig", "displayName", "French siteA",
        "dimensionValue", "siteA", "parentDimensionFolders", set(pHost.item("french")), "useBaseRanks", false);
    // Sits directly under Languages with no value, covering the languages that have no folder.
    add(pHost, "otherLanguages", "searchConfig", "displayName", "Other languages",
        "parentDimensionFolders", set(root), "useBaseRanks", false);

    // users
    MutableRepositoryItem user = pHost.profileRepository.createItem("user1", "user");
    user.setPropertyValue("login", "alice");
    // gold is one of the segment dimension's values.
    user.setPropertyValue("segment", "gold");
    pHost.profileRepository.addItem(user);
    // user1 becomes the current profile, the one the jobs later select by.
    ServletUtil.setCurrentUserProfile(user);
  }

  /** Makes pItem the parent asset in the asset editor's context, as the tree does before a create. */
  public static void setParentAsset(RepositoryItem pItem) throws Exception {
    ((AssetEditor) Nucleus.getGlobalNucleus().resolveName(ASSET_EDITOR_PATH)).getAssetContext()
        .setParentAssetURI(AssetUtils.createAssetURI(pItem));
  }

  /**
   * The droplets' sample: a second language tree, of the "outlet" application: Outlet languages
   * (language) / Outlet English en (site) / Outlet siteA (segment) / gold config with rules;
   * Outlet other languages, no value (site) / siteA config; both configs derive from a US base.
   */
  static void buildDropletSampleData(Host pHost) throws RepositoryException {
    // The outlet base uses useBaseRanks true, unlike the store bases.
    RepositoryItem baseUS = add(pHost, "baseOutletUS", "baseSearchConfig", "displayName", "Outlet US base",
        "locale", "en_US", "application", "outlet", "useBaseRanks", true);
    RepositoryItem root = add(pHost, "outletLanguages", "dimensionFolder", "displayName", "Outlet languages",
        "dimensionService", "language");
    RepositoryItem english = add(pHost, "outletEnglish", "dimensionFolder", "displayName", "Outlet English",
        "dimensionService", "site", "dimensionValue", "en", "parentDimensionFolders", set(root));
    // Outlet siteA splits its children by segment, so the gold config below carries a segment
    // value.
    RepositoryItem siteA = add(pHost, "outletSiteA", "dimensionFolder", "displayName", "Outlet siteA",
        "dimensionService", "segment", "dimensionValue", "siteA", "parentDimensionFolders", set(english));
    // Has no dimensionValue: the outlet tree's folder for the other languages.
    RepositoryItem otherLanguages = add(pHost, "outletOtherLanguages", "dimensionFolder",
        "displayName", "Outlet other languages", "dimensionService", "site", "parentDimensionFolders", set(root));
    RepositoryItem[] rules = new RepositoryItem[4];
    // i != 1 leaves rule 1 disabled and rules 0, 2 and 3 enabled. These rules carry only enabled
    // and a description, with no rule or action XML.
    for (int i = 0; i < rules.length; i++)
      rules[i] = add(pHost, "outletRule" + i, "searchRule", "enabled", i != 1, "description", "Outlet rule " + i);
    // Outlet gold holds rules 0, 1 and 2 as exclusions and rule 3 as its redirection, and has no
    // positioning rules.
    add(pHost, "outletGold", "searchConfig", "displayName", "Outlet gold", "dimensionValue", "gold",
        "parentDimensionFolders", set(siteA), "baseSearchConfig", baseUS, "useBaseRanks", true,
        "exclusionRules", list(rules[0], rules[1], rules[2]), "redirectionRules", list(rules[3]));
    // Derives from the same outlet US base, so DerivedSearchConfigList on baseOutletUS has two
    // configs to list.
    add(pHost, "outletAnyLanguageSiteA", "searchConfig", "displayName", "Outlet siteA other languages",
        "dimensionValue", "siteA", "parentDimensionFolders", set(otherLanguages), "baseSearchConfig", baseUS,
        "useBaseRanks", false);
  }

  /** Runs the droplet registered as DROPLET_PATH + pName on a new request holding the parameters. */
  public static List<DynamoHttpServletRequest.Rendered> render(String pName, Object... pParameters) throws Exception {
    // Each call uses a new request rather than host.request, so parameters from one render never
    // reach the next.
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    // Parameters come as name, value pairs.
    for (int i = 0; i < pParameters.length; i += 2)
      request.setParameter((String) pParameters[i], pParameters[i + 1]);
    ((DynamoServlet) Nucleus.getGlobalNucleus().resolveName(DROPLET_PATH + pName))
        .service(request, new DynamoHttpServletResponse());
    // The request records what the droplet rendered, and the P jobs print that through shown.
    return request.getRendered();
  }

  /** The rendered open parameters, each with the parameters the droplet set, as a page shows them. */
  static String shown(List<DynamoHttpServletRequest.Rendered> pRendered) {
    StringBuilder out = new StringBuilder();
    for (DynamoHttpServletRequest.Rendered rendered : pRendered) {
      // A TreeMap, so parameter names print sorted.
      Map<String, Object> set = new TreeMap<>();
      // The input names the jobs pass in are dropped, leaving only what the droplet set.
      for (Map.Entry<String, Object> parameter : rendered.parameters.entrySet())
        if (!Arrays.asList("item", "parentItem", "tab", "baseSearchConfig", "elementName").contains(parameter.getKey()))
          set.put(parameter.getKey(), shown(parameter.getValue()));
      // Each rendered parameter starts with a space. One without any remaining parameters prints
      // only its name.
      out.append(' ').append(rendered.name).append(set.isEmpty() ? "" : set);
    }
    return out.toString();
  }

  private static Object shown(Object pValue) {
    // Ancestor folder infos print as the dimension service, "=", then the dimension value.
    if (pValue instanceof AncestorDimensionsList.AncestorDimensionFolderInfo) {
      AncestorDimensionsList.AncestorDimensionFolderInfo info = (AncestorDimensionsList.AncestorDimensionFolderInfo) pValue;
      return info.getDimensionService() + "=" + info.getDimensionValue();
    }
    // Derived configs print as their display name, a space and their URI.
    if (pValue instanceof DerivedSearchConfigList.DerivedSearchConfig) {
      DerivedSearchConfigList.DerivedSearchConfig config = (DerivedSearchConfigList.DerivedSearchConfig) pValue;
      return config.getDisplayName() + " " + config.getURI();
    }
    // Lists are mapped element by element with the same rules; anything else prints as itself.
    if (!(pValue instanceof List))
      return pValue;
    List<Object> values = new ArrayList<>();
    for (Object value : (List<?>) pValue)
      values.add(shown(value));
    return values;
  }

  /**
   * The search configuration editor's sample: rule items of each type; Base English gets rules (one
   * disabled in the base) and ranking properties, Base US one rule; English siteA gets two exclusion
   * rules and disables one base rule.
   */
  static void buildSearchConfigSampleData(Host pHost) throws RepositoryException {
    // Base English gets two exclusion rules (baseOld disabled), one redirection rule and one
    // positioning rule.
    MutableRepositoryItem base = (MutableRepositoryItem) pHost.item("baseEnglish");
    base.setPropertyValue("exclusionRules", list(rule(pHost, "baseFree", "exclusion", "free*", "<exclude>all</exclude>", true),
        rule(pHost, "baseOld", "exclusion", "old*", "<exclude>all</exclude>", false)));
    base.setPropertyValue("redirectionRules", list(rule(pHost, "baseHelp", "redirection", "help", "<redirect>/help</redirect>", true)));
    base.setPropertyValue("positioningRules", list(rule(pHost, "baseNew", "positioning", "new*", "<position>top</position>", true)));
    // Base English's weightings are 30, 50, 2.5 and 1.5, which sum to 84; its $relevance default
    // rank is 0.
    base.setPropertyValue("rankingProperties", set(
        add(pHost, "rpBaseField", "rankingProperty", "availableRankingProperty", pHost.item("arpField"), "weighting", 30f, "defaultRank", 1),
        add(pHost, "rpBaseRelevance", "rankingProperty", "availableRankingProperty", pHost.item("arpRelevance"), "weighting", 50f, "defaultRank", 0),
        add(pHost, "rpBasePrice", "rankingProperty", "availableRankingProperty", pHost.item("arpPrice"), "weighting", 2.5f, "defaultRank", 1),
        add(pHost, "rpBaseBrand", "rankingProperty", "availableRankingProperty", pHost.item("arpBrand"), "weighting", 1.5f, "defaultRank", 1)));
    ((MutableRepositoryItem) pHost.item("baseUS")).setPropertyValue("redirectionRules",
        list(rule(pHost, "usSale", "redirection", "sale", "<redirect>/us/sale</redirect>", true)));
    // English siteA gets its own two exclusion rules, ruleShoes then ruleSocks; the C2 job removes
    // the one at index 1.
    MutableRepositoryItem siteA = (MutableRepositoryItem) pHost.item("englishSiteA");
    siteA.setPropertyValue("exclusionRules", list(rule(pHost, "ruleShoes", "exclusion", "shoe*", "<exclude>all</exclude>", true),
        rule(pHost, "ruleSocks", "exclusion", "sock*", "<exclude>all</exclude>", true)));
    // The disabled base rule is named by its item id: baseHelp, Base English's only redirection
    // rule.
    siteA.setPropertyValue("disabledBaseRules", set("baseHelp"));
  }

  /** A search-rule item whose query matches pPattern, as the editor writes it. */
  private static RepositoryItem rule(Host pHost, String pName, String pType, String pPattern, String pAction,
      boolean pEnabled) throws RepositoryException {
    // For example, pattern "free*" with action "<exclude>all</exclude>" stores rule
    // "<query><pattern>free*</pattern></query>" and action
    // "<action><exclude>all</exclude></action>". pType goes to ruleType.
    return add(pHost, pName, "searchRule", "rule", "<query><pattern>" + pPattern + "</pattern></query>",
        "action", "<action>" + pAction + "</action>", "enabled", pEnabled, "ruleType", pType, "type", "searchRule",
        "description", "searchRule");
  }

  /** "Display name weighting" of each ranking property (items or form hashtables). */
  public static List<String> weights(Collection<?> pProperties) {
    List<String> shown = new ArrayList<>();
    for (Object property : pProperties) {
      // Form hashtables are unwrapped to their repository item; any other element must be a
      // RepositoryItem, or the cast throws.
      RepositoryItem item = property instanceof RepositoryFormHashtable
          ? ((RepositoryFormHashtable) property).getRepositoryItem() : (RepositoryItem) property;
      // displayName comes through the derived property, and weighting prints as a Float, e.g.
      // "Price 20.0".
      shown.add(item.getPropertyValue("displayName") + " " + item.getPropertyValue("weighting"));
    }
    return shown;
  }

  /** Each rule of a rule service as its query and action XML, "(off)" when disabled. */
  public static List<String> rules(SearchConfigExpressionService pService) {
    List<String> shown = new ArrayList<>();
    for (SearchConfigRule rule : pService.getRuleList()) {
      // A blank rule prints as "blank", and its expressions are not read.
      StringBuffer xml = new StringBuffer(rule.isBlank() ? "blank" : "");
      if (!rule.isBlank()) {
        // Query and action XML go into the same buffer, query first, with no separator between
        // them.
        SearchConfigRuleBuilder.expressionToString(rule.getQueryExpression(), xml, "query");
        SearchConfigRuleBuilder.expressionToString(rule.getActionExpression(), xml, "action");
      }
      // A disabled rule gets " (off)" after its XML.
      shown.add(xml + (rule.isEnabled() ? "" : " (off)"));
    }
    return shown;
  }

  /** A rule expression under pRoot holding one pName node with the text pValue. */
  public static SearchConfigExpression expression(String pRoot, String pName, String pValue) {
    // For example, expression("action", "redirect", "/sale") builds an action root with null text
    // holding one redirect node with text /sale. The result is whatever add returns.
    return new SearchConfigExpression(pRoot, null).add(new SearchConfigExpression(pName, pValue));
  }

  public static final String SEARCH_TESTING_FORM_PATH = "/atg/search/web/assetmanager/SearchTestingFormHandler";
  public static final String SEARCH_TEST_FOLDER_FORM_PATH = "/atg/search/web/assetmanager/SearchTestFolderFormHandler";
  public static final String CONTENT_ITEM_SERVICE_PATH = "/atg/search/web/assetmanager/ContentItemService";
  public static final String QUERY_FORM_HANDLER_PATH = "/atg/search/formhandlers/QueryFormHandler";
  public static final String SEARCH_CONTEXT_PATH = "/atg/search/formhandlers/SearchContext";
  public static final String FACET_SEARCH_TOOLS_PATH = "/atg/repository/search/refinement/FacetSearchTools";
  public static final String CONFIG_PROCESSOR_PATH = "/atg/search/query/config/SearchConfigurationRequestProcessor";

  /** The search testing repository: test folders (normal or special) and the search tests in them. */
  static GSARepository buildSearchTestingRepository() {
    GSARepository r = new GSARepository("SearchTestingRepository");
    // Folders nest through parentFolder, whose property descriptor gets the display name "parent
    // folder". The childFolders and tests inverses are added later, in buildTreesAndLists.
    r.addItemDescriptor("searchTestFolder", null).addProperty("displayName", String.class)
        .addProperty("folderType", String.class).addProperty("ownerId", String.class)
        .addProperty("parentFolder", RepositoryItem.class, "searchTestFolder")
        .getPropertyDescriptor("parentFolder").setDisplayName("parent folder");
    // A search test keeps its query, category, tracked item ids, sort, advanced parameters,
    // dimension values, facet trail, config name and preview user as plain values, not as item
    // links.
    r.addItemDescriptor("searchTest", null).addProperty("displayName", String.class)
        .addProperty("ownerId", String.class).addProperty("parentFolder", RepositoryItem.class, "searchTestFolder")
        .addProperty("queryText", String.class).addProperty("categoryId", String.class)
        .addProperty("testTypes", List.class).addProperty("trackItems", List.class)
        .addProperty("sortByType", String.class).addProperty("sortByProperty", String.class)
        .addProperty("advancedParameters", Map.class).addProperty("dimensionValues", Map.class)
        .addProperty("facetTrail", String.class).addProperty("searchConfigName", String.class)
        .addProperty("previewUserId", String.class).addProperty("results", String.class);
    // The testing repository is returned without the childFolders and tests properties, which
    // buildTreesAndLists adds later.
    return r;
  }

  /** Adds an item with the given id and property values, kept in the host's items under its id. */
  private static MutableRepositoryItem addTo(Host pHost, GSARepository pRepository, String pId, String pType,
      Object... pValues) throws RepositoryException {
    // Like add, but for any repository; the ids still go into the one items map.
    MutableRepositoryItem item = pRepository.createItem(pId, pType);
    for (int i = 0; i < pValues.length; i += 2)
      item.setPropertyValue((String) pValues[i], pValues[i + 1]);
    pRepository.addItem(item);
    pHost.items.put(pId, item);
    return item;
  }

  /**
   * Sites siteA and siteB; the engine's documents (products p1..p4 in English, p1 also in French) with
   * productId, brand, color, price and category; the facet facetBrand; test folders myTests (normal)
   * and sharedTests (special); the tests runningTest (config englishSiteA, tracking p3 then p1, by price
   * descending), lookupTest (config, user and dimension values all saved), facetTest (a facet trail),
   * staleTest (a deleted config and facet) and staleUserTest (a deleted user, no query).
   */
  static void buildSearchTestingSampleData(Host pHost, GSARepository pSites, SearchClient pClient,
      GSARepository pRefinements) throws RepositoryException {
    // Site items for the SiteRepository; their ids match the site dimension values.
    addTo(pHost, pSites, "siteA", "siteConfiguration", "displayName", "Site A");
    addTo(pHost, pSites, "siteB", "siteConfiguration", "displayName", "Site B");
    // Columns are URL, language, site and text, then productId, brand, color, price and category.
    // p1 appears once in English and once in French with the same productId.
    String[][] documents = {
        {"p1-en.html", "en", "siteA", "Red running shoe for road running", "p1", "Acme", "red", "80", "shoes"},
        {"p2-en.html", "en", "siteA", "Blue running jacket", "p2", "Zeta", "blue", "120", "clothing"},
        {"p3-en.html", "en", "siteB", "Green trail running shoe", "p3", "Acme", "green", "95", "shoes"},
        {"p4-en.html", "en", "siteA", "Wool socks", "p4", "Acme", "blue", "10", "socks"},
        {"p1-fr.html", "fr", "siteA", "Chaussure de running rouge", "p1", "Acme", "red", "80", "shoes"}};
    for (String[] d : documents) {
      Map<String, String> properties = new LinkedHashMap<>();
      String[] names = {"productId", "brand", "color", "price", "category"};
      // Properties start at column 4, e.g. p3-en.html gets productId p3, brand Acme, color green,
      // price 95 and category shoes.
      for (int i = 0; i < names.length; i++)
        properties.put(names[i], d[4 + i]);
      pClient.getDocuments().add(new SearchClient.Document(d[0], d[1], d[2], d[3], properties));
    }
    // facetBrand joins facetColor and facetSize in the refinement repository.
    addTo(pHost, pRefinements, "facetBrand", "refineElement", "property", "brand");
    GSARepository r = pHost.testingRepository;
    // myTests is a normal folder owned by user1; sharedTests is special and has no owner.
    RepositoryItem myTests = addTo(pHost, r, "myTests", "searchTestFolder", "displayName", "My tests",
        "folderType", "normal", "ownerId", "user1");
    addTo(pHost, r, "sharedTests", "searchTestFolder", "displayName", "Shared tests", "folderType", "special");
    // Here ranks() only builds the advanced parameter map {maxResults=50}.
    Map<String, Object> advanced = ranks("maxResults", "50");
    // sortByProperty joins the property and the direction with three underscores, "price___desc";
    // the tracked items are p3, then p1.
    addTo(pHost, r, "runningTest", "searchTest", "displayName", "Running", "parentFolder", myTests,
        "ownerId", "user1", "queryText", "running", "testTypes", list("facet"), "trackItems", list("p3", "p1"),
        "sortByProperty", "price___desc", "advancedParameters", advanced, "searchConfigName", "englishSiteA");
    // lookupTest saves a config name, a preview user and dimension values (fr, siteA) together.
    addTo(pHost, r, "lookupTest", "searchTest", "displayName", "Lookup", "parentFolder", myTests,
        "queryText", "shoe", "searchConfigName", "englishSiteA", "previewUserId", "user1",
        "dimensionValues", ranks("language", "fr", "site", "siteA"));
    // The trail is made of facet id, value pairs: brand Acme, color red, color blue.
    addTo(pHost, r, "facetTest", "searchTest", "displayName", "Facets", "parentFolder", myTests,
        "queryText", "running", "facetTrail", "facetBrand:Acme:facetColor:red:facetColor:blue");
    // removedConfig and removedFacet exist in no repository, so loading this test refers to a
    // config and a facet that are not there.
    addTo(pHost, r, "staleTest", "searchTest", "displayName", "Stale", "parentFolder", myTests,
        "queryText", "socks", "searchConfigName", "removedConfig", "facetTrail", "removedFacet:red:facetColor:blue");
    // user9 is not in the profile repository, and the test has neither query text nor category.
    addTo(pHost, r, "staleUserTest", "searchTest", "displayName", "Stale user", "parentFolder", myTests,
        "previewUserId", "user9");
  }

  /**
   * The search testing editor: the search engine stand-in (content label Production, target type
   * Live) and its context, facet tools on the refinement repository, the services the editor uses,
   * the test and folder forms and the content item service (with its own search context).
   */
  static void buildSearchTesting(Host pHost, SearchConfigurationPropertyManager pPm, MultiBundleFormatter pFormatter)
      throws Exception {
    // Registered at the path that the testing tree later uses as its container.
    pHost.testingRepository = buildSearchTestingRepository();
    register("/atg/search/testing/SearchTestingRepository", pHost.testingRepository);
    GSARepository sites = new GSARepository("SiteRepository");
    // SiteRepository holds siteConfiguration items with only a display name.
    sites.addItemDescriptor("siteConfiguration", null).addProperty("displayName", String.class);
    register("/atg/multisite/SiteRepository", sites);
    ((SiteManager) pHost.resolve(SiteManager.PATH)).setSiteRepository(sites);
    // The engine environment has one content label, Production, and one target type, Live; S1
    // prints them from the test environment model.
    MultisiteService multisite = new MultisiteService();
    multisite.setContentLabels(list("Production"));
    multisite.setTargetTypes(list("Live"));
    start("/atg/search/routing/MultisiteService", multisite);
    SearchClient client = new SearchClient();
    client.setMultisiteService(multisite);
    // The group and category property names match the document properties added in
    // buildSearchTestingSampleData.
    client.setGroupProperty("productId");
    client.setCategoryProperty("category");
    start("/atg/search/client/SearchClient", client);
    // The context at SEARCH_CONTEXT_PATH, which is given to every query form handler that
    // newPageRequest builds.
    SearchContext context = new SearchContext();
    context.setSearchClient(client);
    start(SEARCH_CONTEXT_PATH, context);
    // Created in buildServices, so that method must run first.
    GSARepository refinements = (GSARepository) pHost.resolve("/atg/search/repository/RefinementRepository");
    // Needs the client, which receives the documents, and the refinement repository, which
    // receives facetBrand.
    buildSearchTestingSampleData(pHost, sites, client, refinements);

    // The trail tools get their own property manager over the same refinement repository. The
    // facet tools are built on the trail tools, so the two start in that order.
    RefinementElementPropertyManager refinementPm = new RefinementElementPropertyManager();
    refinementPm.setRepository(refinements);
    FacetTrailTools trailTools = new FacetTrailTools();
    trailTools.setRefinementElementPropertyManager(refinementPm);
    start("/atg/repository/search/refinement/FacetTrailTools", trailTools);
    FacetSearchTools facetTools = new FacetSearchTools();
    facetTools.setFacetTrailTools(trailTools);
    start(FACET_SEARCH_TOOLS_PATH, facetTools);
    // The config request processor; newPageRequest puts it after the facet tools in every
    // handler's processor list.
    start(CONFIG_PROCESSOR_PATH, new SearchConfigurationRequestProcessor());
    SearchTestingService testingService = new SearchTestingService();
    testingService.setSearchClient(client);
    start("/atg/repository/search/testing/SearchTestingService", testingService);
    // Started here and given to the testing form; the T2 job resolves the same instance to push
    // site contexts.
    SiteContextManager siteContexts = new SiteContextManager();
    start("/atg/multisite/SiteContextManager", siteContexts);
    IndexingPropertyProvider indexing = new IndexingPropertyProvider();
    // productId is the meta index property, the same name the client groups on.
    indexing.setMetaIndexPropertyName("productId");
    register("/atg/repository/search/indexing/IndexingPropertyProvider", indexing);
    SearchTestingUIPropertyMapping mapping = new SearchTestingUIPropertyMapping();
    Map<String, String> fields = new HashMap<>();
    // Both the UI item id and the UI display name map to productId.
    fields.put(SearchTestingFormHandler.UI_ITEM_ID, "productId");
    fields.put(SearchTestingFormHandler.UI_ITEM_DISPLAY_NAME, "productId");
    mapping.setPropertyMapping(fields);
    start("/atg/repository/search/testing/SearchTestingUIPropertyMapping", mapping);

    SearchTestingPropertyManager testingPm = new SearchTestingPropertyManager();
    SearchTestingFormHandler testForm = new SearchTestingFormHandler();
    testForm.setRepository(pHost.testingRepository);
    testForm.setItemDescriptorName(testingPm.getSearchTestItemName());
    testForm.setPropertyManager(testingPm);
    testForm.setMultiBundleFormatter(pFormatter);
    // The form gets the query form handler's path rather than an instance; newPageRequest puts a
    // new handler at that path for each request.
    testForm.setQueryFormHandlerName(QUERY_FORM_HANDLER_PATH);
    testForm.setSearchDimensionManagerService(pHost.dimensions);
    testForm.setRefinementRepository(pHost.repository);
    testForm.setSearchConfigurationPropertyManager(pPm);
    testForm.setSearchConfigNameService((SearchConfigNameService) pHost.resolve("/atg/search/query/config/SearchConfigNameService"));
    // The same helper that buildServices added the rating property to.
    testForm.setMetaPropertiesHelper(SearchRepositoryUtils.getMetaPropertiesHelper());
    testForm.setIndexingPropertyProvider(indexing);
    // Ten results and relevance sort are the defaults.
    testForm.setDefaultResultsValue("10");
    testForm.setDefaultSortByValue(testingPm.getRelevanceSortByTypeEnumValue());
    testForm.setSearchTestingService(testingService);
    testForm.setMultisiteService(multisite);
    testForm.setProfile(pHost.profileRepository);
    testForm.setPropertyMapping(mapping);
    testForm.setSiteContextManager(siteContexts);
    testForm.setFacetInputMode(UIFacetInputModel.MULTIPLE_MODE);
    start(SEARCH_TESTING_FORM_PATH, testForm);
    SearchTestFolderFormHandler folderForm = new SearchTestFolderFormHandler();
    folderForm.setRepository(pHost.testingRepository);
    folderForm.setItemDescriptorName(testingPm.getSearchTestFolderItemName());
    folderForm.setPropertyManager(testingPm);
    folderForm.setMultiBundleFormatter(pFormatter);
    start(SEARCH_TEST_FOLDER_FORM_PATH, folderForm);
    // Runs only now, because it resets the form exceptions of both forms registered above and
    // needs them at their paths.
    newPageRequest();

    // A second SearchContext on the same client, used only by the content item service, so S8's
    // session and request count are apart from the query form's.
    SearchContext viewContext = new SearchContext();
    viewContext.setSearchClient(client);
    start("/atg/search/web/assetmanager/ContentItemSearchContext", viewContext);
    ContentItemService contentItems = new ContentItemService();
    contentItems.setSearchContext(viewContext);
    contentItems.setViewDocumentRequest(new ViewDocumentRequest());
    // Documents come back as text, which S8 prints.
    contentItems.setReturnType(ViewDocumentRequest.Return.TEXT);
    DynamicTargetSpecifier target = new DynamicTargetSpecifier();
    // The same Production label and Live target type as the multisite service.
    target.setContentLabels(list("Production"));
    target.setTargetType("Live");
    contentItems.setDynamicTargetSpecifier(target);
    contentItems.setAgentName("search-admin");
    register(CONTENT_ITEM_SERVICE_PATH, contentItems);
  }

  /**
   * What the host does as each page request starts: a new query form handler (a new search request
   * over every site, two results a page) at QUERY_FORM_HANDLER_PATH; the search test forms' errors reset.
   */
  public static QueryFormHandler newPageRequest() throws ServiceException {
    // Each call replaces the handler at QUERY_FORM_HANDLER_PATH with a fresh one, so no query
    // state carries over between page requests; the jobs call it before their handle calls.
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    QueryFormHandler handler = new QueryFormHandler();
    handler.setSearchContext((SearchContext) nucleus.resolveName(SEARCH_CONTEXT_PATH));
    // Processors are listed in this order: facet tools, then the search configuration processor.
    handler.setSearchRequestProcessors(new SearchRequestProcessor[] {
        (FacetSearchTools) nucleus.resolveName(FACET_SEARCH_TOOLS_PATH),
        (SearchConfigurationRequestProcessor) nucleus.resolveName(CONFIG_PROCESSOR_PATH)});
    DynamicTargetSpecifier target = new DynamicTargetSpecifier();
    // An enabled target, with no labels or type set here.
    target.setEnabled(true);
    handler.getSearchRequest().setDynamicTargetSpecifier(target);
    // Two results a page: a search with five hits gives pages of 2, 2 and 1.
    handler.getSearchRequest().setPageSize(2);
    // Started at the same path, replacing the previous request's handler.
    start(QUERY_FORM_HANDLER_PATH, handler);
    ((RepositoryFormHandler) nucleus.resolveName(SEARCH_TESTING_FORM_PATH)).resetFormExceptions();
    ((RepositoryFormHandler) nucleus.resolveName(SEARCH_TEST_FOLDER_FORM_PATH)).resetFormExceptions();
    // Returned only after both test forms' exceptions are cleared, so each job prints only the
    // errors of its own request.
    return handler;
  }

  /** The URLs of the last search's page of results. */
  public static List<String> resultUrls(SearchTestingFormHandler pForm) {
    List<String> urls = new ArrayList<>();
    // Only the current page's results are listed, at most the page size of 2.
    for (QueryRequest.Response.Result result : pForm.getSearchResponse().getResults())
      urls.add(result.getUrl());
    return urls;
  }

  /** The last search's traces of tracked items as "id=url@place". */
  public static List<String> traces(SearchTestingFormHandler pForm) {
    List<String> traces = new ArrayList<>();
    // Each trace prints as track id, "=", URL, "@", position; for example, p3 traced at p3-en.html
    // in position n prints "p3=p3-en.html@n".
    for (ItemTrace trace : pForm.getSearchResponse().getDiagnostics().getTrace().getItems())
      traces.add(trace.getTrackId() + "=" + trace.getUrl() + "@" + trace.getPosition());
    return traces;
  }

  /** The visited nodes of the dimension tree, "+" after those that matched. */
  public static List<String> visited(SearchTestingFormHandler pForm) {
    List<String> nodes = new ArrayList<>();
    // A "+" follows the repository id of each node that matched.
    for (VisitedSearchDimensionNode node : pForm.getVisitedSearchDimensionNodes())
      nodes.add(node.getNode().getRepositoryId() + (node.isMatch() ? "+" : ""));
    return nodes;
  }

  /** Facets as "id[value, ...]". */
  public static List<String> facets(List<UIFacet> pFacets) {
    List<String> facets = new ArrayList<>();
    for (UIFacet facet : pFacets) {
      // Counts above zero follow the value, and zero counts are left off: color with red 2 and
      // blue 0 prints "facetColor[red 2, blue]".
      List<String> values = new ArrayList<>();
      for (FacetValue value : facet.getValues())
        values.add(value.getValue() + (value.getMatchingDocsCount() > 0 ? " " + value.getMatchingDocsCount() : ""));
      facets.add(facet.getId() + values);
    }
    return facets;
  }

  /** S1..S8: the search testing editor on the sample tests. */
  static void printSearchTestingJobs(Host pHost) throws Exception {
    DynamoHttpServletRequest request = pHost.request;
    DynamoHttpServletResponse response = pHost.response;
    // One form instance serves every S job; each job picks the test to load and calls
    // newPageRequest, so the form meets a fresh query handler.
    SearchTestingFormHandler test = (SearchTestingFormHandler) pHost.resolve(SEARCH_TESTING_FORM_PATH);
    newPageRequest();
    // Setting the repository id loads runningTest's saved values into the form.
    test.setRepositoryId("runningTest");
    SearchTestingFormHandler.TestEnvironmentModel environment = test.getTestEnvironmentModel();
    // Prints the environment, the testing mode, the advanced parameters, the result count, the
    // sort, the config name and its dimension values as loaded.
    System.out.println("S1: runningTest: environment " + environment.getContentLabel() + "/" + environment.getTargetType()
        + " testing " + test.getTestingMode() + ", advanced " + test.getAdvancedParameters() + ", results "
        + test.getValueProperty("results") + ", sort by " + test.getSortBy() + ", config " + test.getSearchConfigName()
        + " " + test.getCorrespondingDimensionValues() + " chosen " + test.getSelectDimensionType());
    // Each stale test is loaded on a fresh request, so the printed exceptions are only those of
    // that load.
    for (String stale : new String[] {"staleTest", "staleUserTest"}) {
      newPageRequest();
      test.setRepositoryId(stale);
      System.out.println("S1: " + stale + ": " + formMessages(test.getFormExceptions()));
    }

    test.setRepositoryId("runningTest");
    newPageRequest();
    test.setLanguage("en");
    // Searches runningTest's query "running" in English, sorted by price descending and tracking
    // p3 and p1.
    test.handleSearch(request, response);
    System.out.println("S2: \"running\" in en by price desc: " + test.getTotalItemsCount() + " found, page "
        + test.getCurrentPageNumber() + " " + resultUrls(test) + ", traced " + traces(test) + ", category "
        + test.getDeterminedCategoryId());
    newPageRequest();
    // de is not one of the language dimension's values (en, en_US, fr); the job prints the form's
    // exceptions.
    test.setLanguage("de");
    test.handleSearch(request, response);
    System.out.println("S2: language de: " + formMessages(test.getFormExceptions()));
    // Loaded before newPageRequest, which then clears the load's exceptions, so only the search's
    // outcome is printed.
    test.setRepositoryId("staleUserTest");
    newPageRequest();
    test.handleSearch(request, response);
    // Prints whether a search ran, and the response, for a test with no query text and no
    // category.
    System.out.println("S2: no query text nor category: searched " + test.getWasSearch() + ", response " + test.getSearchResponse());

    newPageRequest();
    test.setRepositoryId("lookupTest");
    // A config name entered directly, frenchSiteA, while the loaded test stays lookupTest.
    test.setValueProperty("searchConfigName", "frenchSiteA");
    test.handleSelectSearchConfig(request, response);
    System.out.println("S3: directly " + test.getSearchConfigName() + " " + test.getCorrespondingDimensionValues());
    test.setSelectDimensionType(SearchTestingFormHandler.SELECT_SEARCH_CONFIG_BY_DIMENSION_VALUES);
    // Dimension values are put into the form's map by name: site siteB under language en.
    test.getDimensionValues().put("language", "en");
    test.getDimensionValues().put("site", "siteB");
    test.handleSelectSearchConfigByDimension(request, response);
    System.out.println("S3: by en/siteB " + test.getSearchConfigName() + ", visited " + visited(test));
    // Selection by user profile: user1's profile supplies the segment value gold.
    test.setSelectDimensionType(SearchTestingFormHandler.SELECT_SEARCH_CONFIG_BY_USER_PROFILE);
    test.setValueProperty("previewUserId", "user1");
    test.handleSelectSearchConfigByDimension(request, response);
    System.out.println("S3: by user " + test.getPreviewUserName() + " " + test.getCorrespondingDimensionValues() + " "
        + test.getSearchConfigName() + ", visited " + visited(test));

    test.setRepositoryId("runningTest");
    newPageRequest();
    test.setLanguage("en");
    // A normal search comes first, then a debug rules search with exclusion debugging on, each on
    // its own page request.
    test.handleSearch(request, response);
    newPageRequest();
    test.setDebugExclusion(true);
    test.handleDebugRulesSearch(request, response);
    System.out.println("S4: debug rules search " + resultUrls(test));
    newPageRequest();
    // Asks for page 1 of the last search.
    test.gotoPage(request, response, 1);
    System.out.println("S4: page " + test.getCurrentPageNumber() + " " + resultUrls(test));
    newPageRequest();
    // The facet input model is read once and reused by the rest of the S jobs.
    UIFacetInputModel facets = test.getFacetInputModel();
    System.out.println("S4: facets " + facets(facets.getFacets()));
    // Link and select controls take facet id:value strings, the same form as a saved facet trail.
    facets.setFacetLinkControl("facetBrand:Acme");
    test.handleFacetSearch(request, response);
    System.out.println("S4: facet search, brand Acme: " + resultUrls(test) + ", selected " + facets(facets.getSelectedFacets()));
    newPageRequest();
    facets.setFacetSelectControl(new String[] {"facetColor:red"});
    test.handleApplyFacetChanges(request, response);
    System.out.println("S4: facet changes applied, red: " + resultUrls(test) + ", selected " + facets(facets.getSelectedFacets()));

    newPageRequest();
    test.setRepositoryId("runningTest");
    // The loaded test's advanced parameters map gets rows=20.
    test.getAdvancedParameters().put("rows", "20");
    facets.setFacetLinkControl("facetColor:red");
    test.setSortBy("relevance");
    // Tracked ids with blanks, commas and an empty entry; S5 prints what is saved and how the form
    // shows it back.
    test.setTrackItems(" ,p2,, p1  p3");
    // title appears twice among the text properties.
    test.setTextPropsAsString("title,brand,title");
    test.setCategoryAndSearchTextMode(SearchTestingFormHandler.EXCLUSIVE_CATEGORY_AND_SEARCH_TEXT_MODE);
    // Category input mode with categoryId shoes, under the exclusive category and search text
    // mode.
    test.setSearchInputMode(test.getCategorySearchInputModeValue());
    test.setValueProperty("categoryId", "shoes");
    test.handleUpdate(request, response);
    // Read back from the repository rather than the form, to show what handleUpdate stored.
    RepositoryItem saved = pHost.testingRepository.getItem("runningTest", "searchTest");
    System.out.println("S5: saved: query text " + saved.getPropertyValue("queryText") + ", category "
        + saved.getPropertyValue("categoryId") + ", facet trail " + saved.getPropertyValue("facetTrail") + ", sort by type "
        + saved.getPropertyValue("sortByType") + ", sort by property " + saved.getPropertyValue("sortByProperty")
        + ", advanced " + saved.getPropertyValue("advancedParameters") + ", tracked " + saved.getPropertyValue("trackItems")
        + " shown \"" + test.getTrackItems() + "\", text props " + test.getTextPropsAsString());
    // The printout shows the facet trail string and the config name after handleClear.
    test.handleClear(request, response);
    System.out.println("S5: cleared: trail \"" + facets.getFacetTrailString() + "\", config " + test.getSearchConfigName());
    newPageRequest();
    // A null repository id makes handleAdd create a new test instead of updating one.
    test.setRepositoryId(null);
    test.setValueProperty("displayName", "Socks");
    // The parent folder is given as a form hashtable over myTests, the way a page submits an item
    // reference.
    test.setValueProperty("parentFolder", new RepositoryFormHashtable(pHost.item("myTests")));
    test.setValueProperty("queryText", "socks");
    // sortBy takes the same property___direction form that runningTest stores.
    test.setSortBy("price___asc");
    test.handleAdd(request, response);
    RepositoryItem added = test.getRepositoryItem();
    System.out.println("S5: added " + added.getPropertyValue("displayName") + " in "
        + ((RepositoryItem) added.getPropertyValue("parentFolder")).getRepositoryId() + ", sort by property "
        + added.getPropertyValue("sortByProperty") + ", errors " + formMessages(test.getFormExceptions()));

    SearchTestFolderFormHandler folders = (SearchTestFolderFormHandler) pHost.resolve(SEARCH_TEST_FOLDER_FORM_PATH);
    newPageRequest();
    // Adds a folder with no parent, then renames the top folder myTests, then adds a folder with
    // myTests as its parent.
    folders.setRepositoryId(null);
    folders.setValueProperty("displayName", "Drafts");
    folders.handleAdd(request, response);
    // print, not println: the three S6 outcomes share one line.
    System.out.print("S6: add without parent: " + formMessages(folders.getFormExceptions()));
    folders.setRepositoryId("myTests");
    folders.setValueProperty("displayName", "Mine");
    folders.handleUpdate(request, response);
    System.out.print(", update of a top folder: " + formMessages(folders.getFormExceptions()));
    folders.setRepositoryId(null);
    folders.setValueProperty("displayName", "Drafts");
    folders.setValueProperty("parentFolder", new RepositoryFormHashtable(pHost.item("myTests")));
    folders.handleAdd(request, response);
    System.out.println(", with parent: added " + folders.getRepositoryItem().getPropertyValue("displayName") + " in "
        + ((RepositoryItem) folders.getRepositoryItem().getPropertyValue("parentFolder")).getRepositoryId());

    newPageRequest();
    // Loading facetTest restores its trail; S7 prints the trail, the selected facets and the
    // checkbox control.
    test.setRepositoryId("facetTest");
    System.out.println("S7: trail " + facets.getFacetSearchTools().getFacetTrail() + ": selected "
        + facets(facets.getSelectedFacets()) + ", checked " + Arrays.asList(facets.getFacetCheckboxControl()));
    facets.setFacetSelectControl(new String[] {"facetColor:green"});
    // A select control and a link control are set together and printed as the trail string they
    // produce.
    facets.setFacetLinkControl("facetBrand:Zeta");
    System.out.println("S7: with select green and link Zeta: " + facets.getFacetTrailString());
    // Only red and Acme stay checked, leaving blue out before handleRemoveFacet.
    facets.setFacetCheckboxControl(new String[] {"facetColor:red", "facetBrand:Acme"});
    facets.handleRemoveFacet(request, response);
    System.out.println("S7: blue unchecked, removed: " + facets.getFacetSearchTools().getFacetTrail() + ", selected "
        + facets(facets.getSelectedFacets()));

    ContentItemService contentItems = (ContentItemService) pHost.resolve(CONTENT_ITEM_SERVICE_PATH);
    // Fetched by URL through the content item service's own search context.
    ViewDocumentRequest.Response document = contentItems.performSearch("p2-en.html");
    ViewDocumentRequest.Response other = contentItems.performSearch("p1-fr.html");
    // getSearchSession(null) on that context; S8 prints its id and its request count after the two
    // fetches.
    SearchSession session = contentItems.getSearchContext().getSearchSession(null);
    System.out.println("S8: " + document.getURL() + " \"" + document.getText() + "\", " + other.getURL() + " \""
        + other.getText() + "\", in " + session.getId() + " (" + session.getRequestCount() + " requests)");
  }

  public static final String CONFIG_REPOSITORY_PATH = "/atg/search/repository/SearchConfigurationRepository";
  public static final String TESTING_REPOSITORY_PATH = "/atg/search/testing/SearchTestingRepository";
  /**
   * Prefixes under which the two trees and the site filter, and the two list action listeners, are
   * started.
   */
  public static final String TREE_PATH = "/atg/search/web/assetmanager/tree/";
  public static final String ACTION_PATH = "/atg/search/web/assetmanager/action/";

  /**
   * The search config and search testing trees, the site filter, the base config list's filters, its
   * query and the delete listeners. Sample data: the test folders' children (the inverse of
   * parentFolder), folders archiveTests / oldTests (normal) with draftTest in archiveTests, and the
   * unfiled config Clearance whose $field 60 + $relevance 40 leave no weight for its On sale 10.
   */
  static void buildTreesAndLists(Host pHost, SearchConfigurationPropertyManager pPm, MultiBundleFormatter pFormatter)
      throws Exception {
    SearchConfigTreeDefinition configTree = new SearchConfigTreeDefinition();
    configTree.setRepository(pHost.repository);
    // The container path is the config repository's Nucleus path; type paths such as
    // CONFIG_REPOSITORY_PATH + ":searchConfig" build on it.
    configTree.setContainerPath(CONFIG_REPOSITORY_PATH);
    configTree.setPropertyManager(pPm);
    configTree.setMultiBundleFormatter(pFormatter);
    // Tree nodes can be folders, configs and base configs.
    configTree.setItemTypes(new String[] {"dimensionFolder", "searchConfig", "baseSearchConfig"});
    // Child property names are keyed "parentType.childType". A tree info holds its root folder
    // through rootDimensionNode, and a folder holds folders through childDimensionFolders and
    // configs through searchConfigs.
    configTree.getChildPropertyNames().putAll(Map.of("dimensionTreeInfo.dimensionFolder", "rootDimensionNode",
        "dimensionFolder.dimensionFolder", "childDimensionFolders", "dimensionFolder.searchConfig", "searchConfigs"));
    start(TREE_PATH + "SearchConfigTreeDefinition", configTree);
    SearchConfigTreeSiteFilter siteFilter = new SearchConfigTreeSiteFilter();
    siteFilter.setPropertyManager(pPm);
    // The site dimension is looked up by name and cast; it is the SiteDimensionService from
    // buildDimensions.
    siteFilter.setSiteDimensionService((SiteDimensionService) pHost.dimensions.getSearchDimensionByName("site"));
    start(TREE_PATH + "SearchConfigTreeSiteFilter", siteFilter);

    GSARepository testing = pHost.testingRepository;
    GSAItemDescriptor folder = (GSAItemDescriptor) testing.getItemDescriptor("searchTestFolder");
    // The guard keeps the properties and inverses from being added twice if the repository already
    // has them.
    if (!folder.hasProperty("childFolders")) {
      folder.addProperty("childFolders", Set.class, "searchTestFolder").addProperty("tests", Set.class, "searchTest");
      testing.setInverse("searchTestFolder", "childFolders", "searchTestFolder", "parentFolder");
      testing.setInverse("searchTestFolder", "tests", "searchTest", "parentFolder");
      // Every folder and test made before the inverses existed has its parentFolder cleared and
      // then set back, so its parent's childFolders or tests gain it. Items without a parent go
      // from null to null.
      for (String type : new String[] {"searchTestFolder", "searchTest"})
        for (RepositoryItem item : testing.getItems(type)) {
          Object parent = item.getPropertyValue("parentFolder");
          ((MutableRepositoryItem) item).setPropertyValue("parentFolder", null);
          ((MutableRepositoryItem) item).setPropertyValue("parentFolder", parent);
        }
    }
    // Made after the inverses, so Archive's childFolders and tests fill as Old and Draft name it
    // as their parent. Archive itself has no parent and is a top folder.
    RepositoryItem archive = addTo(pHost, testing, "archiveTests", "searchTestFolder", "displayName", "Archive",
        "folderType", "normal");
    addTo(pHost, testing, "oldTests", "searchTestFolder", "displayName", "Old", "folderType", "normal", "parentFolder", archive);
    addTo(pHost, testing, "draftTest", "searchTest", "displayName", "Draft", "parentFolder", archive);
    SearchTestingTreeDefinition testingTree = new SearchTestingTreeDefinition();
    testingTree.setRepository(testing);
    testingTree.setContainerPath(TESTING_REPOSITORY_PATH);
    testingTree.setPropertyManager(new SearchTestingPropertyManager());
    testingTree.setMultiBundleFormatter(pFormatter);
    // Nodes are folders and tests; a folder holds folders through childFolders and tests through
    // tests.
    testingTree.setItemTypes(new String[] {"searchTestFolder", "searchTest"});
    testingTree.getChildPropertyNames().putAll(Map.of("searchTestFolder.searchTestFolder", "childFolders",
        "searchTestFolder.searchTest", "tests"));
    start(TREE_PATH + "SearchTestingTreeDefinition", testingTree);

    start("/atg/search/web/assetmanager/ApplicationNameFilter", new ApplicationNameFilter());
    start("/atg/search/web/assetmanager/BaseSearchConfigLocaleFilter", new BaseSearchConfigLocaleFilter());
    ApplicationFilteredList list = new ApplicationFilteredList();
    // The list's query orders by displayName; T6 runs the same query text on two item types.
    list.setOrderByPropertyName("displayName");
    register("/atg/search/web/assetmanager/list/ApplicationFilteredList", list);
    BaseSearchConfigListActionListener baseListener = new BaseSearchConfigListActionListener();
    baseListener.setMultiBundleFormatter(pFormatter);
    baseListener.setSearchConfigurationPropertyManager(pPm);
    start(ACTION_PATH + "BaseSearchConfigListActionListener", baseListener);
    PrioritizationPropertyListActionListener propertyListener = new PrioritizationPropertyListActionListener();
    propertyListener.setMultiBundleFormatter(pFormatter);
    propertyListener.setSearchConfigurationPropertyManager(pPm);
    // The prioritization property listener's refinement repository is the search config
    // repository.
    propertyListener.setRefinementRepository(pHost.repository);
    start(ACTION_PATH + "PrioritizationPropertyListActionListener", propertyListener);
    // Clearance has no parent folder, so it sits outside the tree. Its $field 60 + $relevance 40 =
    // 100 leave nothing for On sale's 10, and its ranking properties set only weighting.
    add(pHost, "clearance", "searchConfig", "displayName", "Clearance", "useBaseRanks", false, "rankingProperties", set(
        add(pHost, "rpClearanceField", "rankingProperty", "availableRankingProperty", pHost.item("arpField"), "weighting", 60f),
        add(pHost, "rpClearanceRelevance", "rankingProperty", "availableRankingProperty", pHost.item("arpRelevance"), "weighting", 40f),
        add(pHost, "rpClearanceOnSale", "rankingProperty", "availableRankingProperty", pHost.item("arpOnSale"), "weighting", 10f)));
  }

  /** The display names of items, or of the items of asset wrappers. */
  public static List<String> names(Collection<?> pItems) {
    List<String> names = new ArrayList<>();
    for (Object item : pItems)
      names.add(((RepositoryItem) (item instanceof RepositoryAssetWrapper ? ((RepositoryAssetWrapper) item).getAsset() : item))
          .getItemDisplayName());
    return names;
  }

  /** The asset wrappers of the items of the type, as the host's asset list passes them to its filters. */
  public static List<RepositoryAssetWrapper> assets(Host pHost, String pType) throws RepositoryException {
    List<RepositoryAssetWrapper> assets = new ArrayList<>();
    // One wrapper for each item of the type in the config repository, in the order getItems
    // returns them.
    for (RepositoryItem item : pHost.repository.getItems(pType))
      assets.add(new RepositoryAssetWrapper(item));
    return assets;
  }

  /** What the call gave, or the message of the exception it threw. */
  interface Call { Object run() throws Exception; }

  /**
   * Turns a call into a printable result: null gives "done", any other value gives its
   * String.valueOf, and any Exception gives "refused (SimpleName: message)". For example, an
   * IllegalArgumentException with message x gives "refused (IllegalArgumentException: x)". Lambdas
   * that return "allowed" show that word when nothing is thrown.
   */
  public static String outcome(Call pCall) {
    try {
      Object result = pCall.run();
      return result == null ? "done" : String.valueOf(result);
    } catch (Exception e) {
      return "refused (" + e.getClass().getSimpleName() + ": " + e.getMessage() + ")";
    }
  }

  /** T1-T8: trees, list filters, list queries and list actions. */
  static void printTreeAndListJobs(Host pHost) throws Exception {
    SearchConfigTreeDefinition configTree = (SearchConfigTreeDefinition) pHost.resolve(TREE_PATH + "SearchConfigTreeDefinition");
    List<String> roots = new ArrayList<>();
    // Each root node's id and type load its tree info item, which is printed with its
    // rootDimensionNode.
    for (TreeNode node : configTree.getRootNodes())
      roots.add(node.getPath() + " -> " + pHost.repository.getItem(node.getId(), node.getType()).getPropertyValue("rootDimensionNode"));
    // Prints the root RQL and the roots it finds, the nearest possible parent for a searchConfig
    // type path with no node, and the fully qualified types.
    System.out.println("T1: root RQL " + configTree.getRootNodeRQL() + " finds " + roots + "; nearest parent of a searchConfig "
        + configTree.getNearestPossibleParent(CONFIG_REPOSITORY_PATH + ":searchConfig", null).getPath() + "; types "
        + configTree.getFullyQualifiedTypes());
    // Asks whether French may be linked under the tree info; outcome prints the answer or the
    // exception.
    System.out.println("T1: link French under the tree info: " + outcome(() -> configTree.isLinkPossible(pHost.item("french"),
        pHost.item("treeInfo"))));
    ((CurrentVersionItem) pHost.item("otherLanguages")).denyAccess(StandardAccessRights.DESTROY);
    // DESTROY is denied on otherLanguages just before this delete, which goes through outcome, so
    // a thrown exception is printed and main goes on.
    System.out.println("T1: delete Other languages without DESTROY: " + outcome(() -> {
      configTree.deleteItem(pHost.item("otherLanguages")); return null; }));

    SearchConfigTreeSiteFilter siteFilter = (SearchConfigTreeSiteFilter) pHost.resolve(TREE_PATH + "SearchConfigTreeSiteFilter");
    SiteContextManager sites = (SiteContextManager) pHost.resolve("/atg/multisite/SiteContextManager");
    // A null site pushes no context, which shows what the filter keeps with no current site.
    for (String site : new String[] {"siteA", "siteB", null}) {
      SiteContext context = site == null ? null : sites.getSiteContext(site);
      if (context != null)
        sites.pushSiteContext(context);
      List<String> kept = new ArrayList<>();
      // Each node is built from the item's asset URI by the tree's node factory, with no parent
      // node, and then passed to the filter.
      for (String name : new String[] {"languages", "english", "englishSiteA", "englishOtherSites", "french", "frenchSiteA", "otherLanguages",
          "clearance"})
        if (siteFilter.accept(configTree.getTreeNodeFactory().createNode(null, AssetUtils.createAssetURI(pHost.item(name)), configTree)))
          kept.add(name);
      // The pushed context is popped before printing, so the next site starts from the same stack.
      sites.popSiteContext(context);
      System.out.println("T2: current site " + site + ": kept " + kept);
    }

    SearchTestingTreeDefinition testingTree = (SearchTestingTreeDefinition) pHost.resolve(TREE_PATH + "SearchTestingTreeDefinition");
    List<String> folders = new ArrayList<>();
    // The root RQL is a map from item type to RQL text. Each text is parsed and run against that
    // type's view, and the names of the items found are collected.
    for (Object entry : testingTree.getRootNodeRQL().entrySet())
      folders.addAll(names(Arrays.asList(RqlStatement.parseRqlStatement((String) ((Map.Entry) entry).getValue())
          .executeQuery(pHost.testingRepository.getView((String) ((Map.Entry) entry).getKey()), null))));
    System.out.println("T3: root RQL " + testingTree.getRootNodeRQL() + " finds " + folders);
    RepositoryItem shared = pHost.item("sharedTests"), archive = pHost.item("archiveTests"), old = pHost.item("oldTests");
    RepositoryItem draft = pHost.item("draftTest");
    // sharedTests is the special folder; clone, delete and move are each tried through outcome.
    System.out.println("T3: clone Shared tests: " + outcome(() -> testingTree.cloneItem(shared, archive)) + "; delete: "
        + outcome(() -> { testingTree.deleteItem(shared); return null; }) + "; move: "
        + outcome(() -> { testingTree.moveItem(shared, null, archive); return null; }));
    // Old is Archive's child, so this moves a folder into its own subtree.
    System.out.println("T3: move Archive into its child Old: " + outcome(() -> { testingTree.moveItem(archive, null, old); return null; }));
    // Moves Draft from Archive to Old outside outcome, so an exception here stops main.
    testingTree.moveItem(draft, archive, old);
    // Prints Draft's parent and owner and both folders' tests, then tries to unlink Draft from
    // Old.
    System.out.println("T3: moved Draft: parent " + draft.getPropertyValue("parentFolder") + ", owner " + draft.getPropertyValue("ownerId")
        + ", Archive tests " + archive.getPropertyValue("tests") + ", Old tests " + old.getPropertyValue("tests") + "; unlink it: "
        + outcome(() -> { testingTree.unlinkItem(old, draft); return null; }));

    // Wraps every base config that the repository returns, in the order it returns them.
    List<RepositoryAssetWrapper> bases = assets(pHost, "baseSearchConfig");
    ApplicationNameFilter applicationFilter = (ApplicationNameFilter) pHost.resolve("/atg/search/web/assetmanager/ApplicationNameFilter");
    System.out.println("T4: base configs " + names(bases) + ", kept for " + APPLICATION + " "
        + names(applicationFilter.filterAssets(bases, pHost.request)));
    BaseSearchConfigLocaleFilter localeFilter =
        (BaseSearchConfigLocaleFilter) pHost.resolve("/atg/search/web/assetmanager/BaseSearchConfigLocaleFilter");
    // An unsaved base with no locale is added only to the wrapper list, not to the repository.
    MutableRepositoryItem unsaved = pHost.repository.createItem("baseSearchConfig");
    unsaved.setPropertyValue("displayName", "New base (no locale)");
    bases.add(new RepositoryAssetWrapper(unsaved));
    AssetEditor editor = (AssetEditor) pHost.resolve(ASSET_EDITOR_PATH);
    // The locale filter runs once for each edited config, which is set as the asset editor
    // context's URI.
    for (String config : new String[] {"englishSiteA", "frenchSiteA", "otherLanguages"}) {
      editor.getAssetContext().setAssetURI(AssetUtils.createAssetURI(pHost.item(config)));
      System.out.println("T5: editing " + config + ", kept " + names(localeFilter.filterAssets(bases, pHost.request)));
    }
    // The edited asset is cleared, so later jobs do not see T5's context.
    editor.getAssetContext().setAssetURI(null);

    ApplicationFilteredList list = (ApplicationFilteredList) pHost.resolve("/atg/search/web/assetmanager/list/ApplicationFilteredList");
    // The same query text runs against base configs and against available ranking properties.
    for (String type : new String[] {"baseSearchConfig", "availableRankingProperty"})
      System.out.println("T6: " + list.getQueryRQL() + " on " + type + ": " + names(Arrays.asList(
          RqlStatement.parseRqlStatement(list.getQueryRQL()).executeQuery(pHost.repository.getView(type), null))));

    BaseSearchConfigListActionListener baseListener = (BaseSearchConfigListActionListener) pHost.resolve(ACTION_PATH
        + "BaseSearchConfigListActionListener");
    // Base English still has derived configs when its delete is tried. Base French's check only
    // has to return without throwing for the printout to say "allowed".
    System.out.println("T7: delete Base English (derived " + pHost.item("baseEnglish").getPropertyValue("derivedSearchConfigs") + "): "
        + outcome(() -> { baseListener.deleteItem(pHost.item("baseEnglish")); return null; }) + "; pre-delete check of Base French: "
        + outcome(() -> { baseListener.preDeleteCheck(pHost.item("baseFrench")); return "allowed"; }));
    PrioritizationPropertyListActionListener propertyListener = (PrioritizationPropertyListActionListener) pHost.resolve(ACTION_PATH
        + "PrioritizationPropertyListActionListener");
    // Price, Color and On sale are each referenced by ranking properties created in the sample
    // data.
    for (String property : new String[] {"arpPrice", "arpColor", "arpOnSale"})
      System.out.println("T8: pre-delete check of " + pHost.item(property).getItemDisplayName() + ": "
          + outcome(() -> { propertyListener.preDeleteCheck(pHost.item(property)); return "allowed"; }));

    // Runs last and outside outcome: French and French siteA are used by T2 and by the earlier C
    // and S jobs.
    configTree.deleteItem(pHost.item("french"));
    // getItem shows whether French and French siteA remain, and Languages' inverse sides show what
    // it still holds.
    System.out.println("T1: deleted French: French " + pHost.repository.getItem("french", "dimensionFolder") + ", French siteA "
        + pHost.repository.getItem("frenchSiteA", "searchConfig") + ", Languages holds " + pHost.item("languages")
        .getPropertyValue("childDimensionFolders") + " " + pHost.item("languages").getPropertyValue("searchConfigs"));
  }

  public static void main(String[] pArgs) throws Exception {
    // Everything is built and registered before the first job runs.
    Host host = start();
    DynamoHttpServletRequest request = host.request;
    DynamoHttpServletResponse response = host.response;
    String baseEnglish = host.item("baseEnglish").getRepositoryId();

    // C1 load a search configuration
    SearchConfigFormHandler config = (SearchConfigFormHandler) host.resolve("/atg/search/web/assetmanager/SearchConfigFormHandler");
    // Loads English siteA into the form; C1 prints its ranking properties and the contents of all
    // six rule services after the load.
    config.setRepositoryId("englishSiteA");
    System.out.println("C1: ranking properties " + weights((Collection<?>) config.getValueProperty("rankingProperties")));
    System.out.println("C1: own rules: exclusion " + rules(config.getExclusionExpressionService()) + ", redirection "
        + rules(config.getRedirectionExpressionService()) + ", positioning " + rules(config.getPositionExpressionService()));
    System.out.println("C1: base rules: exclusion " + rules(config.getExclusionExpressionServiceBase()) + ", redirection "
        + rules(config.getRedirectionExpressionServiceBase()) + ", positioning " + rules(config.getPositionExpressionServiceBase()));

    // D1 add a dimension folder, once refused, once accepted
    DimensionFolderFormHandler folder = (DimensionFolderFormHandler) host.resolve("/atg/search/web/assetmanager/DimensionFolderFormHandler");
    // A null id makes handleAdd create a new folder under the parent item set next.
    folder.setRepositoryId(null);
    folder.setParentRepositoryItem(host.item("english"));
    folder.setValueProperty("displayName", "Language again");
    // Adds the language dimension again under English, whose parent Languages already splits on
    // language; the printout labels the result refused.
    folder.setValueProperty("dimensionService", "language");
    folder.handleAdd(request, response);
    System.out.println("D1: refused " + folder.getFormExceptions());
    // A second attempt on the same form: a segment folder with value siteB, a value of the site
    // dimension that English splits its children on.
    folder.setValueProperty("displayName", "siteB segments");
    folder.setValueProperty("dimensionService", "segment");
    folder.setValueProperty("dimensionValue", "siteB");
    folder.handleAdd(request, response);
    // English's childDimensionFolders is read through the inverse of the new folder's
    // parentDimensionFolders.
    System.out.println("D1: added " + folder.getRepositoryItem() + " under English: "
        + host.item("english").getPropertyValue("childDimensionFolders"));

    // D1..D4 dimension folders and creation guards; English now holds the folder D1 added
    RepositoryItem english = host.item("english");
    // English had no child folders before D1, so the first one is the siteB segment folder just
    // added.
    RepositoryItem siteBFolder = (RepositoryItem) ((List) english.getPropertyValue("childDimensionFolders")).get(0);
    folder.setRepositoryId(null);
    // Two adds under French, before and after the service is set to segment; the printouts label
    // them no service and no value.
    folder.setParentRepositoryItem(host.item("french"));
    folder.handleAdd(request, response);
    System.out.println("D1: no service " + folder.getFormExceptions());
    folder.setValueProperty("dimensionService", "segment");
    folder.handleAdd(request, response);
    System.out.println("D1: no value " + folder.getFormExceptions());
    CreateRefinementAssetFormHandler refinement = (CreateRefinementAssetFormHandler) host.resolve(CREATE_REFINEMENT_PATH);
    // The creation guard runs under English, Languages and French, each made the parent asset
    // first. A form error prints the exceptions; otherwise the transient item and its isTransient
    // flag are printed.
    for (String parent : new String[] { "english", "languages", "french" }) {
      setParentAsset(host.item(parent));
      refinement.handleCreateTransientItem(request, response);
      System.out.println("D3: under " + parent + " " + (refinement.getFormError() ? refinement.getFormExceptions()
          : "created " + refinement.getTransientItem() + " transient " + refinement.getTransientItem().isTransient()));
    }
    CreateSearchConfigAssetFormHandler newConfig = (CreateSearchConfigAssetFormHandler) host.resolve(CREATE_SEARCH_CONFIG_PATH);
    // The config guard runs under English and then under the new siteB folder.
    for (RepositoryItem parent : new RepositoryItem[] { english, siteBFolder }) {
      setParentAsset(parent);
      newConfig.handleCreateTransientItem(request, response);
      System.out.println("D4: under " + parent.getItemDisplayName() + " " + (newConfig.getFormError()
          ? newConfig.getFormExceptions() : "created " + newConfig.getTransientItem()));
    }
    // the host saves the new configuration under D1's folder; D2 then drops that folder from English
    MutableRepositoryItem gold = newConfig.getTransientItem();
    // The transient config from the last D4 pass, under the siteB folder, gets value gold and is
    // saved directly into the repository.
    gold.setPropertyValue("dimensionValue", "gold");
    gold.setPropertyValue("parentDimensionFolders", set(siteBFolder));
    host.repository.addItem(gold);
    // D2 updates English with no child folders and only its two original configs, then checks
    // whether the dropped folder and the gold config still exist.
    folder.setRepositoryId("english");
    folder.setParentRepositoryItem(null);
    ((RepositoryFormList) folder.getValueProperty("childDimensionFolders")).setRepositoryIds(new String[0]);
    ((RepositoryFormList) folder.getValueProperty("searchConfigs")).setRepositoryIds(
        new String[] { "englishOtherSites", "englishSiteA" });
    folder.handleUpdate(request, response);
    System.out.println("D2: English folders " + english.getPropertyValue("childDimensionFolders") + ", configs "
        + english.getPropertyValue("searchConfigs") + "; " + siteBFolder + " left "
        + host.repository.getItem(siteBFolder.getRepositoryId(), "dimensionFolder") + ", " + gold + " left "
        + host.repository.getItem(gold.getRepositoryId(), "searchConfig"));

    // R1..R5 the property ranking editor
    PropertyRankingFormHandler ranking = (PropertyRankingFormHandler) host.resolve("/atg/search/web/assetmanager/PropertyRankingFormHandler");
    // Each of the four is loaded, and its rows, low-to-high bounds and overlapping ranges are
    // printed.
    for (String id : new String[] {"rpPrice", "rpReleaseDate", "rpColor", "rpOnSale"}) {
      ranking.setRepositoryId(id);
      System.out.println("R1: " + id + " rows " + ranking.getValueProperty("valueRanks") + ", min " + ranking.getLowToHighMin()
          + ", max " + ranking.getLowToHighMax() + ", overlapping " + ranking.getOverlappingRanges());
    }
    ranking.setRepositoryId("rpPriceDraft");
    RepositoryFormMap rows = (RepositoryFormMap) ranking.getValueProperty("valueRanks");
    // The second key has the letter O in place of the zeros, so it is no number range; the last
    // row is the all-other-values entry with rank 5.
    rows.setKeys(new String[] {"0-40", "40-1OO", PropertyRankingFormHandler.ALL_OTHER_VALUES});
    rows.setValues(new Object[] {"1", "2", "5"});
    ranking.handleUpdate(request, response);
    System.out.println("R2: refused " + formMessages(ranking.getFormExceptions()));
    // The same rows with 40-100 written in digits, then saved.
    rows.setKeys(new String[] {"0-40", "40-100", PropertyRankingFormHandler.ALL_OTHER_VALUES});
    ranking.handleUpdate(request, response);
    System.out.println("R2: stored " + host.item("rpPriceDraft").getPropertyValue("valueRanks") + ", default rank "
        + host.item("rpPriceDraft").getPropertyValue("defaultRank"));
    // Automatic ranges: price from 0 to 100 and release date from 06/01/2020 to 08/30/2020, each
    // low-to-high and high-to-low; both pairs of bounds get the same values.
    String[][] automatic = {{"rpPriceDraft", "low-to-high", "0", "100"}, {"rpPriceDraft", "high-to-low", "0", "100"},
        {"rpReleaseDate", "low-to-high", "06/01/2020", "08/30/2020"}, {"rpReleaseDate", "high-to-low", "06/01/2020", "08/30/2020"}};
    for (String[] job : automatic) {
      ranking.setRepositoryId(job[0]);
      ranking.setValueProperty("rangeMethod", job[1]);
      ranking.setLowToHighMin(job[2]);
      ranking.setLowToHighMax(job[3]);
      ranking.setHighToLowMin(job[2]);
      ranking.setHighToLowMax(job[3]);
      ranking.handleUpdate(request, response);
      RepositoryItem item = host.item(job[0]);
      System.out.println("R3: " + job[0] + " " + job[1] + " " + job[2] + ".." + job[3] + ", " + ranking.getNumRanges()
          + " ranges: " + byRank((Map) item.getPropertyValue("valueRanks")) + ", default rank " + item.getPropertyValue("defaultRank"));
    }
    String siteA = Utils.getAssetURI(host.item("englishSiteA"));
    // The copy sources are English siteA, a config id that exists nowhere and Base English, then
    // English siteA again for rpReleaseDate.
    String[][] copies = {{"rpPriceDraft", siteA}, {"rpPriceDraft", "atgasset:/SearchConfigurationRepository/searchConfig/gone"},
        {"rpPriceDraft", Utils.getAssetURI(host.item("baseEnglish"))}, {"rpReleaseDate", siteA}};
    for (String[] job : copies) {
      ranking.setRepositoryId(job[0]);
      // Exceptions are reset before each copy, so each printout shows only its own errors.
      ranking.resetFormExceptions();
      ranking.setSourceConfig(job[1]);
      ranking.handleCopyRankings(request, response);
      System.out.println("R4: " + job[0] + " from " + job[1] + ": " + (ranking.getFormError() ? formMessages(ranking.getFormExceptions())
          : ranking.getValueProperty("rangeMethod") + " " + ranking.getValueProperty("valueRanks") + ", min " + ranking.getLowToHighMin()
          + ", max " + ranking.getLowToHighMax()));
    }
    List<String> fields = new ArrayList<>();
    // Each $field value is listed with its display key.
    for (Map.Entry<String, MetaProperty.MetaPropertyValue> entry : ranking.getFieldPropertyValues().entrySet())
      fields.add(entry.getKey() + " (" + entry.getValue().getDisplayKey() + ")");
    System.out.println("R5: $field values " + fields);

    // P1-P4 the droplets: each rendered open parameter with the parameters the droplet set
    RepositoryItem transientConfig = host.repository.createItem("searchConfig");
    // transientConfig is created but never added; the jobs pass it together with a parentItem as a
    // new config.
    System.out.println("P1: Outlet gold:" + shown(render("AncestorDimensionsList", "item", host.item("outletGold"))));
    System.out.println("P1: new config in Outlet siteA:" + shown(render("AncestorDimensionsList", "item", transientConfig,
        "parentItem", host.item("outletSiteA"))));
    System.out.println("P1: English siteA:" + shown(render("AncestorDimensionsList", "item", host.item("englishSiteA"))));
    // With no item parameter, the printout shows whatever the droplet rendered.
    System.out.println("P1: no item:" + shown(render("AncestorDimensionsList")));
    System.out.println("P2: derived of Outlet US base:" + shown(render("DerivedSearchConfigList",
        "baseSearchConfig", host.item("baseOutletUS"))));
    System.out.println("P2: derived of Base US English:" + shown(render("DerivedSearchConfigList",
        "baseSearchConfig", host.item("baseUS"))));
    System.out.println("P2: no base:" + shown(render("DerivedSearchConfigList")));
    System.out.println("P3: English siteA:" + shown(render("SearchConfigLanguageSelection", "item", host.item("englishSiteA"))));
    System.out.println("P3: Outlet siteA other languages (US base):" + shown(render("SearchConfigLanguageSelection",
        "item", host.item("outletAnyLanguageSiteA"))));
    System.out.println("P3: new config in Outlet other languages:" + shown(render("SearchConfigLanguageSelection",
        "item", transientConfig, "parentItem", host.item("outletOtherLanguages"), "elementName", "languageElement")));
    System.out.println("P3: Other languages:" + shown(render("SearchConfigLanguageSelection", "item", host.item("otherLanguages"))));
    // The four tabs of Outlet gold's summary, then English siteA's property weighting tab.
    for (String tab : new String[] {SearchConfigSummary.EXCLUSION_RULES_TAB, SearchConfigSummary.REDIRECTION_RULES_TAB,
        SearchConfigSummary.POSITIONING_RULES_TAB, SearchConfigSummary.PROPERTY_WEIGHTING_TAB})
      System.out.println("P4: Outlet gold, " + tab + ":" + shown(render("SearchConfigSummary", "item", host.item("outletGold"), "tab", tab)));
    System.out.println("P4: English siteA, " + SearchConfigSummary.PROPERTY_WEIGHTING_TAB + ":" + shown(render("SearchConfigSummary",
        "item", host.item("englishSiteA"), "tab", SearchConfigSummary.PROPERTY_WEIGHTING_TAB)));

    // M1-M5 services and helpers
    TagConverter dateRange = TagConverterManager.getTagConverterByName("DateRange");
    // The daterange attribute gives the page format dd.MM.yyyy. Stored ranges use MM/dd/yyyy, as
    // in rpReleaseDate, each followed by "=rank".
    Properties dateAttributes = new Properties();
    dateAttributes.setProperty("daterange", "dd.MM.yyyy");
    System.out.println("M1: " + dateRange.getClass().getSimpleName() + " registered; page to stored "
        + dateRange.convertStringToObject(request, "31.01.1980-28.02.1980=2", dateAttributes) + ", stored to page "
        + dateRange.convertObjectToString(request, "01/31/1980=3", dateAttributes));
    // Three diagnostics: an AND of language en with an OR of rating = 5 and an empty keyword
    // constraint, one with no constraint, and a URL constraint.
    List<ConstraintDiagnostic> diagnostics = list(new ConstraintDiagnostic(new ConstraintsGroup(BooleanExpressionType.AND,
        new LanguageConstraint(Language.valueOf("en")), new ConstraintsGroup(BooleanExpressionType.OR,
        new NumericConstraint("rating", NumericConstraint.Operation.EQUAL, 5, null), new KeywordConstraint()))),
        new ConstraintDiagnostic(null), new ConstraintDiagnostic(new URLConstraint("/docs/a.html")));
    // Converted with the helper that holds rating and with CONSTRAINT_BUNDLE; each model prints
    // through constraintText.
    for (ConstraintModel model : ConstraintConverterEngine.convertConstraints(diagnostics,
        SearchRepositoryUtils.getMetaPropertiesHelper(), CONSTRAINT_BUNDLE))
      System.out.println("M2: " + constraintText(model));
    FacetHelper facets = (FacetHelper) host.resolve(FACET_HELPER_PATH);
    // facetColor is checked out in the workspace, facetSize is not, and facetGone is no item at
    // all.
    host.workspace.checkOut(host.item("facetColor"));
    System.out.println("M3: modified? facetColor (checked out) " + facets.hasFacetBeenModified("facetColor")
        + ", facetSize " + facets.hasFacetBeenModified("facetSize") + ", deleted facet " + facets.hasFacetBeenModified("facetGone"));
    System.out.println("M4: context root " + ((Configuration) host.resolve(CONFIGURATION_PATH)).getContextRoot());
    AssetPickerFormHandler picker = (AssetPickerFormHandler) host.resolve(ASSET_PICKER_PATH);
    // The multisite flag is saved, switched on and then off around the two reads of the picker's
    // view, and restored afterwards.
    boolean multisite = SiteManager.getSiteManager().isMultisiteEnabled();
    SiteManager.getSiteManager().setMultisiteEnabled(true);
    System.out.print("M5: default view, multisite on: " + picker.getView());
    SiteManager.getSiteManager().setMultisiteEnabled(false);
    // The view is reset to null, so the second read chooses it afresh.
    picker.setView(null);
    System.out.println(", multisite off: " + picker.getView());
    SiteManager.getSiteManager().setMultisiteEnabled(multisite);

    // C2-C9 the search configuration editor, on the data as the jobs above left it
    RepositoryItem siteAConfig = host.item("englishSiteA");
    // C2 edits English siteA: $field is set to 50 and $relevance to 30, the first positioning rule
    // is rewritten to boot* and top, and exclusion rule 1 is removed before the update.
    config.setRepositoryId("englishSiteA");
    config.getFieldRankingProperty().put("WEIGHTING", "50");
    config.getRelevanceRankingProperty().put("WEIGHTING", "30");
    SearchConfigRule edited = config.getPositionExpressionService().getRuleList().get(0);
    edited.setQueryExpression(expression("query", "pattern", "boot*"));
    edited.setActionExpression(expression("action", "position", "top"));
    config.setCurrExpressionService(RULE_SERVICE_PATH + "ExclusionExpressionService");
    // Index 1 in the exclusion service is ruleSocks, the second of English siteA's own rules.
    config.setCurrIndex(1);
    config.handleRemoveRule(request, response);
    boolean saved = config.handleUpdate(request, response);
    // The first positioning rule item as saved, printed with its rule and action XML.
    RepositoryItem positioned = (RepositoryItem) ((List) siteAConfig.getPropertyValue("positioningRules")).get(0);
    // The lookups of rpBrand and ruleSocks show whether the update left those items in the
    // repository.
    System.out.println("C2: saved " + saved + ", ranking properties " + weights((Collection<?>) siteAConfig.getPropertyValue("rankingProperties"))
        + " (rpBrand left: " + host.repository.getItem("rpBrand", "rankingProperty") + "), exclusion rules "
        + siteAConfig.getPropertyValue("exclusionRules") + " (ruleSocks left: " + host.repository.getItem("ruleSocks", "searchRule")
        + "), positioning rules [" + positioned + " " + positioned.getPropertyValue("rule") + positioned.getPropertyValue("action")
        + "], disabled base rules " + siteAConfig.getPropertyValue("disabledBaseRules") + ", English configs "
        + host.item("english").getPropertyValue("searchConfigs"));

    config.setRepositoryId("englishSiteA");
    // $field 80 with $relevance 30 makes 110, more than the 100 that the sample weightings fill.
    config.getFieldRankingProperty().put("WEIGHTING", "80");
    config.handleUpdate(request, response);
    System.out.println("C3: field 80 + relevance 30: " + formMessages(config.getFormExceptions()));
    // Reloaded; the redirection rule at index 0 gets an action but no query.
    config.setRepositoryId("englishSiteA");
    config.getRedirectionExpressionService().getRuleList().get(0).setActionExpression(expression("action", "redirect", "/sale"));
    config.handleUpdate(request, response);
    // The item's stored ranking properties and redirection rules are printed to show what these
    // two updates left.
    System.out.println("C3: redirection without query: " + formMessages(config.getFormExceptions()) + "; item kept: "
        + weights((Collection<?>) siteAConfig.getPropertyValue("rankingProperties")) + ", redirection rules "
        + siteAConfig.getPropertyValue("redirectionRules"));

    config.setRepositoryId(null);
    // New configs go under English, and initPropertyWeightings runs before any value is set.
    config.setParentRepositoryItem(host.item("english"));
    config.initPropertyWeightings();
    config.setValueProperty("displayName", "English siteB");
    config.setValueProperty("useBaseRanks", "false");
    // Three adds: siteB on the French base, no value on Base English (English other sites already
    // has no value under English), and siteB on Base English.
    for (String[] input : new String[][] {{"siteB", "baseFrench"}, {"", "baseEnglish"}, {"siteB", "baseEnglish"}}) {
      config.setValueProperty("dimensionValue", input[0]);
      config.setValueProperty("baseSearchConfig", new RepositoryFormHashtable(host.item(input[1])));
      boolean added = config.handleAdd(request, response);
      System.out.println("C4: value '" + input[0] + "', base " + input[1] + ": " + (added ? "added " + config.getRepositoryItem()
          + " with ranking properties " + weights((Collection<?>) config.getRepositoryItem().getPropertyValue("rankingProperties"))
          + ", English configs " + host.item("english").getPropertyValue("searchConfigs") : formMessages(config.getFormExceptions())));
    }
    // The parent is cleared so that later loads of existing configs are not tied to English.
    config.setParentRepositoryItem(null);

    // The form switches to baseSearchConfig to change Base English's locale while it has derived
    // configs, then switches back to searchConfig for the rest.
    config.setItemDescriptorName("baseSearchConfig");
    config.setRepositoryId("baseEnglish");
    config.setValueProperty("locale", "fr");
    config.handleUpdate(request, response);
    System.out.println("C5: Base English (derived " + host.item("baseEnglish").getPropertyValue("derivedSearchConfigs")
        + ") locale en to fr: " + formMessages(config.getFormExceptions()));
    config.setItemDescriptorName("searchConfig");

    config.setRepositoryId("englishSiteA");
    // A new rule is added to the redirection service, then rule 0 is removed from the positioning
    // service.
    config.setCurrExpressionService(RULE_SERVICE_PATH + "RedirectionExpressionService");
    config.handleAddNewRule(request, response);
    System.out.print("C6: redirection after add " + rules(config.getRedirectionExpressionService()));
    config.setCurrExpressionService(RULE_SERVICE_PATH + "PositioningExpressionService");
    config.setCurrIndex(0);
    System.out.print("; positioning " + rules(config.getPositionExpressionService()));
    config.handleRemoveRule(request, response);
    System.out.println(", after removing rule 0 " + rules(config.getPositionExpressionService()));

    config.setRepositoryId("frenchSiteA");
    // Weightings are copied into French siteA from English siteA, from a missing config and from
    // Base English, with the exceptions reset each time.
    for (String uri : new String[] {Utils.getAssetURI(siteAConfig), "atgasset:/SearchConfigurationRepository/searchConfig/gone",
        Utils.getAssetURI(host.item("baseEnglish"))}) {
      config.resetFormExceptions();
      config.setPropertyWeightingSourceUri(uri);
      config.handleCopyPropertyWeightings(request, response);
      System.out.println("C7: French siteA from " + uri + ": " + (config.getFormError() ? formMessages(config.getFormExceptions())
          : weights((Collection<?>) config.getValueProperty("rankingProperties"))));
    }

    config.setRepositoryId("englishSiteA");
    // The printout shows the base rule services after a tab change with Base US chosen.
    config.setValueProperty("baseSearchConfig", new RepositoryFormHashtable(host.item("baseUS")));
    config.handleTabChange(request, response);
    System.out.println("C8: base rules after choosing Base US: exclusion " + rules(config.getExclusionExpressionServiceBase())
        + ", redirection " + rules(config.getRedirectionExpressionServiceBase()) + ", positioning "
        + rules(config.getPositionExpressionServiceBase()));

    config.setRepositoryId("englishSiteA");
    // Two views of the same load: English siteA's own prioritization values and those of its base.
    ResultPrioritizationValues[] views = {config.getResultPrioritizationValues(), config.getResultPrioritizationValuesForBase()};
    for (int i = 0; i < views.length; i++) {
      List<String> shares = new ArrayList<>();
      for (Object property : views[i].getIndividualPropertyRankingProperties()) {
        ResultPrioritizationValues.DisplayableRankingProperty drp = (ResultPrioritizationValues.DisplayableRankingProperty) property;
        // Each individual property prints as display name, absolute weight, "->" and relative
        // weight.
        shares.add(drp.getDisplayName() + " " + drp.getAbsoluteWeight() + "->" + drp.getRelativeWeight());
      }
      System.out.println("C9: " + (i == 0 ? "English siteA" : "its base") + " field " + views[i].getFieldRankingProperty().getRelativeWeight()
          + ", relevance " + views[i].getRelevanceRankingProperty().getRelativeWeight() + ", properties "
          + views[i].getPropertiesRankingProperty().getRelativeWeight() + " split " + shares);
    }
    List<String> available = new ArrayList<>();
    // Available ranking properties are listed by display name, after the read-only properties and
    // the field and relevance weightings.
    for (RepositoryItem property : config.getAvailableRankingProperties())
      available.add(property.getItemDisplayName());
    System.out.println("C9: read-only " + weights(config.getReadOnlyRankingProperties()) + ", field " + config.getFieldWeighting()
        + ", relevance " + config.getRelevanceWeighting() + ", available " + available);

    // S1-S8 search testing
    printSearchTestingJobs(host);

    // T1-T8 trees, lists, filters, list actions
    printTreeAndListJobs(host);
  }
}
