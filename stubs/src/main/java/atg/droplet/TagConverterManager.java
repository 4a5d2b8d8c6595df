// Stand-in of the host: the registry of tag converters by name, with the built-in "Date" converter.
package atg.droplet;

import atg.core.i18n.LocaleUtils;
import atg.servlet.DynamoHttpServletRequest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class TagConverterManager {
  private static final Map<String, TagConverter> sConverters = new HashMap<>();

  static {
    registerTagConverter(new DateConverter());
  }

  public static TagConverter getTagConverterByName(String pName) { return sConverters.get(pName); }

  public static void registerTagConverter(TagConverter pConverter) {
    sConverters.put(pConverter.getName(), pConverter);
  }

  /** Dates through the pattern of the "date" attribute, in the locale of the "locale" attribute. */
  static class DateConverter implements TagConverter {
    public String getName() { return "Date"; }

    /**
     * No attribute descriptors are given here, while ATG's Date converter describes its
     * attributes, such as date and locale.
     */
    public TagAttributeDescriptor[] getTagAttributeDescriptors() { return new TagAttributeDescriptor[0]; }

    private SimpleDateFormat getFormat(Properties pAttributes) {
      // The request's locale is never consulted; ATG's converter falls back to it when no locale
      // attribute is given.
      Locale locale = LocaleUtils.constructLocale(pAttributes.getProperty("locale"));
      return new SimpleDateFormat(pAttributes.getProperty("date", "MM/dd/yyyy"),
          locale == null ? Locale.getDefault() : locale);
    }

    public Object convertStringToObject(DynamoHttpServletRequest pRequest, String pValue, Properties pAttributes)
        throws TagConversionException {
      if (pValue == null || pValue.trim().length() == 0)
        return null;
      try {
        return getFormat(pAttributes).parse(pValue.trim());
      } catch (ParseException e) {
        throw new TagConversionException("Cannot convert \"" + pValue + "\" to a date");
      }
    }

    public String convertObjectToString(DynamoHttpServletRequest pRequest, Object pValue, Properties pAttributes) {
      return pValue == null ? null : getFormat(pAttributes).format(pValue);
    }
  }
}
