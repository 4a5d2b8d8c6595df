// Stand-in of the host: the language search dimension (language value -> locale).
package atg.repository.search.config;

import atg.core.i18n.LocaleUtils;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageDimensionService extends SearchDimension {
  private final Map<String, String> mLocales = new LinkedHashMap<>();

  /** Adds a language value with the locale it stands for. */
  public void addLanguage(String pValue, String pLocale) {
    mLocales.put(pValue, pLocale);
    setDimensionValues(mLocales.keySet().toArray(new String[0]));
  }

  public String getLocale(String pValue) { return mLocales.get(pValue); }

  public String getLocaleDisplayName(String pLocale) {
    Locale locale = LocaleUtils.constructLocale(pLocale);
    return locale == null ? null : locale.getDisplayName(Locale.ENGLISH);
  }

  public String getDimensionValueDisplayName(String pValue) { return getLocaleDisplayName(getLocale(pValue)); }
}
