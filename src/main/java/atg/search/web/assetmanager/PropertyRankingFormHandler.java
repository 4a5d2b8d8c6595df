package atg.search.web.assetmanager;

import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.i18n.MultiBundleFormatter;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.droplet.DropletFormException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.MetaPropertiesHelper;
import atg.repository.search.MetaProperty;
import atg.repository.search.MetaProperty.MetaPropertyValue;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.repository.search.indexing.IndexingConstants;
import atg.repository.servlet.RepositoryFormMap;
import atg.service.asset.AssetResolverException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.web.assetmanager.Utils;
import atg.web.assetmanager.editor.TreeAssetRepositoryFormHandler;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * Editor for one ranking property. On load it fills the min and max fields from the stored ranges,
 * adds an All other values row for the default rank and records overlapping ranges. On save it
 * validates the rows and folds that row back into the default rank. For the low-to-high and
 * high-to-low methods it then regenerates the ranges from min, max and numRanges.
 */
public class PropertyRankingFormHandler
	extends TreeAssetRepositoryFormHandler
{	  
	/**
	 * Longest range key that checkRankValues accepts.
	 */
	private static final int RANK_VALUE_MAX_LENGTH = 254;
	
	//-------------------------------------
	//public version number of this class
	//-------------------------------------
	public static final String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/PropertyRankingFormHandler.java#2 $$Change: 651448 $";

	public static final String RANGEMETHOD_LOWTOHIGH = "low-to-high";
	public static final String RANGEMETHOD_HIGHTOLOW = "high-to-low";
	public static final String RANGEMETHOD_MANUAL = "manual";
	public static final String VALUE_TYPE_RANGE = "range";
	public static final String VALUE_TYPE_ELEMENT = "element";
	/**
	 * Pseudo key for the default rank row. It is compared ignoring case and is never stored as a
	 * range.
	 */
	public static final String ALL_OTHER_VALUES    = "All other values";
	private MultiBundleFormatter mMultiBundleFormatter;
	private String mLowToHighMin;
	private String mLowToHighMax;
	private String mHighToLowMin;
	private String mHighToLowMax;
	private HashMap mOverlappingRanges;

	/**
	 * Sets multi bundle formatter.
	 * 
	 * @param pMultiBundleFormatter
	 */
	public void setMultiBundleFormatter(MultiBundleFormatter pMultiBundleFormatter){
		mMultiBundleFormatter = pMultiBundleFormatter;
	}
	
	/**
	 * Returns multi bundle formatter.
	 * 
	 * @return
	 */
	public MultiBundleFormatter getMultiBundleFormatter(){
		return mMultiBundleFormatter;
	}
	
	// property: LowToHighMin
	public String getLowToHighMin(){
		return mLowToHighMin;
	}
	/**
	 * Setting any of the four range ends marks the form as modified, so isModified reports a
	 * submit even when no item property changed.
	 */
	public void setLowToHighMin(String pLowToHighMin){
		mLowToHighMin = pLowToHighMin;
		mIsModifiedFlag = true;
	}
		
	// property: LowToHighMax
	public String getLowToHighMax(){
		return mLowToHighMax;
	}
	public void setLowToHighMax(String pLowToHighMax){
		mLowToHighMax = pLowToHighMax;
		mIsModifiedFlag = true;
	}
		
	// property: HighToLowMin
	public String getHighToLowMin(){
		return mHighToLowMin;
	}
	public void setHighToLowMin(String pHighToLowMin){
		mHighToLowMin = pHighToLowMin;
		mIsModifiedFlag = true;
	}
		
	// property: HighToLowMax
	public String getHighToLowMax(){
		return mHighToLowMax;
	}
	public void setHighToLowMax(String pHighToLowMax){
		mHighToLowMax = pHighToLowMax;
		mIsModifiedFlag = true;
	}
		
	// property: OverlappingRanges
	public HashMap getOverlappingRanges(){
		return mOverlappingRanges;
	}
	public void setOverlappingRanges(HashMap pOverlappingRanges){
		mOverlappingRanges = pOverlappingRanges;
	}
			
	private boolean mIsModifiedFlag = false;	
	//----------------------------------------------
	// property: SearchConfigurationPropertyManager
	//----------------------------------------------
	private SearchConfigurationPropertyManager mSearchConfigurationPropertyManager;
	
	public SearchConfigurationPropertyManager getSearchConfigurationPropertyManager()
	{
		return mSearchConfigurationPropertyManager;
	}
	public void setSearchConfigurationPropertyManager(SearchConfigurationPropertyManager pSearchConfigurationPropertyManager)
	{
		mSearchConfigurationPropertyManager = pSearchConfigurationPropertyManager;
	}

	//--------------------------
	// property: SourceConfig
	//--------------------------
	private String mSourceConfig;
	
	public void setSourceConfig(String pSourceConfig) {
		mSourceConfig = pSourceConfig;
	}
	
	public String getSourceConfig() {
		return mSourceConfig;
	}
	
	//--------------------------
	// property: NumRanges
	//--------------------------
	private int mNumRanges = 9;
	
	public void setNumRanges(int pNumRanges) {
		mNumRanges = pNumRanges;
	}
	
	public int getNumRanges() {
		return mNumRanges;
	}

	/**
	 * Values of the field meta property, ordered by display key ignoring case; the LinkedHashMap
	 * keeps that order for the page. The map is empty when the meta property is not defined.
	 */
	public Map<String, MetaPropertyValue> getFieldPropertyValues(){
		Map<String, MetaPropertyValue> pv;
		MetaPropertiesHelper mph = SearchRepositoryUtils.getVariableMetaPropertiesHelper();
        mph.getProperties();
        MetaProperty metaProperty =  mph.getPropertyByName(SearchRepositoryUtils.FIELD_PROPERTY_NAME_VALUE);
        if(null==metaProperty){
        	pv = Collections.emptyMap();
        }
        else{
            Map<String, MetaPropertyValue> ivm = metaProperty.getIndexedValuesMap();
            List<Map.Entry<String, MetaPropertyValue>> entryList = new ArrayList<Map.Entry<String, MetaPropertyValue>>(ivm.entrySet());    
    		Collections.sort(entryList, new IndexedValueEntryComparator());
    		pv = new LinkedHashMap<String, MetaPropertyValue>(ivm.size());
    		for(Map.Entry<String, MetaPropertyValue> entry:entryList){
    			pv.put(entry.getKey(), entry.getValue());
    		}
        }
		return pv;
	}
	
	public static class IndexedValueEntryComparator implements Comparator<Map.Entry<String, MetaPropertyValue>> {
		public int compare(Map.Entry<String, MetaPropertyValue> pO1, Map.Entry<String, MetaPropertyValue> pO2) {
			return pO1.getValue().getDisplayKey().compareToIgnoreCase(pO2.getValue().getDisplayKey());
		}	
	}
	/**
	 * Returns the first item of the parent search config collection, or null when there is no item
	 * or the collection is empty.
	 */
	public Object getParentSearchConfig(){
		RepositoryItem thisItem = getRepositoryItem();
		if(thisItem != null){
			Collection parents = (Collection) thisItem.getPropertyValue(getSearchConfigurationPropertyManager().getRankingPropertySearchConfigsPropertyName());
	    	if(parents !=null && parents.size()>0){
	    		Iterator parentIterator = parents.iterator();
	    		if(parentIterator.hasNext()){
	    			return parentIterator.next();
	    		}
	    	}
		}
		return null;
	}
	
    public boolean isRequireMapKeys() {
        return false;
    }

	/**
	 * Loads the repository item.
	 * 
	 * @param pId
	 */
    @Override
	public void setRepositoryId(String pId) {
		super.setRepositoryId(pId);
		SearchConfigurationPropertyManager propertyManager = getSearchConfigurationPropertyManager();
		final String valueType = (String)getValueProperty(propertyManager.getRankingPropertyAvailableRankingPropertyPropertyName() + "." + propertyManager.getAvailableRankingPropertyValueTypePropertyName());
		final String dataType = (String)getValueProperty(propertyManager.getRankingPropertyDataTypePropertyName());
		final String propName = (String)getValueProperty(propertyManager.getRankingPropertyAvailableRankingPropertyPropertyName() + "." + propertyManager.getAvailableRankingPropertyPropertyNamePropertyName());
		final String rangeType = (String)getValueProperty(propertyManager.getRankingPropertyRangeMethodPropertyName());
		final RepositoryFormMap valueRanksMap = (RepositoryFormMap)getValueProperty(propertyManager.getRankingPropertyValueRanksPropertyName());
		// initMinMaxValues runs before the All other values row is appended; the min/max and
		// overlap scans skip that key anyway. Overlaps are recomputed on every load.
		if (this.getRepositoryItem() != null) {
			initMinMaxValues(valueType, dataType, valueRanksMap);
			initAllOtherValues(valueType, dataType, valueRanksMap, propName);
			setOverlappingRanges(detectOverlappingRanges(valueType, dataType, valueRanksMap));
    	}
	}
	
	/**
	 * Populates the min and max values for numeric and date properties
	 * 
	 * @param pValueType
	 * @param pDataType
	 * @param pValueRanksMap
	 */	
	public void initMinMaxValues(String pValueType, String pDataType, RepositoryFormMap pValueRanksMap) {
		// Any failure, including a date that does not parse, is logged and turned into a general
		// form error, so loading the item does not throw.
		try {
			// initialize member vars
			this.setHighToLowMin("");
			this.setHighToLowMax("");
			this.setLowToHighMin("");
			this.setLowToHighMax("");
			
			// populate min and max values for numeric and date properties
			if (pValueType.equalsIgnoreCase(VALUE_TYPE_RANGE)) {
				// Integer and float data both go through Integer.parseInt, so their keys must hold
				// whole numbers. A decimal bound throws and is reported as the general error
				// below.
				if (pDataType.equalsIgnoreCase(IndexingConstants.PROP_TYPE_INTEGER.toString()) || pDataType.equalsIgnoreCase(IndexingConstants.PROP_TYPE_FLOAT.toString())) { // for numeric range type, we need to populate the min and max values
					setNumericMinMaxValues(pValueRanksMap);
				} else if (pDataType.equalsIgnoreCase(IndexingConstants.PROP_TYPE_DATE.toString())) {
					setDateMinMaxValues(pValueRanksMap);
				}				
			}
		} catch (Exception e) {
			if (isLoggingError())
				this.logError(e);
			
			String errorMsg = mMultiBundleFormatter.format("propertyRankingFormHandler.error.generalError");
			addFormException(new DropletException(errorMsg));
		}
	}

	/**
	 * Appends the All other values pseudo row, whose value is the item's default rank, so the
	 * default can be edited as one more row. removeAllOtherValues takes the row back out before
	 * saving.
	 */
	public void initAllOtherValues(String pValueType, String pDataType, RepositoryFormMap pValueRanksMap, String pPropName) {
		try {
			// add the All other values option to show up on the form
			if (showAllOtherValues(pDataType,pPropName)) {
				String[] keys = pValueRanksMap.getKeys();
				String[] keysPlus = new String[keys.length+1];
				System.arraycopy(keys,0,keysPlus,0,keys.length);
				// The new key goes last so that the value added next lines up with it at the same
				// index.
				keysPlus[keys.length] = ALL_OTHER_VALUES;
				pValueRanksMap.setKeys(keysPlus);
				final Object defaultRank = getValueProperty(getSearchConfigurationPropertyManager().getRankingPropertyDefaultRankPropertyName());
				pValueRanksMap.add(defaultRank); // may not need to add, but i'd rather be safe.
			}
		} catch (Exception e) {
			if (isLoggingError())
				this.logError(e);
			
			String errorMsg = mMultiBundleFormatter.format("propertyRankingFormHandler.error.generalError");
			addFormException(new DropletException(errorMsg));
		}
	}

	/**
	 * Returns a map from range key to "from" or "to", naming the end of that range that overlaps
	 * another. Only range value types are checked, and the All other values row is skipped. The
	 * map is empty otherwise.
	 */
	private HashMap detectOverlappingRanges(String pValueType, String pDataType, RepositoryFormMap pValueRanksMap) {
		HashMap overlaps = new HashMap();
		if (pValueType.equalsIgnoreCase(VALUE_TYPE_RANGE) && pValueRanksMap != null) {
			final int numRanks = pValueRanksMap.size();
			final String[] keys = pValueRanksMap.getKeys();
			// run through this loop once for each range. each range needs to be compared against each other range
			for (int testIdx = 0; testIdx < numRanks; testIdx++) {
				final String testRange = keys[testIdx];
				if (!testRange.equalsIgnoreCase(ALL_OTHER_VALUES)) { // skip All other values
					// Keys are "from-to" and are split on every hyphen, so only non-negative
					// bounds give the two parts read here. Date bounds use MM/dd/yyyy, which
					// contains no hyphen.
					final String[] testParts = testRange.split("-");
					long testFrom = 0;
					long testTo = 0;
					if (pDataType.equalsIgnoreCase(IndexingConstants.PROP_TYPE_DATE.toString())) {
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
							testFrom = sdf.parse(testParts[0]).getTime();
							testTo = sdf.parse(testParts[1]).getTime();						
						} catch (ParseException e) {
							if (isLoggingError())
								logError(e);
						}
					} else {
						if (testParts != null && testParts.length > 1) {
							testFrom = Integer.parseInt(testParts[0]);
							testTo = Integer.parseInt(testParts[1]);
						}
					}
					// A range is never compared if its bounds are equal, or if its numeric key had
					// fewer than two parts and so left both bounds at 0.
					if (testFrom != testTo) { // if from == to, then there are zero values in this range and we can move on
						// run through this loop once for each compare range.
						for (int compareIdx = 0; compareIdx < numRanks; compareIdx++) {
							final String compareRange = keys[compareIdx];
							if (compareIdx != testIdx && !compareRange.equalsIgnoreCase(ALL_OTHER_VALUES)) {  // don't compare a range with itself, and skip All Other Values
								final String[] compareParts = compareRange.split("-");
								long compareFrom = 0;
								long compareTo = 0;
								if (compareParts != null && compareParts.length >= 2) {
									if (pDataType.equalsIgnoreCase(IndexingConstants.PROP_TYPE_DATE.toString())) {
										try {
											SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
											compareFrom = sdf.parse(compareParts[0]).getTime();
											compareTo = sdf.parse(compareParts[1]).getTime();						
										} catch (ParseException e) {
											if (isLoggingError())
												logError(e);
										}
									} else {
										compareFrom = Integer.parseInt(compareParts[0]);
										compareTo = Integer.parseInt(compareParts[1]);
									}
									if (compareFrom != compareTo) { /// if from == to, then there are zero values in this range and we can move on
										if (isLoggingDebug())
											logDebug("comparing : " + testRange + " " + compareRange);
										
										if (isLoggingDebug())
											logDebug("is " + testFrom + " greater than or equal to " + compareFrom + " and less than " + compareTo);
										
										// The test range starts inside the compared one, lower
										// bound included and upper bound excluded. With 0-10 and
										// 5-15, 5 lies in [0, 10), so 5-15 is marked "from" and
										// 0-10 is marked "to". Ranges that only share an endpoint,
										// like 0-10 and 10-20, are not flagged.
										if (testFrom >= compareFrom && testFrom < compareTo) { 
											if (isLoggingDebug())
												logDebug("yes");
											overlaps.put(testRange, "from");
											overlaps.put(compareRange,"to");
										}
										if (isLoggingDebug())
											logDebug("is " + testTo + " greater than " + compareFrom + " and less than or equal to " + compareTo);
										
										// The test range ends inside the compared one, upper bound
										// included. A later match for the same key overwrites the
										// earlier marker, so each key keeps only the last "from"
										// or "to" found. Each pair is tried in both directions, so
										// a range lying wholly inside another is caught when the
										// inner one is the test range.
										if (testTo > compareFrom && testTo <= compareTo) {
											if (isLoggingDebug())
												logDebug("yes");
											overlaps.put(testRange, "to");
											overlaps.put(compareRange, "from");
										}
									}
								}
							}
						}
					}
				}
			}
		}
		if (isLoggingDebug()){
			logDebug("overlapping ranges = " + overlaps);
		}
		return overlaps;
	}
	
	/**
	 * Determines the min and max values from within the ranges. Uses the 
	 * values to prepopulate the form.
	 * 
	 * @param pValueRanksMap
	 */
	private void setNumericMinMaxValues(RepositoryFormMap pValueRanksMap) {
		List fromValueList = new ArrayList();
		List toValueList = new ArrayList();		
		int min = 0;
		int max = 0;
		
		// if there are no valueRanks defined, then just leave the form entries blank
		if (pValueRanksMap != null) {
			final int numRanks = pValueRanksMap.size();
			final String[] keys = pValueRanksMap.getKeys();			
			for (int i=0;i<numRanks;i++) {
				final String key = keys[i];
				final String value = (String)pValueRanksMap.get(i);
				if (!key.equalsIgnoreCase(ALL_OTHER_VALUES)) { // get rid of All other values
					final String[] parts = key.split("-");
					if (parts != null && parts.length > 1) {
						fromValueList.add(parts[0]);
						toValueList.add(parts[1]);
					}
				}		
			}
			
			// find the smallest value in fromValueList
			for (int i=0;i<fromValueList.size();i++) {
				final String strVal = (String)fromValueList.get(i);
				final Integer val = Integer.parseInt(strVal);
				if (i==0) {
					min = val;
				} else if (min > val) {
					min = val;
				}
			}
			
			// find the largest value in toValueList
			for (int i=0;i<toValueList.size();i++) {
				final String strVal = (String)toValueList.get(i);
				final Integer val = Integer.parseInt(strVal);
				if (i==0) {
					max = val;
				} else if (max < val) {
					max = val;
				}
			}		
			
			// update the form values
			this.setLowToHighMin(new Integer(min).toString());
			this.setLowToHighMax(new Integer(max).toString());
			this.setHighToLowMin(new Integer(min).toString());
			this.setHighToLowMax(new Integer(max).toString());
		}
	}

	/**
	 * Determines the min and max dates from within the ranges. Uses the 
	 * values to prepopulate the form.
	 * 
	 * @param pValueRanksMap
	 */
	private void setDateMinMaxValues(RepositoryFormMap pValueRanksMap) throws ParseException {
		List fromValueList = new ArrayList();
		List toValueList = new ArrayList();		
		Date min = new Date();
		Date max = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");		
		
		// if there are no valueRanks defined, then just leave the form entries blank
		if (pValueRanksMap != null && !pValueRanksMap.isEmpty()) {
			int numRanks = pValueRanksMap.size();
			String[] keys = pValueRanksMap.getKeys();			
			for (int i=0;i<numRanks;i++) {
				String key = keys[i];
				String value = (String)pValueRanksMap.get(i);
				if (!key.equalsIgnoreCase(ALL_OTHER_VALUES)) { // get rid of All other values
					String[] parts = key.split("-");
					fromValueList.add(parts[0]);
					toValueList.add(parts[1]);
				}				
			}
			
			// find the smallest date in fromValueList
			for (int i=0;i<fromValueList.size();i++) {
				String strVal = (String)fromValueList.get(i);
				final Date dateVal = sdf.parse(strVal);
				if (i==0) {
					min = dateVal;
				} else if (min.after(dateVal)) {
					min = dateVal;
				}
			}
			
			// find the largest date in toValueList
			for (int i=0;i<toValueList.size();i++) {
				String strVal = (String)toValueList.get(i);
				final Date dateVal = sdf.parse(strVal);
				if (i==0) {
					max = dateVal;
				} else if (max.before(dateVal)) {
					max = dateVal;
				}
			}		
			
			// update the form values
			this.setLowToHighMin(sdf.format(min).toString());
			this.setLowToHighMax(sdf.format(max).toString());
			this.setHighToLowMin(sdf.format(min).toString());
			this.setHighToLowMax(sdf.format(max).toString());
		}
	}

	@Override
	protected void preUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
		throws ServletException, IOException{
	    
		// Order matters here. Each check stops at the first error, and the All other values row is
		// removed only once the entries are valid, so a form that fails validation is shown again
		// with that row. Duplicates are checked after the removal, and date ranges are validated
		// last.
		super.preUpdateItem(pRequest, pResponse);
	    
		// check blank ranks
	    checkBlankRanks();		
	    if (getFormError()) return;
	    
	    // check ranking values
	    checkRankValues();		
	    if (getFormError()) return;
		    	    
	    // if we have not had any errors so far, we will remove the All other values
	    removeAllOtherValues();
	    if (getFormError()) return;
	    	    
	    // check for duplicate values
	    checkDuplicateValues();		
	    if (getFormError()) return;
    	    
	    // validate the date ranges
	    validateDateRanges();
	}
	
	/**
	 * Validates the date ranges. Low end should be less than or equal to high end. If
	 * a user puts in values out of order, the values are set to todays date.
	 * 
	 * No more bogus dates - silently fix it.
	 */
	private void validateDateRanges() {
		final SearchConfigurationPropertyManager propertyManager = getSearchConfigurationPropertyManager();
		final String dataType = (String)getValueProperty(propertyManager.getRankingPropertyDataTypePropertyName());
		final String rangeType = (String)getValueProperty(propertyManager.getRankingPropertyRangeMethodPropertyName());
		final String valueType = (String)getValueProperty(propertyManager.getRankingPropertyAvailableRankingPropertyPropertyName() + "." + propertyManager.getAvailableRankingPropertyValueTypePropertyName());
		Date minDate = null;
		Date maxDate = null;
		
		// Only automatic date ranges are checked here; manual ranges and numeric data are left to
		// the other checks. A date that fails to parse adds a form error and leaves the entered
		// strings as they were.
		if (valueType.equalsIgnoreCase(VALUE_TYPE_RANGE) && !rangeType.equalsIgnoreCase(RANGEMETHOD_MANUAL) && dataType.equalsIgnoreCase(IndexingConstants.PROP_TYPE_DATE.toString())) {
			final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			if (rangeType.equalsIgnoreCase(RANGEMETHOD_HIGHTOLOW)) {
				try {
					minDate = sdf.parse(getHighToLowMin());
					maxDate = sdf.parse(getHighToLowMax());
				} catch (ParseException e) {
					if (isLoggingError())
						logError(e);
					
					// add parse error.
					final String errorMsg = mMultiBundleFormatter.format("propertyRankingFormHandler.error.parseDate");
					addFormException(new DropletFormException(errorMsg, getAbsoluteName()));
				}				
			} else {
				try {
					minDate = sdf.parse(getLowToHighMin());
					maxDate = sdf.parse(getLowToHighMax());
				} catch (ParseException e) {
					if (isLoggingError())
						logError(e);
						
					// add parse error.
					final String errorMsg = mMultiBundleFormatter.format("propertyRankingFormHandler.error.parseDate");
					addFormException(new DropletFormException(errorMsg, getAbsoluteName()));					
				}				
			}
			// Out-of-order dates are not reported. Both ends are set to today, so from equals to
			// and the generated ranges come out empty.
			if (minDate != null && maxDate != null && minDate.after(maxDate)) {
				// If a user puts in values 'out of order', we need to set the values to something reasonable		
				final Date currentDate = new GregorianCalendar().getTime();
				minDate = currentDate;
				maxDate = currentDate;
				
				if (rangeType.equalsIgnoreCase(RANGEMETHOD_HIGHTOLOW)) {
					setHighToLowMin(sdf.format(minDate));
					setHighToLowMax(sdf.format(maxDate));
				} else {
					setLowToHighMin(sdf.format(minDate));
					setLowToHighMax(sdf.format(maxDate));
				}
			}
		}
	}

	private RepositoryFormMap getValueRanks() {
		return (RepositoryFormMap)getValueProperty(getSearchConfigurationPropertyManager().getRankingPropertyValueRanksPropertyName());
	}
	
	public void removeAllOtherValues() {
		final RepositoryFormMap formMap = getValueRanks();
		if (formMap != null) {
			final String[] formKeys = formMap.getKeys();
			// Every row whose key matches, ignoring case, is skipped and sets the default rank.
			for (int i=0;i<formKeys.length;i++) {
				if (formKeys[i].equalsIgnoreCase(ALL_OTHER_VALUES)) {
					// The row is skipped so the pseudo row is not stored as a value range; its
					// rank becomes the item's default rank instead.
					formMap.setSkip(i, true);
					Object defaultRank = formMap.get(i);
					// Form input arrives as a string, but the default rank is stored as an
					// Integer, which is also how handleCopyRankings reads it back.
					if (defaultRank instanceof String) {
						defaultRank = new Integer((String)defaultRank);
					}
					setValueProperty(getSearchConfigurationPropertyManager().getRankingPropertyDefaultRankPropertyName(), defaultRank);
				}
			}
		}		
	}
	
	/**
	 * Checks for any blank entries in the valueRanks collection.
	 * 
	 * Form elements must have: range value and relevance.	
	 */
	public void checkBlankRanks() {
		// get the value type (range or element)
		final SearchConfigurationPropertyManager propertyManager = getSearchConfigurationPropertyManager();
		final String valueType = (String)getValueProperty(propertyManager.getRankingPropertyAvailableRankingPropertyPropertyName() + "." + propertyManager.getAvailableRankingPropertyValueTypePropertyName());
		final String dataType = (String)getValueProperty(propertyManager.getRankingPropertyDataTypePropertyName());
		
		if (valueType.equalsIgnoreCase(VALUE_TYPE_RANGE)) {
			final String rangeType = (String)getValueProperty(propertyManager.getRankingPropertyRangeMethodPropertyName());
			if (RANGEMETHOD_MANUAL.equalsIgnoreCase(rangeType)) {
				final RepositoryFormMap formMap = getValueRanks();
				if (formMap != null) {
					final Object[] vals = formMap.getValues();
					final String[] keys = formMap.getKeys();
					
					boolean isValueBlank;
					for (int i=0;i<vals.length;i++) {
						final String val = (String)vals[i];
						isValueBlank = false;
						if ((IndexingConstants.PROP_TYPE_FLOAT.toString().equalsIgnoreCase(dataType) ||
							IndexingConstants.PROP_TYPE_INTEGER.toString().equalsIgnoreCase(dataType) ||
							IndexingConstants.PROP_TYPE_DATE.toString().equalsIgnoreCase(dataType)) &&
							!ALL_OTHER_VALUES.equalsIgnoreCase(keys[i])) {
							final String[] parts = keys[i].split("-");
							// A numeric or date range key needs text on both sides of a hyphen. A
							// rank of "0" also counts as blank. The first bad row stops the check
							// with a single error.
							isValueBlank = parts.length < 2 || StringUtils.isBlank(parts[0]) || StringUtils.isBlank(parts[1]);
							
						}
						if (isValueBlank || StringUtils.isBlank(val) || ("0".equals(val)) || StringUtils.isBlank(keys[i])) {
							final String errorMsg = mMultiBundleFormatter.format("propertyRankingFormHandler.error.blankRanks");
							addFormException(new DropletFormException(errorMsg, getAbsoluteName() + ".value." + getSearchConfigurationPropertyManager().getRankingPropertyValueRanksPropertyName(), "blankRanks"));
							return;
						}
					}
				}
			} else {
				// check the low and high entries
				String min;
				String max;
				if (RANGEMETHOD_HIGHTOLOW.equalsIgnoreCase(rangeType)) {
					min = getHighToLowMin();
					max = getHighToLowMax();
				} else {
					min = getLowToHighMin();
					max = getLowToHighMax();
				}
				// Automatic ranges only need the two ends for the chosen direction. Any range
				// method other than high-to-low uses the low-to-high fields.
				if (StringUtils.isBlank(min) || StringUtils.isBlank(max)) {
					final String errorMsg = mMultiBundleFormatter.format("propertyRankingFormHandler.error.requiredRanks");
					addFormException(new DropletFormException(errorMsg, getAbsoluteName() + ".value." + getSearchConfigurationPropertyManager().getRankingPropertyValueRanksPropertyName(), "blankRanks"));
				}
			}
		} else if (valueType.equalsIgnoreCase(VALUE_TYPE_ELEMENT)) {
			if (IndexingConstants.PROP_TYPE_STRING.toString().equalsIgnoreCase(dataType)) {
				final RepositoryFormMap formMap = getValueRanks();
				if (formMap != null) {
					final String[] keys = formMap.getKeys();
					final Object[] vals = formMap.getValues();
					
					// Element rows are checked only for string data. The loop runs from the last
					// row and stops at the first blank key or rank it finds.
					for (int i=vals.length-1;i>=0;i--) {
						if (StringUtils.isBlank((String)vals[i]) || StringUtils.isBlank(keys[i])) {
							final String errorMsg = mMultiBundleFormatter.format("propertyRankingFormHandler.error.blankRanks");
							addFormException(new DropletFormException(errorMsg, getAbsoluteName() + ".value." + getSearchConfigurationPropertyManager().getRankingPropertyValueRanksPropertyName(), "blankRanks"));
							return;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Check to see that all range values (except All other values) were entered correctly.
	 */
	public void checkRankValues() {
		final SearchConfigurationPropertyManager propertyManager = getSearchConfigurationPropertyManager();
		final String valueType = (String)getValueProperty(propertyManager.getRankingPropertyAvailableRankingPropertyPropertyName() + "." + propertyManager.getAvailableRankingPropertyValueTypePropertyName());
		
		if (valueType.equalsIgnoreCase(VALUE_TYPE_RANGE)) {
			final String rangeType = (String)getValueProperty(propertyManager.getRankingPropertyRangeMethodPropertyName());
			final String dataType = (String)getValueProperty(getSearchConfigurationPropertyManager().getRankingPropertyDataTypePropertyName());
			if (RANGEMETHOD_MANUAL.equalsIgnoreCase(rangeType)) {
				final RepositoryFormMap formMap = getValueRanks();
				if (formMap != null) {
					final Object[] keys = formMap.getKeys();
					boolean wrongNumber = false;
					for (Object keyObj : keys) {
						// validate value from each range
						// Do not perform any validation on the All other values range.
						final String key = (String)keyObj;
						if (!key.equalsIgnoreCase(ALL_OTHER_VALUES)) {
							// Keys longer than 254 characters are refused; the All other values
							// row is exempt.
							if (key.length()>RANK_VALUE_MAX_LENGTH){
								// rank value is too long
								String errorMsg = mMultiBundleFormatter.format("propertyRankingFormHandler.error.tooLongRankValue");
								addFormException(new DropletFormException(errorMsg, getAbsoluteName() + ".value." + getSearchConfigurationPropertyManager().getRankingPropertyValueRanksPropertyName(), VALUE_TYPE_RANGE));
								return;								
							}
							final String [] parts = key.split("-");
							// if there are 2 values, they could specify an integer range
							if (parts != null && parts.length > 1 && (IndexingConstants.PROP_TYPE_FLOAT.toString().equalsIgnoreCase(dataType) || IndexingConstants.PROP_TYPE_INTEGER.toString().equalsIgnoreCase(dataType))) {
								try {
									// Each part only has to parse as an Integer, and the parsed
									// value is discarded. Float data are held to whole numbers
									// too. Keys without a hyphen are not checked.
									for (int i=parts.length;--i>=0;) {
										final Integer val = new Integer(parts[i]);
									}
								} catch (NumberFormatException e) {
									final String errorMsg = mMultiBundleFormatter.format("propertyRankingFormHandler.error.parseRankValue");
									addFormException(new DropletFormException(errorMsg, getAbsoluteName() + ".value." + getSearchConfigurationPropertyManager().getRankingPropertyValueRanksPropertyName(), VALUE_TYPE_RANGE));
									return;
								}
							}
						}
					}
				}
			} else {
				if (IndexingConstants.PROP_TYPE_FLOAT.toString().equalsIgnoreCase(dataType) || IndexingConstants.PROP_TYPE_INTEGER.toString().equalsIgnoreCase(dataType)) {
					// check the low to high and high to low min and max
					// make sure they are numeric
					String min;
					String max;
					if (RANGEMETHOD_HIGHTOLOW.equalsIgnoreCase(rangeType)) {
						min = getHighToLowMin();
						max = getHighToLowMax();
					} else {
						min = getLowToHighMin();
						max = getLowToHighMax();
					}
					try {
						 // The parse is the check and its results are not used. Automatic date
						 // ranges are checked in validateDateRanges instead.
						 final int i = Integer.parseInt(min);
						 final int j = Integer.parseInt(max);						 
					} catch (NumberFormatException e) {
						final String errorMsg = mMultiBundleFormatter.format("propertyRankingFormHandler.error.parseRankValue");
						addFormException(new DropletFormException(errorMsg, getAbsoluteName() + ".value." + getSearchConfigurationPropertyManager().getRankingPropertyValueRanksPropertyName(), VALUE_TYPE_RANGE));
					}
				}
			}
		}
	}
	
	/**
	 * Checks to see if any values entered by the user produce
	 * duplicates in the valueRanks collection. 
	 */
	public void checkDuplicateValues() {
		final RepositoryFormMap formMap = getValueRanks();
		if (formMap != null) {
			final String[] formKeys = formMap.getKeys();
			final ArrayList stringList = new ArrayList();

		for (String formKey : formKeys) {
			// ArrayList.contains compares with equals, so keys that differ only in case, such as
			// "Red" and "red", are not duplicates. Only the first duplicate is reported, with a
			// message chosen by data type.
			if (stringList.contains(formKey)) {
				final String dataType = (String)getValueProperty(getSearchConfigurationPropertyManager().getRankingPropertyDataTypePropertyName());
					if (IndexingConstants.PROP_TYPE_STRING.toString().equalsIgnoreCase(dataType)) {
						final String errorMsg = mMultiBundleFormatter.format("propertyRankingFormHandler.error.duplicateStringValues", new Object[]{formKey});
						addFormException(new DropletFormException(errorMsg, getAbsoluteName() + ".value." + getSearchConfigurationPropertyManager().getRankingPropertyValueRanksPropertyName(), "duplicateRankingValues"));						
				} else if (IndexingConstants.PROP_TYPE_DATE.toString().equalsIgnoreCase(dataType)) {
					final String errorMsg = mMultiBundleFormatter.format("propertyRankingFormHandler.error.duplicateDateValues", new Object[]{formKey});
					addFormException(new DropletFormException(errorMsg, getAbsoluteName() + ".value." + getSearchConfigurationPropertyManager().getRankingPropertyValueRanksPropertyName(), "duplicateRankingValues"));						
				} else if (IndexingConstants.PROP_TYPE_FLOAT.toString().equalsIgnoreCase(dataType) || IndexingConstants.PROP_TYPE_INTEGER.toString().equalsIgnoreCase(dataType)) {
					final String errorMsg = mMultiBundleFormatter.format("propertyRankingFormHandler.error.duplicateNumericValues", new Object[]{formKey});
					addFormException(new DropletFormException(errorMsg, getAbsoluteName() + ".value." + getSearchConfigurationPropertyManager().getRankingPropertyValueRanksPropertyName(), "duplicateRankingValues"));						
				} else {
					final String errorMsg = mMultiBundleFormatter.format("propertyRankingFormHandler.error.duplicateRankingValues");
					addFormException(new DropletFormException(errorMsg, getAbsoluteName() + ".value." + getSearchConfigurationPropertyManager().getRankingPropertyValueRanksPropertyName(), "duplicateRankingValues"));						
				}
				
				return;
			} else {
				stringList.add(formKey);
			}
		}
	}
	}
	
	/**
	 * Takes the values from the user and automatically calculates the ranges and ranks.
	 * 
	 * @param pRequest
	 * @param pResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	protected void postUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
		throws ServletException, IOException {
		super.postUpdateItem(pRequest, pResponse);
		autoCalculateRanges();
	}
	
	/**
	 * Update the integer, float and date value ranges.
	 */
	public void autoCalculateRanges() {
		final SearchConfigurationPropertyManager propertyManager = getSearchConfigurationPropertyManager();
		final String dataType = (String)getValueProperty(propertyManager.getRankingPropertyDataTypePropertyName());
		final String rangeType = (String)getValueProperty(propertyManager.getRankingPropertyRangeMethodPropertyName());
		final String valueType = (String)getValueProperty(propertyManager.getRankingPropertyAvailableRankingPropertyPropertyName() + "." + propertyManager.getAvailableRankingPropertyValueTypePropertyName());

		try {
			if (valueType.equalsIgnoreCase(VALUE_TYPE_RANGE)) {
				if (dataType.equalsIgnoreCase(IndexingConstants.PROP_TYPE_INTEGER.toString()) || dataType.equalsIgnoreCase(IndexingConstants.PROP_TYPE_FLOAT.toString())) {
					updateNumericValueRange(rangeType);
				} else if (dataType.equalsIgnoreCase(IndexingConstants.PROP_TYPE_DATE.toString())) {
					updateDateValueRange(rangeType);
				}				
			}
		} catch (RepositoryException re) {
			if (isLoggingError()){
				logError(re);
			}
			final String errorMsg = mMultiBundleFormatter.format("propertyRankingFormHandler.error.updateValueRankingProperty");
			addFormException(new DropletException(errorMsg));
		}
	}

	private void updateNumericValueRange(String pRangeType) throws RepositoryException {
		boolean calcRange = false;
		String strMin = "";
		String strMax = "";
		int cnt=0;					// number of ranges created
		int min=0;					// calculated minimum numerical value
		int max=0;					// calculated maximum numerical value
		Map valueRankMap = new HashMap();
		int fromVal, toVal;
		// One past the last generated rank; with the default 9 ranges this is 10.
		Integer defaultRank = new Integer(getNumRanges() + 1);
		
		final SearchConfigurationPropertyManager propertyManager = getSearchConfigurationPropertyManager();

		// check the rangeType (high to low or low to high)
		if (pRangeType.equalsIgnoreCase(RANGEMETHOD_LOWTOHIGH)) {
			// read the min and max values from lowToHigh
			calcRange = true;
			strMin = getLowToHighMin();
			strMax = getLowToHighMax();
		}
		if (pRangeType.equalsIgnoreCase(RANGEMETHOD_HIGHTOLOW)) {
			// read the min and max values from highToLow
			calcRange = true;
			strMin = getHighToLowMin();
			strMax = getHighToLowMax();
		}
		
		// only calculate the range if we know that we are doing low to high
		// or high to low - if it's manual, we won't get in here.
		if (calcRange) {
			// the min and max values are the ends of the range
			min = new Integer(strMin).intValue();
			max = new Integer(strMax).intValue();
					
			if (pRangeType.equalsIgnoreCase(RANGEMETHOD_HIGHTOLOW)) {
				// create a range - compute the distance between the high end and the low end of the range by  
				// subtracting the leftmost numeric value from the rightmost numeric value and then dividing by the 
				// number of ranges:		
				fromVal = min;
				toVal = min;
				int tmpFromVal = min;
				// The step is the span divided by the range count, and is at least 1. With min 0,
				// max 100 and 9 ranges the step is 11, giving 0-11 as rank 1, 11-22 as rank 2, and
				// so on up to 77-88. The ninth range is stretched to 88-100. With min 0 and max 3
				// the step is 1 and only 0-1, 1-2 and 2-3 are made, because the loop stops once
				// max is reached. If min is not below max, no range is made and valueRanks is
				// saved empty.
				int tmpDiff = ((max - min) / getNumRanges());
				if (tmpDiff < 1) {
					tmpDiff = 1;
				}
				
				for (int i = 1; (i <= getNumRanges() && toVal < max); i++) {
					fromVal = tmpFromVal;
					toVal = fromVal + tmpDiff;
					// check for toVal exceeding max and override with max
					if (toVal >= max || i == getNumRanges()) {
						toVal = max;
					}
					// Each range's upper bound is the next range's lower bound.
					// detectOverlappingRanges treats a shared endpoint as no overlap, so generated
					// ranges are not flagged.
					final String key = new Integer(fromVal).toString() + "-" + new Integer(toVal).toString();
					final String rank = new Integer(i).toString();
					valueRankMap.put(key, rank);
					cnt++;
					tmpFromVal = toVal;
				}
			}			
			
			if (pRangeType.equalsIgnoreCase(RANGEMETHOD_LOWTOHIGH)) {
				// create a range - compute the distance between the high end and the low end of the range by  
				// subtracting the leftmost numeric value from the rightmost numeric value and then dividing by the 
				// number of ranges:
				fromVal = max;
				toVal = max;
				int tmpToVal = max;
				// Here the ranges are cut downward from max, so rank 1 is the range that ends at
				// max. With min 0, max 100 and 9 ranges the step is 11: 89-100 is rank 1, 78-89 is
				// rank 2, and the ninth range is stretched down to 0-12.
				int tmpDiff = (((max - min) / getNumRanges()));
				if (tmpDiff < 1) {
					tmpDiff = 1;
				}
				
				for (int i = 1;(i <= getNumRanges() && fromVal > min); i++) {
					toVal = tmpToVal;
					fromVal = toVal - tmpDiff;
					// check for fromVal exceeding min and override with min
					if (fromVal <= min || i == getNumRanges()) {
						fromVal = min;
					}
					final String key = new Integer(fromVal).toString() + "-" + new Integer(toVal).toString();
					final String rank = new Integer(i).toString();
					valueRankMap.put(key, rank);
					cnt++;
					tmpToVal = fromVal;
				}
			}			
			
			// This writes straight to the repository item after the normal update. For the
			// automatic methods, the generated ranges and a default rank of numRanges + 1 replace
			// whatever the form submitted, including the rank from the All other values row.
			// Manual ranges never reach this point.
			MutableRepositoryItem item = getRepository().getItemForUpdate(getRepositoryId(), getItemDescriptorName());
			if( item != null){
				item.setPropertyValue(propertyManager.getRankingPropertyValueRanksPropertyName(), valueRankMap);
				item.setPropertyValue(propertyManager.getRankingPropertyDefaultRankPropertyName(), defaultRank);
			}
		}
	}

	private void updateDateValueRange(String pRangeType) throws RepositoryException{

		boolean calcRange = false;
		String strMin = "";
		String strMax = "";
		int cnt=0;					// number of ranges created
		Date min = new Date();		// calculated minimum date value
		Date max = new Date();      // calculated maximum date value
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		Map valueRankMap = new HashMap();        
		Date fromVal = new Date();
        Date toVal = new Date();
		Calendar calendar = new GregorianCalendar();
		Integer defaultRank = new Integer(getNumRanges() + 1);

		final SearchConfigurationPropertyManager propertyManager = getSearchConfigurationPropertyManager();

		// check the rangeType (high to low or low to high)
		if (pRangeType.equalsIgnoreCase(RANGEMETHOD_LOWTOHIGH)) {
			// read the min and max values from lowToHigh
			calcRange = true;
			strMin = getLowToHighMin();
			strMax = getLowToHighMax();
		}
		if (pRangeType.equalsIgnoreCase(RANGEMETHOD_HIGHTOLOW)) {
			// read the min and max values from highToLow
			calcRange = true;
			strMin = getHighToLowMin();
			strMax = getHighToLowMax();
		}

		// only calculate the range if we know that we are doing low to high
		// or high to low - if it's manual, we won't get in here.
		if (calcRange) {
			// the min and max values are the end of the range
			try {
				min = sdf.parse(strMin);
				max = sdf.parse(strMax); 
			} catch (ParseException pe) {
				if (isLoggingError())
					logError(pe);
				
				throw new RepositoryException(pe);
			}
			
			if (pRangeType.equalsIgnoreCase(RANGEMETHOD_HIGHTOLOW)) {
				// create a range - compute the number of days between the low end and the high end
				// and divide it by the number of ranges
				fromVal = min;
				toVal = min;
				Date tmpFromVal = min;
				// The milliseconds are divided as longs before the float conversion, so the span
				// is counted in whole days, truncated. A 90-day span over 9 ranges gives a 10-day
				// step, and any span under 9 days gives a step of 1. A span that crosses a
				// daylight saving change can be an hour short and count as one day less.
				float deltaDays = ((max.getTime() - min.getTime()) / (1000*60*60*24));
				int tmpDiff = (new Float(deltaDays).intValue()) / getNumRanges();
				if (tmpDiff < 1) {
					tmpDiff = 1;
				}

				// Steps are added with Calendar in calendar days. If the two dates are equal the
				// loop never runs and valueRanks is saved empty.
				for (int i = 1; (i <= getNumRanges() && toVal.before(max)); i++) {					
					fromVal = tmpFromVal;
					calendar.setTime(fromVal);
					calendar.add(Calendar.DATE,tmpDiff);
					toVal = calendar.getTime();

					if (toVal.after(max) || i == getNumRanges()) {
						toVal = max;
					}
	
					final String key = sdf.format(fromVal).toString() + "-" + sdf.format(toVal).toString();
					final String rank = new Integer(i).toString();
					valueRankMap.put(key, rank);
					cnt++;
					tmpFromVal = toVal;
				}
			}

			if (pRangeType.equalsIgnoreCase(RANGEMETHOD_LOWTOHIGH)) {
				// create a range - compute the number of days between the low end and the high end
				// and divide it by the number of ranges
				fromVal = max;
				toVal = max;
				Date tmpToVal = max;
				float deltaDays = ((max.getTime() - min.getTime()) / (1000*60*60*24));
				int tmpDiff = (new Float(deltaDays).intValue()) / getNumRanges();
				if (tmpDiff < 1) {
					tmpDiff = 1;
				}
				
				// This mirrors the high-to-low case but walks down from max, so rank 1 is the
				// range ending at max. The last allowed range is stretched to min.
				for (int i = 1;(i <= getNumRanges() && fromVal.after(min)); i++) {
					toVal = tmpToVal;
					calendar.setTime(toVal);
					calendar.add(Calendar.DATE,(-1 * tmpDiff));
					fromVal = calendar.getTime();

					if (fromVal.before(min) || i == getNumRanges()) {
						fromVal = min;
					}
	
					final String key = sdf.format(fromVal).toString() + "-" + sdf.format(toVal).toString();
					final String rank = new Integer(i).toString();
					valueRankMap.put(key, rank);
					cnt++;
					tmpToVal = fromVal;
				}
			}

			// As in the numeric case, the generated ranges and the default rank overwrite the item
			// directly.
			MutableRepositoryItem item = getRepository().getItemForUpdate(getRepositoryId(), getItemDescriptorName());
			if( item != null){
				item.setPropertyValue(propertyManager.getRankingPropertyValueRanksPropertyName(), valueRankMap);
			    item.setPropertyValue(propertyManager.getRankingPropertyDefaultRankPropertyName(), defaultRank);
			}
		}
	}

	/**
	 * Returns true if the item is modified (spawned) or when the form
	 * has been submitted.
	 *
	 * @return true if the item is modified
	 */
	@Override
	public boolean isModified() {
		boolean superFlag = super.isModified();
		// The flag is cleared once reported, so changing one of the min or max fields makes only
		// the next call return true.
		if (superFlag || mIsModifiedFlag) {		// check in the event they hit the submit button without changing
		   superFlag = true;												// any fields
		   mIsModifiedFlag = false;
		}
		return superFlag;
	}
	
	/**
	 * Copy the rankings from the source search config to the target search config
	 * 
	 * @param pRequest
	 * @param pResponse
	 * @return
	 */
	public boolean handleCopyRankings(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
	{
		// Get the source item.
	    String uri = getSourceConfig();
	    RepositoryItem srcItem = null;
	    try {
            srcItem = Utils.getRepositoryItem(uri);
        } catch (AssetResolverException e) {
           String msg = getMultiBundleFormatter().format("propertyRankingFormHandler.error.noCopyFromSourceItem", uri);
           this.addFormException(new DropletException(msg));
           return true;
        }

        // Make sure the source is a search config.  This prevents copying "inheritable rankings" or
        // other like type repository items which have the same properties as a Search Config.
        try {
        	// Get the property manager.
            SearchConfigurationPropertyManager propManager = getSearchConfigurationPropertyManager();

            // Check.
            String searchConfigType = propManager.getSearchConfigItemName();
    		// The source must be a search config; other item types with the same properties are
    		// refused.
    		if (!Utils.isItemOfType(srcItem , searchConfigType)) {
    		   String msg = getMultiBundleFormatter().format("propertyRankingFormHandler.error.invalidSourceItem", new String[] {uri , searchConfigType});
    		   this.addFormException(new DropletException(msg));
    		   return true;
    		}
    		
    		// Get the indexed property that is currently being ranked.
    		RepositoryItem item = getRepositoryItem();
    		String availProp = propManager.getRankingPropertyAvailableRankingPropertyPropertyName();
    		RepositoryItem availableRankingProperty = (RepositoryItem) item.getPropertyValue(availProp);
    		String nameProp = propManager.getAvailableRankingPropertyPropertyNamePropertyName();
    		String propName = (String) availableRankingProperty.getPropertyValue(nameProp);
    		String propDisplayName = availableRankingProperty.getItemDisplayName();
    		
    		// Use this property to find the corresponding ranking property on the source search config.
            Collection props = null;
    		// check if the base search config's ranks should be used
    		String useBaseRankPropsProp = propManager.getGenericSearchConfigUseBaseRanksPropertyName();
    		Boolean useBaseRankProps = (Boolean)srcItem.getPropertyValue(useBaseRankPropsProp);
    		String rankingPropertiesProp = propManager.getGenericSearchConfigRankingPropertiesPropertyName();
    		// When the source uses its base config's ranks, those are searched instead; with no
    		// base config, nothing matches.
    		if (useBaseRankProps) {
    			String baseSearchConfigPropName = propManager.getGenericSearchConfigBaseSearchConfigPropertyName();
    			RepositoryItem baseConfig = (RepositoryItem) srcItem.getPropertyValue(baseSearchConfigPropName); 
    			if(baseConfig != null){
    				props = (Collection) baseConfig.getPropertyValue(rankingPropertiesProp); 	
    			}
    		} else {
				props = (Collection) srcItem.getPropertyValue(rankingPropertiesProp); 
    		}			
    		
		   RepositoryItem propItem = null;
		   if(props !=null ){
			   Iterator propsIter = props.iterator();
			   while (propsIter.hasNext()) {				 
			      RepositoryItem prop = (RepositoryItem) propsIter.next();				
				  RepositoryItem propsAvailableRankingProperty = (RepositoryItem) prop.getPropertyValue(availProp);
			      String propsPropName = (String) propsAvailableRankingProperty.getPropertyValue(nameProp);
			      // The match is made on the indexed property name of the available ranking
			      // property, not on item id.
			      if (propsPropName.equals(propName)) {
				    propItem = prop;
			        break;
			      }
			  }
		   }
    		if (propItem == null) {
    		   String msg = getMultiBundleFormatter().format("propertyRankingFormHandler.error.noMatchingRankingProp", propDisplayName);
    		   this.addFormException(new DropletException(msg));
    		   return true;
    		}
    		
    		// Get the valueRanks from the match.
    		String valueRanksProp = propManager.getRankingPropertyValueRanksPropertyName();
    		Map srcValueRanks = (Map) propItem.getPropertyValue(valueRanksProp);
    	    String rangeMethodProp = propManager.getRankingPropertyRangeMethodPropertyName();
    		String srcRangeMethod = (String) propItem.getPropertyValue(rangeMethodProp);
    		String defaultRankProp = propManager.getRankingPropertyDefaultRankPropertyName();
    		Integer srcDefaultRank = (Integer) propItem.getPropertyValue(defaultRankProp);
    		    		    		
    		// Set the valueRanks on the target.  Note: keep the original data type from the target. The parent config
    		// may have the same property but with a different data type which would cause unexpected behavior.
    		// But do copy the range method, because that would be needed...
            setValueProperty(rangeMethodProp, srcRangeMethod);
    		
    		Iterator iter = srcValueRanks.entrySet().iterator();
            ArrayList keys = new ArrayList();
            ArrayList values = new ArrayList();    		         
            while(iter.hasNext()){
    			Map.Entry entry = (Map.Entry) iter.next();
    			keys.add((String)entry.getKey());
    			values.add(entry.getValue());
    		}            
    		
            // The source's data type decides whether the All other values row is added and how the
            // keys are parsed, since the keys were written for it.
            final String dataType = (String) propItem.getPropertyValue(propManager.getRankingPropertyDataTypePropertyName());
    		if (showAllOtherValues(dataType, propName)) {
    			keys.add(ALL_OTHER_VALUES);
    			values.add(srcDefaultRank.toString());
    		}
    		RepositoryFormMap dstValueRanks = (RepositoryFormMap) getValueProperty(valueRanksProp);
    		// Keys and values come from one pass over the source map, so their indexes match.
    		dstValueRanks.setValues(values.toArray(new Object[values.size()]));
    		dstValueRanks.setKeys( ((String[]) keys.toArray(new String[keys.size()])));
    		
            final String valueType = (String)availableRankingProperty.getPropertyValue(propManager.getAvailableRankingPropertyValueTypePropertyName());

    		if (valueType.equalsIgnoreCase(VALUE_TYPE_RANGE)) {
    			if (dataType.equalsIgnoreCase(IndexingConstants.PROP_TYPE_INTEGER.toString()) || dataType.equalsIgnoreCase(IndexingConstants.PROP_TYPE_FLOAT.toString())) {
    				setNumericMinMaxValues(dstValueRanks);
    			} else if (dataType.equalsIgnoreCase(IndexingConstants.PROP_TYPE_DATE.toString())) {
    				setDateMinMaxValues(dstValueRanks);
    			}				
    		}    		    		 		
    		}
           catch (Exception e) {
        	if(isLoggingError())
        		logError(e);
            String msg = getMultiBundleFormatter().format("propertyRankingFormHandler.error.copyRankingsExc");
			this.addFormException(new DropletException(msg));
		}
		return true;
	}
	
	// Tells whether the "All other values" entry should be offered for the property.
	boolean showAllOtherValues(String pDataType, String pPropName) {
		// Boolean and enum-backed properties get no All other values row; all other properties get
		// one.
		if (pDataType.equalsIgnoreCase(IndexingConstants.PROP_TYPE_BOOLEAN.toString())) {
			return false; // no need for this with boolean type. why make the user interface more complicated from what it needs to be?
		}
		final DynamicPropertyDescriptor desc = SearchRepositoryUtils.getUnderlyingPropertyDescriptorForIndexedProperty(pPropName);
		if (desc != null && desc instanceof EnumPropertyDescriptor) {
			// no need for an all-other-values since the user is picking from a well-defined list
			return false;
		}
		return true;
	}
}
