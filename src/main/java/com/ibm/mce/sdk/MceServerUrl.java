package com.ibm.mce.sdk;

/**
 * Builds URLs on the SDK's server from the base URL that MceApplication.init took from the
 * configuration.
 */
public class MceServerUrl {

    private static volatile String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Joins the base and the parts with single slashes.
     */
    public String buildURL(String base, String... parts) {
        StringBuilder url = new StringBuilder(base.endsWith("/") ? base.substring(0, base.length() - 1) : base);
        for (String part : parts) {
            url.append('/').append(part);
        }
        return url.toString();
    }
}
