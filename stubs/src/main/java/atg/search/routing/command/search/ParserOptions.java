// Stand-in of the host: ParserOptions, the language a question is parsed in.
package atg.search.routing.command.search;

import atg.search.routing.utils.Language;

public class ParserOptions {
  private Language mLanguage;
  private Language[] mTargetLanguages;

  public Language getLanguage() { return mLanguage; }
  public void setLanguage(Language pLanguage) { mLanguage = pLanguage; }

  public Language[] getTargetLanguages() { return mTargetLanguages; }
  public void setTargetLanguages(Language[] pTargetLanguages) { mTargetLanguages = pTargetLanguages; }
}
