// Stand-in of the host: Language, a language of queries and documents, named as a locale ("en", "fr").
package atg.search.routing.utils;

public final class Language {
  private final String mName;

  private Language(String pName) {
    mName = pName;
  }

  public static Language valueOf(String pName) {
    return new Language(pName);
  }

  public String toString() { return mName; }
}
