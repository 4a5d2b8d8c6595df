// Stand-in of the host: SearchConfigExpressionService, the rules of one type being edited.
package atg.search.config.parser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import atg.repository.RepositoryItem;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.targeting.TargetingValidationException;

public class SearchConfigExpressionService {
  private final List<SearchConfigRule> mRuleList = new ArrayList<SearchConfigRule>();
  private String mType;
  private boolean mModified;

  /** The rule type (the search-rule item's rule type) of the rules held. */
  public String getType() {
    return mType;
  }

  public void setType(String pType) {
    mType = pType;
  }

  public List<SearchConfigRule> getRuleList() {
    return mRuleList;
  }

  public boolean isModified() {
    return mModified;
  }

  public void setModified(boolean pModified) {
    mModified = pModified;
  }

  /** Appends a blank rule, last in priority. */
  public SearchConfigRule addNewRule(boolean pEnabled) {
    SearchConfigRule rule = new SearchConfigRule(this, mRuleList.size(), pEnabled,
        new SearchConfigExpression(null, null), new SearchConfigExpression(null, null));
    mRuleList.add(rule);
    return rule;
  }

  /** Removes and returns the rule at the list position. */
  public SearchConfigRule removeRule(int pPosition) {
    mModified = true;
    return mRuleList.remove(pPosition);
  }

  /** Orders the rules by index and renumbers them from 0. */
  public void sortByIndex() {
    mRuleList.sort(Comparator.comparingInt(SearchConfigRule::getIndex));
    for (int i = 0; i < mRuleList.size(); i++)
      mRuleList.get(i).setIndex(i);
  }

  public void clear() {
    mRuleList.clear();
    mModified = false;
  }

  /**
   * Replaces the rules with those of the search-rule items, in order: the query and action read
   * from the items' rule and action XML, the enabled flag, and the item as "repositoryItem".
   */
  public void setRepositoryRules(List pItems) {
    SearchConfigurationPropertyManager manager = new SearchConfigurationPropertyManager();
    mRuleList.clear();
    for (Object value : pItems) {
      RepositoryItem item = (RepositoryItem) value;
      SearchConfigRule rule = new SearchConfigRule(this, mRuleList.size(),
          Boolean.TRUE.equals(item.getPropertyValue(manager.getSearchRuleEnabledPropertyName())),
          SearchConfigRuleBuilder.stringToExpression((String) item.getPropertyValue(manager.getSearchRuleRulePropertyName())),
          SearchConfigRuleBuilder.stringToExpression((String) item.getPropertyValue(manager.getSearchRuleActionPropertyName())));
      rule.setValue("repositoryItem", item);
      mRuleList.add(rule);
    }
  }

  /** One exception for each non-blank rule that lacks a query or an action. */
  public TargetingValidationException[] validateTargeter() {
    List<TargetingValidationException> errors = new ArrayList<TargetingValidationException>();
    for (int i = 0; i < mRuleList.size(); i++) {
      SearchConfigRule rule = mRuleList.get(i);
      if (!rule.isBlank() && rule.getQueryExpression().isEmpty())
        errors.add(new TargetingValidationException("Rule " + (i + 1) + " has no query."));
      else if (!rule.isBlank() && rule.getActionExpression().isEmpty())
        errors.add(new TargetingValidationException("Rule " + (i + 1) + " has no action."));
    }
    return errors.toArray(new TargetingValidationException[errors.size()]);
  }
}
