/*
 * Carries one query's fields as public strings and turns them into the form map sent with the
 * query request.
 */
package com.privolin.personalcloud.models;

import android.content.Context;

import app.privolin.utils.globalInfo;

import java.util.Map;

public class Model_Query {
	public String RQActivityCalalog;
	public String EndpointCode;
	public String ProcessingTypeCode;
	public String QueryType;
	public String QuerySubType;
	public String StartingFrom;
	public String CreationDate;
	public String RequestParameters;

	/**
	 * The standard request fields plus this query's, for craftQuery.php.
	 */
	public Map<String, String> getParams(Context context) {
		// The standard fields come first and the eight query fields are put after them, so any key
		// the two share takes the query's value.
		Map<String, String> params = globalInfo.createVolleyParams(context);
		params.put("RQActivityCalalog", RQActivityCalalog);
		params.put("EndpointCode", EndpointCode);
		params.put("ProcessingTypeCode", ProcessingTypeCode);
		params.put("QueryType", QueryType);
		params.put("QuerySubType", QuerySubType);
		params.put("StartingFrom", StartingFrom);
		params.put("CreationDate", CreationDate);
		params.put("RequestParameters", RequestParameters);
		return params;
	}
}
