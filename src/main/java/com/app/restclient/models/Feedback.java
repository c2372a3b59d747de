/*
 * Plain holder for a rating, a total, free text, a timestamp, an email address and a User.
 */
package com.app.restclient.models;

public class Feedback {

    private int rating;
    private int total;
    private String feedback;
    private long timestamp;
    private String emailId;
    private User user;

    /**
     * The no-arg constructor leaves every field at its default, null or 0; the five-argument
     * constructor below sets every field except user.
     */
    public Feedback() {
    }

    public String getEmailId() {
        return emailId;
    }

    public String getFeedback() {
        return feedback;
    }

    public int getRating() {
        return rating;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTotal() {
        return total;
    }

    public User getUser() {
        return user;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * user is not a parameter and stays null here; set it with setUser afterwards if it is needed.
     */
    public Feedback(int rating, int total, String feedback, long timestamp, String emailId) {
        this.rating = rating;
        this.total = total;
        this.feedback = feedback;
        this.timestamp = timestamp;
        this.emailId = emailId;
    }
}
