package com.google.firebase.database;

import androidx.annotation.NonNull;

/** Stand-in for the Realtime Database's ValueEventListener. */
public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
