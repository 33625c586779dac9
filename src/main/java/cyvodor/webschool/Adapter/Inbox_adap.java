/*
 * Feeds an older inbox ListView from a list of Inbox_pojo. Each item becomes one inbox_child row
 * showing its subject, content, time and sender, and a row that the list hands back is filled
 * again instead of being inflated anew.
 */
package cyvodor.webschool.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cyvodor.webschool.Pojo.Inbox_pojo;
import cyvodor.webschool.R;

import java.util.ArrayList;

/**
 * Rows of the older Inbox list, in the same row layout as EmailAdaptor.
 */
public class Inbox_adap extends BaseAdapter {
    Context context;
    ArrayList<Inbox_pojo> data;

    public Inbox_adap(Context context, ArrayList<Inbox_pojo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an item's id changes when items before it are added
        // to or removed from data.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // Passing parent with false gives the row its layout params from the list without
        // attaching it here, because the ListView attaches the returned view itself.
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.inbox_child, parent, false);
        Inbox_pojo pojo = data.get(i);
        ((TextView) view.findViewById(R.id.subject)).setText(pojo.email_subject);
        ((TextView) view.findViewById(R.id.content)).setText(pojo.email_content);
        ((TextView) view.findViewById(R.id.date)).setText(pojo.email_time);
        ((TextView) view.findViewById(R.id.from)).setText(pojo.from_userid);
        return view;
    }
}
