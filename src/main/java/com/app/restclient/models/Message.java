/*
 * Chat message model that travels between components as a Parcelable. The Parcel constructor and
 * writeToParcel use the same field order: message, type, seen, timestamp and firebaseKey. seen
 * travels as a single byte and timestamp as a long. The no-argument constructor leaves seen false,
 * timestamp 0 and the strings null.
 */
package com.app.restclient.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat message under chats/chat-threads/{key}/{firebaseKey}. type is "USER" or "ADMIN" (the
 * sender); seen is set once the other side has shown it.
 */
public class Message implements Parcelable {

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
    private String message;
    private String type;
    private boolean seen;
    private long timestamp;
    private String firebaseKey;

    public Message() {
    }

    protected Message(Parcel in) {
        message = in.readString();
        type = in.readString();
        // Any nonzero byte reads as true, which matches the 1 that writeToParcel writes for true.
        seen = in.readByte() != 0;
        timestamp = in.readLong();
        firebaseKey = in.readString();
    }

    /**
     * Null until setFirebaseKey is called; it is parcelled along with the other fields.
     */
    public String getFirebaseKey() {
        return firebaseKey;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Message{" +
                "message='" + message + '\'' +
                ", type='" + type + '\'' +
                ", seen=" + seen +
                ", timestamp=" + timestamp +
                ", firebaseKey='" + firebaseKey + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(type);
        // One byte per boolean: 1 for true, 0 for false.
        dest.writeByte((byte) (seen ? 1 : 0));
        dest.writeLong(timestamp);
        dest.writeString(firebaseKey);
    }
}
