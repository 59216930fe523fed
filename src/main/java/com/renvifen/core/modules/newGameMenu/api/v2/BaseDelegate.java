/*
 * Abstract callbacks for an operation's start, its end, and a failure with a message.
 */
package com.renvifen.core.modules.newGameMenu.api.v2;

public abstract class BaseDelegate
{
    public abstract void onFailure(Throwable throwable, String str);
    public abstract void onStart();
    public abstract void onEnd();
}
