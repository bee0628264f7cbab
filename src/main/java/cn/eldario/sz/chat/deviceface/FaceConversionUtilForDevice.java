/*
 * A lazily created singleton that reads both device face groups together. getFileText fills the
 * inherited emojiMap (character to id) with every face and stores pages per group in pagesByType.
 * It then points emojiLists at the group for the requested type.
 */
package cn.eldario.sz.chat.deviceface;

import android.content.Context;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.util.FaceConversionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：设备聊天中的"表情"：每个表情是一条可以直接发给设备的指令，例如 "[制冷]"。
 * <p>
 * 空调（KGHW）与其他设备各有一组，定义在数组 device_face_kghw_* 与 device_face_kg_* 中。
 * getFileText(context, bigType) 读取该类设备的一组放入 emojiLists，同时读入全部表情用于显示转换。
 */
public class FaceConversionUtilForDevice extends FaceConversionUtil {

	/**
	 * Created on first call under the class lock in getInstace and shared afterwards.
	 */
	private static FaceConversionUtilForDevice mFaceConversionUtil;

	/** 各类设备的表情分页 */
	private final HashMap<String, List<List<ChatEmoji>>> pagesByType = new HashMap<String, List<List<ChatEmoji>>>();

	private FaceConversionUtilForDevice() {
	}

	public synchronized static FaceConversionUtilForDevice getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtilForDevice();
		}
		return mFaceConversionUtil;
	}

	@Override
	public void getFileText(Context context) {
		// The inherited no-argument load selects the KGHW group.
		getFileText(context, "KGHW");
	}

	/**
	 * 读取设备表情，emojiLists 为 bigType 这类设备的表情
	 */
	public void getFileText(Context context, String bigType) {
		// Both groups are read whatever bigType is, so emojiMap can convert every device face, and
		// a later request for the other group finds its pages already stored.
		List<ChatEmoji> kghw = readFaces(context, R.array.device_face_kghw_texts, R.array.device_face_kghw_icons);
		List<ChatEmoji> kg = readFaces(context, R.array.device_face_kg_texts, R.array.device_face_kg_icons);
		// Locks the inherited map during insertion; a character found in both groups keeps the id
		// from the kg group, which is written second.
		synchronized (emojiMap) {
			for (ChatEmoji emoji : kghw) {
				emojiMap.put(emoji.getCharacter(), emoji.getId());
			}
			for (ChatEmoji emoji : kg) {
				emojiMap.put(emoji.getCharacter(), emoji.getId());
			}
		}
		synchronized (pagesByType) {
			pagesByType.put("KGHW", toPages(kghw));
			pagesByType.put("KG", toPages(kg));
		}
		// Loads unconditionally, so each call reads the resources again and replaces the stored
		// pages.
		emojiLists = getEmojiLists(bigType);
	}

	/**
	 * 某类设备的表情分页，空调以外的设备用插控的一组；还没有读取时为空列表
	 */
	public List<List<ChatEmoji>> getEmojiLists(String bigType) {
		synchronized (pagesByType) {
			// Any type other than "KGHW", null included, maps to the "KG" group; a missing entry
			// yields a new empty list rather than null.
			List<List<ChatEmoji>> pages = pagesByType.get("KGHW".equals(bigType) ? "KGHW" : "KG");
			return pages == null ? new ArrayList<List<ChatEmoji>>() : pages;
		}
	}
}
