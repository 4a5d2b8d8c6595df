package atg.search.web.assetmanager.facet;

import atg.repository.search.refinement.FacetValue;
import atg.search.routing.command.search.Refinement;

/**
 * Data transfer object for Search Refinement facets. 
* <p>
 * @see FacetValue
  */
public class UIFacet {

    /** Class version string. */
    public static final String CLASS_VERSION = 
        "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/facet/UIFacet.java#2 $$Change: 651448 $";

    //-------------------------------------
    // properties
    //-------------------------------------

    /** Selected facet ID */
    protected String mId;

    /** Selected facet name */
    protected String mName;
    
    /** Selected facet property */
    protected String mProperty;
    
    /** Selected facet refinement */
    protected Refinement mRefinement; 
    
    /** Selected facet type */
    protected String mType;
    
    /** Selected facet values */
    protected FacetValue[] mValues;

    //-------------------------------------
    /**
     * Constructor.
     */
    public UIFacet () {
    } // end of constructor(UIFacet) method
    
    //-------------------------------------
    /**
     * Constructor.
     */
    public UIFacet (String pId, String pName, String pProperty,
                        FacetValue[] pValues) {
        // Refinement and type stay null with this constructor. The values array is stored as
        // passed, so later changes to it show through getValues.
        mId = pId;
        mName = pName;
        mValues = pValues;
        mProperty = pProperty;
    } // end of constructor(UIFacet) method
        
    //-------------------------------------
    /**
     * Get ID.
     */
    public String getId () {
        return mId;
    } // end of getId() method

    //-------------------------------------
    /**
     * Set ID.
     */
    public void setId (String pId) {
        mId = pId;
    } // end of setId() method

    //-------------------------------------
    /**
     * Get Name.
     */
    public String getName () {
        return mName;
    } // end of getName() method

    //-------------------------------------
    /**
     * Set Name.
     */
    public void setName (String pName) {
        mName = pName;
    } // end of setName() method

    //-------------------------------------
    /**
     * Get Property.
     */
    public String getProperty () {
        return mProperty;
    } // end of getProperty() method

    //-------------------------------------
    /**
     * Set Property.
     */
    public void setProperty (String pProperty) {
        mProperty = pProperty;
    } // end of setProperty() method

    //-------------------------------------
    /**
     * Get Refinement.
     */
    public Refinement getRefinement () {
        return mRefinement;
    } // end of getRefinement() method

    //-------------------------------------
    /**
     * Set Refinement.
     */
    public void setRefinement (Refinement pRefinement) {
        // UIFacetInputModel sets this only for facets built from getAllFacets, where it is known
        // to be non-null.
        mRefinement = pRefinement;
    } // end of setRefinement() method

    //-------------------------------------
    /**
     * Get Type.
     */
    public String getType () {
        return mType;
    } // end of getType() method

    //-------------------------------------
    /**
     * Set Type.
     */
    public void setType (String pType) {
        mType = pType;
    } // end of setType() method

    //-------------------------------------
    /**
     * Get Values.
     */
    public FacetValue[] getValues () {
        // Returns the stored array itself. UIFacetInputModel grows a facet by replacing the array
        // through setValues, not by writing into it.
        return mValues;
    } // end of getValues() method

    //-------------------------------------
    /**
     * Set Values.
     */
    public void setValues (FacetValue[] pValues) {
        mValues = pValues;
    } // end of setValues() method

    //-------------------------------------
    /**
     * Get Values size.
     */
    public int getValuesSize () {
        // Null values count as zero, so callers can size lists without a null check.
        return (mValues != null) ? mValues.length : 0;
    } // end of getValuesSize() method
        
    
} // end of UIFacet class
