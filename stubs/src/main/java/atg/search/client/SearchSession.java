// Stand-in of the host: SearchSession, a conversation with the search engine.
package atg.search.client;

public class SearchSession {
  private final String mId;
  private int mRequestCount;

  SearchSession(String pId) {
    mId = pId;
  }

  public String getId() { return mId; }

  /** The number of requests sent in the session. */
  public int getRequestCount() { return mRequestCount; }

  void countRequest() { mRequestCount++; }
}
