/*
 * Builds the emoticon pages once, from drawable resources found by name, and turns emoticon tokens
 * in text into image spans. The single instance is made on the first getInstance call and kept
 * afterwards. getExpressionString and addFace both size their pictures through imageSpan.
 */
package com.brivevex.redefine.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.brivevex.R;
import com.brivevex.entity.Emotion;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoticons: each is written in text as the name of its picture in brackets, e.g.
 * [emoji_12], and shown as that picture.
 */
public class EmotionUtil {

	/* emoticons on a page, before its delete key */
	private static final int PAGE_SIZE = 20;

	/**
	 * group(1) is the bare resource name, for example emoji_12 from [emoji_12].
	 */
	private static final Pattern TOKEN = Pattern.compile("\\[(emoji_\\d+)\\]");

	private static EmotionUtil instance;

	/* the emoticon pages, each ending with the delete key */
	public List<List<Emotion>> emojiLists = new ArrayList<List<Emotion>>();

	private EmotionUtil(Context context) {
		List<Emotion> page = new ArrayList<Emotion>();
		// Missing names are skipped, since getIdentifier gives 0 for them, so gaps leave no empty
		// cells. With all 224 present, this makes 11 full pages of 20 and a last page of 4, each
		// closed by the delete key: twelve pages, eleven of 21 items and one of 5.
		for (int i = 1; i <= 224; i++) {
			String name = "emoji_" + i;
			int id = getDrawableId(context, name);
			if (id == 0)
				continue;
			Emotion emotion = new Emotion();
			emotion.setId(id);
			emotion.setCharacter("[" + name + "]");
			page.add(emotion);
			if (page.size() == PAGE_SIZE) {
				addPage(page);
				page = new ArrayList<Emotion>();
			}
		}
		if (page.size() > 0)
			addPage(page);
	}

	private void addPage(List<Emotion> page) {
		Emotion del = new Emotion();
		del.setId(R.drawable.emotion_del_selector);
		// The delete key's token is empty, which sets it apart from the emoticons, whose tokens
		// are bracketed names.
		del.setCharacter("");
		page.add(del);
		emojiLists.add(page);
	}

	private static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	public static synchronized EmotionUtil getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the caller's, since the instance
			// outlives any single screen.
			instance = new EmotionUtil(context.getApplicationContext());
		}
		return instance;
	}

	/** The text with each [emoji_N] token drawn as its picture. */
	public SpannableString getExpressionString(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = TOKEN.matcher(text);
		while (matcher.find()) {
			int id = getDrawableId(context, matcher.group(1));
			// Unknown names stay as plain text; for "hi [emoji_3]!" the span covers indices 3 to
			// 12.
			if (id != 0) {
				spannable.setSpan(imageSpan(context, id), matcher.start(),
						matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/** One emoticon: its token, drawn as its picture. */
	public SpannableString addFace(Context context, int drawableId,
			String character) {
		SpannableString spannable = new SpannableString(character);
		spannable.setSpan(imageSpan(context, drawableId), 0,
				character.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	private ImageSpan imageSpan(Context context, int drawableId) {
		int size = context.getResources().getDimensionPixelSize(
				R.dimen.emotion_width);
		Drawable drawable = context.getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable);
	}
}
