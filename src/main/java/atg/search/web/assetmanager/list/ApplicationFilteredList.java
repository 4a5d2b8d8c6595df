/*
 * Builds the RQL text for a browse list view: items whose configurable application property equals
 * the current application name, or every item when no application name is available, followed by
 * an optional ORDER BY clause. Both property names are settable fields read each time the query is
 * built.
 */
package atg.search.web.assetmanager.list;

import atg.search.web.assetmanager.SearchRepositoryUtils;
import atg.web.assetmanager.configuration.BrowseListViewConfiguration;

/**
 * Browse list configuration whose query is restricted to the current application.
 *
 **/

public class ApplicationFilteredList extends BrowseListViewConfiguration {

    /**
     * this is the class version string
     **/
    @SuppressWarnings({"unused", "hiding"})
    public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/list/ApplicationFilteredList.java#2 $$Change: 651448 $";


    String mApplicationPropertyName = "application";

    public void setApplicationPropertyName(String pApplicationPropertyName) {
        mApplicationPropertyName = pApplicationPropertyName;
    }
    public String getApplicationPropertyName() {
        return mApplicationPropertyName;
    }

    /**
     * Null leaves the query unordered; any other value is appended as the ORDER BY property.
     */
    String mOrderByPropertyName = null;
    
    public void setOrderByPropertyName(String pOrderByPropertyName) {
        mOrderByPropertyName = pOrderByPropertyName;
    }
    public String getOrderByPropertyName() {
        return mOrderByPropertyName;
    }

    public String getQueryRQL() {
        StringBuffer query = new StringBuffer();
        String appname = SearchRepositoryUtils.getApplicationName();
        // No current application means no filter, so the query becomes ALL.
        if(appname==null) {
            query.append("ALL");
        }
        else {
            query
                .append(getApplicationPropertyName())
                .append(" = \"")
                .append(appname)
                .append("\"")
                ;

        }
        if(getOrderByPropertyName()==null)
        {
            return query.toString();
        }

        // E.g. application name store with orderBy name yields: application = "store" ORDER BY
        // name.
        query  
            .append(" ORDER BY ")
            .append(getOrderByPropertyName())
            ;
        return query.toString();
    }
	
} /* ApplicationFilteredList */
