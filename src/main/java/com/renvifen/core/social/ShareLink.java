/*
 * A link action built from a map of action parts, which are passed to the LinkAction base
 * constructor.
 */
package com.renvifen.core.social;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class ShareLink extends LinkAction
{
    public ShareLink(Map<String, String> actionParts)
    {
        super(actionParts);
    }

    @Override
    public void execute(BaseActivity activity)
    {
    }
}
