/*
 * Shows direct messages in a list. The list starts empty and setMessages swaps in a whole new one,
 * then refreshes the view. Rows use the pages_message_row layout, with a sender line formatted
 * from a string resource and the message text.
 */
package net.galnorio.janetter.android.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.model.twitter.DirectMessage;

/**
 * ダイレクトメッセージの一覧。1行は送信者と本文
 */
public class MessageListAdapter extends BaseAdapter {

    private final Context context;
    private List<DirectMessage> messages = new ArrayList<DirectMessage>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(List<DirectMessage> messages) {
        // The caller's list is held as given, not copied, so it must not be null, and later
        // changes to it show on the next redraw.
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public DirectMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Message ids serve as the row ids.
        return messages.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = (convertView != null) ? convertView
            : LayoutInflater.from(context).inflate(R.layout.pages_message_row, parent, false);
        DirectMessage m = getItem(position);
        ((TextView) row.findViewById(R.id.pages_message_row_sender))
            .setText(context.getString(R.string.pages_message_sender_format, m.getSenderScreenName()));
        ((TextView) row.findViewById(R.id.pages_message_row_text)).setText(m.getText());
        return row;
    }
}
