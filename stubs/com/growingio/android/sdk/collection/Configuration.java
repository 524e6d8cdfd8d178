// Stand-in for the GrowingIO analytics SDK (its servers are not available here): start-up options.
package com.growingio.android.sdk.collection;

public class Configuration {
    private String channel;
    private boolean trackAllFragments;

    public Configuration trackAllFragments() {
        trackAllFragments = true;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getChannel() { return channel; }
    public boolean isTrackAllFragments() { return trackAllFragments; }
}
