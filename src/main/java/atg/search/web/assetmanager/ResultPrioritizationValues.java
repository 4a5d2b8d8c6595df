package atg.search.web.assetmanager;

import atg.repository.RepositoryItem;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.repository.servlet.RepositoryFormHashtable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This value object represents values saved on a RankedProperties 
 * repository item formatted for display in a user interface.
 */
public class ResultPrioritizationValues {
  //-------------------------------------
  // member variables
  //------------------------------------- 
  /**
   * The revision number of this file.
   */
  public static String CLASS_VERSION =
    "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/ResultPrioritizationValues.java#2 $$Change: 651448 $";

  /**
   * A bogus available ranking property name that designates
   * a ranking property that describes how to distribute document field 
   * weighting.
   */
  public static final String PROPERTY_NAME_FIELD = 
    "$field";

  /**
   * A bogus available ranking property name that designates
   * a ranking property that describes how to distribute document relevance 
   * weighting.
   */
  public static final String PROPERTY_NAME_RELEVANCE = 
    "$relevance";

  boolean mInitialized = false;

  //------------------------
  // individualPropertyRankingProperties property
  //------------------------
  ArrayList mIndividualPropertyRankingProperties;

  /** 
   * Set the IndividualPropertyRankingProperties property.
   * 
   * @param pIndividualPropertyRankingProperties an <code>ArrayList</code> value
   */
  public void setIndividualPropertyRankingProperties(ArrayList pIndividualPropertyRankingProperties){
    mIndividualPropertyRankingProperties = pIndividualPropertyRankingProperties;
  }

  /**
   * Get the individualPropertyRankingProperties property.
   *
   * @return an <code>ArrayList</code> value
   */
  public ArrayList getIndividualPropertyRankingProperties (){
    return mIndividualPropertyRankingProperties;
  }

  //------------------------
  // fieldRankingProperty property
  //------------------------
  DisplayableRankingProperty mFieldRankingProperty = new DisplayableRankingProperty();

  /** 
   * Set the FieldRankingProperty property.
   * 
   * @param pFieldRankingProperty a <code>DisplayableRankingProperty</code> value
   */
  public void setFieldRankingProperty(DisplayableRankingProperty pFieldRankingProperty){
    mFieldRankingProperty = pFieldRankingProperty;
  }

  /**
   * Get the fieldRankingProperty property.
   *
   * @return a <code>DisplayableRankingProperty</code> value
   */
  public DisplayableRankingProperty getFieldRankingProperty (){
    return mFieldRankingProperty;
  }

  //------------------------
  // relevanceRankingProperty property
  //------------------------
  DisplayableRankingProperty mRelevanceRankingProperty = new DisplayableRankingProperty();

  /** 
   * Set the RelevanceRankingProperty property.
   * 
   * @param pRelevanceRankingProperty a <code>DisplayableRankingProperty</code> value
   */
  public void setRelevanceRankingProperty(DisplayableRankingProperty pRelevanceRankingProperty){
    mRelevanceRankingProperty = pRelevanceRankingProperty;
  }

  /**
   * Get the relevanceRankingProperty property.
   *
   * @return a <code>DisplayableRankingProperty</code> value
   */
  public DisplayableRankingProperty getRelevanceRankingProperty (){
    return mRelevanceRankingProperty;
  }

  //------------------------
  // propertiesRankingProperty property
  //------------------------
  DisplayableRankingProperty mPropertiesRankingProperty = new DisplayableRankingProperty();

  /** 
   * Set the PropertiesRankingProperty property.
   * 
   * @param pPropertiesRankingProperty a <code>DisplayableRankingProperty</code> value
   */
  public void setPropertiesRankingProperty(DisplayableRankingProperty pPropertiesRankingProperty){
    mPropertiesRankingProperty = pPropertiesRankingProperty;
  }

  /**
   * Get the propertiesRankingProperty property.
   *
   * @return a <code>DisplayableRankingProperty</code> value
   */
  public DisplayableRankingProperty getPropertiesRankingProperty (){
    return mPropertiesRankingProperty;
  }


  /**
   * Initializes property based on a list of RankedProperties 
   * repository items.
   *
   * @param pRankingProperties a <code>Collection</code> value where the
   * values are of type atg.repository.RepositoryItem or 
   * atg.repository.servlet.RepositoryFormHashtable
   * @param pSearchConfigurationPropertyManager a 
   * <code>SearchConfigurationPropertyManager</code> value
   */
  public void initialize(Collection pRankingProperties, 
                         SearchConfigurationPropertyManager pSearchConfigurationPropertyManager){

    float totalAbsoluteWeight = 0;
    
    // A fresh list keeps repeated initialize calls from accumulating entries. The relevance and
    // field weights are not reset, so one absent from the collection keeps its earlier value.
    setIndividualPropertyRankingProperties(new ArrayList());

    
    for (Iterator it = pRankingProperties.iterator(); it.hasNext();){
      
      // Elements may be RepositoryItem or RepositoryFormHashtable. Both are reduced to the
      // underlying repository item.
      Object obj = it.next();
      RepositoryItem prop = null;
      
      //this could a repository item or a repositoryformhashtable,
      //switch on the type
      if(obj instanceof RepositoryItem){
        prop = (RepositoryItem)obj;
      }else{
        //cast, because this MUST be a repository form hashtable
        prop = ((RepositoryFormHashtable)obj).getRepositoryItem();
      }

      // The linked available ranking property's name decides which bucket this weight goes into.
      RepositoryItem avProp = (RepositoryItem)prop.getPropertyValue
        (pSearchConfigurationPropertyManager.getRankingPropertyAvailableRankingPropertyPropertyName());
      String name = (String)avProp.getPropertyValue
        (pSearchConfigurationPropertyManager.getAvailableRankingPropertyPropertyNamePropertyName());
      // The weighting property must hold a non-null Float.
      float weight = ((Float)prop.getPropertyValue
                      (pSearchConfigurationPropertyManager.getRankingPropertyWeightingPropertyName())).floatValue();
      
      // The relevance and field entries store their weight directly as a relative share of 100.
      // All other entries are absolute weights scaled below.
      if(name.equals(PROPERTY_NAME_RELEVANCE)){
      
        getRelevanceRankingProperty().setRelativeWeight(weight);

      }else if(name.equals(PROPERTY_NAME_FIELD)){

        getFieldRankingProperty().setRelativeWeight(weight);
        // Only the field entry keeps its repository ID; the relevance entry does not.
        getFieldRankingProperty().setRepositoryId(prop.getRepositoryId());
        
      }else{

        DisplayableRankingProperty drp = new DisplayableRankingProperty();

        drp.setRepositoryId(prop.getRepositoryId());
        drp.setPropertyName(name);
        drp.setDisplayName(prop.getItemDisplayName());
        drp.setAbsoluteWeight(weight);
             
        totalAbsoluteWeight += weight;
        
        // Only ordinary properties are listed individually and counted in the absolute total.
        getIndividualPropertyRankingProperties().add(drp);
      }
    }    
    
    //Every other property exists as part of the 'Properties' property, so 
    //give that the leftover share.
    
    getPropertiesRankingProperty().
      setRelativeWeight(100.0f
                        - getRelevanceRankingProperty().getRelativeWeight()
                        - getFieldRankingProperty().getRelativeWeight());
    
    /*
     *Go through the Individual property rankings and correctly assign
     *each relative weight.  This is done by dividing the 
     *absoluteValueForThisField/(sum of all absolute values from all fields) * the properties relative
     *weight.
     */

    for(Iterator iter = getIndividualPropertyRankingProperties().iterator();
        iter.hasNext();){

      DisplayableRankingProperty drp = (DisplayableRankingProperty)iter.next();

      // The properties share is 100 minus relevance minus field, and nothing clamps it below zero.
      // For example, relevance 30 and field 20 leave 50. Absolute weights 2 and 3 (total 5) then
      // give relative weights 20 and 30, summing to the properties share.
      float relativeWeight = (totalAbsoluteWeight == 0) ? 0 :
        drp.getAbsoluteWeight() / totalAbsoluteWeight * getPropertiesRankingProperty().getRelativeWeight();

      drp.setRelativeWeight(relativeWeight);
    }
  } // end initialize

  /** 
   * This bean represents the information from a RankingProperty item 
   * that can be displayed on a jsp page without having to do anything fancy.
   */
  public class DisplayableRankingProperty{
    //------------------------
    // repositoryId property
    //------------------------
    String mRepositoryId = null;
    
    /**
     * Set the RepositoryId property.
     * 
     * @param pRepositoryId a <code>String</code> value
     */
    public void setRepositoryId(String pRepositoryId){
      mRepositoryId = pRepositoryId;
    }
    
    /**
     * Get the repositoryId property.
     *
     * @return a <code>String</code> value
     */
    public String getRepositoryId (){
      return mRepositoryId;
    }

    //------------------------
    // propertyName property
    //------------------------
    String mPropertyName = null;
    
    /**
     * Set the PropertyName property.
     * 
     * @param pPropertyName a <code>String</code> value
     */
    public void setPropertyName(String pPropertyName){
      mPropertyName = pPropertyName;
    }
    
    /**
     * Get the propertyName property.
     *
     * @return a <code>String</code> value
     */
    public String getPropertyName (){
      return mPropertyName;
    }

    //------------------------
    // displayName property
    //------------------------
    String mDisplayName = null;
    
    /**
     * Set the DisplayName property.
     * 
     * @param pDisplayName a <code>String</code> value
     */
    public void setDisplayName(String pDisplayName){
      mDisplayName = pDisplayName;
    }
    
    /**
     * Get the displayName property.
     *
     * @return a <code>String</code> value
     */
    public String getDisplayName (){
      return mDisplayName;
    }

    //------------------------
    // absoluteWeight property
    //------------------------
    float mAbsoluteWeight = 0.0f;
    
    /**
     * Set the AbsoluteWeight property.
     * 
     * @param pAbsoluteWeight a <code>float</code> value
     */
    public void setAbsoluteWeight(float pAbsoluteWeight){
      mAbsoluteWeight = pAbsoluteWeight;
    }
    
    /**
     * Get the absoluteWeight property.
     *
     * @return a <code>float</code> value
     */
    public float getAbsoluteWeight (){
      return mAbsoluteWeight;
    }

    //------------------------
    // relativeWeight property
    //------------------------
    float mRelativeWeight = 0.0f;
    
    /**
     * Set the RelativeWeight property.
     * 
     * @param pRelativeWeight a <code>float</code> value
     */
    public void setRelativeWeight(float pRelativeWeight){
      mRelativeWeight = pRelativeWeight;
    }
    
    /**
     * Get the relativeWeight property.
     *
     * @return a <code>float</code> value
     */
    public float getRelativeWeight (){
      return mRelativeWeight;
    }
  }
}
