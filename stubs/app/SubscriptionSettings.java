// Stand-in for the realtime client's subscription settings (package "app"; not served): only the
// members this app calls. Holds what the client would subscribe with.
package app;

public class SubscriptionSettings {
    private final String origin;
    private final String subscribeKey;
    private final String channel;
    private final boolean ssl;

    public SubscriptionSettings(String origin, String subscribeKey, String channel, boolean ssl) {
        this.origin = origin;
        this.subscribeKey = subscribeKey;
        this.channel = channel;
        this.ssl = ssl;
    }
}
