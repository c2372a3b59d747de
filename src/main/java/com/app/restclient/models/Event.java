/*
 * Carries a code string with a current Header and a second, older Header; NotificationEvent
 * extends it.
 */
package com.app.restclient.models;

public class Event {

    /**
     * code is a free-form string; nothing here restricts its values.
     */
    private String code;
    private Header header;
    private Header oldHeader;

    public String getCode() {
        return code;
    }

    public Header getHeader() {
        return header;
    }

    public Header getOldHeader() {
        return oldHeader;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setOldHeader(Header oldHeader) {
        this.oldHeader = oldHeader;
    }

}
