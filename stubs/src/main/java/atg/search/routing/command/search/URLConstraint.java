// Stand-in of the host: URLConstraint, the document at one URL.
package atg.search.routing.command.search;

public class URLConstraint extends BaseConstraint {
  private final String mUrl;

  public URLConstraint(String pUrl) {
    mUrl = pUrl;
  }

  public static String getTag() { return "url"; }

  public String getUrl() { return mUrl; }
}
