// Stand-in of the host: string helpers.
package atg.core.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
  public static boolean isEmpty(String pString) { return pString == null || pString.length() == 0; }

  public static boolean isBlank(String pString) { return pString == null || pString.trim().length() == 0; }

  public static String toUpperCase(String pString) { return pString == null ? null : pString.toUpperCase(); }

  public static String[] splitStringAtCharacter(String pString, char pSeparator) {
    return splitStringAtString(pString, String.valueOf(pSeparator));
  }

  /** Splits at each occurrence of the separator, keeping empty pieces. */
  public static String[] splitStringAtString(String pString, String pSeparator) {
    if (pString == null)
      return null;
    List<String> pieces = new ArrayList<>();
    int start = 0;
    for (int at; (at = pString.indexOf(pSeparator, start)) >= 0; start = at + pSeparator.length())
      pieces.add(pString.substring(start, at));
    pieces.add(pString.substring(start));
    return pieces.toArray(new String[0]);
  }
}
