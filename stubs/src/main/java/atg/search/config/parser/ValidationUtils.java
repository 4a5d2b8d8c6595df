// Stand-in of the host: ValidationUtils, checks on a rule's search patterns.
package atg.search.config.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {
  private static final Pattern TEXT = Pattern.compile(">([^<]+)<");

  /**
   * Tells whether every word of the patterns in the query XML has its '*' wildcards only as
   * its first or last character ("shoe*" and "*shoe" are valid, "sh*oe" is not).
   */
  public static boolean validateSearchPatterns(String pQueryXml) {
    Matcher texts = TEXT.matcher(pQueryXml);
    while (texts.find()) {
      for (String word : texts.group(1).trim().split("\\s+")) {
        int star = word.indexOf('*', 1);
        if (star >= 0 && star < word.length() - 1)
          return false;
      }
    }
    return true;
  }
}
