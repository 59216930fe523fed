// Stand-in for the repackaged Pubnub realtime client (com.fbt; not served): only the members this
// app calls.
package com.fbt;

public interface Callback {
    boolean subscribeCallback(String channel, Object message);

    boolean presenceCallback(String channel, Object message);

    void errorCallback(String channel, Object message);

    void connectCallback(String channel);

    void reconnectCallback(String channel);

    void disconnectCallback(String channel);
}
