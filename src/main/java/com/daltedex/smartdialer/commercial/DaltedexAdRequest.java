/*
 * Describes one ad request to the own ad server. The Builder appends each given field as a query
 * parameter and remembers the slot id, and getUrl joins the fixed ad address with the encoded
 * query. Parameters appear in the order the builder methods were called; a field never set is
 * absent.
 */
package com.daltedex.smartdialer.commercial;

import android.net.Uri;

/** A request to the own ad server for the ads of one slot. */
public class DaltedexAdRequest {
    private static final String AD_URL = "https://ad.example/ad/davinci";
    public final int tu;
    /**
     * The builder's Uri.Builder itself is kept, so getUrl builds the query again on each call.
     */
    private final Uri.Builder mQuery;

    private DaltedexAdRequest(int tu, Uri.Builder query) {
        this.tu = tu;
        mQuery = query;
    }

    public String getUrl() {
        // With no scheme, authority or path set, the built Uri is only the query, e.g. tu 60 and
        // adn 1 give "?tu=60&adn=1" after AD_URL.
        return AD_URL + mQuery.build().toString();
    }

    public static class Builder {
        private final Uri.Builder mQuery = new Uri.Builder();
        private int mTu;

        private Builder param(String key, Object value) {
            // Values go through String.valueOf, so a null string is sent as the text "null", and
            // calling a method twice adds its key twice.
            mQuery.appendQueryParameter(key, String.valueOf(value));
            return this;
        }

        public Builder tu(int tu) {
            // Without a call to tu, the request's tu stays 0 and no tu parameter is sent.
            mTu = tu;
            return param("tu", tu);
        }

        public Builder adType(String adType) {
            return param("at", adType);
        }

        public Builder number(int number) {
            return param("adn", number);
        }

        public Builder adClass(String adClass) {
            return param("adclass", adClass);
        }

        public Builder requestType(String requestType) {
            return param("rt", requestType);
        }

        public Builder width(int width) {
            return param("w", width);
        }

        public Builder height(int height) {
            return param("h", height);
        }

        public Builder otherPhone(String otherPhone) {
            return param("other_phone", otherPhone);
        }

        public Builder callType(String callType) {
            return param("call_type", callType);
        }

        public Builder voipType(String voipType) {
            return param("vt", voipType);
        }

        public Builder ito(long ito) {
            return param("ito", ito);
        }

        public Builder et(long et) {
            return param("et", et);
        }

        public Builder contactName(String contactName) {
            return param("contact_name", contactName);
        }

        public DaltedexAdRequest build() {
            return new DaltedexAdRequest(mTu, mQuery);
        }
    }
}
