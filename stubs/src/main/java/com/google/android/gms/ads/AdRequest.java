// Stand-in for Google Mobile Ads' AdRequest: only the members this project calls.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The targeting and extras of one ad request, built with {@link Builder}. */
public class AdRequest {
    /** The request was invalid, e.g. a missing or empty ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    /** The domain of errors the stand-ins report. */
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private final String requestAgent;
    private final Set<String> keywords;
    private final Map<String, List<String>> customTargeting;
    private final Map<Class<?>, Bundle> networkExtras;
    private final String contentUrl;
    private final List<String> neighboringContentUrls;
    private final String adString;

    protected AdRequest(Builder builder) {
        this.requestAgent = builder.requestAgent;
        this.keywords = Collections.unmodifiableSet(new LinkedHashSet<>(builder.keywords));
        this.customTargeting = Collections.unmodifiableMap(new LinkedHashMap<>(builder.customTargeting));
        this.networkExtras = Collections.unmodifiableMap(new HashMap<>(builder.networkExtras));
        this.contentUrl = builder.contentUrl;
        this.neighboringContentUrls = Collections.unmodifiableList(new ArrayList<>(builder.neighboringContentUrls));
        this.adString = builder.adString;
    }

    public String getRequestAgent() {
        return requestAgent;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public Map<String, List<String>> getCustomTargeting() {
        return customTargeting;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public List<String> getNeighboringContentUrls() {
        return neighboringContentUrls;
    }

    public String getAdString() {
        return adString;
    }

    /** Collects the request's targeting; each setter returns the builder for chaining. */
    public static class Builder {
        String requestAgent;
        final Set<String> keywords = new LinkedHashSet<>();
        final Map<String, List<String>> customTargeting = new LinkedHashMap<>();
        final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        String contentUrl;
        final List<String> neighboringContentUrls = new ArrayList<>();
        String adString;

        public Builder() {
        }

        public Builder setRequestAgent(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            List<String> values = new ArrayList<>();
            values.add(value);
            customTargeting.put(key, values);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.put(key, new ArrayList<>(values));
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        /**
         * Any value is stored as is, null, empty or very long; the real builder throws for a null
         * URL, an empty one or one longer than 512 characters.
         */
        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setNeighboringContentUrls(List<String> urls) {
            neighboringContentUrls.clear();
            neighboringContentUrls.addAll(urls);
            return this;
        }

        public Builder setAdString(String adString) {
            this.adString = adString;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
