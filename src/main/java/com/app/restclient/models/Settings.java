/*
 * Holds client settings: three timeouts, a history option, toggles for SSL, API response and
 * redirects, a tab limit, a map of named boolean flags and a map of string keys to string lists.
 * It is not Parcelable and has no copy logic. The getters hand out the live maps, so changes a
 * caller makes to them show up in this object.
 */
package com.app.restclient.models;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Settings {
    private String key;
    /**
     * The three timeouts are plain ints with no unit or range check here, and an unset value reads
     * as 0.
     */
    private int connectionTimeout;
    private int readTimeout;
    private int writeTimeout;
    private String deleteHistory;
    private boolean toggleSSL;
    private boolean toggleApiResponse;
    /**
     * A name missing from validation gives null from get, not false, so unboxing that result
     * straight into a boolean would throw.
     */
    private Map<String, Boolean> validation;
    /**
     * Each key in headerMap holds a list of strings, so one key can carry several entries; whoever
     * puts a list in creates it.
     */
    private Map<String, List<String>> headerMap;
    private boolean requestRedirect;
    private int maxTabLimit;

    /**
     * Both maps start as empty HashMaps, so lookups work before any setter runs. The ints start at
     * 0, the booleans at false, and key and deleteHistory stay null.
     */
    public Settings() {
        this.validation = new HashMap<>();
        this.headerMap = new HashMap<>();
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public String getDeleteHistory() {
        return deleteHistory;
    }

    public Map<String, List<String>> getHeaderMap() {
        return headerMap;
    }

    public String getKey() {
        return key;
    }

    public int getMaxTabLimit() {
        return maxTabLimit;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public Map<String, Boolean> getValidation() {
        return validation;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public boolean isRequestRedirect() {
        return requestRedirect;
    }

    public boolean isToggleApiResponse() {
        return toggleApiResponse;
    }

    public boolean isToggleSSL() {
        return toggleSSL;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setDeleteHistory(String deleteHistory) {
        this.deleteHistory = deleteHistory;
    }

    public void setHeaderMap(Map<String, List<String>> headerMap) {
        this.headerMap = headerMap;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMaxTabLimit(int maxTabLimit) {
        this.maxTabLimit = maxTabLimit;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setRequestRedirect(boolean requestRedirect) {
        this.requestRedirect = requestRedirect;
    }

    public void setToggleApiResponse(boolean toggleApiResponse) {
        this.toggleApiResponse = toggleApiResponse;
    }

    public void setToggleSSL(boolean toggleSSL) {
        this.toggleSSL = toggleSSL;
    }

    public void setValidation(Map<String, Boolean> validation) {
        this.validation = validation;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    /**
     * The maps print through HashMap's own toString, whose entry order is not fixed.
     */
    @Override
    public String toString() {
        return "Settings{" +
                "key='" + key + '\'' +
                ", connectionTimeout=" + connectionTimeout +
                ", readTimeout=" + readTimeout +
                ", writeTimeout=" + writeTimeout +
                ", deleteHistory='" + deleteHistory + '\'' +
                ", toggleSSL=" + toggleSSL +
                ", toggleApiResponse=" + toggleApiResponse +
                ", validation=" + validation +
                ", headerMap=" + headerMap +
                ", requestRedirect=" + requestRedirect +
                ", maxTabLimit=" + maxTabLimit +
                '}';
    }
}
