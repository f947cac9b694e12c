/*
 * Blank test in which trim strips spaces and control characters, so "\t " counts as blank.
 */
package tw.ixvito.hlike.utils;

/**
 * 字串工具
 */
public class Strings {

	private Strings() {
	}

	/**
	 * null, empty or whitespace only.
	 */
	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}
}
