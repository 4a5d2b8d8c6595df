// Stand-in of the host: an error reported to a page.
package atg.droplet;

public class DropletException extends Exception {
  public DropletException(String pMessage) {
    super(pMessage);
  }

  public DropletException(String pMessage, String pErrorCode) {
    super(pMessage);
  }
}
