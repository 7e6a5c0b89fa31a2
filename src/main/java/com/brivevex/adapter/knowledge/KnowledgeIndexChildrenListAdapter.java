/*
 * Shows a flat list of KnowledgeIndex entries using two row layouts. Entries marked top, or with
 * isLeaf "0", use the one-cell layout, which has a toggle icon; the rest use the two-cell layout.
 * Whether a recycled row contains the toggle view shows which layout it came from, so a row of the
 * wrong kind is inflated again. The image task is held only so callers can finish it and fetch it
 * again.
 */
package com.brivevex.adapter.knowledge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.asynctask.ImageBatchUpdateTask;
import com.brivevex.entity.knowledge.KnowledgeIndex;

import java.util.ArrayList;

public class KnowledgeIndexChildrenListAdapter extends BaseAdapter {
    private static String tag = KnowledgeIndexChildrenListAdapter.class
            .getName();
    private ArrayList<KnowledgeIndex> knowledgeIndexList;
    private LayoutInflater inflater;
    private Context context;

    private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask
            .getInstance(R.drawable.loading03, R.drawable.loading03, true);


    public KnowledgeIndexChildrenListAdapter(Context context, ArrayList<KnowledgeIndex> knowledgeIndexList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.knowledgeIndexList = knowledgeIndexList;
    }

    public int getCount() {
        // A null list counts as empty.
        return knowledgeIndexList == null ? 0 : knowledgeIndexList.size();
    }

    /**
     * getItem always returns null and getItemId always returns 0, so rows are known only by
     * position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_class_name;
        final KnowledgeIndex level = knowledgeIndexList.get(position);

        if (level.isTop || "0".equals(level.getIsLeaf())) {
            if (convertView == null
                    || convertView
                    .findViewById(R.id.iv_knowledge_index_one_cell_toggle) == null) {
                convertView = inflater.inflate(R.layout.knowledge_index_one_cell, null);
            }
            ImageView ib_toggle = (ImageView) convertView.findViewById(R.id.iv_knowledge_index_one_cell_toggle);
            // A leaf entry reaches this branch only when isTop is set; its toggle is hidden but
            // still takes space. Collapsed and expanded modes both show the toggle.
            if ("1".equals(level.getIsLeaf())) {
                ib_toggle.setVisibility(View.INVISIBLE);
            } else if (level.mode == KnowledgeIndex.Mode.collapse) {
                ib_toggle.setVisibility(View.VISIBLE);
            } else {
                ib_toggle.setVisibility(View.VISIBLE);
            }
        } else {
            if (convertView == null
                    || convertView
                    .findViewById(R.id.iv_knowledge_index_one_cell_toggle) != null) {
                convertView = inflater.inflate(R.layout.knowledge_index_two_cell, null);
            }
        }
        // Both layouts need a TextView with this id, since it is looked up whichever layout was
        // inflated.
        tv_class_name = (TextView) convertView.findViewById(R.id.tv_knowledge_index_one_cell_class_name);
        tv_class_name.setText(level.getClassName());
        return convertView;
    }

    public void cancelUpdateImage() {
        // Finish is called on the current task; resumeUpdateImage replaces the field with a fresh
        // getInstance result afterwards.
        imageUpdateTask.Finish();
    }

    public void resumeUpdateImage() {
        imageUpdateTask = ImageBatchUpdateTask.getInstance(
                R.drawable.loading03, R.drawable.loading03, true);
    }
}
