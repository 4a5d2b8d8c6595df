// Stand-in of the host: LanguageConstraint, documents of one language.
package atg.search.routing.command.search;

import atg.search.client.SearchClient;
import atg.search.routing.utils.Language;

public class LanguageConstraint extends BaseConstraint {
  private Language mLanguage;

  public LanguageConstraint() {
  }

  public LanguageConstraint(Language pLanguage) {
    mLanguage = pLanguage;
  }

  public static String getTag() { return "language"; }

  public Language getLanguage() { return mLanguage; }
  public void setLanguage(Language pLanguage) { mLanguage = pLanguage; }

  public boolean accept(SearchClient.Document pDocument) {
    return mLanguage.toString().equalsIgnoreCase(pDocument.getLanguage());
  }
}
