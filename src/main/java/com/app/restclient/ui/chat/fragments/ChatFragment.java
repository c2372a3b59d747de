package com.app.restclient.ui.chat.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.ChatThread;
import com.app.restclient.models.Message;
import com.app.restclient.models.User;
import com.app.restclient.ui.chat.ChatActivity;
import com.app.restclient.utils.Utility;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One chat between a user and the admin, at chats/chat-threads/admin-{email}. TYPE is the side
 * this screen writes as ("USER" or "ADMIN"); THREAD, when given, names the user (the admin's
 * case), otherwise the signed-in user's own thread is shown.
 */
public class ChatFragment extends Fragment {

    private RecyclerView recyclerView;
    private EditText messageEdit;
    private String type;
    private String chatKey;
    private FirebaseUser currentUser;
    private List<Message> messages = new ArrayList<>();
    private MessageAdapter adapter = new MessageAdapter();

    ValueEventListener messagesListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            messages.clear();
            // Messages of the other side are marked seen once they are shown here.
            Map<String, Object> seenUpdates = new HashMap<>();
            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                Message message = postSnapshot.getValue(Message.class);
                if (!type.equalsIgnoreCase(message.getType()) && !message.isSeen()) {
                    message.setSeen(true);
                    seenUpdates.put(message.getFirebaseKey(), message);
                }
                messages.add(message);
            }
            adapter.notifyDataSetChanged();
            if (!messages.isEmpty()) {
                recyclerView.scrollToPosition(messages.size() - 1);
            }
            if (!seenUpdates.isEmpty()) {
                threadsReference().child(chatKey).updateChildren(seenUpdates);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.e("ChatFragment", "onCancelled: " + databaseError.getMessage());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        type = getArguments().getString("TYPE");
        ChatThread thread = getArguments().getParcelable("THREAD");
        String email = thread != null ? thread.getUser().getEmail() : currentUser.getEmail();
        chatKey = String.format("admin-%s", email.replace("@", "-").replace(".", "-"));
        ((ChatActivity) getActivity()).setActionBarTitle(thread != null ? thread.getUser().getName() : getString(R.string.chat_support));

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        messageEdit = view.findViewById(R.id.editTextMessage);
        Button sendButton = view.findViewById(R.id.buttonSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                if ("ADMIN".equalsIgnoreCase(type)) {
                    sendAdminMessage(text);
                } else {
                    sendUserMessage(text);
                }
                messageEdit.setText("");
                Utility.getInstance().logEvent("CHAT", "CHAT_SEND", new HashMap<>());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        threadsReference().child(chatKey).addValueEventListener(messagesListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        threadsReference().child(chatKey).removeEventListener(messagesListener);
    }

    private DatabaseReference threadsReference() {
        return RestController.getInstance().getDatabase().getReference().child("chats").child("chat-threads");
    }

    private Message newMessage(String text, String sender) {
        Message msg = new Message();
        msg.setMessage(text);
        msg.setType(sender);
        msg.setSeen(false);
        msg.setTimestamp(Calendar.getInstance().getTimeInMillis());
        msg.setFirebaseKey(threadsReference().child(chatKey).push().getKey());
        Map<String, Object> postValues = new HashMap<>();
        postValues.put(msg.getFirebaseKey(), msg);
        threadsReference().child(chatKey).updateChildren(postValues);
        return msg;
    }

    /**
     * The message goes to chat-threads, and to the thread under chats/users that the admin's list
     * reads; that thread is started from the signed-in user's profile when there is none.
     */
    private void sendUserMessage(String text) {
        final Message msg = newMessage(text, "USER");
        final DatabaseReference currentKey = RestController.getInstance().getDatabase().getReference().child("chats").child("users").child(chatKey);
        currentKey.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ChatThread chatThread = dataSnapshot.getValue(ChatThread.class);
                if (chatThread == null) {
                    User user = new User();
                    user.setName(currentUser.getDisplayName());
                    user.setEmail(currentUser.getEmail());
                    user.setImageUrl(currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null);
                    chatThread = new ChatThread();
                    chatThread.setUser(user);
                }
                chatThread.getMessageList().add(msg);
                String token = FirebaseInstanceId.getInstance().getToken();
                if (token != null && !chatThread.getUser().getPushTokens().contains(token)) {
                    chatThread.getUser().getPushTokens().add(token);
                }
                currentKey.setValue(chatThread);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * The admin's reply answers the user's waiting messages: those kept under chats/users are
     * marked seen in chat-threads and the thread's list is emptied.
     */
    private void sendAdminMessage(String text) {
        newMessage(text, "ADMIN");
        final DatabaseReference currentKey = RestController.getInstance().getDatabase().getReference().child("chats").child("users").child(chatKey);
        currentKey.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ChatThread chatThread = dataSnapshot.getValue(ChatThread.class);
                if (chatThread == null) {
                    return;
                }
                Map<String, Object> stringObjectMap = new HashMap<>();
                for (Message message : chatThread.getMessageList()) {
                    message.setSeen(true);
                    stringObjectMap.put(message.getFirebaseKey(), message);
                }
                chatThread.getMessageList().clear();
                currentKey.setValue(chatThread);
                threadsReference().child(chatKey).updateChildren(stringObjectMap);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Own messages sit on the right, the other side's on the left.
     */
    class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_list_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {
            Message message = messages.get(position);
            boolean own = type.equalsIgnoreCase(message.getType());
            holder.messageText.setText(message.getMessage());
            String time = Utility.getInstance().formatTimestamp(message.getTimestamp());
            holder.timeText.setText(own && message.isSeen() ? time + " · " + getString(R.string.chat_seen) : time);
            holder.bubble.setBackgroundResource(own ? R.color.chat_own_message : R.color.chat_other_message);
            ((LinearLayout) holder.itemView).setGravity(own ? Gravity.END : Gravity.START);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        class MessageViewHolder extends RecyclerView.ViewHolder {
            View bubble;
            TextView messageText, timeText;

            MessageViewHolder(View itemView) {
                super(itemView);
                bubble = itemView.findViewById(R.id.linearLayoutMessage);
                messageText = itemView.findViewById(R.id.textViewMessage);
                timeText = itemView.findViewById(R.id.textViewTimeStamp);
            }
        }
    }
}
