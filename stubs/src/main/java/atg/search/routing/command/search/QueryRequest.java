// Stand-in of the host: QueryRequest, a search request, and the engine's Response to it.
package atg.search.routing.command.search;

import atg.search.client.SearchClient;
import atg.search.routing.command.SearchEngineError;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryRequest {
  /** How results with sub-items are sorted; null sorts the sub-items on their own. */
  public enum Sorting { DOCUMENT }

  public enum DocSortOrder { ASCENDING, DESCENDING }

  private String mQuestion;
  private String[] mTextProps = new String[0];
  private String[] mDocProps;
  private boolean mDebug;
  private boolean mRefineDebug;
  private ParserOptions mParserOptions = new ParserOptions();
  private ConstraintsGroup mDocumentSetConstraints;
  private RequestVariables mVariables = new RequestVariables();
  private List<String> mContentLabels;
  private String mTargetType;
  private DynamicTargetSpecifier mDynamicTargetSpecifier;
  private TraceExpression mTraceExpression;
  private DocSortCommon mDocSort = DocSortCommon.RELEVANCE;
  private String mDocSortProp;
  private DocSortOrder mDocSortOrder;
  private Sorting mSorting;
  private int mPageNum;
  private int mPageSize = 10;
  // Settings of the engine's optimizer and rules, which the stand-in does not run.
  private int mOptimize;
  private String mDocFlagsString;
  private String mUserAgent;
  private boolean mDebugExclusion;
  private boolean mDisablePositioning;

  /** The words a result's text must all hold; null or blank returns every document. */
  public String getQuestion() { return mQuestion; }
  public void setQuestion(String pQuestion) { mQuestion = pQuestion; }

  /** The document properties searched as text besides the document's text. */
  public String[] getTextProps() { return mTextProps; }
  public void setTextProps(String[] pTextProps) { mTextProps = pTextProps; }

  /** The document properties returned with each result; "all" returns every one. */
  public String[] getDocProps() { return mDocProps; }
  public void setDocProps(String[] pDocProps) { mDocProps = pDocProps; }

  public String getDocPropsString() {
    return mDocProps == null ? null : String.join(",", mDocProps);
  }

  /** Whether the response carries diagnostics (the trace of tracked items). */
  public boolean isDebug() { return mDebug; }
  public void setDebug(boolean pDebug) { mDebug = pDebug; }

  public boolean getRefineDebug() { return mRefineDebug; }
  public void setRefineDebug(boolean pRefineDebug) { mRefineDebug = pRefineDebug; }

  public ParserOptions getParserOptions() { return mParserOptions; }

  public ConstraintsGroup getDocumentSetConstraints() { return mDocumentSetConstraints; }
  public void setDocumentSetConstraints(ConstraintsGroup pConstraints) { mDocumentSetConstraints = pConstraints; }

  public RequestVariables getVariables() { return mVariables; }

  public List<String> getContentLabels() { return mContentLabels; }
  public void setContentLabels(List<String> pContentLabels) { mContentLabels = pContentLabels; }

  public String getTargetType() { return mTargetType; }
  public void setTargetType(String pTargetType) { mTargetType = pTargetType; }

  public DynamicTargetSpecifier getDynamicTargetSpecifier() { return mDynamicTargetSpecifier; }
  public void setDynamicTargetSpecifier(DynamicTargetSpecifier pSpecifier) { mDynamicTargetSpecifier = pSpecifier; }

  public TraceExpression getTraceExpression() { return mTraceExpression; }
  public void setTraceExpression(TraceExpression pTraceExpression) { mTraceExpression = pTraceExpression; }

  public DocSortCommon getDocSort() { return mDocSort; }
  public void setDocSort(DocSortCommon pDocSort) { mDocSort = pDocSort; }

  public String getDocSortProp() { return mDocSortProp; }
  public void setDocSortProp(String pDocSortProp) { mDocSortProp = pDocSortProp; }

  /** Null sorts by relevance from the most relevant, and by property ascending. */
  public DocSortOrder getDocSortOrder() { return mDocSortOrder; }
  public void setDocSortOrder(DocSortOrder pDocSortOrder) { mDocSortOrder = pDocSortOrder; }

  /** The property results are sorted by. */
  public String getSortProperty() { return mDocSortProp; }

  public Sorting getSorting() { return mSorting; }
  public void setSorting(Sorting pSorting) { mSorting = pSorting; }

  /** The page returned, from 0. */
  public int getPageNum() { return mPageNum; }
  public void setPageNum(int pPageNum) { mPageNum = pPageNum; }

  public int getPageSize() { return mPageSize; }
  public void setPageSize(int pPageSize) { mPageSize = pPageSize; }

  public void setOptimize(int pOptimize) { mOptimize = pOptimize; }
  public void setDocFlagsString(String pDocFlagsString) { mDocFlagsString = pDocFlagsString; }
  public void setUserAgent(String pUserAgent) { mUserAgent = pUserAgent; }
  public void setDebugExclusion(boolean pDebugExclusion) { mDebugExclusion = pDebugExclusion; }
  public void setDisablePositioning(boolean pDisablePositioning) { mDisablePositioning = pDisablePositioning; }

  /** The engine's answer to a request. */
  public static class Response {
    /** A document found, with the properties the request asked for. */
    public static class Result {
      private final String mUrl;
      private final int mScore;
      private final Map<String, String> mProperties = new LinkedHashMap<String, String>();

      /** @param pScore how often the question's words occur in the searched text */
      public Result(SearchClient.Document pDocument, int pScore, String[] pDocProps) {
        mUrl = pDocument.getUrl();
        mScore = pScore;
        List<String> names = pDocProps == null ? new ArrayList<String>() : Arrays.asList(pDocProps);
        for (Map.Entry<String, String> property : pDocument.getProperties().entrySet()) {
          if (names.contains("all") || names.contains(property.getKey()))
            mProperties.put(property.getKey(), property.getValue());
        }
      }

      public String getUrl() { return mUrl; }
      public Map<String, String> getProperties() { return mProperties; }
    }

    public static class Trace {
      private final List<ItemTrace> mItems = new ArrayList<ItemTrace>();

      public List<ItemTrace> getItems() { return mItems; }
    }

    public static class Diagnostics {
      private final Trace mTrace = new Trace();

      public Trace getTrace() { return mTrace; }
    }

    public static class SelectConfig {
      private final List<SelectConfigMapping> mMappings = new ArrayList<SelectConfigMapping>();

      public List<SelectConfigMapping> getMappings() { return mMappings; }
    }

    public static class Refinements {
      private final SelectConfig mSelectConfig = new SelectConfig();
      private final List<Refinement> mRefinements = new ArrayList<Refinement>();

      /** The categories of the results, the one most results have selected. */
      public SelectConfig getSelectConfig() { return mSelectConfig; }

      /** One refinement per document property. */
      public List<Refinement> getRefinements() { return mRefinements; }

      /** The refinement of the property, or null. */
      public Refinement getRefinement(String pProperty) {
        for (Refinement refinement : mRefinements) {
          if (refinement.getProperty().equals(pProperty))
            return refinement;
        }
        return null;
      }
    }

    private final int mPageNum;
    private final ParserOptions mParserOptions;
    private final List<SearchEngineError> mErrors = new ArrayList<SearchEngineError>();
    private final List<Result> mResults = new ArrayList<Result>();
    private final List<List<Result>> mResultsWithGrouping = new ArrayList<List<Result>>();
    private final Diagnostics mDiagnostics = new Diagnostics();
    private final Refinements mRefinements = new Refinements();
    private int mResponseCount;
    private int mGroupCount;

    public Response(QueryRequest pRequest) {
      mPageNum = pRequest.getPageNum();
      mParserOptions = pRequest.getParserOptions();
    }

    public int getPageNum() { return mPageNum; }
    public ParserOptions getParserOptions() { return mParserOptions; }
    public List<SearchEngineError> getErrors() { return mErrors; }

    /** The results of the page. */
    public List<Result> getResults() { return mResults; }

    /** The results of the page, grouped by the indexed item they belong to. */
    public List<List<Result>> getResultsWithGrouping() { return mResultsWithGrouping; }

    public Diagnostics getDiagnostics() { return mDiagnostics; }
    public Refinements getRefinements() { return mRefinements; }

    /** The number of results on all pages. */
    public int getResponseCount() { return mResponseCount; }
    public void setResponseCount(int pResponseCount) { mResponseCount = pResponseCount; }

    /** The number of groups on all pages. */
    public int getGroupCount() { return mGroupCount; }
    public void setGroupCount(int pGroupCount) { mGroupCount = pGroupCount; }
  }
}
