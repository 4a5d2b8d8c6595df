package atg.search.web.assetmanager;

import atg.droplet.TagAttributeDescriptor;
import atg.droplet.TagConversionException;
import atg.droplet.TagConverter;
import atg.droplet.TagConverterManager;
import atg.servlet.DynamoHttpServletRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * This class converts date string in db format to corresponding 
 * date string in the correct locale and vice-versa
 * 
 */
public class DateRangeConverter
  implements TagConverter{

  public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/DateRangeConverter.java#2 $$Change: 651448 $";
   
   // the name of this converter. 
  static final String CONVERTER_NAME = "DateRange";
  /**
   * Holds the tag's date pattern, which is passed on to the "Date" converter as "date".
   */
  static final String DATERANGE_ATTRIBUTE = "daterange";
  static final String LOCALERANGE_ATTRIBUTE = "locale";
  private final static
    TagAttributeDescriptor[] sTagAttributeDescriptors =
                               new TagAttributeDescriptor[] {

   // date format to take when reading and writing value
   new TagAttributeDescriptor(DATERANGE_ATTRIBUTE,
        "A string that defines the date format (e.g. M/d/y)", false, true),
    // locale
   new TagAttributeDescriptor(LOCALERANGE_ATTRIBUTE, 
        "The name of the date locale to use (if omitted, the default locale is used)", true, false)
  };
    
   
/**
 * Returns a list of TagAttributeDescriptor objects, which description the
 * attributes supported by this tag converter.
 * 
 * @return an array of TagAttributeDescriptor objects, which describe the
 * attributes supported by this converter. The DynamoTagLibrary can use
 * this information to validate the droplet tags.
 * @see getTagAttributeDescriptors in the implemented interface TagConverter
 * */
  public TagAttributeDescriptor[] getTagAttributeDescriptors(){
    return sTagAttributeDescriptors;
  }
  
 /**
   * Gets the name of this converter
   * @return the name of this converter 
   * @see getName in the implemented interface TagConverter
   */
    public String getName(){
      return CONVERTER_NAME;
    }
  
 /**
  * convertStringToObject() gets the datestring from the JSP tag, parses it, then 
  * converts each date in the date string to the correct locale. Because the date string is 
  * encoded, the JSTL fmt cannot be used since it parses the string before it is 
  * decoded and thus fails.  JSTL fmt can handle converting a date after its been 
  * decoded, since it already has its been parsed.
  * @param pRequest current request
  * @param pValue date string to decode
  * @param pAttributes the attributes that have been defined in the JSP definition 
  * @return the localized date string.
  * @see convertStringToObject in the implemented interface TagConverter
  */
  public Object convertStringToObject(DynamoHttpServletRequest pRequest, String pValue, java.util.Properties pAttributes)
                                      throws TagConversionException{
    // The request may be null in this direction, so debug logging depends on it being present.
    boolean debugMode = false;                                    
    
    if(pRequest != null)      
      debugMode = pRequest.isLoggingDebug();

    if(debugMode){    
      pRequest.logDebug("DateTagConverter: attempting to convert localized " + pValue + " to a MM/dd/yyyy format");
    }
      
    //if date is not null, convert it to a MM/dd/yyyy format String
    if(pValue != null){
      // The value is trimmed before splitting, so spaces around it do not reach the date parser.
      pValue = pValue.trim();
        
      // get correct date format from tag attributes
      String datePattern = pAttributes.getProperty(DATERANGE_ATTRIBUTE); 
      
      // get locale attribute from tag
      String localeName = pAttributes.getProperty(LOCALERANGE_ATTRIBUTE);
      
      // build the properties file that we will hand off to the DateConverter
      Properties dateProperties = new Properties();      
      
      if(datePattern != null){
        dateProperties.put("date", datePattern);
      }      
        
      if(localeName != null){
        dateProperties.put("locale", localeName );
      }
      
      //setup dateTagConverter 
      TagConverter dateTagConverter = TagConverterManager.getTagConverterByName("Date");      
     
      //create a basic format date string of 01/31/2008
      DateFormat df = new SimpleDateFormat("MM/dd/yyyy");

      // example "01/31/1980 00:00:00-01/31/1980 12:59:59=2"
      String dateRange[] = pValue.split("=");
      String theDate = dateRange[0];
      
      // case 1: All other values, just return the object
      if (theDate.equals("All other values")){
        // The literal "All other values" is returned whole, including its "=" suffix.
        return pValue;
      }
      
      // example "01/31/1980 00:00:00-01/31/1980 12:59:59"
      String fromToStrings[] = theDate.split("-");
     
      // case 2: data range
      if (fromToStrings != null && fromToStrings.length>1){
        // A null result from the Date converter becomes an empty string below rather than an
        // error.
        Date fromDate = (Date)dateTagConverter.convertStringToObject(pRequest, fromToStrings[0], dateProperties);
        Date toDate = (Date)dateTagConverter.convertStringToObject(pRequest, fromToStrings[1], dateProperties);
       
        if(debugMode){
          pRequest.logDebug("DateRangeConverter: from Date " + fromDate + " to Date " + toDate );
        }
       
        //convert the fromDate from a Date to the format string
        String fromDateString = "";
        if(fromDate != null)
          fromDateString = df.format(fromDate);
        
        String toDateString = "";
        if(toDate != null)
          toDateString = df.format(toDate);

        // An "=" suffix, when there is one, is kept.
        String retString = fromDateString + "-" + toDateString + (dateRange.length > 1 ? "=" + dateRange[1] : "");
        return retString;
        
      // case 3: exact date
      } else if (dateRange.length > 1) {
        // A single date with a suffix, such as "01/31/1980=3".
        Date dateElement = (Date)dateTagConverter.convertStringToObject(pRequest, theDate, dateProperties);
        
        String dateString = "";
        if(dateElement != null)
          dateString = df.format(dateElement);
         
        String retString = dateString + "=" + dateRange[1];
        return retString;
      
      // case 4: Less than or greater than 
      } else  {
        // No "=" suffix, so only the converted date is returned, for example "01/31/1980".
        Date dateElement = (Date)dateTagConverter.convertStringToObject(pRequest, theDate, dateProperties);
        String dateString = "";
        if(dateElement != null)
          dateString = df.format(dateElement);
        return dateString;
      }
    }
    return pValue; 
  }
 
 /**
   * Converts an object into a String according to its internal format.
   * The expected format of the incoming value  
   *@param pRequest the current servlet request
   *@param pValue the object to be converted to a string representation
   *@param pAttributes properties associated with the string representation
   *@return an formatted date string
   *@see convertObjectToString in the implemented interface TagConverter
   */  
  public String convertObjectToString(DynamoHttpServletRequest pRequest, Object pValue, java.util.Properties pAttributes)
    throws TagConversionException{

    // Unlike the other direction, this method requires a non-null request.
    boolean debugMode = pRequest.isLoggingDebug();   
    
     //if passed date is null, return null
    if(pValue == null) {
      if(debugMode){    
        pRequest.logDebug("DateRangeConverter: Attempting to convert null Object to String. Returning null");
      }
      return null;
    }
    
    if(debugMode){    
      pRequest.logDebug("DateRangeConverter: Attempting to convert  " +  pValue + "into a localized String");
    }
  
       // get correct date format from tag attributes
    String datePattern = pAttributes.getProperty(DATERANGE_ATTRIBUTE); 
      
      // get locale attribute from tag
    String localeName = pAttributes.getProperty(LOCALERANGE_ATTRIBUTE);
    
      // build the properties file that we will hand off to the DateConverter
    Properties dateProperties = new Properties();
    if(datePattern != null){
      dateProperties.put("date", datePattern);
    }
    if(localeName != null){
      dateProperties.put("locale", localeName );
    }
    

       //setup dateTagConverter 
       TagConverter dateTagConverter = TagConverterManager.getTagConverterByName("Date");
      
       //This is the formatter that converts the decoded Date to a String
       SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
            
      // example "01/31/1980 00:00:00-01/31/1980 12:59:59=2"
      String dateRange[] = ((String)pValue).split("=");
      String theDate = dateRange[0];
      
      // case 1: All other values, just return the object
      if (theDate.equals("All other values")){
        return (String) pValue;
      }
      
      // example "01/31/1980 00:00:00-01/31/1980 12:59:59"
      String fromToStrings[] = theDate.split("-");
  
      // This reverses the conversion above: it reads MM/dd/yyyy and writes through the Date
      // converter's pattern and locale.
      try{
         // case 2: data range
         if (fromToStrings != null && fromToStrings.length>1){
           // SimpleDateFormat.parse reads from the start and ignores trailing text, so "01/31/1980
           // 00:00:00" parses as 01/31/1980.
           Date fromDate = df.parse(fromToStrings [0]);
           Date toDate = df.parse(fromToStrings [1]);
          
           //convert the fromDate from a Date to the format string
           String fromDateString = dateTagConverter.convertObjectToString(pRequest,fromDate,dateProperties);
           String toDateString = dateTagConverter.convertObjectToString(pRequest,toDate, dateProperties);
          
           String retString = fromDateString + "-" + toDateString + (dateRange.length > 1 ? "=" + dateRange[1] : "");
           return retString;
         
         // case 3: An exact date
         } else if (dateRange.length>1){    
           Date dateElement = df.parse(theDate);
           String dateElementString=dateTagConverter.convertObjectToString(pRequest,dateElement, dateProperties);
           String retString = dateElementString+ "=" +dateRange[1];
           return retString;
         
         // case 4: Less than or greater than
         } else {
           Date dateElement = df.parse(theDate);
           String dateElementString = dateTagConverter.convertObjectToString(pRequest,dateElement, dateProperties);
           return dateElementString;
         }
        } catch (ParseException e) {
            if(debugMode){
              pRequest.logDebug("DateRangeConverter: parse exception  " +  e );
            }
            // If any part fails to parse, the original value is returned unchanged.
            return (String) pValue;
          }
      }       
 
      

  
  
}
