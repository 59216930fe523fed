/*
 * Funnels every success and failure callback from inviting, posting, sharing and authentication
 * into a single onSuccess or onFailure hook, so a subclass can override just those two methods
 * instead of all nine callbacks. Authentication cancellation reaches neither hook, and both hooks
 * do nothing unless overridden.
 */
package com.renvifen.core.social;

import android.os.Bundle;

public class CoalescingSocialListener implements
        Inviting.OnInviteFailureListener, Inviting.OnInviteSuccessListener,
        Posting.OnPostFailureListener, Posting.OnPostSuccessListener,
        Sharing.OnShareFailureListener, Sharing.OnShareSuccessListener,
        Authentication.OnAuthenticationCancelledListener,
        Authentication.OnAuthenticationFailureListener,
        Authentication.OnAuthenticationSuccessListener{

    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = CoalescingSocialListener.class.getCanonicalName();

    public void onAuthenticationCancelled() {

    }

    /**
     * The failure message is dropped, because onFailure takes no arguments.
     */
    public void onAuthenticationFailure(String s) {
        onFailure();
    }

    public void onAuthenticationSuccess(Authentication.Credentials credentials) {
        onSuccess();
    }

    public void onInviteFailure() {
        onFailure();
    }

    public void onInviteSuccess(Bundle bundle) {
        onSuccess();
    }

    public void onPostFailure() {
        onFailure();
    }

    public void onPostSuccess() {
        onSuccess();
    }

    public void onShareFailure() {
        onFailure();
    }

    public void onShareSuccess() {
        onSuccess();
    }

    public void onSuccess(){

    }

    public void onFailure(){

    }

}
