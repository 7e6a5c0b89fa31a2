/*
 * Builds a paged emoji picker that edits the given EditText. initEmotion inflates the panel
 * layout, turns each list from EmotionUtil's emojiLists into a seven-column GridView page, and
 * places an empty transparent page before and after the grids. It adds one indicator dot per page,
 * with the two outer dots hidden. The page change listener keeps currentViewInContains and the
 * highlighted dot in step, and moves back off the empty end pages. Tapping an item either deletes
 * text before the cursor or appends the emoji's span built by EmotionUtil.addFace.
 */
package com.brivevex.redefine.emotion;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivevex.R;
import com.brivevex.entity.Emotion;

import java.util.ArrayList;
import java.util.List;

/**
 * emoji表情面板
 *
 */
public class EmotionView {
    private Context context;
    private EditText input;
    private LayoutInflater inflater;
    /**
     * Index into faceAdapters of the grid on screen: the pager position minus one, because
     * position 0 is an empty pad. It starts at 0 to match setCurrentItem(1) below.
     */
    private int currentViewInContains=0;
    private List<List<Emotion>> emojis;

    public EmotionView(Context context, EditText input) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.input = input;
    }

    /**
     * Builds a new panel on each call and returns it for the caller to attach; the EditText passed
     * to the constructor receives all edits.
     */
    public View initEmotion() {
        emojis = EmotionUtil.getInstance(context).emojiLists;

        View containsView = inflater.inflate(R.layout.emotion_view, null);
        final ViewPager vpEmotionViewContains = (ViewPager) containsView.findViewById(R.id.vp_emotion_view_contains);
        LinearLayout llEmotionPointsCantains = (LinearLayout) containsView.findViewById(R.id.ll_emotion_view_points_cantains);

        // Page layout is pad, grids, pad, so grids sit at positions 1 to emojis.size(); for
        // example three emoji lists give five pages.
        final ArrayList<View> pageViews = new ArrayList<View>();
            View nullView1 = new View(context);
            nullView1.setBackgroundColor(Color.TRANSPARENT);
            pageViews.add(nullView1);
        final ArrayList<EmotionAdapter> faceAdapters=new ArrayList<EmotionAdapter>();
        for (int i = 0; i < emojis.size(); i++) {
            GridView view = new GridView(context);
            final EmotionAdapter adapter = new EmotionAdapter(context, emojis.get(i));
            view.setAdapter(adapter);
            faceAdapters.add(adapter);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("",vpEmotionViewContains.getId()+"");
                    // The item is taken from the adapter of the page currently shown, using the
                    // tapped position within that page.
                    Emotion emoji = (Emotion) faceAdapters.get(currentViewInContains).getItem(position);
                    // The delete key is recognised by its drawable id, not by its character.
                    if (emoji.getId() == R.drawable.emotion_del_selector) {
                        int selection = input.getSelectionStart();
                        String text = input.getText().toString();
                        if (selection > 0) {
                            String lastChar = text.substring(selection - 1, selection);
                            // If the character before the cursor is "]", the whole bracketed code
                            // is removed back to the nearest "[": with "ab[smile]" and the cursor
                            // at 9, start is 2 and delete(2, 9) leaves "ab".
                            if ("]".equals(lastChar)) {
                                // 删除光标前的整个表情文字
                                int start = text.lastIndexOf("[", selection - 1);
                                int end = selection;
                                if (start >= 0) {
                                    input.getText().delete(start, end);
                                    return;
                                }
                            }
                            // Reached when there is no "]" before the cursor or no "[" before it;
                            // only one character goes. Nothing is deleted when the cursor is at 0.
                            input.getText().delete(selection - 1, selection);
                        }

                    }
                    // Emojis are appended at the end of the text, not inserted at the cursor.
                    if (!TextUtils.isEmpty(emoji.getCharacter())) {
                        SpannableString spannableString = EmotionUtil.getInstance(context).addFace(context, emoji.getId(),
                                emoji.getCharacter());

                        input.append(spannableString);
                    }
                }
            });
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(context.getResources().getDimensionPixelSize(R.dimen.small_margin), 0, context.getResources().getDimensionPixelSize(R.dimen.small_margin), 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }
        View nullView2 = new View(context);
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);
        final ArrayList<ImageView> pointViews = new ArrayList<ImageView>();
        // One dot per page, pads included, so dot indexes match pager positions. Pad dots are
        // GONE, and dot 1, the first grid, starts highlighted.
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView pointView = new ImageView(context);
            pointView.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            margin.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.common_margin);
            margin.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.common_margin);
            llEmotionPointsCantains.addView(pointView, margin);
            if (i == 0 || i == pageViews.size() - 1) {
                pointView.setVisibility(View.GONE);
            }
            if (i == 1) {
                pointView.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(pointView);
        }

        vpEmotionViewContains.setAdapter(new EmotionPagerAdapter(pageViews));
        // Opens on the first grid rather than the leading pad.
        vpEmotionViewContains.setCurrentItem(1);
        vpEmotionViewContains.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                currentViewInContains=arg0-1;
                // Starts at 1, so only dots 1 and up are updated; this pass may highlight a hidden
                // pad dot, which the block below corrects.
                for (int i = 1; i < pointViews.size(); i++) {
                    if (arg0 == i) {
                        pointViews.get(i).setBackgroundResource(R.drawable.d2);
                    } else {
                        pointViews.get(i).setBackgroundResource(R.drawable.d1);
                    }
                }

                // Landing on a pad jumps to the neighbouring grid: 0 goes to 1 and the last
                // position goes to the one before it. That grid's dot is then highlighted by hand.
                if (arg0 == pointViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        vpEmotionViewContains.setCurrentItem(arg0 + 1);
                        pointViews.get(1).setBackgroundResource(R.drawable.d2);
                    } else {
                        vpEmotionViewContains.setCurrentItem(arg0 - 1);
                        pointViews.get(arg0 - 1).setBackgroundResource(R.drawable.d2);
                    }
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }


        });
            return containsView;

    }
}
