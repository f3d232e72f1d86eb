/*
 * Feeds a list of Town entries into list rows, each showing town, bundesland, land and the ns and
 * ow values joined as coordinates. The adapter reads from its own dataList, which setDataList can
 * swap out.
 */
package de.velnonia.astrolover.EditProfile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.velnonia.astrolover.R;

import java.util.List;

public class BirthtownAdapter extends ArrayAdapter {
    private Context mContext;
    private List<Town> dataList;

    public BirthtownAdapter(Context context, List<Town> list) {
        super(context, R.layout.list_item_hometown, list);
        dataList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * Only replaces the reference; the caller has to ask the list to refresh.
     */
    public void setDataList(List<Town> list) {
        dataList = list;
    }

    @Override
    public Town getItem(int position) {
        return dataList.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Inflates a row only when no recycled view is passed in; otherwise it reuses that view
        // and rewrites all four text fields.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.list_item_hometown, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.town)).setText(getItem(position).town);
        ((TextView) convertView.findViewById(R.id.bundesland)).setText(getItem(position).bundesland);
        ((TextView) convertView.findViewById(R.id.land)).setText(getItem(position).land);
        ((TextView) convertView.findViewById(R.id.coords)).setText(getItem(position).ns + ", " + getItem(position).ow);

        return convertView;
    }
}
