// Stand-in of the host: FacetSearchTools, narrows a search by its facet trail and gives the facets of the results.
package atg.repository.search.refinement;

import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.rql.RqlStatement;
import atg.repository.search.refinement.admin.RefinementElementPropertyManager;
import atg.search.formhandlers.SearchRequestProcessor;
import atg.search.routing.command.search.BooleanExpressionType;
import atg.search.routing.command.search.ConstraintsGroup;
import atg.search.routing.command.search.DocumentSetConstraint;
import atg.search.routing.command.search.QueryRequest;
import atg.search.routing.command.search.Refinement;
import atg.search.routing.command.search.StringConstraint;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class FacetSearchTools extends GenericService implements SearchRequestProcessor {
  private String mFacetTrail;
  private FacetTrailTools mFacetTrailTools;
  private FacetHolder[] mFacets = new FacetHolder[0];
  private FacetHolder[] mAllFacets = new FacetHolder[0];

  /** The facet values the search is narrowed to, or null. */
  public String getFacetTrail() { return mFacetTrail; }
  public void setFacetTrail(String pFacetTrail) { mFacetTrail = pFacetTrail; }

  public FacetTrailTools getFacetTrailTools() { return mFacetTrailTools; }
  public void setFacetTrailTools(FacetTrailTools pFacetTrailTools) { mFacetTrailTools = pFacetTrailTools; }

  /** The facets with values among the last search's results. */
  public FacetHolder[] getFacets() { return mFacets; }

  /** Every facet after the last search, with every value of its property. */
  public FacetHolder[] getAllFacets() { return mAllFacets; }

  /** The group and the other constraints joined by AND; the group when there are no others. */
  public ConstraintsGroup mergeConstraints(ConstraintsGroup pGroup, ConstraintsGroup pOther) {
    return pOther == null ? pGroup : new ConstraintsGroup(BooleanExpressionType.AND, pGroup, pOther);
  }

  /**
   * The trail as a constraint: a result has, for each facet of the trail, one of the trail's values of
   * the facet's property. Entries of facets that no longer exist are left out.
   */
  public DocumentSetConstraint processRequest(QueryRequest pRequest) {
    if (mFacetTrail == null || mFacetTrail.length() == 0)
      return null;
    Map<String, ConstraintsGroup> facets = new LinkedHashMap<String, ConstraintsGroup>();
    String separator = mFacetTrailTools.getFacetTrailSeparator();
    String[] tokens = mFacetTrail.split(Pattern.quote(separator));
    for (int i = 0; i + 1 < tokens.length; i += 2) {
      try {
        for (Object o : mFacetTrailTools.parseFacetValueString(tokens[i] + separator + tokens[i + 1], null)) {
          FacetValue value = (FacetValue) o;
          String property = ((RefinementFacet) value.getFacet()).getRefinementElement().getProperty();
          facets.computeIfAbsent(value.getFacet().getId(), id -> new ConstraintsGroup(BooleanExpressionType.OR))
              .add(new StringConstraint(property, StringConstraint.Operation.EQUAL, String.valueOf(value.getValue()), true));
        }
      } catch (FacetException e) {
        if (isLoggingDebug())
          logDebug(e.getMessage());
      }
    }
    return new ConstraintsGroup(BooleanExpressionType.AND, facets.values().toArray(new DocumentSetConstraint[0]));
  }

  /** Makes the facets, one per refinement element, from the response's refinements. */
  public void processResponse(QueryRequest.Response pResponse) {
    List<FacetHolder> facets = new ArrayList<FacetHolder>();
    List<FacetHolder> allFacets = new ArrayList<FacetHolder>();
    try {
      RefinementElementPropertyManager manager = mFacetTrailTools.getRefinementElementPropertyManager();
      RepositoryItem[] items = RqlStatement.parseRqlStatement("ALL").executeQuery(
          manager.getRepository().getView(manager.getItemDescriptorName()), null);
      for (RepositoryItem item : items == null ? new RepositoryItem[0] : items) {
        RefinementFacet facet = mFacetTrailTools.createFacet(item);
        Refinement refinement = pResponse.getRefinements().getRefinement(facet.getRefinementElement().getProperty());
        facet.setRefinement(refinement);
        List<FacetValueNode> nodes = new ArrayList<FacetValueNode>();
        List<FacetValueNode> allNodes = new ArrayList<FacetValueNode>();
        if (refinement != null) {
          for (Map.Entry<String, Integer> count : refinement.getCounts().entrySet()) {
            FacetValueNode node = new FacetValueNode(new FacetValue(facet, count.getKey(),
                mFacetTrailTools.getFacetTrailSeparator(), count.getValue()));
            allNodes.add(node);
            if (count.getValue() > 0)
              nodes.add(node);
          }
        }
        FacetHolder holder = new FacetHolder(facet, nodes.toArray(new FacetValueNode[0]), allNodes.toArray(new FacetValueNode[0]));
        allFacets.add(holder);
        if (!nodes.isEmpty())
          facets.add(holder);
      }
    } catch (RepositoryException | FacetException e) {
      if (isLoggingError())
        logError(e);
    }
    mFacets = facets.toArray(new FacetHolder[0]);
    mAllFacets = allFacets.toArray(new FacetHolder[0]);
  }
}
