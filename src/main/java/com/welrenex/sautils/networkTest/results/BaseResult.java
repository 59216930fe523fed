/*
 * Holds a project ID, a GUID and a fixed Version string for result objects; clone makes a shallow
 * field-by-field copy through Object.clone.
 */
package com.welrenex.sautils.networkTest.results;

public class BaseResult implements Cloneable {
    public String ProjectId = "";
    public String GUID = "";
    public String Version = "20210505213833";

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public BaseResult(String projectId, String GUID) {
        this.ProjectId = projectId;
        this.GUID = GUID;
    }
}
