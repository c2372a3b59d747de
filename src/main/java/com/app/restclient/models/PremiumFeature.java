/*
 * Plain holder for one premium feature entry: title, description, image URL, id and state strings,
 * a point count, a premium flag, and separate free and premium counts. It has no explicit
 * constructor, so until the setters run the strings are null, the ints are 0 and premium is false.
 */
package com.app.restclient.models;

public class PremiumFeature {
    private String title;
    private String description;
    private String imageUrl;
    private int points;
    private boolean premium;
    private String id;
    private String state;
    /**
     * freeCount and premiumCount are independent ints, and nothing here ties them to premium or
     * points.
     */
    private int freeCount;
    private int premiumCount;

    public String getDescription() {
        return description;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPoints() {
        return points;
    }

    public int getPremiumCount() {
        return premiumCount;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setPremiumCount(int premiumCount) {
        this.premiumCount = premiumCount;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Prints all nine fields by name. Strings are wrapped in quotes, so a null string shows as
     * 'null' inside quotes, not as a bare null.
     */
    @Override
    public String toString() {
        return "PremiumFeature{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", points=" + points +
                ", premium=" + premium +
                ", id='" + id + '\'' +
                ", state='" + state + '\'' +
                ", freeCount=" + freeCount +
                ", premiumCount=" + premiumCount +
                '}';
    }
}
