// Stand-in of the host: SearchClientException, a request the search engine could not answer.
package atg.search.client;

public class SearchClientException extends Exception {
  public SearchClientException(String pMessage) {
    super(pMessage);
  }
}
