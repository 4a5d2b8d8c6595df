// Stand-in of the host: ItemTrace, what a search did with one traced document.
package atg.search.routing.command.search;

public class ItemTrace {
  private final String mTrackId;
  private final String mUrl;
  private final int mPosition;

  /**
   * @param pUrl the traced document, null when no document has the id
   * @param pPosition the document's 1-based place among the sorted results, 0 when it is not a result
   */
  public ItemTrace(String pTrackId, String pUrl, int pPosition) {
    mTrackId = pTrackId;
    mUrl = pUrl;
    mPosition = pPosition;
  }

  /** The traced id, the value of the trace expression. */
  public String getTrackId() { return mTrackId; }
  public String getUrl() { return mUrl; }
  public int getPosition() { return mPosition; }
}
