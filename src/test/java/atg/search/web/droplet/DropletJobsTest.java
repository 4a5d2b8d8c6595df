/*
 * Renders droplets through SearchAdminExample.render, which takes the droplet name and then pairs
 * of parameter name and value, and checks which open parameters came out, in order, and what each
 * one set. A host is started before every test, and tests read its items by key. The names helper
 * reduces a rendering to its sequence of open parameter names, and the ancestor helper formats one
 * rendered ancestor dimension. Jobs P1 to P4 each cover one droplet's normal output and its empty
 * or error branch.
 */
package atg.search.web.droplet;

import static example.SearchAdminExample.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import atg.repository.MutableRepositoryItem;
import atg.servlet.DynamoHttpServletRequest.Rendered;
import example.SearchAdminExample;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** Jobs P1-P4: the droplets' rendered open parameters and the parameters they set. */
public class DropletJobsTest {
  /**
   * Assigned in setUp before every test; tests read named items from it and create items in its
   * repository.
   */
  private SearchAdminExample.Host mHost;

  @Before
  public void setUp() throws Exception {
    mHost = SearchAdminExample.start();
  }

  /**
   * Keeps only the names, in render order, so that a test can compare the whole sequence of open
   * parameters against one list.
   */
  private static List<String> names(List<Rendered> pRendered) {
    List<String> names = new ArrayList<>();
    for (Rendered rendered : pRendered)
      names.add(rendered.name);
    return names;
  }

  /**
   * Casts the element parameter of an ancestorDimension rendering and joins service and value with
   * "=", as in site=siteA; any other element type makes the cast fail.
   */
  private static String ancestor(Rendered pRendered) {
    AncestorDimensionsList.AncestorDimensionFolderInfo info =
        (AncestorDimensionsList.AncestorDimensionFolderInfo) pRendered.parameters.get("element");
    return info.getDimensionService() + "=" + info.getDimensionValue();
  }

  /** Outlet gold sits in Outlet siteA (segment) in Outlet English (site, en) in a language folder. */
  @Test
  public void p1AncestorDimensions() throws Exception {
    List<Rendered> rendered = render("AncestorDimensionsList", "item", mHost.item("outletGold"));
    // One ancestorDimension rendering sits between outputStart and outputEnd.
    assertEquals(Arrays.asList("outputStart", "ancestorDimension", "outputEnd"), names(rendered));
    assertEquals("site=siteA", ancestor(rendered.get(1)));
    // Without an item parameter, only empty is rendered.
    assertEquals(Arrays.asList("empty"), names(render("AncestorDimensionsList")));
  }

  /** The language value is never listed; a transient config takes its ancestors from parentItem. */
  @Test
  public void p1LanguageSkippedAndTransientParent() throws Exception {
    // englishSiteA still renders outputStart and outputEnd, but with no ancestorDimension between
    // them.
    assertEquals(Arrays.asList("outputStart", "outputEnd"),
        names(render("AncestorDimensionsList", "item", mHost.item("englishSiteA"))));
    // The config is created but never added to the repository, so parentItem is what supplies its
    // ancestors.
    MutableRepositoryItem config = mHost.repository.createItem("searchConfig");
    List<Rendered> rendered = render("AncestorDimensionsList", "item", config, "parentItem", mHost.item("outletSiteA"));
    assertEquals(Arrays.asList("outputStart", "ancestorDimension", "outputEnd"), names(rendered));
    assertEquals("site=siteA", ancestor(rendered.get(1)));
  }

  @Test
  public void p2DerivedSearchConfigs() throws Exception {
    List<Rendered> rendered = render("DerivedSearchConfigList", "baseSearchConfig", mHost.item("baseOutletUS"));
    assertEquals(Arrays.asList("output"), names(rendered));
    List<String> shown = new ArrayList<>();
    // The assets parameter holds DerivedSearchConfig objects; joining display name and URI checks
    // both their order and their identity in one comparison.
    for (Object asset : (List<?>) rendered.get(0).parameters.get("assets")) {
      DerivedSearchConfigList.DerivedSearchConfig config = (DerivedSearchConfigList.DerivedSearchConfig) asset;
      shown.add(config.getDisplayName() + " " + config.getURI());
    }
    assertEquals(Arrays.asList(
        "/Outlet languages/Outlet English/Outlet siteA/Outlet gold atgasset:/SearchConfigurationRepository/searchConfig/outletGold",
        "/Outlet languages/Outlet other languages/Outlet siteA other languages "
            + "atgasset:/SearchConfigurationRepository/searchConfig/outletAnyLanguageSiteA"), shown);
  }

  @Test
  public void p2NoBaseIsErrorNoDerivedIsEmpty() throws Exception {
    List<Rendered> rendered = render("DerivedSearchConfigList");
    // Without a base config the droplet renders error, with the message in errorMsg.
    assertEquals(Arrays.asList("error"), names(rendered));
    assertEquals("No base search configuration was given.", rendered.get(0).parameters.get("errorMsg"));
    // A base config that has no derived configs renders empty rather than error.
    assertEquals(Arrays.asList("empty"), names(render("DerivedSearchConfigList", "baseSearchConfig", mHost.item("baseUS"))));
  }

  @Test
  public void p3LanguageInherited() throws Exception {
    List<Rendered> rendered = render("SearchConfigLanguageSelection", "item", mHost.item("englishSiteA"));
    assertEquals(Arrays.asList("outputStart", "languageInherited", "outputEnd"), names(rendered));
    // The inherited language is set on element as a display name, not as a locale code.
    assertEquals("English", rendered.get(1).parameters.get("element"));
    // otherLanguages renders only empty.
    assertEquals(Arrays.asList("empty"),
        names(render("SearchConfigLanguageSelection", "item", mHost.item("otherLanguages"))));
  }

  /**
   * Below the no-value language folder (ALL_OTHERS) the base config's locale names the language,
   * else the "All others" label; with no language folder at all, the config's derived locale.
   */
  @Test
  public void p3LanguageFallBacks() throws Exception {
    // get(1) is the middle rendering, the one between outputStart and outputEnd.
    assertEquals("English (United States)", render("SearchConfigLanguageSelection",
        "item", mHost.item("outletAnyLanguageSiteA")).get(1).parameters.get("element"));
    MutableRepositoryItem config = mHost.repository.createItem("searchConfig");
    // elementName changes the parameter the value is set under, so the label is read from language
    // rather than element.
    assertEquals("All others", render("SearchConfigLanguageSelection", "item", config,
        "parentItem", mHost.item("outletOtherLanguages"), "elementName", "language").get(1).parameters.get("language"));
    List<Rendered> rendered = render("SearchConfigLanguageSelection", "item", config);
    assertEquals(Arrays.asList("outputStart", "languageNotInherited", "outputEnd"), names(rendered));
    // With no parent and no derived locale, languageNotInherited renders with a null element.
    assertNull(rendered.get(1).parameters.get("element"));
    // Setting derivedLocale to fr on the same unsaved config makes element read French.
    config.setPropertyValue("derivedLocale", "fr");
    assertEquals("French", render("SearchConfigLanguageSelection", "item", config).get(1).parameters.get("element"));
  }

  /** Outlet gold: exclusion rules 2 of 3 enabled, one redirection rule, no positioning rule. */
  @Test
  public void p4RuleCounts() throws Exception {
    // a rule whose enabled flag is unset is not counted
    ((MutableRepositoryItem) mHost.item("outletRule1")).setPropertyValue("enabled", null);
    // Each row holds the tab constant, the single open parameter expected for it, and the expected
    // count as text, which Integer.valueOf turns into the value compared.
    String[][] tabs = {{SearchConfigSummary.EXCLUSION_RULES_TAB, "exclusionRules", "2"},
        {SearchConfigSummary.REDIRECTION_RULES_TAB, "redirectionRules", "1"},
        {SearchConfigSummary.POSITIONING_RULES_TAB, "positioningRules", "0"}};
    for (String[] tab : tabs) {
      List<Rendered> rendered = render("SearchConfigSummary", "item", mHost.item("outletGold"), "tab", tab[0]);
      assertEquals(Arrays.asList(tab[1]), names(rendered));
      assertEquals(Integer.valueOf(tab[2]), rendered.get(0).parameters.get("element"));
    }
    // A tab name the droplet does not know renders only empty.
    assertEquals(Arrays.asList("empty"), names(render("SearchConfigSummary", "item", mHost.item("outletGold"), "tab", "other")));
  }

  /** useBase only for a search config with the flag (not a base config), else the count; errors set "error". */
  @Test
  public void p4UseBaseAgainstCountAndError() throws Exception {
    String tab = SearchConfigSummary.PROPERTY_WEIGHTING_TAB;
    // outletGold carries the flag, so the weighting tab sets useBase to TRUE and leaves out
    // element.
    Rendered useBase = render("SearchConfigSummary", "item", mHost.item("outletGold"), "tab", tab).get(0);
    assertEquals("propertyWeighting", useBase.name);
    assertEquals(Boolean.TRUE, useBase.parameters.get("useBase"));
    assertFalse(useBase.parameters.containsKey("element"));
    // englishSiteA gets the count, 4, and no useBase key at all.
    Rendered count = render("SearchConfigSummary", "item", mHost.item("englishSiteA"), "tab", tab).get(0);
    assertEquals(4, count.parameters.get("element"));
    assertFalse(count.parameters.containsKey("useBase"));
    // baseOutletUS also gets a count, here 0, and no useBase key.
    Rendered base = render("SearchConfigSummary", "item", mHost.item("baseOutletUS"), "tab", tab).get(0);
    assertEquals(0, base.parameters.get("element"));
    assertFalse(base.parameters.containsKey("useBase"));
    // Passing a String as the item still renders the tab's own open parameter, but with the
    // parameter error set to "error".
    Rendered error = render("SearchConfigSummary", "item", "not an item", "tab", tab).get(0);
    assertEquals("propertyWeighting", error.name);
    assertEquals("error", error.parameters.get("error"));
  }
}
