// Stand-in of the host: ViewDocumentRequest, a request for one indexed document, and its Response.
package atg.search.routing.command.search;

import atg.search.client.SearchClient;
import java.util.List;
import java.util.Map;

public class ViewDocumentRequest {
  /** What the response carries besides the URL. */
  public enum Return { TEXT, PROPERTIES, ALL }

  private String mURL;
  private Return mReturn = Return.ALL;
  private List<String> mContentLabels;
  private String mTargetType;
  private String mRequestChainToken;
  private boolean mMultiSearchSession;
  // Reported to the engine's logs, which the stand-in does not keep.
  private String mUserAgent;

  public String getURL() { return mURL; }
  public void setURL(String pURL) { mURL = pURL; }

  public Return getReturn() { return mReturn; }
  public void setReturn(Return pReturn) { mReturn = pReturn; }

  public List<String> getContentLabels() { return mContentLabels; }
  public void setContentLabels(List<String> pContentLabels) { mContentLabels = pContentLabels; }

  public String getTargetType() { return mTargetType; }
  public void setTargetType(String pTargetType) { mTargetType = pTargetType; }

  /** The id of the search session this request continues, or null for the context's session. */
  public String getRequestChainToken() { return mRequestChainToken; }
  public void setRequestChainToken(String pRequestChainToken) { mRequestChainToken = pRequestChainToken; }

  /** Whether the request belongs to a search of several sessions, so its session is not kept. */
  public boolean isMultiSearchSession() { return mMultiSearchSession; }
  public void setMultiSearchSession(boolean pMultiSearchSession) { mMultiSearchSession = pMultiSearchSession; }

  public void setUserAgent(String pUserAgent) { mUserAgent = pUserAgent; }

  /** The document found. */
  public static class Response {
    private final SearchClient.Document mDocument;
    private final Return mReturn;

    public Response(SearchClient.Document pDocument, Return pReturn) {
      mDocument = pDocument;
      mReturn = pReturn;
    }

    public String getURL() { return mDocument.getUrl(); }

    /** The text, unless only properties were asked for. */
    public String getText() { return mReturn == Return.PROPERTIES ? null : mDocument.getText(); }

    /** The properties, unless only the text was asked for. */
    public Map<String, String> getProperties() { return mReturn == Return.TEXT ? null : mDocument.getProperties(); }
  }
}
