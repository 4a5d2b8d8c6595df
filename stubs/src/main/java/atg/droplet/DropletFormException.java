// Stand-in of the host: an error on a form field.
package atg.droplet;

public class DropletFormException extends DropletException {
  public DropletFormException(String pMessage, String pPropertyPath) {
    super(pMessage);
  }

  public DropletFormException(String pMessage, String pPropertyPath, String pErrorCode) {
    super(pMessage, pErrorCode);
  }
}
