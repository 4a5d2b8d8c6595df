// Stand-in of the host: an error reported to a page.
package atg.droplet;

public class DropletException extends Exception {
  private String mErrorCode;

  public DropletException(String pMessage) {
    super(pMessage);
  }

  public DropletException(String pMessage, String pErrorCode) {
    super(pMessage);
    mErrorCode = pErrorCode;
  }

  public String getErrorCode() { return mErrorCode; }
}
