/* Stand-in for the iFlytek MSC speech SDK (not available): where the "heard" text comes from.
 * The system property "iflytek.standin.input" names a UTF-8 text file; every non-empty line is one
 * spoken sentence, read anew at each listening session. No property, no file or no text means
 * nothing was heard (SpeechError 10118). Internal to the stand-in. */
package com.iflytek.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class StandinSpeechInput {

	public static final String PROPERTY_INPUT = "iflytek.standin.input";

	private StandinSpeechInput() {
	}

	/**
	 * Reads the input and turns it into dictation results.
	 * 
	 * @param punctuation
	 *            whether a closing "。" segment is added, as the service does with asr_ptt=1
	 * @return the result JSON strings in order, the last one marked "ls":true
	 * @throws SpeechError
	 *             when nothing was heard
	 */
	public static List<String> listen(boolean punctuation) throws SpeechError {
		List<String> sentences = readSentences();
		if (sentences.isEmpty()) {
			throw new SpeechError(SpeechError.ERROR_NO_MATCH, "您好像没有说话哦");
		}
		if (punctuation) {
			sentences.add("。");
		}
		List<String> results = new ArrayList<String>();
		for (int i = 0; i < sentences.size(); i++) {
			JSONObject word = new JSONObject();
			word.put("sc", 0);
			word.put("w", sentences.get(i));
			JSONArray cw = new JSONArray();
			cw.add(word);
			JSONObject ws = new JSONObject();
			ws.put("bg", 0);
			ws.put("cw", cw);
			JSONArray wsArray = new JSONArray();
			wsArray.add(ws);
			JSONObject result = new JSONObject();
			result.put("sn", i + 1);
			result.put("ls", i == sentences.size() - 1);
			result.put("bg", 0);
			result.put("ed", 0);
			result.put("ws", wsArray);
			results.add(result.toJSONString());
		}
		return results;
	}

	private static List<String> readSentences() {
		List<String> sentences = new ArrayList<String>();
		String path = System.getProperty(PROPERTY_INPUT);
		if (path == null || path.length() == 0) {
			return sentences;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					sentences.add(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sentences;
	}
}
