/*
 * Keeps one shared table of chat faces and turns "[name]" tokens in message text into image spans.
 * getFileText loads the table from resources into emojiMap for lookups and into emojiLists for the
 * face panel. getExpressionString can only replace tokens after getFileText has filled emojiMap,
 * which starts empty. Every emojiMap access is synchronized on the map itself, while emojiLists is
 * replaced as a whole list.
 */
package cn.eldario.sz.chat.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import cn.eldario.sz.R;
import cn.eldario.sz.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能描述：聊天表情的转换
 * <p>
 * 表情在消息中以 "[名称]" 的文字保存，显示时换成表情图片。表情的文字与图片定义在
 * R.array.chat_face_texts 与 R.array.chat_face_icons 中（同样的顺序），getFileText 读取后
 * 按每页 PAGE_SIZE 个分页放入 emojiLists，供表情面板使用。
 */
public class FaceConversionUtil {

	/** 每一页表情的个数 */
	public static final int PAGE_SIZE = 20;

	/** 表情文字的格式 */
	protected static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	/**
	 * The single instance handed out by getInstace; it is created on first use, and the
	 * synchronized method keeps two threads from creating two instances.
	 */
	private static FaceConversionUtil mFaceConversionUtil;

	/** 分页后的表情 */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	/** 表情文字与图片的对应 */
	protected final HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();

	protected FaceConversionUtil() {
	}

	public synchronized static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 读取表情的定义
	 */
	public void getFileText(Context context) {
		// Repeated calls add the same keys again; a text that appears twice in the array keeps the
		// resource of its later entry in the map, but both entries still appear in the pages.
		List<ChatEmoji> emojis = readFaces(context, R.array.chat_face_texts, R.array.chat_face_icons);
		synchronized (emojiMap) {
			for (ChatEmoji emoji : emojis) {
				emojiMap.put(emoji.getCharacter(), emoji.getId());
			}
		}
		// A fresh list of page copies is assigned rather than filled in place, so a list taken
		// from an earlier call is never changed.
		emojiLists = toPages(emojis);
	}

	/**
	 * 把文字中的表情换成图片，图片大小为 20dp
	 */
	public SpannableString getExpressionString(Context context, String str) {
		return getExpressionString(context, str, DensityUtil.dip2px(context, 20));
	}

	/**
	 * 把文字中的表情换成图片，size 为图片的边长（像素）；表情还没有读取时原样返回
	 */
	public SpannableString getExpressionString(Context context, String str, int size) {
		// A null message gives an empty result instead of failing.
		SpannableString spannableString = new SpannableString(str == null ? "" : str);
		// FACE_PATTERN matches a '[' followed by one or more characters that are not brackets and
		// then a ']'. In "hi[abc]" the match covers offsets 2 to 7, and that range gets the image
		// span.
		Matcher matcher = FACE_PATTERN.matcher(spannableString);
		while (matcher.find()) {
			Integer resId;
			synchronized (emojiMap) {
				resId = emojiMap.get(matcher.group());
			}
			// Tokens that are not in the table, including every token before getFileText has run,
			// are left as plain text.
			if (resId == null || resId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			if (drawable == null) {
				continue;
			}
			// The drawable must have bounds, or ImageSpan has no size to draw it at; it is drawn
			// as a square of size by size pixels.
			drawable.setBounds(0, 0, size, size);
			spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/**
	 * 生成一个表情的图文，用于插入到输入框
	 */
	public SpannableString addFace(Context context, int imgId, String text) {
		// The span covers the whole of text, so the input box shows a single image while the
		// stored text stays the bracketed token.
		SpannableString spannableString = new SpannableString(text);
		Drawable drawable = context.getResources().getDrawable(imgId);
		int size = DensityUtil.dip2px(context, 20);
		drawable.setBounds(0, 0, size, size);
		spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * 读取一组表情：文字数组与图片数组按下标对应
	 */
	protected static List<ChatEmoji> readFaces(Context context, int textsId, int iconsId) {
		List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
		Resources res = context.getResources();
		String[] texts = res.getStringArray(textsId);
		TypedArray icons = res.obtainTypedArray(iconsId);
		try {
			// Only indexes present in both arrays are read, so a longer array's extra entries are
			// ignored.
			int count = Math.min(texts.length, icons.length());
			for (int i = 0; i < count; i++) {
				int resId = icons.getResourceId(i, 0);
				// getResourceId returns the default 0 when an icon entry is not a resource, and
				// such faces are skipped.
				if (resId == 0) {
					continue;
				}
				ChatEmoji emoji = new ChatEmoji();
				emoji.setId(resId);
				emoji.setCharacter(texts[i]);
				// The name is the text without its first and last characters, so "[abc]" gives
				// "abc"; each text needs at least two characters or substring throws.
				emoji.setFaceName(texts[i].substring(1, texts[i].length() - 1));
				emojis.add(emoji);
			}
		} finally {
			// A TypedArray has to be recycled once it has been read; the finally block recycles it
			// even when reading throws.
			icons.recycle();
		}
		return emojis;
	}

	/**
	 * Splits the list into pages of PAGE_SIZE. For example, 45 faces give pages of 20, 20 and 5
	 * faces, and an empty list gives no pages.
	 */
	protected static List<List<ChatEmoji>> toPages(List<ChatEmoji> emojis) {
		List<List<ChatEmoji>> pages = new ArrayList<List<ChatEmoji>>();
		for (int start = 0; start < emojis.size(); start += PAGE_SIZE) {
			// Each subList is copied into its own ArrayList, so a page does not stay a view on the
			// source list.
			pages.add(new ArrayList<ChatEmoji>(emojis.subList(start, Math.min(start + PAGE_SIZE, emojis.size()))));
		}
		return pages;
	}

	/**
	 * 一个表情：图片资源、表情文字（带方括号）与名称（不带方括号）
	 */
	public static class ChatEmoji {
		private int id;
		private String character;
		private String faceName;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getCharacter() {
			return character;
		}

		public void setCharacter(String character) {
			this.character = character;
		}

		public String getFaceName() {
			return faceName;
		}

		public void setFaceName(String faceName) {
			this.faceName = faceName;
		}
	}
}
