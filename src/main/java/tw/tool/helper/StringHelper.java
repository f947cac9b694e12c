/*
 * Literal string splitting that keeps empty pieces, and null-to-empty conversion.
 */
package tw.tool.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * 字串工具
 */
public class StringHelper {

	private StringHelper() {
	}

	/**
	 * Splits on each literal occurrence of separator and keeps empty pieces, so "a,,b," gives
	 * "a", "", "b", "".
	 */
	public static List<String> split(String text, String separator) {
		List<String> pieces = new ArrayList<String>();
		int start = 0;
		// For "a,,b," the separator is found at 1, 2 and 4, adding "a", "" and "b"; the tail after
		// the last separator adds the final "".
		for (int pos = text.indexOf(separator); pos >= 0; pos = text.indexOf(separator, start)) {
			pieces.add(text.substring(start, pos));
			start = pos + separator.length();
		}
		pieces.add(text.substring(start));
		return pieces;
	}

	/**
	 * null reads as "".
	 */
	public static String filterNull(String text) {
		return text == null ? "" : text;
	}
}
