/*
 * Checks the property-ranking form handler: loading a ranking property's valueRanks into form
 * rows, manual updates with row validation, automatic range generation from low and high ends, and
 * copying rankings from another search configuration asset. Each helper first loads an item by
 * setting the repository id. It then fills the RepositoryFormMap keys and values, or the range
 * fields, calls a handle method, and returns either formMessages of the exceptions or the stored
 * values. byRank and formMessages from SearchAdminExample turn results into strings, and the
 * assertions compare those strings.
 */
package atg.search.web.assetmanager;

import static example.SearchAdminExample.byRank;
import static example.SearchAdminExample.formMessages;
import static org.junit.Assert.assertEquals;

import atg.repository.servlet.RepositoryFormMap;
import atg.web.assetmanager.Utils;
import example.SearchAdminExample;
import example.SearchAdminExample.Host;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;

public class PropertyRankingJobsTest {
  /**
   * The key of the row for all other values. On update its rank goes to defaultRank, not into
   * valueRanks, as r2 shows.
   */
  private static final String OTHERS = PropertyRankingFormHandler.ALL_OTHER_VALUES;
  private Host mHost;
  private PropertyRankingFormHandler mForm;

  @Before
  public void setUp() throws Exception {
    mHost = SearchAdminExample.start();
    mForm = (PropertyRankingFormHandler) mHost.resolve("/atg/search/web/assetmanager/PropertyRankingFormHandler");
  }

  private String load(String pId) {
    mForm.setRepositoryId(pId);
    // Setting the id loads the item, and the map's toString order is what the assertions compare.
    return mForm.getValueProperty("valueRanks").toString();
  }

  /** Loads the item, submits the rows and gives the form's messages. */
  private Object update(String pId, String... pKeysAndRanks) throws Exception {
    load(pId);
    String[] keys = new String[pKeysAndRanks.length / 2];
    Object[] ranks = new Object[keys.length];
    for (int i = 0; i < keys.length; i++) {
      keys[i] = pKeysAndRanks[2 * i];
      ranks[i] = pKeysAndRanks[2 * i + 1];
    }
    RepositoryFormMap rows = (RepositoryFormMap) mForm.getValueProperty("valueRanks");
    // Keys and values are replaced as whole parallel arrays, so row i pairs keys[i] with ranks[i].
    rows.setKeys(keys);
    rows.setValues(ranks);
    mForm.handleUpdate(mHost.request, mHost.response);
    return formMessages(mForm.getFormExceptions());
  }

  /** Loads the item, submits an automatic range method and gives the stored ranks or the messages. */
  private Object automatic(String pId, String pMethod, String pMin, String pMax) throws Exception {
    load(pId);
    // The same ends go to both directions, so whichever rangeMethod is chosen reads pMin and pMax.
    mForm.setValueProperty("rangeMethod", pMethod);
    mForm.setLowToHighMin(pMin);
    mForm.setLowToHighMax(pMax);
    mForm.setHighToLowMin(pMin);
    mForm.setHighToLowMax(pMax);
    if (!mForm.handleUpdate(mHost.request, mHost.response))
      return formMessages(mForm.getFormExceptions());
    // On success the stored ranks are listed in rank order, followed by defaultRank after "; ".
    return byRank((Map) mHost.item(pId).getPropertyValue("valueRanks")) + "; " + mHost.item(pId).getPropertyValue("defaultRank");
  }

  private Object copy(String pId, String pSource) {
    load(pId);
    // The exceptions are reset because r4 calls copy four times on one form, and getFormError then
    // reflects only this call.
    mForm.resetFormExceptions();
    mForm.setSourceConfig(pSource);
    mForm.handleCopyRankings(mHost.request, mHost.response);
    return mForm.getFormError() ? formMessages(mForm.getFormExceptions()) : mForm.getValueProperty("valueRanks").toString();
  }

  @Test
  public void r1LoadGivesMinMaxAllOtherValuesAndOverlaps() {
    // The ends 0 and 100 come from the rows' lowest and highest bounds. 40-100 and 0-50 overlap,
    // so one row is marked from and the other to.
    assertEquals("{40-100=2, 0-50=1, All other values=3}", load("rpPrice"));
    assertEquals(Arrays.asList("0", "100", "0", "100"), Arrays.asList(mForm.getLowToHighMin(), mForm.getLowToHighMax(),
        mForm.getHighToLowMin(), mForm.getHighToLowMax()));
    assertEquals("{40-100=from, 0-50=to}", mForm.getOverlappingRanges().toString());
    assertEquals("{01/01/2020-06/30/2020=1, 07/01/2020-12/31/2020=2, All other values=3}", load("rpReleaseDate"));
    // For dates the ends are the earliest and latest dates, and the two half-year rows do not
    // overlap.
    assertEquals("01/01/2020..12/31/2020", mForm.getHighToLowMin() + ".." + mForm.getHighToLowMax());
    assertEquals(Collections.emptyMap(), mForm.getOverlappingRanges());
    // no All other values row for an enum or a boolean property
    assertEquals("{red=1, green=2, blue=3}", load("rpColor"));
    assertEquals("{true=1, false=2}", load("rpOnSale"));
    assertEquals("{All other values=1}", load("rpBrand"));
  }

  @Test
  public void r2UpdateStoresValidRowsAndDefaultRank() throws Exception {
    // The ranks 1 and 2 stay in valueRanks, while the all-others rank 5 becomes defaultRank.
    assertEquals(Collections.emptyList(), update("rpPriceDraft", "0-40", "1", "40-100", "2", OTHERS, "5"));
    assertEquals("{0-40=1, 40-100=2}", mHost.item("rpPriceDraft").getPropertyValue("valueRanks").toString());
    assertEquals(5, mHost.item("rpPriceDraft").getPropertyValue("defaultRank"));
  }

  @Test
  public void r2RefusesBadRows() throws Exception {
    // The cases are an empty rank, an open range "0-", and "40-1OO" written with letter O.
    assertEquals(Arrays.asList("Every row needs a value and a rank."), update("rpPriceDraft", "0-40", "", OTHERS, "5"));
    assertEquals(Arrays.asList("Every row needs a value and a rank."), update("rpPriceDraft", "0-", "1"));
    assertEquals(Arrays.asList("A value cannot be read as a number."), update("rpPriceDraft", "0-40", "1", "40-1OO", "2"));
    // "0-" plus 253 ones is 255 characters, one over the limit; none of the refused updates stored
    // anything.
    String tooLong = "0-" + String.join("", Collections.nCopies(253, "1"));
    assertEquals(Arrays.asList("A value is longer than 254 characters."), update("rpPriceDraft", tooLong, "1"));
    assertEquals("{}", mHost.item("rpPriceDraft").getPropertyValue("valueRanks").toString());
    // The duplicate message names the value's kind (numeric, date, plain), and a boolean gets a
    // generic one.
    assertEquals(Arrays.asList("The numeric value 0-40 is given more than once."),
        update("rpPriceDraft", "0-40", "1", "0-40", "2"));
    assertEquals(Arrays.asList("The date value 01/01/2020-06/30/2020 is given more than once."),
        update("rpReleaseDate", "01/01/2020-06/30/2020", "1", "01/01/2020-06/30/2020", "2"));
    assertEquals(Arrays.asList("The value acme is given more than once."), update("rpBrand", "acme", "1", "acme", "2"));
    // A blank key counts as a missing value, not as a second acme.
    assertEquals(Arrays.asList("Every row needs a value and a rank."), update("rpBrand", "acme", "1", " ", "2"));
    assertEquals(Arrays.asList("A value is given more than once."), update("rpOnSale", "true", "1", "true", "2"));
  }

  @Test
  public void r3NumericRangesBothWays() throws Exception {
    // Without setNumRanges, 0..100 gives nine ranges and defaultRank 10. low-to-high gives rank 1
    // to the top range 89-100, and high-to-low gives rank 1 to 0-11.
    assertEquals("89-100 rank 1, 78-89 rank 2, 67-78 rank 3, 56-67 rank 4, 45-56 rank 5, 34-45 rank 6, 23-34 rank 7, "
        + "12-23 rank 8, 0-12 rank 9; 10", automatic("rpPriceDraft", "low-to-high", "0", "100"));
    assertEquals("0-11 rank 1, 11-22 rank 2, 22-33 rank 3, 33-44 rank 4, 44-55 rank 5, 55-66 rank 6, 66-77 rank 7, "
        + "77-88 rank 8, 88-100 rank 9; 10", automatic("rpPriceDraft", "high-to-low", "0", "100"));
    // Four ranges are asked for on 0..3, but only three 1-wide ranges come out, while defaultRank
    // is still 5, one past the requested count.
    mForm.setNumRanges(4);
    assertEquals("0-1 rank 1, 1-2 rank 2, 2-3 rank 3; 5", automatic("rpPrice", "high-to-low", "0", "3"));
  }

  @Test
  public void r3DateRangesBothWays() throws Exception {
    mForm.setNumRanges(3);
    // Thirty days split into three 10-day ranges, with defaultRank 4.
    assertEquals("08/20/2020-08/30/2020 rank 1, 08/10/2020-08/20/2020 rank 2, 07/31/2020-08/10/2020 rank 3; 4",
        automatic("rpReleaseDate", "low-to-high", "07/31/2020", "08/30/2020"));
    assertEquals("07/31/2020-08/10/2020 rank 1, 08/10/2020-08/20/2020 rank 2, 08/20/2020-08/30/2020 rank 3; 4",
        automatic("rpReleaseDate", "high-to-low", "07/31/2020", "08/30/2020"));
  }

  @Test
  public void r3RefusesBadEnds() throws Exception {
    // An empty end, a number with letter O, and an unreadable date are each refused, and
    // rangeMethod stays manual.
    assertEquals(Arrays.asList("Give a rank for every value."), automatic("rpPriceDraft", "low-to-high", "0", ""));
    assertEquals(Arrays.asList("A value cannot be read as a number."), automatic("rpPriceDraft", "high-to-low", "0", "1OO"));
    assertEquals(Arrays.asList("A date value cannot be read."), automatic("rpReleaseDate", "high-to-low", "June", "08/30/2020"));
    assertEquals("manual", mHost.item("rpReleaseDate").getPropertyValue("rangeMethod"));
  }

  @Test
  public void r4CopyRankings() throws Exception {
    String siteA = Utils.getAssetURI(mHost.item("englishSiteA"));
    // The copy fills the form rows from englishSiteA's price ranking and resets the form to manual
    // with ends 0..100.
    assertEquals("{40-100=2, 0-50=1, All other values=3}", copy("rpPriceDraft", siteA));
    assertEquals("manual 0..100", mForm.getValueProperty("rangeMethod") + " " + mForm.getLowToHighMin() + ".." + mForm.getLowToHighMax());
    String gone = "atgasset:/SearchConfigurationRepository/searchConfig/gone";
    assertEquals(Arrays.asList("No asset " + gone + " to copy from."), copy("rpPriceDraft", gone));
    String base = Utils.getAssetURI(mHost.item("baseEnglish"));
    assertEquals(Arrays.asList("The asset " + base + " is not a searchConfig."), copy("rpPriceDraft", base));
    // englishSiteA has no Release date ranking property, so copying onto rpReleaseDate fails.
    assertEquals(Arrays.asList("The source has no ranking property Release date."), copy("rpReleaseDate", siteA));
  }

  @Test
  public void r5FieldValuesSortedByDisplayKeyIgnoringCase() {
    Map<String, ?> values = mForm.getFieldPropertyValues();
    // The keys come out in the order description, keywords, title.
    assertEquals(Arrays.asList("description", "keywords", "title"), Arrays.asList(values.keySet().toArray()));
  }
}
