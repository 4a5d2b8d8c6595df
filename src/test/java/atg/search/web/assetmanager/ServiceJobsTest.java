/*
 * Checks five services of the search admin against a newly started example host. The date range
 * converter is looked up by name and converts both ways between a page pattern given in the tag
 * attributes and stored MM/dd/yyyy values, with an optional count after "=". The constraint
 * converter engine turns wrapped search constraints into text models, using a meta properties
 * helper for display names and a message bundle for texts. The facet helper's modified check reads
 * the host workspace and the current project. The configuration's context root and the asset
 * picker's default view are checked last.
 */
package atg.search.web.assetmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.droplet.TagConversionException;
import atg.droplet.TagConverter;
import atg.droplet.TagConverterManager;
import atg.epub.project.Project;
import atg.multisite.SiteManager;
import atg.repository.search.MetaPropertiesHelper;
import atg.repository.search.MetaProperty;
import atg.search.refinement.FacetHelper;
import atg.search.routing.command.search.*;
import atg.search.routing.utils.Language;
import atg.search.web.assetpicker.servlet.AssetPickerFormHandler;
import atg.versionmanager.Workspace;
import atg.web.assetmanager.Utils;
import atg.web.constraintconverter.ConstraintConverterEngine;
import atg.web.constraintconverter.ConstraintModel;
import example.SearchAdminExample;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.Before;
import org.junit.Test;

/** Jobs M1-M5: the date range converter, constraint texts, facet helper, configuration, asset picker. */
public class ServiceJobsTest {
  private SearchAdminExample.Host mHost;
  private TagConverter mDateRange;
  /**
   * Tag attributes handed to the converter; the daterange entry holds the page date pattern.
   */
  private final Properties mAttributes = new Properties();

  @Before
  public void setUp() throws Exception {
    mHost = SearchAdminExample.start();
    // Fetched from the global TagConverterManager by name, so m1 checks whatever is registered
    // under DateRange.
    mDateRange = TagConverterManager.getTagConverterByName("DateRange");
    mAttributes.setProperty("daterange", "dd.MM.yyyy");
  }

  @Test
  public void m1RegistersDateRangeConverter() {
    assertTrue(mDateRange instanceof DateRangeConverter);
  }

  /** Page values (tag pattern) to stored MM/dd/yyyy, with no request. */
  @Test
  public void dateRangePageToStored() throws Exception {
    // Page to stored: surrounding spaces are trimmed, each date of a range is rewritten, a count
    // suffix such as =2 is kept, and text that is no date passes through; no request is needed.
    assertEquals("01/31/1980-02/28/1980=2", mDateRange.convertStringToObject(null, " 31.01.1980-28.02.1980=2 ", mAttributes));
    assertEquals("01/31/1980=3", mDateRange.convertStringToObject(null, "31.01.1980=3", mAttributes));
    assertEquals("01/31/1980", mDateRange.convertStringToObject(null, "31.01.1980", mAttributes));
    assertEquals("All other values=5", mDateRange.convertStringToObject(null, "All other values=5", mAttributes));
    try {
      // A date that does not match the pattern throws, and the message quotes the date part
      // without its count.
      mDateRange.convertStringToObject(null, "1980/31/01=3", mAttributes);
      fail();
    } catch (TagConversionException e) {
      assertEquals("Cannot convert \"1980/31/01\" to a date", e.getMessage());
    }
  }

  /** Stored MM/dd/yyyy values (times ignored) to the tag pattern; unparsable ones come back as given. */
  @Test
  public void dateRangeStoredToPage() throws Exception {
    // Stored to page: a time after a date is dropped; text that does not parse, such as "Jan
    // 1980", comes back unchanged; null gives null.
    assertEquals("31.01.1980-28.02.1980=2",
        mDateRange.convertObjectToString(mHost.request, "01/31/1980 00:00:00-02/28/1980 23:59:59=2", mAttributes));
    assertEquals("31.01.1980=3", mDateRange.convertObjectToString(mHost.request, "01/31/1980=3", mAttributes));
    assertEquals("31.01.1980", mDateRange.convertObjectToString(mHost.request, "01/31/1980", mAttributes));
    assertEquals("All other values=5", mDateRange.convertObjectToString(mHost.request, "All other values=5", mAttributes));
    assertEquals("Jan 1980=3", mDateRange.convertObjectToString(mHost.request, "Jan 1980=3", mAttributes));
    assertNull(mDateRange.convertObjectToString(mHost.request, null, mAttributes));
  }

  /**
   * Wraps each constraint, null included, in a ConstraintDiagnostic and converts the list with the
   * shared meta properties helper and the example bundle.
   */
  private static List<ConstraintModel> convert(DocumentSetConstraint... pConstraints) {
    List<ConstraintDiagnostic> diagnostics = new ArrayList<>();
    for (DocumentSetConstraint constraint : pConstraints)
      diagnostics.add(new ConstraintDiagnostic(constraint));
    return ConstraintConverterEngine.convertConstraints(diagnostics, SearchRepositoryUtils.getMetaPropertiesHelper(),
        SearchAdminExample.CONSTRAINT_BUNDLE);
  }

  /**
   * A group keeps its operation and its children in order; a diagnostic without constraint and a constraint of
   * another kind, at the top or in a group, are skipped.
   */
  @Test
  public void m2ConvertsGroupsWithChildren() {
    // A lambda constraint, a kind the engine has no text for.
    DocumentSetConstraint otherKind = pDocument -> true;
    // Input: an OR group holding a URL constraint, an inner AND group and the unknown kind; then
    // null, the unknown kind again and an item format constraint.
    List<ConstraintModel> models = convert(new ConstraintsGroup(BooleanExpressionType.OR, new URLConstraint("/a.html"),
        new ConstraintsGroup(BooleanExpressionType.AND, new KeywordConstraint()), otherKind), null, otherKind,
        new ItemFormatConstraint("pdf"));
    // Only the group and the item format constraint become models; null and the unknown kind are
    // skipped at the top.
    assertEquals(2, models.size());
    ConstraintModel group = models.get(0);
    assertEquals("Any of the following", group.getText());
    assertEquals(BooleanExpressionType.OR, group.getBooleanType());
    assertEquals("URL is /a.html", group.getChildren().get(0).getText());
    assertNull(group.getChildren().get(0).getBooleanType());
    ConstraintModel inner = group.getChildren().get(1);
    assertEquals(BooleanExpressionType.AND, inner.getBooleanType());
    assertEquals("All of the following", inner.getText());
    assertEquals("Tagged with keywords", inner.getChildren().get(0).getText());
    assertEquals("Item format is pdf", models.get(1).getText());
    // The unknown kind inside the group is skipped too, which leaves two children.
    assertEquals(2, group.getChildren().size());
  }

  /** A conversion that another one interrupts keeps its own constraints and meta properties helper. */
  @Test
  public void m2ConcurrentConversionsStayApart() throws Exception {
    List<ConstraintModel> other = new ArrayList<>();
    // On its first lookup this helper runs a whole second conversion on another thread and waits
    // for it; it returns null, so the outer conversion has no display names.
    MetaPropertiesHelper interrupted = new MetaPropertiesHelper() {
      @Override
      public MetaProperty getPropertyByName(String pName) {
        if (other.isEmpty()) {
          Thread thread = new Thread(
              () -> other.addAll(convert(new StringConstraint("brand", StringConstraint.Operation.EQUAL, "Acme", true))));
          thread.start();
          try {
            thread.join();
          } catch (InterruptedException e) {
            throw new IllegalStateException(e);
          }
        }
        return null;
      }
    };
    List<String> texts = new ArrayList<>();
    for (ConstraintModel model : ConstraintConverterEngine.convertConstraints(Arrays.asList(
        new ConstraintDiagnostic(new StringConstraint("brand", StringConstraint.Operation.EQUAL, "acme", false)),
        new ConstraintDiagnostic(new StringConstraint("brand", StringConstraint.Operation.EQUAL, "x", true))),
        interrupted, SearchAdminExample.CONSTRAINT_BUNDLE))
      texts.add(model.getText());
    // The nested conversion used the shared helper and shows "Brand", while the outer one still
    // shows "brand" and its own values, so the two conversions did not mix.
    assertEquals("Brand is \"Acme\" (case sensitive)", other.get(0).getText());
    assertEquals(Arrays.asList("brand is \"acme\" (any case)", "brand is \"x\" (case sensitive)"), texts);
  }

  /** Each constraint type's key and parameters, meta property display names and values applied. */
  @Test
  public void eachConstraintTypeText() throws Exception {
    // One constraint of each type and operation, with dates parsed as yyyy-MM-dd.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    List<String> texts = new ArrayList<>();
    for (ConstraintModel model : convert(
        new DateConstraint(DateConstraint.Operation.BEFORE, df.parse("2020-01-31"), null),
        new DateConstraint(DateConstraint.Operation.AFTER, df.parse("2020-02-01"), null),
        new DateConstraint(DateConstraint.Operation.BETWEEN, df.parse("2020-01-31"), df.parse("2020-03-01")),
        new FileExtensionConstraint("doc"), new LanguageConstraint(Language.valueOf("fr")),
        new NumericConstraint("rating", NumericConstraint.Operation.EQUAL, 5, null),
        new NumericConstraint("price", NumericConstraint.Operation.LESS_THAN, 10, null),
        new NumericConstraint("weight", NumericConstraint.Operation.GREATER_THAN, 2.5, null),
        new NumericConstraint("price", NumericConstraint.Operation.BETWEEN, 1, 5),
        new SetConstraint("/docs", true), new SetConstraint("/docs", false),
        new StringConstraint("brand", StringConstraint.Operation.EQUAL, "Acme", true),
        new StringConstraint("brand", StringConstraint.Operation.EQUAL, "acme", false),
        new StringConstraint("sku", StringConstraint.Operation.STARTS_WITH, "A1", true),
        new StringConstraint("brand", StringConstraint.Operation.STARTS_WITH, "ac", false)))
      texts.add(model.getText());
    // Numbers are printed as decimals, so 10 shows as "10.0"; rating 5 reads "five stars"; weight
    // and sku appear under their raw names.
    assertEquals(Arrays.asList("Dated before 2020-01-31", "Dated after 2020-02-01",
        "Dated between 2020-01-31 and 2020-03-01", "File extension is doc", "Language is fr",
        "Rating equals five stars", "Price is less than 10.0", "weight is greater than 2.5",
        "Price is between 1.0 and 5.0", "In /docs and its subfolders", "In /docs, not in its subfolders",
        "Brand is \"Acme\" (case sensitive)", "Brand is \"acme\" (any case)",
        "sku starts with \"A1\" (case sensitive)", "Brand starts with \"ac\" (any case)"), texts);
  }

  /** Deleted facet: modified even without a project; working version in the project's workspace: modified. */
  @Test
  public void m3FacetModified() {
    FacetHelper facets = (FacetHelper) mHost.resolve(SearchAdminExample.FACET_HELPER_PATH);
    // facetColor checked out in the host workspace counts as modified, facetSize does not, and
    // facetGone, which no longer exists, does.
    mHost.workspace.checkOut(mHost.item("facetColor"));
    assertTrue(facets.hasFacetBeenModified("facetColor"));
    assertFalse(facets.hasFacetBeenModified("facetSize"));
    assertTrue(facets.hasFacetBeenModified("facetGone"));
    // Under a project whose workspace holds no checkout, facetColor is not modified; with no
    // project it is not modified either, yet the missing facet still is.
    Utils.setCurrentProject(new Project(new Workspace("ws-unknown"), true));
    assertFalse(facets.hasFacetBeenModified("facetColor"));
    Utils.setCurrentProject(null);
    assertFalse(facets.hasFacetBeenModified("facetColor"));
    assertTrue(facets.hasFacetBeenModified("facetGone"));
  }

  @Test
  public void m4ContextRoot() {
    // The configuration component reports the web context root of the admin pages.
    assertEquals("/search-admin", ((Configuration) mHost.resolve(SearchAdminExample.CONFIGURATION_PATH)).getContextRoot());
  }

  /** "Browse" only with multisite on and a tree component whose dimension tree splits by site. */
  @Test
  public void m5DefaultView() {
    AssetPickerFormHandler picker = (AssetPickerFormHandler) mHost.resolve(SearchAdminExample.ASSET_PICKER_PATH);
    SiteManager.getSiteManager().setMultisiteEnabled(true);
    // With multisite on and the default tree component, the picker opens in Browse.
    assertEquals("Browse", picker.getView());
    // The view is cleared before each further check so that a default is chosen again.
    picker.setView(null);
    // An empty tree component gives Search.
    picker.getAssetInfo(null, null).getAttributes().put("treeComponent", "");
    assertEquals("Search", picker.getView());
    picker.setView(null);
    // With multisite off, even the search config tree gives Search.
    SiteManager.getSiteManager().setMultisiteEnabled(false);
    picker.getAssetInfo(null, null).getAttributes().put("treeComponent", "/atg/search/web/assetmanager/tree/SearchConfigTreeDefinition");
    assertEquals("Search", picker.getView());
  }
}
