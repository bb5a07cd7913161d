package com.dradario.android.p1.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dradario.android.p1.R;
import com.dradario.android.p1.activity.Chat_Activity;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.model.AppDataFeedModel;
import com.dradario.android.p1.ui.ButtonTextFontUtil;
import com.dradario.android.p1.ui.TextViewFontUtil;

import java.util.List;

/**
 * The rows of the chat news feed: one received message each, from a buddy ("Chat_Individual") or
 * in a club ("Chat_Group"), drawn as the "Chat" rows of ChatFeedAllAdapter. Reply opens the chat,
 * Ignore drops the row.
 */
public class NewsFeedChatAdapter extends ArrayAdapter<AppDataFeedModel> {
    private Context context;
    private int layoutResourceId;
    private List<AppDataFeedModel> appChatData;

    public NewsFeedChatAdapter(Context context, int layoutResourceId, List<AppDataFeedModel> appChatData) {
        super(context, layoutResourceId, appChatData);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.appChatData = appChatData;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(layoutResourceId, parent, false);
        final AppDataFeedModel values = appChatData.get(position);

        TextViewFontUtil textChatProfileName = (TextViewFontUtil) row.findViewById(R.id.textView_chat_fragment_profile_name);
        TextViewFontUtil textChatTimeValue = (TextViewFontUtil) row.findViewById(R.id.textView_chat_fragment_time_value);
        TextViewFontUtil textChatMessageText = (TextViewFontUtil) row.findViewById(R.id.textView_chat_fragment_message_text);
        TextViewFontUtil textChatMessageSenderText = (TextViewFontUtil) row.findViewById(R.id.textView_chat_fragment_club_chat_sender);
        ButtonTextFontUtil btnChatFragmentReply = (ButtonTextFontUtil) row.findViewById(R.id.btnChatFragmentReply);
        ButtonTextFontUtil btnChatFragmentIgnore = (ButtonTextFontUtil) row.findViewById(R.id.btnChatFragmentIgnore);

        final String chatType = values.getChatType();
        if (chatType.equalsIgnoreCase("Chat_Individual")) {
            textChatProfileName.setText(values.getChatBuddyName());
            btnChatFragmentReply.setText(context.getResources().getString(R.string.str_chat_reply_text));
            textChatMessageSenderText.setVisibility(View.GONE);
        } else if (chatType.equalsIgnoreCase("Chat_Group")) {
            textChatProfileName.setText(values.getChatGroupName());
            textChatMessageSenderText.setVisibility(View.VISIBLE);
            // The sender is named from the local profile table; an unknown sender hides the line.
            String profileName = getBuddyNameUtil(values.getChatSenderid());
            if (profileName != null) {
                textChatMessageSenderText.setText(profileName);
            } else {
                textChatMessageSenderText.setVisibility(View.GONE);
            }
            btnChatFragmentReply.setText(context.getResources().getString(R.string.str_chat_reply_all_text));
        }

        textChatTimeValue.setText(values.getChatTime());
        textChatMessageText.setText(values.getChatMessageBody());

        btnChatFragmentReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Chat_Activity.class);
                if (chatType.equalsIgnoreCase("Chat_Individual")) {
                    if (values.getChatSenderid() != null) {
                        intent.putExtra("sender_id", values.getChatSenderid());
                        context.startActivity(intent);
                    }
                } else if (chatType.equalsIgnoreCase("Chat_Group")) {
                    if (values.getChatReceiverClubId() != null) {
                        intent.putExtra("club_id", values.getChatReceiverClubId());
                        context.startActivity(intent);
                    }
                }
            }
        });

        btnChatFragmentIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the row from this list only; nothing is sent to the server.
                remove(appChatData.get(position));
            }
        });
        return row;
    }

    private String getBuddyNameUtil(String profileIdForFetchingName) {
        ProfileDBHelper objProfileDBHelper = new ProfileDBHelper(context);
        String profileName = null;
        if (profileIdForFetchingName != null) {
            profileName = objProfileDBHelper.getProfileNameByProfileId(profileIdForFetchingName);
        }
        objProfileDBHelper.close();
        return profileName;
    }
}
