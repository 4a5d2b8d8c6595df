/*
 * Checks the search configuration form handler: merging a configuration's ranking properties and
 * rules with its base on load, validated update and add, base locale changes, adding and removing
 * rules, copying weightings, rereading base rules on tab change, and the read-only views. setUp
 * loads englishSiteA into the form. After a refused update the tests set the id again to reload a
 * clean form. weigh() edits rows of the form's rankingProperties list, and useRules points the
 * rule handlers at one expression service and rule index. Results are checked both in the form and
 * in the repository items.
 */
package atg.search.web.assetmanager;

import static example.SearchAdminExample.RULE_SERVICE_PATH;
import static example.SearchAdminExample.expression;
import static example.SearchAdminExample.formMessages;
import static example.SearchAdminExample.rules;
import static example.SearchAdminExample.weights;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.servlet.RepositoryFormHashtable;
import atg.search.config.parser.SearchConfigRule;
import atg.web.assetmanager.Utils;
import example.SearchAdminExample;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** Jobs C1-C9: the search configuration editor, on the components and data of SearchAdminExample.start(). */
public class SearchConfigJobsTest {
  /**
   * Query and action XML as rules() prints a rule: FREE is the base exclusion rule, HELP the base
   * redirection rule, NEW the base positioning rule. rules() appends " (off)" to a disabled rule.
   */
  private static final String FREE = "<query><pattern>free*</pattern></query><action><exclude>all</exclude></action>";
  private static final String HELP = "<query><pattern>help</pattern></query><action><redirect>/help</redirect></action>";
  private static final String NEW = "<query><pattern>new*</pattern></query><action><position>top</position></action>";

  private SearchAdminExample.Host mHost;
  private SearchConfigFormHandler mForm;

  @Before
  public void setUp() throws Exception {
    mHost = SearchAdminExample.start();
    mForm = (SearchConfigFormHandler) mHost.resolve("/atg/search/web/assetmanager/SearchConfigFormHandler");
    // Every test starts with englishSiteA loaded.
    mForm.setRepositoryId("englishSiteA");
  }

  private String messages() { return formMessages(mForm.getFormExceptions()).toString(); }

  private String stored(String pId, String pProperty) {
    return String.valueOf(mHost.item(pId).getPropertyValue(pProperty));
  }

  /**
   * Reads the repository rather than the form. Its order (Field, Relevance, Price, Brand) differs
   * from the form's alphabetical list of all properties.
   */
  private String storedWeights(String pId) {
    return weights((Collection<?>) mHost.item(pId).getPropertyValue("rankingProperties")).toString();
  }

  /** Sets the form weighting of the ranking property shown under pDisplayName. */
  private void weigh(String pDisplayName, String pWeighting) {
    // Rows are matched on the displayName of each row's repository item, and the weighting goes
    // under the key WEIGHTING. A name with no match changes nothing.
    for (Object property : (List<?>) mForm.getValueProperty("rankingProperties")) {
      RepositoryFormHashtable row = (RepositoryFormHashtable) property;
      if (pDisplayName.equals(row.getRepositoryItem().getPropertyValue("displayName")))
        row.put("WEIGHTING", pWeighting);
    }
  }

  private boolean update() throws Exception { return mForm.handleUpdate(mHost.request, mHost.response); }

  /** A new configuration under pParent with a dimension value and a base, added through the form. */
  private boolean add(String pParent, String pValue, String pBase) throws Exception {
    mForm.setRepositoryId(null);
    mForm.setParentRepositoryItem(mHost.item(pParent));
    // Called before the values are set so the new item starts from the default weightings; c4
    // shows that these are Relevance 100 alone.
    mForm.initPropertyWeightings();
    mForm.setValueProperty("displayName", "New");
    mForm.setValueProperty("useBaseRanks", "false");
    mForm.setValueProperty("dimensionValue", pValue);
    // The base is given as a RepositoryFormHashtable wrapping the item, as the form holds linked
    // items.
    mForm.setValueProperty("baseSearchConfig", new RepositoryFormHashtable(mHost.item(pBase)));
    return mForm.handleAdd(mHost.request, mHost.response);
  }

  private void useRules(String pService, int pIndex) {
    // For example, "Exclusion" gives RULE_SERVICE_PATH + "ExclusionExpressionService"; pIndex
    // picks the rule inside that service.
    mForm.setCurrExpressionService(RULE_SERVICE_PATH + pService + "ExpressionService");
    mForm.setCurrIndex(pIndex);
  }

  @Test
  public void c1LoadMergesDefaultRankingsAndRules() throws Exception {
    // The form lists every ranking property alphabetically, with 0 for those englishSiteA does not
    // store.
    assertEquals("[Brand 0.0, Color 0.0, Field 40.0, On sale 0.0, Price 20.0, Release date 0.0, Relevance 40.0]",
        weights((Collection<?>) mForm.getValueProperty("rankingProperties")).toString());
    assertEquals(2, mForm.getExclusionExpressionService().getRuleList().size());
    // With no own positioning rules the service shows one blank rule.
    assertEquals("[blank]", rules(mForm.getPositionExpressionService()).toString());
    // the base's enabled rules only; the one in disabledBaseRules shown disabled
    assertEquals("[" + FREE + "]", rules(mForm.getExclusionExpressionServiceBase()).toString());
    assertEquals("[" + HELP + " (off)]", rules(mForm.getRedirectionExpressionServiceBase()).toString());
    // a base rule whose enabled flag is unset is left out as a disabled one
    ((MutableRepositoryItem) mHost.item("baseOld")).setPropertyValue("enabled", null);
    mForm.setRepositoryId("englishSiteA");
    assertEquals("[" + FREE + "]", rules(mForm.getExclusionExpressionServiceBase()).toString());
    // frenchSiteA stores no weightings, so it shows Relevance 100 and relevance defaultRank 0, and
    // its base has no redirection rules.
    mForm.setRepositoryId("frenchSiteA");
    assertEquals("[Brand 0.0, Color 0.0, Field 0.0, On sale 0.0, Price 0.0, Release date 0.0, Relevance 100.0]",
        weights((Collection<?>) mForm.getValueProperty("rankingProperties")).toString());
    assertEquals(0, mForm.getRelevanceRankingProperty().getRepositoryItem().getPropertyValue("defaultRank"));
    assertTrue(mForm.getRedirectionExpressionServiceBase().getRuleList().isEmpty());
  }

  @Test
  public void c2UpdateSavesRulesDropsZeroWeightsAndSortsFolder() throws Exception {
    RepositoryItem siteA = mHost.item("englishSiteA"), otherSites = mHost.item("englishOtherSites");
    ((MutableRepositoryItem) mHost.item("english")).setPropertyValue("searchConfigs", new ArrayList<>(Arrays.asList(otherSites, siteA)));
    weigh("Field", "50");
    weigh("Relevance", "30");
    SearchConfigRule rule = mForm.getPositionExpressionService().getRuleList().get(0);
    rule.setQueryExpression(expression("query", "pattern", "boot*"));
    rule.setActionExpression(expression("action", "position", "top"));
    useRules("Exclusion", 1);
    mForm.handleRemoveRule(mHost.request, mHost.response);
    assertTrue(update());
    // 50 + 20 + 30 = 100 passes. Brand at 0 is dropped and its rpBrand item deleted, and the
    // exclusion rule removed at index 1 (ruleSocks) is deleted too.
    assertEquals("[Field 50.0, Price 20.0, Relevance 30.0]", storedWeights("englishSiteA"));
    assertNull(mHost.repository.getItem("rpBrand", "rankingProperty"));
    assertNull(mHost.repository.getItem("ruleSocks", "searchRule"));
    assertEquals("[searchRule:ruleShoes]", stored("englishSiteA", "exclusionRules"));
    assertEquals("[]", stored("englishSiteA", "redirectionRules"));
    // The edited blank positioning rule is saved as a new item with query and action in separate
    // properties and ruleType positioning.
    RepositoryItem saved = (RepositoryItem) ((List<?>) siteA.getPropertyValue("positioningRules")).get(0);
    assertEquals("<query><pattern>boot*</pattern></query>", saved.getPropertyValue("rule"));
    assertEquals("<action><position>top</position></action>", saved.getPropertyValue("action"));
    assertEquals("positioning", saved.getPropertyValue("ruleType"));
    assertEquals(Arrays.asList(siteA, otherSites), mHost.item("english").getPropertyValue("searchConfigs"));
    // read back as written
    mForm.setRepositoryId("englishSiteA");
    assertEquals("[<query><pattern>boot*</pattern></query><action><position>top</position></action>]",
        rules(mForm.getPositionExpressionService()).toString());
  }

  @Test
  public void c3UpdateRefusedLeavesItem() throws Exception {
    // 80 + 30 + 20 (Price) = 130, so the update is refused.
    weigh("Field", "80");
    weigh("Relevance", "30");
    assertFalse(update());
    assertEquals("[The weightings must add up to 100.]", messages());
    mForm.setRepositoryId("englishSiteA");
    // Each refused update is followed by a reload, so only one fault is present at a time.
    mForm.getRedirectionExpressionService().getRuleList().get(0).setActionExpression(expression("action", "redirect", "/sale"));
    assertFalse(update());
    assertEquals("[Redirection rule: Rule 1 has no query.]", messages());
    mForm.setRepositoryId("englishSiteA");
    mForm.getExclusionExpressionService().getRuleList().get(0).setQueryExpression(expression("query", "pattern", "sh*oe"));
    assertFalse(update());
    assertEquals("[The search pattern is not valid.]", messages());
    // None of the three refused updates changed the stored weightings or rules.
    assertEquals("[Field 40.0, Relevance 40.0, Price 20.0, Brand 0.0]", storedWeights("englishSiteA"));
    assertEquals("[]", stored("englishSiteA", "redirectionRules"));
  }

  @Test
  public void weightingTotalWithoutWeightedPropertyIsFieldPlusRelevance() throws Exception {
    // 60 + 30 + 0 = 90 fails; with Relevance 40 the total is 100, and Price at 0 is dropped.
    weigh("Field", "60");
    weigh("Relevance", "30");
    weigh("Price", "0");
    assertFalse(update());
    assertEquals("[The weightings must add up to 100.]", messages());
    weigh("Relevance", "40");
    assertTrue(update());
    assertEquals("[Field 60.0, Relevance 40.0]", storedWeights("englishSiteA"));
  }

  @Test
  public void c4AddChecksBaseLocaleAndValueThenSortsFolder() throws Exception {
    // english is an en folder, so the French base is refused; an empty value is refused next.
    assertFalse(add("english", "siteB", "baseFrench"));
    assertEquals("[The base search configuration's language does not match this configuration's language.]", messages());
    assertFalse(add("english", "", "baseEnglish"));
    assertEquals("[Choose a value of Site for the search configuration.]", messages());
    // The new configuration lands between englishSiteA and the all-others configuration, with the
    // default Relevance 100 only.
    assertTrue(add("english", "siteB", "baseEnglish"));
    RepositoryItem added = mForm.getRepositoryItem();
    assertEquals(Arrays.asList(mHost.item("englishSiteA"), added, mHost.item("englishOtherSites")),
        mHost.item("english").getPropertyValue("searchConfigs"));
    assertEquals("[Relevance 100.0]", weights((Collection<?>) added.getPropertyValue("rankingProperties")).toString());
  }

  @Test
  public void localeChecksCompareTheLanguageWithTheBaseLocale() throws Exception {
    // a base more specific than the folder's language (en_US for en)
    assertFalse(add("english", "siteB", "baseUS"));
    assertEquals("[The base search configuration's language does not match this configuration's language.]", messages());
    // below the language root the value is the language
    assertFalse(add("languages", "fr", "baseEnglish"));
    assertEquals("[The language value is not valid.]", messages());
    assertTrue(add("languages", "en_US", "baseEnglish"));
  }

  @Test
  public void c5BaseLocaleChangeOnlyWithoutDerivedConfigs() throws Exception {
    // Switching the item descriptor lets the same form edit base configurations. baseEnglish has
    // configurations derived from it, so its locale stays en, while baseUS changes to fr.
    mForm.setItemDescriptorName("baseSearchConfig");
    mForm.setRepositoryId("baseEnglish");
    mForm.setValueProperty("locale", "fr");
    assertFalse(update());
    assertEquals("[The locale cannot change while search configurations derive from this base configuration.]", messages());
    assertEquals("en", stored("baseEnglish", "locale"));
    mForm.setRepositoryId("baseUS");
    mForm.setValueProperty("locale", "fr");
    assertTrue(update());
    assertEquals("fr", stored("baseUS", "locale"));
  }

  @Test
  public void c6AddAndRemoveRulesOfTheNamedService() throws Exception {
    useRules("Redirection", 0);
    // A new blank redirection rule is added. Removing it queues nothing for deletion, but removing
    // the stored exclusion rule at index 0 queues ruleShoes and leaves one rule.
    mForm.handleAddNewRule(mHost.request, mHost.response);
    assertEquals("[blank, blank]", rules(mForm.getRedirectionExpressionService()).toString());
    mForm.handleRemoveRule(mHost.request, mHost.response);
    assertTrue(mForm.mSearchRulesForDeleting.isEmpty());
    useRules("Exclusion", 0);
    mForm.handleRemoveRule(mHost.request, mHost.response);
    assertEquals(Collections.singletonList(mHost.item("ruleShoes")), mForm.mSearchRulesForDeleting);
    assertEquals(1, mForm.getExclusionExpressionService().getRuleList().size());
  }

  @Test
  public void c7CopyWeightingsFromAnotherConfig() throws Exception {
    String source = Utils.getAssetURI(mHost.item("englishSiteA"));
    // Three sources: a valid configuration, a missing asset, and a base configuration that is not
    // a searchConfig.
    String[] uris = {source, "atgasset:/SearchConfigurationRepository/searchConfig/gone", Utils.getAssetURI(mHost.item("baseEnglish"))};
    String[] shown = {"[Brand 0.0, Color 0.0, Field 40.0, On sale 0.0, Price 20.0, Release date 0.0, Relevance 40.0]",
        "[No asset " + uris[1] + " to copy from.]", "[The asset " + uris[2] + " is not a searchConfig.]"};
    for (int i = 0; i < uris.length; i++) {
      mForm.setRepositoryId("frenchSiteA");
      mForm.resetFormExceptions();
      mForm.setPropertyWeightingSourceUri(uris[i]);
      // The handler returns true even when the copy fails, so the outcome is read from the
      // weightings or the messages.
      assertTrue(mForm.handleCopyPropertyWeightings(mHost.request, mHost.response));
      assertEquals(shown[i], i == 0 ? weights((Collection<?>) mForm.getValueProperty("rankingProperties")).toString() : messages());
    }
    // Copying reads the source and leaves englishSiteA's stored weightings as they were.
    assertEquals("[Field 40.0, Relevance 40.0, Price 20.0, Brand 0.0]", storedWeights("englishSiteA"));
    // a source that uses its base's ranks gives the base's
    ((MutableRepositoryItem) mHost.item("englishSiteA")).setPropertyValue("useBaseRanks", true);
    mForm.setPropertyWeightingSourceUri(source);
    mForm.handleCopyPropertyWeightings(mHost.request, mHost.response);
    assertEquals("[Brand 1.5, Color 0.0, Field 30.0, On sale 0.0, Price 2.5, Release date 0.0, Relevance 50.0]",
        weights((Collection<?>) mForm.getValueProperty("rankingProperties")).toString());
  }

  @Test
  public void c8TabChangeRereadsBaseRulesOnlyWhenTheBaseChanged() throws Exception {
    // Without a base change, the tab change keeps the disabled flag set in the form.
    mForm.getExclusionExpressionServiceBase().getRuleList().get(0).setEnabled(false);
    mForm.handleTabChange(mHost.request, mHost.response);
    assertEquals("[" + FREE + " (off)]", rules(mForm.getExclusionExpressionServiceBase()).toString());
    // A new base makes the tab change reread the rules: baseUS has no exclusion rules and one
    // redirection rule.
    mForm.setValueProperty("baseSearchConfig", new RepositoryFormHashtable(mHost.item("baseUS")));
    mForm.handleTabChange(mHost.request, mHost.response);
    assertEquals("[]", rules(mForm.getExclusionExpressionServiceBase()).toString());
    assertEquals("[<query><pattern>sale</pattern></query><action><redirect>/us/sale</redirect></action>]",
        rules(mForm.getRedirectionExpressionServiceBase()).toString());
    // A null base empties the base rules and hides the base view.
    mForm.setValueProperty("baseSearchConfig", new RepositoryFormHashtable(null));
    mForm.handleTabChange(mHost.request, mHost.response);
    assertTrue(mForm.getRedirectionExpressionServiceBase().getRuleList().isEmpty());
    assertFalse(mForm.getShowBaseConfig());
  }

  @Test
  public void c9ReadOnlyViews() throws Exception {
    // The own view shows Field 40 and a properties share of 20.
    ResultPrioritizationValues own = mForm.getResultPrioritizationValues();
    assertEquals(40f, own.getFieldRankingProperty().getRelativeWeight(), 0);
    assertEquals(20f, own.getPropertiesRankingProperty().getRelativeWeight(), 0);
    // the base's properties share (20) split by absolute weight: brand 1.5, price 2.5
    List<String> split = new ArrayList<>();
    // Brand 1.5 and Price 2.5 add up to 4, so Brand gets 1.5 / 4 × 20 = 7.5 and Price gets 2.5 / 4
    // × 20 = 12.5.
    for (Object property : mForm.getResultPrioritizationValuesForBase().getIndividualPropertyRankingProperties()) {
      ResultPrioritizationValues.DisplayableRankingProperty drp = (ResultPrioritizationValues.DisplayableRankingProperty) property;
      split.add(drp.getDisplayName() + " " + drp.getRelativeWeight());
    }
    assertEquals("[Brand 7.5, Color 0.0, On sale 0.0, Price 12.5, Release date 0.0]", split.toString());
    assertEquals(40f, mForm.getFieldWeighting(), 0);
    assertEquals(40f, mForm.getRelevanceWeighting(), 0);
    assertEquals("[Field 40.0, Relevance 40.0, Price 20.0, Brand 0.0]", weights(mForm.getReadOnlyRankingProperties()).toString());
    ((MutableRepositoryItem) mHost.item("englishSiteA")).setPropertyValue("useBaseRanks", true);
    // With useBaseRanks set, the read-only list switches to the base's weightings.
    assertEquals("[Field 30.0, Relevance 50.0, Price 2.5, Brand 1.5]", weights(mForm.getReadOnlyRankingProperties()).toString());
    List<String> available = new ArrayList<>();
    // The available properties are all seven, sorted by display name.
    for (RepositoryItem property : mForm.getAvailableRankingProperties())
      available.add(property.getItemDisplayName());
    assertEquals("[Brand, Color, Field, On sale, Price, Release date, Relevance]", available.toString());
  }

  @Test
  public void savedBaseRuleSwitchesBecomeDisabledBaseRules() throws Exception {
    // HELP is switched on and NEW off. The update stores only baseNew in disabledBaseRules, and
    // reloading shows both switches as saved.
    mForm.getRedirectionExpressionServiceBase().getRuleList().get(0).setEnabled(true);
    mForm.getPositionExpressionServiceBase().getRuleList().get(0).setEnabled(false);
    assertTrue(update());
    assertEquals("[baseNew]", stored("englishSiteA", "disabledBaseRules"));
    mForm.setRepositoryId("englishSiteA");
    assertEquals("[" + HELP + "]", rules(mForm.getRedirectionExpressionServiceBase()).toString());
    assertEquals("[" + NEW + " (off)]", rules(mForm.getPositionExpressionServiceBase()).toString());
  }
}
