// Stand-in for the welrenex sautils SDK class missing from the tree: only the members this program uses.
package com.welrenex.sautils.sdk.jobs;

/**
 * The status code and body of one web API call.
 */
public class ApiResponse {
    public int responseCode;
    public String body;
}
