/*
 * Extends Event with a status string and a notification count that is kept as a string, not a
 * number.
 */
package com.app.restclient.models;

public class NotificationEvent extends Event {

    private String status;
    private String notificationCount;

    public String getNotificationCount() {
        return notificationCount;
    }

    public String getStatus() {
        return status;
    }

    public void setNotificationCount(String notificationCount) {
        this.notificationCount = notificationCount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Prints only the two fields declared here; the code and both headers inherited from Event are
     * omitted.
     */
    @Override
    public String toString() {
        return "NotificationEvent{" +
                "status='" + status + '\'' +
                ", notificationCount='" + notificationCount + '\'' +
                '}';
    }
}
