// Stand-in of the host: formats messages from a resource bundle.
package atg.core.i18n;

import atg.servlet.DynamoHttpServletRequest;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class MultiBundleFormatter {
  private ResourceBundle mBundle;

  public MultiBundleFormatter() {
  }

  public MultiBundleFormatter(String pBundleName) {
    setBundleName(pBundleName);
  }

  public void setBundleName(String pBundleName) { mBundle = ResourceBundle.getBundle(pBundleName); }

  public String format(String pKey) { return format(pKey, (Object[]) null); }

  /**
   * The request is ignored here, so the bundle is read in the JVM default locale; ATG's formatter
   * uses the request's locale.
   */
  public String format(String pKey, DynamoHttpServletRequest pRequest) { return format(pKey); }

  public String format(String pKey, String pArgument) { return format(pKey, new Object[] { pArgument }); }

  public String format(String pKey, Object[] pArguments, DynamoHttpServletRequest pRequest) {
    return format(pKey, pArguments);
  }

  public String format(String pKey, Object[] pArguments) {
    return new MessageFormat(mBundle.getString(pKey)).format(pArguments == null ? new Object[0] : pArguments);
  }
}
