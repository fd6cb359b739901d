package com.alvozo.appserver;

import java.io.Serializable;
import java.util.Properties;

/**
 * The query of the App Server's log page for a core server's event log:
 * either a filter by event kind (the keys of util.Log, such as
 * Log.connectionMadeKey, set to "true" for the kinds to show), or a search
 * for a text, with or without matching its case. It is made from the page's
 * query parameters: "action" is "filter" or "search", the text is in
 * "search" and "matchCase" is "true" to match the case.
 */
public class FilterSearchProperties implements Serializable
{
  public static final String ACTION = "action";
  public static final String FILTER = "filter";
  public static final String SEARCH = "search";
  public static final String MATCH_CASE = "matchCase";

  Properties query;

  /**
   * Constructor.
   *
   * @param query the query parameters of the log page
   */
  public FilterSearchProperties(Properties query)
  {
    this.query = query;
  }

  /**
   * @return true if the events are filtered by their kind
   */
  public boolean getFilterBoolean()
  {
    return FILTER.equals(query.getProperty(ACTION));
  }

  /**
   * @param logKey the key of an event kind, one of the keys of util.Log
   * @return true if the events of that kind pass the filter
   */
  public boolean getFilterValue(String logKey)
  {
    return Boolean.valueOf(query.getProperty(logKey)).booleanValue();
  }

  /**
   * @return true if the events are searched for a text
   */
  public boolean getSearchBoolean()
  {
    return SEARCH.equals(query.getProperty(ACTION)) && getSearchString().length() > 0;
  }

  /**
   * @return the text to search for
   */
  public String getSearchString()
  {
    return query.getProperty(SEARCH, "");
  }

  /**
   * @return true if the search matches the case
   */
  public boolean getSearchMatchCase()
  {
    return Boolean.valueOf(query.getProperty(MATCH_CASE)).booleanValue();
  }
}
