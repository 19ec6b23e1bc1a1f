// Stand-in for Prebid Mobile's VideoBaseAdUnit: only the members this project calls.
package org.prebid.mobile;

import java.util.List;

/** A Prebid video ad unit with its video parameters; see AdUnit for fetchDemand. */
public abstract class VideoBaseAdUnit extends AdUnit {
    private Parameters parameters;

    protected VideoBaseAdUnit(String configId) {
        super(configId);
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    /** The video's MIME types, playback methods and protocols. */
    public static class Parameters {
        private List<String> mimes;
        private List<Signals.PlaybackMethod> playbackMethod;
        private List<Signals.Protocols> protocols;

        public Parameters() {
        }

        public List<String> getMimes() {
            return mimes;
        }

        public void setMimes(List<String> mimes) {
            this.mimes = mimes;
        }

        public List<Signals.PlaybackMethod> getPlaybackMethod() {
            return playbackMethod;
        }

        public void setPlaybackMethod(List<Signals.PlaybackMethod> playbackMethod) {
            this.playbackMethod = playbackMethod;
        }

        public List<Signals.Protocols> getProtocols() {
            return protocols;
        }

        public void setProtocols(List<Signals.Protocols> protocols) {
            this.protocols = protocols;
        }
    }
}
