/*
 * Pairs a User with a list of Message objects and carries both across Android Parcels.
 * writeToParcel writes the user and then the list, and the Parcel constructor reads them back in
 * that same order when CREATOR is asked to rebuild an instance.
 */
package com.app.restclient.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ChatThread  implements Parcelable {

    /**
     * Required by Parcelable; Android calls it to rebuild single instances and arrays.
     */
    public static final Creator<ChatThread> CREATOR = new Creator<ChatThread>() {
        @Override
        public ChatThread createFromParcel(Parcel in) {
            return new ChatThread(in);
        }

        @Override
        public ChatThread[] newArray(int size) {
            return new ChatThread[size];
        }
    };
    private User user;
    private List<Message> messageList = new ArrayList<>();

    public ChatThread() {
    }

    protected ChatThread(Parcel in) {
        user = in.readParcelable(User.class.getClassLoader());
        // Assigns a fresh list inline so readList has a target to fill; Message's class loader is
        // needed to rebuild each element.
        in.readList(messageList = new ArrayList<>(), Message.class.getClassLoader());
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    public User getUser() {
        return user;
    }

    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "ChatThread{" +
                "user=" + user +
                ", messageList=" + messageList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeList(messageList);
    }
}
