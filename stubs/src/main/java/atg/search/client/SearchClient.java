// Stand-in of the host: SearchClient, the search engine's client; the stand-in answers from the documents it holds.
package atg.search.client;

import atg.multisite.SiteContextManager;
import atg.nucleus.GenericService;
import atg.search.routing.MultisiteService;
import atg.search.routing.command.SearchEngineError;
import atg.search.routing.command.search.ConstraintsGroup;
import atg.search.routing.command.search.DocSortCommon;
import atg.search.routing.command.search.DynamicTargetSpecifier;
import atg.search.routing.command.search.IndexedItemProperty;
import atg.search.routing.command.search.ItemTrace;
import atg.search.routing.command.search.QueryRequest;
import atg.search.routing.command.search.Refinement;
import atg.search.routing.command.search.SelectConfigMapping;
import atg.search.routing.command.search.TraceExpression;
import atg.search.routing.command.search.ViewDocumentRequest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class SearchClient extends GenericService {
  /** The code of the error for a content label, target type or language the engine does not hold. */
  public static final String INVALID_TARGET_ERROR = "0x1bbc";

  /** An indexed document. */
  public static class Document {
    private final String mUrl;
    private final String mLanguage;
    private final String mSite;
    private final String mText;
    private final Map<String, String> mProperties;

    /**
     * @param pLanguage a locale name such as "en"
     * @param pSite the id of the site the document belongs to, or null
     */
    public Document(String pUrl, String pLanguage, String pSite, String pText, Map<String, String> pProperties) {
      mUrl = pUrl;
      mLanguage = pLanguage;
      mSite = pSite;
      mText = pText;
      mProperties = pProperties;
    }

    public String getUrl() { return mUrl; }
    public String getLanguage() { return mLanguage; }
    public String getSite() { return mSite; }
    public String getText() { return mText; }
    public Map<String, String> getProperties() { return mProperties; }
  }

  private final List<Document> mDocuments = new ArrayList<Document>();
  private MultisiteService mMultisiteService;
  private String mGroupProperty;
  private String mCategoryProperty;
  private int mSessionCount;

  /** The indexed documents. */
  public List<Document> getDocuments() { return mDocuments; }

  /** Knows the content labels and target types the engine holds. */
  public void setMultisiteService(MultisiteService pMultisiteService) { mMultisiteService = pMultisiteService; }

  /** The document property naming the item a document belongs to; results are grouped by it. */
  public void setGroupProperty(String pGroupProperty) { mGroupProperty = pGroupProperty; }

  /** The document property holding a document's category, the select config's mapping values. */
  public void setCategoryProperty(String pCategoryProperty) { mCategoryProperty = pCategoryProperty; }

  public SearchSession beginSession() {
    return new SearchSession("session" + (++mSessionCount));
  }

  /** The documents searched under the content label and target type: none unless the engine holds both. */
  public List<Document> getDocuments(String pContentLabel, String pTargetType) {
    return checkTarget(Collections.singletonList(pContentLabel), pTargetType, null) == null ? mDocuments
        : new ArrayList<Document>();
  }

  /** The reason the engine refuses the target, or null. */
  private String checkTarget(List<String> pContentLabels, String pTargetType, String pLanguage) {
    Collection<String> labels = mMultisiteService.getContentLabels();
    if (pContentLabels == null || !labels.containsAll(pContentLabels) || !mMultisiteService.getTargetTypes().contains(pTargetType))
      return "Unknown content label " + pContentLabels + " or target type " + pTargetType;
    if (pLanguage == null)
      return null;
    for (Document document : mDocuments) {
      if (pLanguage.equalsIgnoreCase(document.getLanguage()))
        return null;
    }
    return "No document in language " + pLanguage;
  }

  private static List<String> words(String pText) {
    List<String> words = new ArrayList<String>();
    for (String word : (pText == null ? "" : pText.toLowerCase()).split("[^\\p{L}\\p{N}]+")) {
      if (word.length() > 0)
        words.add(word);
    }
    return words;
  }

  private static Double number(String pValue) {
    try {
      return Double.valueOf(pValue);
    } catch (RuntimeException e) {
      return null;
    }
  }

  /**
   * Runs a search: the documents of the request's sites that meet its constraints and hold every word of
   * the question (in their text or text properties), scored by how often the words occur, sorted, paged
   * and grouped; with refinements (property values counted among the results), and with debug, the trace
   * of the tracked items.
   */
  public QueryRequest.Response search(QueryRequest pRequest, SearchSession pSession) {
    // In this stub the search runs in memory over the documents added to getDocuments(): it
    // matches lower-cased words and scores by word counts. The ATG client instead sends the
    // request to the search engine and returns what the engine computes.
    pSession.countRequest();
    QueryRequest.Response response = new QueryRequest.Response(pRequest);
    Object language = pRequest.getParserOptions().getLanguage();
    String error = checkTarget(pRequest.getContentLabels(), pRequest.getTargetType(),
        language == null ? null : language.toString());
    if (error != null) {
      response.getErrors().add(new SearchEngineError(INVALID_TARGET_ERROR, error));
      return response;
    }
    List<String> sites = null;
    DynamicTargetSpecifier target = pRequest.getDynamicTargetSpecifier();
    if (target != null && target.isEnabled()) {
      sites = target.getSiteIds();
      String currentSite = SiteContextManager.getCurrentSiteId();
      if (sites == null && currentSite != null)
        sites = Collections.singletonList(currentSite);
    }
    ConstraintsGroup constraints = pRequest.getDocumentSetConstraints();
    List<String> question = words(pRequest.getQuestion());
    final Map<Document, Integer> scores = new HashMap<Document, Integer>();
    List<Document> matches = new ArrayList<Document>();
    for (Document document : mDocuments) {
      if ((sites != null && !sites.contains(document.getSite())) || (constraints != null && !constraints.accept(document)))
        continue;
      StringBuilder text = new StringBuilder(document.getText());
      for (String property : pRequest.getTextProps()) {
        String value = document.getProperties().get(property);
        if (value != null)
          text.append(' ').append(value);
      }
      List<String> textWords = words(text.toString());
      int score = 0;
      boolean all = true;
      for (String word : question) {
        int count = Collections.frequency(textWords, word);
        all &= count > 0;
        score += count;
      }
      if (all) {
        matches.add(document);
        scores.put(document, score);
      }
    }
    final String sortProperty = pRequest.getDocSortProp();
    DocSortCommon sort = pRequest.getDocSort();
    Comparator<Document> order;
    if (sort == DocSortCommon.STRPROP)
      order = Comparator.comparing(d -> d.getProperties().get(sortProperty), Comparator.nullsLast(Comparator.<String>naturalOrder()));
    else if (sort == DocSortCommon.NUMPROP)
      order = Comparator.comparing(d -> number(d.getProperties().get(sortProperty)), Comparator.nullsLast(Comparator.<Double>naturalOrder()));
    else
      order = Comparator.comparing((Function<Document, Integer>) scores::get).reversed();
    if (pRequest.getDocSortOrder() == (sort == DocSortCommon.RELEVANCE ? QueryRequest.DocSortOrder.ASCENDING
        : QueryRequest.DocSortOrder.DESCENDING))
      order = order.reversed();
    matches.sort(order);
    response.setResponseCount(matches.size());
    int from = Math.min(pRequest.getPageNum() * pRequest.getPageSize(), matches.size());
    Map<Object, List<QueryRequest.Response.Result>> groups = new LinkedHashMap<Object, List<QueryRequest.Response.Result>>();
    for (Document document : matches.subList(from, Math.min(from + pRequest.getPageSize(), matches.size()))) {
      QueryRequest.Response.Result result = new QueryRequest.Response.Result(document, scores.get(document), pRequest.getDocProps());
      response.getResults().add(result);
      groups.computeIfAbsent(group(document), k -> new ArrayList<QueryRequest.Response.Result>()).add(result);
    }
    response.getResultsWithGrouping().addAll(groups.values());
    Collection<Object> allGroups = new ArrayList<Object>();
    for (Document document : matches) {
      if (!allGroups.contains(group(document)))
        allGroups.add(group(document));
    }
    response.setGroupCount(allGroups.size());
    TraceExpression trace = pRequest.getTraceExpression();
    if (pRequest.isDebug() && trace != null && trace.getProperties() != null) {
      for (IndexedItemProperty property : trace.getProperties()) {
        String[] expression = property.getValue().split("==", 2);
        List<ItemTrace> items = response.getDiagnostics().getTrace().getItems();
        int traced = items.size();
        for (Document document : mDocuments) {
          if (expression[1].equals(document.getProperties().get(expression[0])))
            items.add(new ItemTrace(expression[1], document.getUrl(), matches.indexOf(document) + 1));
        }
        if (items.size() == traced)
          items.add(new ItemTrace(expression[1], null, 0));
      }
    }
    Map<String, Refinement> refinements = new LinkedHashMap<String, Refinement>();
    for (Document document : mDocuments) {
      for (Map.Entry<String, String> property : document.getProperties().entrySet()) {
        Refinement refinement = refinements.computeIfAbsent(property.getKey(), Refinement::new);
        refinement.getCounts().merge(property.getValue(), matches.contains(document) ? 1 : 0, Integer::sum);
      }
    }
    response.getRefinements().getRefinements().addAll(refinements.values());
    Refinement categories = refinements.get(mCategoryProperty);
    if (categories != null) {
      int most = categories.getCounts().isEmpty() ? 0 : Collections.max(categories.getCounts().values());
      for (Map.Entry<String, Integer> category : categories.getCounts().entrySet()) {
        boolean selected = category.getValue() == most;
        if (category.getValue() > 0)
          response.getRefinements().getSelectConfig().getMappings().add(new SelectConfigMapping(category.getKey(), selected));
        if (selected)
          most = -1;
      }
    }
    return response;
  }

  /** The group of a document: the value of its group property, else the document itself. */
  private Object group(Document pDocument) {
    String value = mGroupProperty == null ? null : pDocument.getProperties().get(mGroupProperty);
    return value == null ? pDocument : value;
  }

  /** Finds the document at the request's URL. */
  public ViewDocumentRequest.Response search(ViewDocumentRequest pRequest, SearchSession pSession)
      throws SearchClientException {
    pSession.countRequest();
    String error = checkTarget(pRequest.getContentLabels(), pRequest.getTargetType(), null);
    if (error != null)
      throw new SearchClientException(INVALID_TARGET_ERROR + " " + error);
    for (Document document : mDocuments) {
      if (document.getUrl().equals(pRequest.getURL()))
        return new ViewDocumentRequest.Response(document, pRequest.getReturn());
    }
    throw new SearchClientException("No document at " + pRequest.getURL());
  }
}
