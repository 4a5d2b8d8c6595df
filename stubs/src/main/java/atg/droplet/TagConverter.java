// Stand-in of the host: converts form values between strings and objects.
package atg.droplet;

import atg.servlet.DynamoHttpServletRequest;
import java.util.Properties;

public interface TagConverter {
  String getName();

  TagAttributeDescriptor[] getTagAttributeDescriptors();

  Object convertStringToObject(DynamoHttpServletRequest pRequest, String pValue, Properties pAttributes)
      throws TagConversionException;

  String convertObjectToString(DynamoHttpServletRequest pRequest, Object pValue, Properties pAttributes)
      throws TagConversionException;
}
