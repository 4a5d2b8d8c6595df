// Stand-in of the host: locale helpers.
package atg.core.i18n;

import java.util.Locale;

public class LocaleUtils {
  /** Builds a locale from a name such as "en_US"; null for a null or empty name. */
  public static Locale constructLocale(String pName) {
    if (pName == null || pName.trim().length() == 0)
      return null;
    String[] parts = pName.trim().split("[_-]", 3);
    return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
  }

  /** True when pParent is pChild or one of its parent locales (en for en_US). */
  public static boolean isLongestMatch(Locale pParent, Locale pChild) {
    if (pParent == null || pChild == null)
      return false;
    if (!pParent.getLanguage().equals(pChild.getLanguage()))
      return false;
    if (pParent.getCountry().length() > 0 && !pParent.getCountry().equals(pChild.getCountry()))
      return false;
    return pParent.getVariant().length() == 0 || pParent.getVariant().equals(pChild.getVariant());
  }
}
