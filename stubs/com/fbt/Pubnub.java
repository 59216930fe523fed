// Stand-in for the repackaged Pubnub realtime client (com.fbt; not served): only the members this
// app calls. The Pubnub network can't be reached from here: subscribe reports the channel
// connected and then waits, with nothing arriving, until its thread is interrupted; it then
// reports the channel disconnected and returns.
package com.fbt;

import java.util.Map;

public class Pubnub {
    private final String publishKey;
    private final String subscribeKey;
    private final String secretKey;
    private final String cipherKey;
    private final boolean ssl;

    public Pubnub(String publishKey, String subscribeKey, String secretKey, String cipherKey, boolean ssl) {
        this.publishKey = publishKey;
        this.subscribeKey = subscribeKey;
        this.secretKey = secretKey;
        this.cipherKey = cipherKey;
        this.ssl = ssl;
    }

    public void subscribe(Map<String, Object> args) {
        String channel = (String) args.get("channel");
        Callback callback = (Callback) args.get("callback");
        if (channel == null || callback == null) {
            throw new IllegalArgumentException("subscribe needs a channel and a callback");
        }
        callback.connectCallback(channel);
        Object lock = new Object();
        synchronized (lock) {
            try {
                while (true) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        callback.disconnectCallback(channel);
    }
}
