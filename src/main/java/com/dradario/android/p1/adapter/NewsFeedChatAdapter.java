package com.dradario.android.p1.adapter;

import android.content.Context;

import com.dradario.android.p1.model.AppDataFeedModel;

import java.util.List;

/**
 * The rows of the chat news feed: one received message each (fragment type "Chat"), drawn by
 * ChatFeedAllAdapter's "Chat" rows. Reply opens the chat, Ignore drops the row.
 */
public class NewsFeedChatAdapter extends ChatFeedAllAdapter {

    /**
     * Adds nothing of its own; every row is handled by ChatFeedAllAdapter.
     */
    public NewsFeedChatAdapter(Context context, int layoutResourceId, List<AppDataFeedModel> appChatData) {
        super(context, layoutResourceId, appChatData);
    }
}
