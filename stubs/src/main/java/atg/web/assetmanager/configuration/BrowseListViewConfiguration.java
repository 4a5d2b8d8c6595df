// Stand-in of the host: the configuration of a browse list of assets.
package atg.web.assetmanager.configuration;

public class BrowseListViewConfiguration {
  /** The RQL whose items the list shows. */
  public String getQueryRQL() { return "ALL"; }
}
