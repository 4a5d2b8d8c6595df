// Stand-in of the host: MultisiteService, the content labels and target types the search engine holds.
package atg.search.routing;

import atg.nucleus.GenericService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MultisiteService extends GenericService {
  private List<String> mContentLabels = new ArrayList<String>();
  private List<String> mTargetTypes = new ArrayList<String>();

  public Collection<String> getContentLabels() { return mContentLabels; }
  public void setContentLabels(List<String> pContentLabels) { mContentLabels = pContentLabels; }

  public Collection<String> getTargetTypes() { return mTargetTypes; }
  public void setTargetTypes(List<String> pTargetTypes) { mTargetTypes = pTargetTypes; }
}
