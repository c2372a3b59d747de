package com.google.firebase.database;

/**
 * Stand-in for the Realtime Database's DatabaseError. The in-memory tree refuses no read or write,
 * so nothing here makes one; the type is there for the listeners that take it.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
