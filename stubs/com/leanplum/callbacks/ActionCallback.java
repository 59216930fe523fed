// Stand-in for the Leanplum SDK's ActionCallback: runs a message template.
package com.leanplum.callbacks;

import com.leanplum.ActionContext;

public abstract class ActionCallback {
    public abstract boolean onResponse(ActionContext context);
}
