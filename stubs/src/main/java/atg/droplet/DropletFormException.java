// Stand-in of the host: an error on a form field.
package atg.droplet;

public class DropletFormException extends DropletException {
  private final String mPropertyPath;

  public DropletFormException(String pMessage, String pPropertyPath) {
    this(pMessage, pPropertyPath, null);
  }

  public DropletFormException(String pMessage, String pPropertyPath, String pErrorCode) {
    super(pMessage, pErrorCode);
    mPropertyPath = pPropertyPath;
  }

  public String getPropertyPath() { return mPropertyPath; }
}
