/*
 * Feeds a list with one row per name in the string array resource array_test_type_name, which is
 * loaded once when the adapter is built. Each row inflates test_type_item and shows the name at
 * its position. getItem and getItemId give null and 0, so callers work from the position alone.
 */
package com.brivevex.adapter.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevex.R;

public class LeftDrawerListAdapter extends BaseAdapter {

    private static String tag = LeftDrawerListAdapter.class.getName();

    private Context  context;

    private CharSequence[] testTypes;
    private LayoutInflater inflater;

    public LeftDrawerListAdapter(Context context) {
        this.context = context;

        testTypes = context.getResources().getStringArray(R.array.array_test_type_name);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return testTypes==null?0:testTypes.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no view is reused
        // between positions.
        View row = inflater.inflate(R.layout.test_type_item, null);
        TextView textView = (TextView) row.findViewById(R.id.tv_test_type_item_type_name);
        textView.setText(testTypes[position]);

        return row;
    }

    /**
     * Both image methods are empty here, while the methods of the same name in TestListAdapter
     * stop and restart its image task.
     */
    public void cancelUpdateImage() {
    }

    public void resumeUpdateImage() {
    }
}
