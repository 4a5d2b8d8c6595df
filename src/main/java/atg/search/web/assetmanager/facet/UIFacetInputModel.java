package atg.search.web.assetmanager.facet;

import atg.core.util.StringUtils;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.repository.search.refinement.Facet;
import atg.repository.search.refinement.FacetException;
import atg.repository.search.refinement.FacetHolder;
import atg.repository.search.refinement.FacetSearchTools;
import atg.repository.search.refinement.FacetTrailTools;
import atg.repository.search.refinement.FacetValue;
import atg.repository.search.refinement.FacetValueNode;
import atg.repository.search.refinement.RefinementFacet;
import atg.repository.search.refinement.admin.RefinementElement;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * Knows how to deal with Search Refinement facets.
 * <p>
 * Example:
 *
 * <pre>
 *
 * UIFacetInputModel UIFacetInputModel = new UIFacetInputModel("multiple");
 * ...
 *
 * </pre>
 *
 * @see FacetHolder
 * @see FacetValueNode
  */
public class UIFacetInputModel {

    /** Class version string. */
    public static final String CLASS_VERSION = 
        "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/facet/UIFacetInputModel.java#2 $$Change: 651448 $";
    
    /** Single mode facet constant. */
    public static final String SINGLE_MODE = "single";

    /** Multiple mode facet constant. */
    public static final String MULTIPLE_MODE = "multiple";
    
    //-------------------------------------
    // properties
    //-------------------------------------

    /** 
     * Array of facet values
     */
    protected final ArrayList mFacetValueList = new ArrayList();
    
    /** 
     * Control mechanism to set/reset the FacetSearchTools 
     */
    protected FacetSearchTools mFacetSearchTools;

    /** 
     * Control mechanism to process the users in link mode facet selections
     */
    protected String mFacetLinkControl;

    /** 
     * Control mechanism to process the users in dropdown mode facet selections
     */
    protected String[] mFacetSelectControl;

    /** 
     * Control mechanism to process the users in checkbox mode facet selections
     */
    protected String[] mFacetCheckboxControl;
    
    /** 
     * Facet mode, e.g. SINGLE_MODE or MULTIPLE_MODE
     */
    protected String mMode;
    
    //--------------------------------------------------------------------------
    /**
     * Constructor.
     */
    public UIFacetInputModel() {
    } // end of constructor(UIFacetInputModel) method
    
    //--------------------------------------------------------------------------
    /**
     * Constructor.
     */
    public UIFacetInputModel(String pMode) {
        // The mode is only stored here; nothing in this class branches on it.
        mMode = pMode;
    } // end of constructor(UIFacetInputModel) method

    //--------------------------------------------------------------------------
    /**
     * Gets the facet search tools object
     * @return FacetSearchTools 
     */
    public FacetSearchTools getFacetSearchTools() {
        return mFacetSearchTools;
    } // end of getFacetSearchTools() method

    //--------------------------------------------------------------------------
    /**
     * Sets the facet search tools object
     * @param pFacetSearchTools was to be set
     */
    public void setFacetSearchTools(FacetSearchTools pFacetSearchTools) {
        // Setting the tools rebuilds every facet list from the tools' current trail and facets.
        // Setting null empties all lists and controls instead.
        mFacetSearchTools = pFacetSearchTools;
        if (mFacetSearchTools != null) {
            updateRefinements();
        } else {
            clear();
        }
    } // end of setFacetSearchTools() method

    //--------------------------------------------------------------------------
    /**
     * Get the facet control for link mode
     * @return String control link facet control
     */
    public String getFacetLinkControl() {
        return mFacetLinkControl;
    } // end of getFacetLinkControl() method

    //--------------------------------------------------------------------------
    /**
     * Set the facet control for link mode
     * @param pFacetLinkControl
     */
    public void setFacetLinkControl(String pFacetLinkControl) {
        mFacetLinkControl = pFacetLinkControl;
    } // end of setFacetLinkControl() method

    //--------------------------------------------------------------------------
    /**
     * Gets the facet control for select mode
     * @return String[]
     */
    public String[] getFacetSelectControl() {
        return mFacetSelectControl;
    } // end of getFacetSelectControl() method

    //--------------------------------------------------------------------------
    /**
     * Set the facet control for select mode
     * @param pFacetSelectControl
     */
    public void setFacetSelectControl(String[] pFacetSelectControl) {
        mFacetSelectControl = pFacetSelectControl;
    } // end of setFacetSelectControl() method

    //--------------------------------------------------------------------------
    /**
     * Gets the facet control for checkbox mode
     * @return String[]
     */
    public String[] getFacetCheckboxControl() {
        return mFacetCheckboxControl;
    } // end of getFacetCheckboxControl() method

    //--------------------------------------------------------------------------
    /**
     * Set the facet control for checkbox
     * @param pFacetCheckboxControl
     */
    public void setFacetCheckboxControl(String[] pFacetCheckboxControl) {
        mFacetCheckboxControl = pFacetCheckboxControl;
    } // end of setFacetCheckboxControl() method

    /** 
     * Get the mode.
     */
    public String getMode() {
        return mMode;
    } // end of getMode() method

    //--------------------------------------------------------------------------
    /** 
     * Set the mode.
     * @param pMode
     */
    public void setMode(String pMode) {
        mMode = pMode;
    } // end of setMode() method

    /** 
     * UI facets according to nodes
     */
    protected final List<UIFacet> mUIFacets = new ArrayList();

    //--------------------------------------------------------------------------
    /**
     * Get list of UI facets.
     */
    public List<UIFacet> getFacets() {
        return mUIFacets;
    } // end of getFacets() method

    /** 
     * UI facets according to nodes with all facet values
     */
    protected final List<UIFacet> mAllUIFacets = new ArrayList();

    //--------------------------------------------------------------------------
    /**
     * Get all UI facets.
     */
    public List<UIFacet> getAllFacets() {
        return mAllUIFacets;
    } // end of getAllFacets() method

    /** Selected facets */
    protected final List<UIFacet> mSelectedUIFacets = new ArrayList();
    
    //--------------------------------------------------------------------------
    /**
     * Get selected UI facets.
     */
    public List<UIFacet> getSelectedFacets() {
        return mSelectedUIFacets;
    } // end of getSelectedFacets() method

    //--------------------------------------------------------------------------
    /**
     * Get UI facets list size.
     */
    public int getFacetsSize() {
        return mUIFacets.size();
    } // end of getFacetsSize() method

    //--------------------------------------------------------------------------
    /**
     * Get selected UI facets list size.
     */
    public int getSelectedFacetsSize() {
        return mSelectedUIFacets.size();
    } // end of getSelectedFacetsSize() method

    //--------------------------------------------------------------------------
    /** 
     * Throwables list for FacetValues String Parser
     */
    protected final List<Throwable> mFacetValueStringParserThrowables= 
        new ArrayList();

    //--------------------------------------------------------------------------
    /**
     * Get FacetValues String Parser Throwables.
     */
    public List<Throwable> getFacetValueStringParserThrowables() {
        return mFacetValueStringParserThrowables;
    } // end of getFacetValueStringParserThrowables() method

    
    //--------------------------------------------------------------------------
    /**
     * Removes the selected facet values that are not checked in the checkbox
     * control from the facet trail.
     * @param pRequest DynamoHttpServletRequest
     * @param pResponse DynamoHttpServletResponse
     * @return boolean always TRUE (it never fails or returns FALSE)
     */
    public boolean handleRemoveFacet(DynamoHttpServletRequest pRequest, 
                                     DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
      
        // Always returns true, even if removal failed; failures are only logged inside
        // removeRefinements.
        removeRefinements();
        
        return true;
        
    } // end of handleRemoveFacet(DynamoHttpServletRequest, DynamoHttpServletResponse) method

    //--------------------------------------------------------------------------
    /**
     * Add the select and link control values to the current facet values and
     * return the resulting facet trail string.
     */
    public String getFacetTrailString () {

        // Returns null when no tools are set or when building the trail throws a FacetException.
        if (mFacetSearchTools == null) {
            return null;
        }

        //-------------------------------------
        // Create command string
        //-------------------------------------
        try {
            FacetTrailTools facetTrailTools = mFacetSearchTools.getFacetTrailTools ();

            //-------------------------------------
            // Process input from the select control
            //-------------------------------------
            if ((mFacetSelectControl != null) &&
                     (mFacetSelectControl.length > 0)) {
                // Select control entries are added to mFacetValueList itself, so they remain part
                // of later trails. The control is cleared so a second call does not add them
                // again.
                facetTrailTools.processAddMultipleFacets(
                    mFacetValueList, Arrays.asList(mFacetSelectControl));
                // Clear select control value
                mFacetSelectControl = null;
            } // end of if()

            //-------------------------------------
            // Process input from the link control
            //-------------------------------------
            if ((mFacetLinkControl != null) &&
                     (mFacetLinkControl.length() > 0)) {
                // The link value is added after the select values, and is cleared for the same
                // reason.
                facetTrailTools.processAddFacet(mFacetValueList,
                    mFacetLinkControl);
                // Clear link control value
                mFacetLinkControl = null;
            } // end of if(empty mFacetLinkControl)

            //-------------------------------------
            // Build the trail
            //-------------------------------------
            FacetTrailTools.FacetTrailElements trailElements = new FacetTrailTools.FacetTrailElements ();
            trailElements.setFacetValues (
                    (FacetValue[]) mFacetValueList.toArray (
                        new FacetValue[mFacetValueList.size()])); 

            // The returned string is not stored back into the search tools; only removeRefinements
            // updates the tools' trail.
            return facetTrailTools.createFacetTrail (trailElements, null).getTrailString ();

        } catch (FacetException ex) {
            if (getLogger ().isLoggingError ()) {
                getLogger ().logError (ex.getMessage (), ex);
            }
            return null;
        } // end of try-catch
        
    } // end of getFacetTrailString() method
    
    //----------------------------------------------------------------------------
    /** 
     * Clear facets value and control properties
     */
    public void clear() {
        // clear all facet values parsing errors
        mFacetValueStringParserThrowables.clear();
        // clear all facet values
        mFacetValueList.clear();
        // clear UI facets
        mUIFacets.clear();
        // clear selected facets
        mSelectedUIFacets.clear();
        // clear all facets
        mAllUIFacets.clear();
        // reset mFacetCheckboxControl control
        mFacetCheckboxControl= null;
        // reset mFacetSelectControl control
        mFacetSelectControl= null;
        // reset mFacetLinkControl control
        mFacetLinkControl= null;
    } // end of clear() method

    //---------------------------------------
    /** 
     * Reset refinements facets lists for JSP
     */
    protected void updateRefinements() {
        // refresh facets in JSP lists          
        clear();
        // clear() runs first so repeated updates do not pile up entries in the lists.
        // processFacetTrail must follow it, because it refills the selected facets and the
        // checkbox control that clear() reset.
        if (mFacetSearchTools == null) {
            return;
        }
        // process current facet trail
        processFacetTrail();
        // process refinements
        processRefinements();        
    } // end of updateRefinements() method

	//---------------------------------------    
	/**
	 * Removes a refinement facet.
	 */
	protected void removeRefinements() {
	    if (mFacetSearchTools == null) {
	        return;
	    }
	    try {
	        // sort checkboxes values
	        if ((mFacetCheckboxControl != null) && (mFacetCheckboxControl.length > 0)) {
	            // Arrays.binarySearch below is only correct on a sorted array, so this sort must
	            // come before the loop.
	            Arrays.sort(mFacetCheckboxControl);
	        }
	        FacetTrailTools facetTrailTools = mFacetSearchTools.getFacetTrailTools();
	        // A copy is edited because clear() below empties mFacetValueList.
	        ArrayList facetValueList = (ArrayList) mFacetValueList.clone();
	        StringBuilder sb = new StringBuilder();
	        // Must run before clear(), which empties mSelectedUIFacets and resets the checkbox
	        // control this loop reads. The key is built as facet ID, trail separator, value, and
	        // must match the checked entries exactly to be kept.
	        for (UIFacet uiFacet : mSelectedUIFacets) {
	            for (FacetValue uiFacetValue : uiFacet.getValues()) {
	                // reset
	                sb.setLength(0);
	                // build facet check key
	                sb.append(uiFacet.getId()).append(facetTrailTools.getFacetTrailSeparator()).append(uiFacetValue.getValue());
	                String facetCheckKey = sb.toString();
	                // test if facet ID exist in the checkboxes selected values
	                if ((mFacetCheckboxControl == null) ||
	                    (mFacetCheckboxControl.length <= 0) ||
	                    (Arrays.binarySearch(mFacetCheckboxControl, facetCheckKey) < 0)) {
	                    // Every selected value whose key is not among the checked boxes is
	                    // removed; with no boxes checked, every selected value is removed.
	                    facetTrailTools.processRemoveFacet(facetValueList, facetCheckKey);
	                }
	            }
	        }
	        // clear all input facets values
	        clear();
	        // set the modified facet trail
	        if ((facetValueList != null) && (!facetValueList.isEmpty())) {
	            FacetTrailTools.FacetTrailElements trailElements = new FacetTrailTools.FacetTrailElements();
	            trailElements.setFacetValues((FacetValue[])
	                facetValueList.toArray(new FacetValue[facetValueList.size()])); 
	            // The remaining values are written back as the new trail, then re-parsed so the
	            // selected facets and pre-checked boxes match it.
	            mFacetSearchTools.setFacetTrail(
	                mFacetSearchTools.getFacetTrailTools().createFacetTrail(trailElements,
	                    null).getTrailString());
	            // process new facet trail (otherwise is empty)
	            mFacetValueList.addAll(facetValueList);
	            processFacetValueList();
	        } else {
	            // no more facets; clear the facet trail
	            mFacetSearchTools.setFacetTrail(null);
	        }    
	    // re-process refinements
	    processRefinements();        
	    } catch(Exception ex) {
	        // Any failure, including one inside processRefinements, is logged and swallowed. The
	        // lists may then be left partly rebuilt.
	        if (getLogger().isLoggingError()) {
	            getLogger().logError(ex.getMessage(), ex);
	        }
	    }
	} // end of removeRefinements() method

     /** 
     * Return the ApplicationLogging for this object's class
     */
    protected ApplicationLogging getLogger() {
        return ClassLoggingFactory.getFactory().getLoggerForClass(this.getClass());
    } // end of getLogger() method
    
    //----------------------------------------------------------------------------    
    /** 
     * Process the current Facet Trail string
     */
    private void processFacetTrail() {
        try {
            // clear previous facet values
            mFacetValueList.clear();
            // get the current facet trail
            String trailString = mFacetSearchTools.getFacetTrail();
            // check for empty trail
            if ((trailString == null) || (trailString.length() == 0)) {
                // An empty or null trail leaves mFacetValueList empty and produces no selected
                // facets.
                return;
            }
            
            // clear all facet values parsing errors
            mFacetValueStringParserThrowables.clear();
            
            FacetTrailTools facetTrailTools = mFacetSearchTools.getFacetTrailTools();
            // get current facet trail separator
            String facetTrailSeparator = facetTrailTools.getFacetTrailSeparator();
            // extract all facet ids and value from current facet trail
            String[] trailStrings = StringUtils.splitStringAtString(trailString, facetTrailSeparator);
            // iterate to build facet value object
            for (int i = 0; i < trailStrings.length; i = i + 2) {
                // The split tokens are paired as facet ID and value. For example, tokens A, B, C,
                // D become the entries "A<sep>B" and "C<sep>D".
                String entry = trailStrings[i] + facetTrailSeparator +
                    trailStrings[i + 1];
                // A failing entry is recorded in the throwables list and skipped, so one bad entry
                // does not drop the rest of the trail.
                try {
                    ArrayList facetValueList = facetTrailTools.parseFacetValueString(entry, null);
                    // A null or empty result, or one containing null, is treated as a parse
                    // failure and recorded.
                    if ((facetValueList == null) || (facetValueList.isEmpty()) ||
                        (facetValueList.contains(null))) {
                        // invalid facet; non existent or invalid foot print
                        throw new IllegalArgumentException("Facet is null.");
                    }
                    // add all facets parsed
                    mFacetValueList.addAll(facetValueList);
                } catch(Exception ex) {
                    if (getLogger().isLoggingDebug()) {
                        getLogger().logDebug(ex.getMessage(), ex);
                    }
                    // record exception
                    mFacetValueStringParserThrowables.add(ex);
                }
            }
            // process the pre-existing facet list //
            processFacetValueList();            
        } catch(Exception ex) {
            if (getLogger().isLoggingError()) {
                getLogger().logError(ex.getMessage(), ex);
            }
        }
    } // end of processFacetTrail() method
    
    
    //----------------------------------------------------------------------------    
    /** 
     * Process the facet values list 
     */
    private void processFacetValueList() {
        // Adds to mSelectedUIFacets and mFacetCheckboxControl without clearing them, so callers
        // clear first.
        if ((mFacetValueList == null) || (mFacetValueList.isEmpty())) {
            return;
        }
        try {
            // Groups values by facet ID so each facet appears once in mSelectedUIFacets, in order
            // of its first value.
            Map<String,UIFacet> facets = new HashMap();
            // used to check for repeated facets
            List<String> facetCheckedList = new ArrayList();
            for (Object o : mFacetValueList) {
                FacetValue facetValue = (FacetValue)o;
                // get the facet
                Facet facet = facetValue.getFacet();
                // build ui facet
                UIFacet uiFacet = facets.get(facet.getId());
                // New selected facets start with an empty array, never null, so the loops in
                // removeRefinements can iterate their values.
                if (uiFacet == null) {
                    uiFacet = new UIFacet(facet.getId(), facet.getLabel(),
                        getFacetProperty(facet), new FacetValue[0]); 
                    // add to facets map
                    facets.put(facet.getId(), uiFacet);
                    // add to selected facets
                    mSelectedUIFacets.add(uiFacet);
                }
                // A value holding an array is split into one UI facet value per element, each
                // keyed by facet ID, the value's separator and the element.
                Object values = facetValue.getValue();
                // facet value holding multiple values
                if (values instanceof Object[]) {
                    // build ui facet values 
                    Object[] valueArray = (Object[])values;
                    for (Object value : valueArray) {
                        String facetCheckKey = facet.getId() + facetValue.getSeparator() + value;
                        // Duplicate keys are skipped, so the same value listed twice in the trail
                        // is shown and checked once.
                        if (!facetCheckedList.contains(facetCheckKey)) {
                            FacetValue[] uiFacetValues = uiFacet.getValues();
                            // The array grows by one per value; for example, a facet with 2 values
                            // gets a new array of length 3.
                            FacetValue[] uiFacetValuesNew = new FacetValue[uiFacetValues.length + 1];
                            if (uiFacetValues.length > 0) {
                                System.arraycopy(uiFacetValues, 0, uiFacetValuesNew, 0,
                                    uiFacetValues.length);
                            }
                            uiFacetValuesNew[uiFacetValues.length] = 
                                new FacetValue(facet, value, 
                                    facetValue.getSeparator());
                            uiFacet.setValues(uiFacetValuesNew);
                            facetCheckedList.add(facetCheckKey);
                        }
                    }
                } else {
                    String facetCheckKey = facetValue.toString();
                    if (!facetCheckedList.contains(facetCheckKey)) {
                        // add ui facet value
                        FacetValue[] uiFacetValues = uiFacet.getValues();
                        FacetValue[] uiFacetValuesNew = new FacetValue[uiFacetValues.length + 1];
                        if (uiFacetValues.length > 0) {
                            System.arraycopy(uiFacetValues, 0, uiFacetValuesNew, 0, uiFacetValues.length);
                        }
                        uiFacetValuesNew[uiFacetValues.length] = facetValue;
                        uiFacet.setValues(uiFacetValuesNew);
                        facetCheckedList.add(facetCheckKey);
                    }
                }
            }
            // pre-selected checkboxes
            if (!facetCheckedList.isEmpty()) {
                // These keys pre-check the checkboxes. removeRefinements later keeps only values
                // whose rebuilt key is found among the submitted boxes.
                mFacetCheckboxControl = 
                    facetCheckedList.toArray(new String[facetCheckedList.size()]);
            }
         } catch(Exception ex) {
            if (getLogger().isLoggingError()) {
                getLogger().logError(ex.getMessage(), ex);
            }
        }        
    } // end of processFacetValueList() method
    
    //----------------------------------------------------------------------------
    /** 
     * Gets facet property
     * @param pFacet facet
     * @return String facet property
     */
    private String getFacetProperty(Facet pFacet) {
        // Returns null for non-refinement facets, for a missing refinement element, or after a
        // logged FacetException.
        String result = null;
        if (pFacet instanceof RefinementFacet) {
            try {
                // get the facet property
                RefinementElement refinementElement = 
                    ((RefinementFacet)pFacet).getRefinementElement();
                if (refinementElement != null) {
                    result = refinementElement.getProperty();
                }
            } catch(FacetException ex) {
                if (getLogger().isLoggingError()) {
                    getLogger().logError(ex.getMessage(), ex);
                }
            }
        }
        return result;
    } // end of getFacetProperty() method
    
    
    //----------------------------------------------------------------------------
    /** 
     * Get refinement facets and process them
     */
    private void processRefinements() {
        FacetHolder[] facetHolders;
        // active facet values
        try {
            // get all active facets from a previous local search
            facetHolders = mFacetSearchTools.getFacets();
            // The active and the all-facets passes have separate try blocks, so a failure in the
            // first still lets mAllUIFacets be built.
            if ((facetHolders == null) || (facetHolders.length <= 0)) {
                // nothing to do
            } else {
                for (FacetHolder facetHolder : facetHolders) {
                    Facet facet = facetHolder.getFacet();
                    // check if is a debug facet
                    if ((facet.getDebug() != null) && facet.getDebug().length() > 0) {
                        // skip it
                        continue;
                    }
                    FacetValueNode[] facetValueNodes = facetHolder.getFacetValueNodes();
                    if (facetValueNodes.length == 0) {
                        // skip this facet it has no available results
                        continue;
                    }
                    List<FacetValue> uiFacetValues = new ArrayList(facetValueNodes.length);
                    for (FacetValueNode facetValueNode : facetValueNodes) {
                        FacetValue facetValue = facetValueNode.getFacetValue(); 
                        // check if is a debug facet value
                        if ((facetValue.getDebug() != null) && facetValue.getDebug().length() > 0) {
                            // skip it
                            continue;
                        }
                        // skip if facet value has no available results 
                        if (facetValue.getMatchingDocsCount() > 0) {
                            // ui facet values
                            uiFacetValues.add(facetValue);
                        }
                    }
                    // add if has values to show
                    if (uiFacetValues.size() != 0) {
                        // ui facet
                        UIFacet uiFacet = new UIFacet(facet.getId(), facet.getLabel(),
                             getFacetProperty(facet),
                             uiFacetValues.toArray(new FacetValue[uiFacetValues.size()]));
                        // add to ui facets
                        mUIFacets.add(uiFacet);
                    }
                }
            }
        } catch(Exception ex) {
            if (getLogger().isLoggingError()) {
                getLogger().logError(ex.getMessage(), ex);
            }
        }
        // all facet values
        try {
            // get all facets matching a previous local search
            facetHolders = mFacetSearchTools.getAllFacets();
            if ((facetHolders == null) || (facetHolders.length <= 0)) {
                // nothing to do
                return;
            } 
            for (FacetHolder facetHolder : facetHolders) {
                Facet facet = facetHolder.getFacet();
                // Only refinement facets that have a refinement reach mAllUIFacets. Their values
                // are kept unfiltered, including zero counts and debug values.
                if (!(facet instanceof RefinementFacet)) {
                    // skip non refinement facets
                    continue;
                }
                RefinementFacet refinementFacet = (RefinementFacet)facet;
                if (refinementFacet.getRefinement() == null) {
                    // skip facets without a refinement
                    continue;
                }
                FacetValueNode[] facetValueNodes = facetHolder.getAllFacetValueNodes();
                List<FacetValue> uiFacetValues = new ArrayList(facetValueNodes.length);
                for (FacetValueNode facetValueNode : facetValueNodes) {
                    FacetValue facetValue = facetValueNode.getFacetValue(); 
                    // ui facet values
                    uiFacetValues.add(facetValue);
                }
                // ui facets
                UIFacet uiFacet = new UIFacet(facet.getId(), facet.getLabel(),
                    getFacetProperty(facet),
                    uiFacetValues.toArray(new FacetValue[uiFacetValues.size()]));
                // refinement
                uiFacet.setRefinement(refinementFacet.getRefinement());
                // add to all ui facets
                mAllUIFacets.add(uiFacet);
            }
        } catch(Exception ex) {
            if (getLogger().isLoggingError()) {
                getLogger().logError(ex.getMessage(), ex);
            }
        }
    } // end of processRefinements() method




} // end of UIFacetInputModel class
