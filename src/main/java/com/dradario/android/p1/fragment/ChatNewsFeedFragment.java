/*
 * Shows chat messages from the local notification store in a ListView, or an empty-chat message
 * when there are none. The list is reloaded synchronously every time the view is created, through
 * getChatMessages. That method uses both bound views, so it has to run after the findViewById
 * calls in onCreateView.
 */
package com.dradario.android.p1.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.adapter.NewsFeedChatAdapter;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.AppDataFeedModel;
import com.dradario.android.p1.ui.TextViewFontUtil;
import com.dradario.android.p1.util.NewsFeedRequestsUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatNewsFeedFragment extends Fragment {
    private NewsFeedChatAdapter objNewsFeedChatAdapter;
    private ListView listViewChatNewsFeed;
    List<AppDataFeedModel> listAppChatModel;
    private ProfileManager profileManager;
    int fragVal;
    ArrayList<String> arrayProfile;
    TextViewFontUtil emptyMessageText;
    /**
     * Factory that stores the value under "val"; onCreate reads it back into fragVal, defaulting
     * to 1 when no arguments are set.
     */
    public static ChatNewsFeedFragment init(int val) {
        ChatNewsFeedFragment objChatNewsFeedFragment = new ChatNewsFeedFragment();

        Bundle args = new Bundle();
        args.putInt("val", val);
        objChatNewsFeedFragment.setArguments(args);
        return objChatNewsFeedFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragVal = getArguments() != null ? getArguments().getInt(
                "val") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatnewsfeed, container, false);

        listViewChatNewsFeed = (ListView) view.findViewById(R.id.listViewChatNewsFeed);

        profileManager = new ProfileManager(getActivity());
        listAppChatModel = new ArrayList<AppDataFeedModel>();
        emptyMessageText = (TextViewFontUtil) view.findViewById(R.id.empty_chat_list_item);
        // Must follow the findViewById calls above, since getChatMessages uses both the list and
        // the empty-message view.
        getChatMessages();
        return view;
    }

    private void getChatMessages() {

        NewsFeedRequestsUtil objNewsFeedRequestsUtil = new NewsFeedRequestsUtil(getActivity());
        listAppChatModel = objNewsFeedRequestsUtil.getChatMsgsFromAppNotificationDB();

        // A null result and an empty list both take the empty-message branch.
        if (listAppChatModel != null && listAppChatModel.size() > 0) {
            objNewsFeedChatAdapter = new NewsFeedChatAdapter(getActivity(), R.layout.fragment_chat_row_item, listAppChatModel);

            listViewChatNewsFeed.setAdapter(objNewsFeedChatAdapter);

        } else {


            emptyMessageText.setVisibility(View.VISIBLE);
            emptyMessageText.setText(getActivity().getResources().getString(
                    R.string.emptyChatList));
            // setEmptyView makes the ListView show the message while it has no items.
            listViewChatNewsFeed.setEmptyView(emptyMessageText);
        }
    }

}
