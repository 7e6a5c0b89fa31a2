/*
 * Shows a list of KnowledgeIndex entries; each row has the class picture, loaded through the image
 * batch task, and the class name. Rows are recycled through convertView, and the ImageView's tag
 * records which picture URL was last requested for it. cancelUpdateImage finishes the current
 * task, and resumeUpdateImage fetches one again with the same drawables.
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

public class KnowledgeIndexListAdapter extends BaseAdapter {
    private static String tag = KnowledgeIndexListAdapter.class.getName();
    private ArrayList<KnowledgeIndex> knowledgeIndexList;
    private LayoutInflater inflater;

    private Context context;
    private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask
            .getInstance(R.drawable.loading03, R.drawable.loading03, true);

    public KnowledgeIndexListAdapter(Context context,
                                     ArrayList<KnowledgeIndex> knowledgeIndexList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.knowledgeIndexList = knowledgeIndexList;
    }

    public int getCount() {
        // A null list counts as empty.
        return knowledgeIndexList == null ? 0 : knowledgeIndexList.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.knowledge_index_cell, null);
        }
        KnowledgeIndex knowledgeIndex = knowledgeIndexList.get(position);
        String classPicture = knowledgeIndex.getClassPicture();// 获得图片url

        ImageView iv_class_picture = (ImageView) convertView
                .findViewById(R.id.iv_knowledge_index_cell_class_picture);// 获得图片ImageView
        // A recycled row gets a new request only when its tag differs from this entry's URL, so
        // rebinding the same entry does not queue the download again. The tag is set right after
        // the request is queued.
        if (iv_class_picture.getTag() == null
                || !iv_class_picture.getTag().equals(classPicture)) {
            iv_class_picture.setClickable(false);
            imageUpdateTask.addImageView(classPicture, iv_class_picture, null,
                    "");
            iv_class_picture.setTag(classPicture);
        }

        TextView tv_class_name = (TextView) convertView
                .findViewById(R.id.tv_knowledge_index_cell_class_name);// 获得classname
        tv_class_name.setText(knowledgeIndex.getClassName());
        return convertView;
    }

    public void cancelUpdateImage() {
        imageUpdateTask.Finish();
    }

    public void resumeUpdateImage() {
        imageUpdateTask = ImageBatchUpdateTask.getInstance(
                R.drawable.loading03, R.drawable.loading03, true);
    }
}
