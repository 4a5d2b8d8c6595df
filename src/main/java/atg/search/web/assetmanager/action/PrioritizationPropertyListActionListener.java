package atg.search.web.assetmanager.action;

import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.web.assetmanager.action.GenericListActionListener;

import java.util.Collection;

/**
 *  This class overrides pre-delete method of GenericListActionListener
 *  to prohibit deletion of Prioritization Property Repository items
 *  if they are given a nonzero weighting in a Search Configuration whose
 *  $field and $relevance prioritization settings sum to less than 100,
 *  meaning some weighting is left for the prioritization properties. 
 *<p>
 * <b>Parameters</b>
 *<ul>
 * <li><b>refinementRepository</b> - type: atg.repository.Repository
 * <li><b>searchConfigurationPropertyManager</b> - type: atg.repository.search.config.admin.SearchConfigurationPropertyManager
 *</ul>  
*/
public class PrioritizationPropertyListActionListener extends GenericListActionListener {

    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/action/PrioritizationPropertyListActionListener.java#2 $$Change: 651448 $";

    /**
     * Both this manager and the refinement repository must be set before preDeleteCheck runs on an
     * available ranking property item.
     */
    private SearchConfigurationPropertyManager mSearchConfigurationPropertyManager;
    private Repository mRefinementRepository;

    /**
     * Get SearchConfigurationPropertyManager
     */
    public SearchConfigurationPropertyManager getSearchConfigurationPropertyManager() {
        return mSearchConfigurationPropertyManager;
    }

    /** 
     * Set SearchConfigurationPropertyManager
     *  
     * @param pSearchConfigurationPropertyManager
     */
    public void setSearchConfigurationPropertyManager(
            SearchConfigurationPropertyManager pSearchConfigurationPropertyManager) {
        mSearchConfigurationPropertyManager = pSearchConfigurationPropertyManager;
    }

    /** 
     * Get Refinement Repository
     */
    public Repository getRefinementRepository() {
        return mRefinementRepository;
    }

    /** 
     * Set Refinement Repository
     * 
     * @param pRefinementRepository
     */
    public void setRefinementRepository(Repository pRefinementRepository) {
        mRefinementRepository = pRefinementRepository;
    }
    
    /**
     * Overriding this method in order to throw exception in the case when
     * user tries to delete Prioritization Property item which has a nonzero
     * weighting in a search configuration whose prioritization settings of
     * $field and $relevance sum to less than 100.
     * 
     * @param pItem repository item being deleted
     * 
     */
    public void preDeleteCheck(RepositoryItem pItem) {
        // A null item passes the check and deletion is allowed.
        if (pItem == null) {
            return;
        }
        SearchConfigurationPropertyManager pm = getSearchConfigurationPropertyManager();
        // Only available ranking property items are checked; items of other types are allowed
        // through.
        try {
                
            // Make sure if user is deleting RankingProperty item         
            if (!pm.getAvailableRankingPropertyItemName().equals(
                    pItem.getItemDescriptor().getItemDescriptorName())) {
               return;
            }
                
            // Finds every ranking property whose available ranking property reference points at
            // the item being deleted.
            RepositoryView view = getRefinementRepository().getView(
                pm.getRankingPropertyItemName());
            QueryBuilder qb = view.getQueryBuilder();
            RepositoryItem[] items = view.executeQuery(qb.createComparisonQuery(
                qb.createConstantQueryExpression(pItem), 
                qb.createPropertyQueryExpression(
                            pm.getRankingPropertyAvailableRankingPropertyPropertyName()),
                QueryBuilder.EQUALS));

            // if there are no Ranking Properties that have such Prioritization Property
            // then allow deletion.
            if (items == null || items.length == 0) {
                return;
            }

            // Deletion is blocked as soon as one referencing ranking property with a nonzero
            // weight belongs to a search configuration that leaves weight for prioritization
            // properties. It is allowed only when every such case leaves none.
            for (RepositoryItem item : items) {
                Float weighting = (Float) item.getPropertyValue(
                    pm.getRankingPropertyWeightingPropertyName());
                // don't check Search Configurations if not set
                if (weighting == null || weighting.floatValue() == 0.0F) {
                    continue; 
                }
                Collection<RepositoryItem> searchConfigs = 
                    (Collection) item.getPropertyValue(
                        pm.getRankingPropertySearchConfigsPropertyName());
                    
                for (RepositoryItem sc: searchConfigs) {
                    Float fieldWeighting = null;
                    Float relevanceWeighting = null;
                    Collection<RepositoryItem> rankingProperties = 
                        (Collection) sc.getPropertyValue(
                            pm.getSearchConfigRankingPropertiesPropertyName());
                    // If a search configuration holds more than one $field or $relevance entry,
                    // the last one read wins.
                    for (RepositoryItem rp: rankingProperties) {
                        RepositoryItem arp = (RepositoryItem)rp.getPropertyValue(
                            pm.getRankingPropertyAvailableRankingPropertyPropertyName());
                    
                        String name = (String) arp.getPropertyValue(
                            pm.getAvailableRankingPropertyPropertyNamePropertyName());
                        if ("$field".equals(name)) {
                            fieldWeighting = (Float) rp.getPropertyValue(
                                pm.getRankingPropertyWeightingPropertyName());
                        }
                        else if ("$relevance".equals(name)) {
                            relevanceWeighting = (Float) rp.getPropertyValue(
                                pm.getRankingPropertyWeightingPropertyName());
                        }
                    }
                    // A missing $field or $relevance weight counts as 0. For example, 30 and 50
                    // leave 20, which blocks deletion; 40 and 60 leave 0, which allows it. With
                    // neither set, 100 is left and deletion is blocked.
                    final float propertiesWeighting = 100.0F - 
                        (fieldWeighting != null ? 
                            fieldWeighting.floatValue() : 0.0F) -
                        (relevanceWeighting != null ? 
                            relevanceWeighting.floatValue() : 0.0F);
                    // If some weighting is left for the prioritization properties,
                    // prohibit deletion of the pItem prioritization property.
                    if (propertiesWeighting > 0.0F) {
                        throw new RuntimeException (getMultiBundleFormatter().
                            format("prioritizationPropertyListActionListener.error.derivedSC"));
                    }
                }
            }
        }
        catch (RepositoryException rex){
            if (isLoggingError()) logError(rex.getMessage(),rex);
            // A repository failure blocks the delete as an unchecked exception wrapping the cause.
            throw new RuntimeException(rex.getMessage(), rex);
        }
    }
}
