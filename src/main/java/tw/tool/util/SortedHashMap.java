/*
 * LinkedHashMap that keeps insertion order and looks up a key by its position.
 */
package tw.tool.util;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 依放入順序保存的Map
 */
public class SortedHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * The key put at this 0-based position in insertion order.
	 */
	public K getKey(int index) {
		Iterator<K> keys = keySet().iterator();
		// The walk takes index steps, and an index at or past size() throws
		// NoSuchElementException.
		for (int i = 0; i < index; i++) {
			keys.next();
		}
		return keys.next();
	}
}
