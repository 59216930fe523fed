// Stand-in for Google Play services (not served here): the stand-in's own client behind the
// stand-in Apis (Auth.GOOGLE_SIGN_IN_API, Games.API). There is no Play services process to bind
// to: the client reports itself connected, and ready, as soon as GoogleApiClient connects it.
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public final class LocalApiClient implements Api.Client {
    private final String name;
    private final Handler handler;
    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private volatile boolean connected;

    private LocalApiClient(String name, Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        this.name = name;
        this.handler = new Handler(looper);
        this.connectionCallbacks = connectionCallbacks;
    }

    /** An Api whose client is a LocalApiClient. */
    public static <O extends Api.ApiOptions> Api<O> newApi(final String name) {
        return new Api<O>(name, new Api.AbstractClientBuilder<LocalApiClient, O>() {
            @Override
            public LocalApiClient buildClient(Context context, Looper looper, ClientSettings settings, O options,
                                              GoogleApiClient.ConnectionCallbacks callbacks,
                                              GoogleApiClient.OnConnectionFailedListener listener) {
                return new LocalApiClient(name, looper, callbacks);
            }
        }, new Api.ClientKey<LocalApiClient>());
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        // The report is taken on the GoogleApiClient's own looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The report always succeeds once the looper runs this. A Play services client
                // binds to the Play services process first and can report a failure.
                connected = true;
                callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
            }
        });
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public void disconnect(String reason) {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        // This is false even between connect and its posted report, unlike a Play services client,
        // which answers true while it is binding.
        return false;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        callbacks.onSignOutComplete();
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        // Nothing remote to fetch: the client is ready at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionCallbacks != null) {
                    connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        // This is null even when connected. A Play services client returns its service binder once
        // it is bound.
        return null;
    }

    @Override
    public String getEndpointPackageName() {
        return name;
    }

    @Override
    public String getLastDisconnectMessage() {
        return null;
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        return Collections.emptySet();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + name + (connected ? " connected" : " not connected"));
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        // A Play services client needs the Play services app and answers true here.
        return false;
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }
}
