/*
 * Helpers over maps. They select keys by prefix, turn flat dotted keys into nested maps, and read
 * values back by dotted path. They also build maps from alternating key/value arguments, merge
 * maps, look up typed values with defaults, and render maps as text. makeMapOfSubmaps relies on
 * getKeys to pick the keys under each prefix, and getValue walks the nested structure that
 * makeMapOfSubmaps produces.
 */
package ua.com.calvanor.commons.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MapUtils {

	/**
	 * Returns a read-only set, and a null map gives an empty set. With a prefix the set is a
	 * filtered copy. With a blank prefix it wraps the map's own key set, so it follows later
	 * changes to the map.
	 */
	public static Set<String> getKeys(Map<String, ? extends Object> map, String keyPrefix) {
		Set<String> keys = new HashSet<>();
		if (map != null) {
			if (StringUtils.isNotBlank(keyPrefix)) {
				for (String k : map.keySet()) 
					if (k.startsWith(keyPrefix)) 
						keys.add(k);
			} else {
				keys = map.keySet();
			}
		}
		return Collections.unmodifiableSet(keys);
	}
	
	/**
	 * Builds HashMaps at every level. Any failure is printed and returns an empty map instead of
	 * throwing.
	 */
	public static Map<String, Object> makeMapOfSubmaps(Map<String, ? extends Object> source) {
		try {
			return makeMapOfSubmaps(source, null, HashMap.class);
		} catch (Exception ex) {
			ex.printStackTrace();
			return new HashMap<String, Object>();
		}
	}

	/**
	 * destinationMapClass needs an accessible no-argument constructor and must produce a Map. A
	 * new instance is created for every nesting level.
	 */
	public static Map<String, Object> makeMapOfSubmaps(Map<String, ? extends Object> source, Class<?> destinationMapClass) throws InstantiationException, IllegalAccessException {
		return makeMapOfSubmaps(source, null, destinationMapClass);
	}

	// Dotted keys ("a.b.c") are turned into nested maps, one level per key part
	@SuppressWarnings("unchecked")
	private static  Map<String, Object> makeMapOfSubmaps(Map<String, ? extends Object> source, String keyPrefix, Class<?> destinationMapClass) throws InstantiationException, IllegalAccessException {
		// Example with top-level keys "a.b.c"=1, "a.d"=2 and "e"=3. "e" is stored directly.
		// "a.b.c" finds segment "a" absent and recurses with prefix "a", which selects "a.b.c" and
		// "a.d", strips "a." and recurses again for "b". The result is {a={b={c=1}, d=2}, e=3}.
		Map<String, Object> submap = (Map<String, Object>) destinationMapClass.newInstance();

		Set<String> keys = getKeys(source, StringUtils.isBlank(keyPrefix) ? keyPrefix : keyPrefix + ".");
		for (String key : keys) {
			String nkey = key;
			if (StringUtils.isNotBlank(keyPrefix)) {
				// Strips the prefix and its dot. With prefix "a.b" and key "a.b.c", the offset is
				// 0 + 3 + 1 = 4, which leaves "c".
				nkey = key.substring(key.indexOf(keyPrefix + ".") + keyPrefix.length() + 1);
			}
			int index = nkey.indexOf('.');
		
			// A key that starts with a dot (index 0) is kept whole as a plain entry.
			if (index > 0) {
				String p = nkey.substring(0, index);
				// The nested map for a segment is built only once, because that single recursive
				// call already collects every key sharing the segment.
				if (submap.get(p) == null) 
					submap.put(p, makeMapOfSubmaps(source, (StringUtils.isBlank(keyPrefix) ? "" : keyPrefix + ".") + p, destinationMapClass));
			} else {
				submap.put(nkey, source.get(key));
			}
		} 
		return submap;
	}

	@SuppressWarnings("unchecked")
	public static Object getValue(Map<String, ? extends Object> source, String evaluation) throws InvocationTargetException {
		// Resolves a dotted path one segment per call. For example, {a={b=5}} with "a.b" reads
		// "a", then recurses with "b" and returns 5. A missing segment gives null.
		if (source != null && evaluation != null) {
			String name = evaluation; 
			int index = evaluation.indexOf('.');
			if (index > 0) {
				name = evaluation.substring(0, index);
				evaluation = evaluation.substring(index + 1, evaluation.length());
			}

			Object value = source.get(name);
			if (index > 0 && value != null) {
				if (value instanceof Map<?, ?>) {
					return getValue((Map<String, Object>) value, evaluation);
				} else {
					// Reached when path segments remain but the current value is not a Map.
					throw new InvocationTargetException(new RuntimeException(), "Object of class '" + value.getClass() + "' is not Map but evaluation has key(s) [" + evaluation + "] yet!");
				}
			}
			return value;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> map(Object... entries) {
		if (entries != null) { 
			// Arguments alternate key and value. A repeated key keeps its last value, so map("x",
			// 1, "x", 2) gives {x=2}.
			if (entries.length % 2 == 0) {
				Map<K, V> result = new HashMap<K, V>();
				for (int i = 0; i < entries.length; i+=2) {
					result.put((K)entries[i], (V)entries[i + 1]);
				}
				return result;
			} 
			throw new IllegalArgumentException("The size of array must be even number!");
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> map(List<?> entries) {
		if (entries != null) {
			// The list's elements become the varargs array itself, so they are read as alternating
			// pairs.
			return (Map<K, V>) map(entries.toArray());
		}
		return null;
	}

	public static <K, V> Map<K, V> merge(Map<K, V>... maps) {
		if (maps != null && maps.length > 0) {
			Map<K, V> result = new HashMap<K, V>();
			// Later maps win on shared keys. Null and empty maps are skipped.
			for (int i = 0; i < maps.length; i++) {
				if (maps[i] != null && !maps[i].isEmpty())
					result.putAll(maps[i]);
			}
			return result;
		}
		return null;
	}

	public static <K, V> V getMapValue(Map<K, V> map, K key) {
		return getMapValue(map, key, null);
	}

	public static <K, V> V getMapValue(Map<K, V> map, K key, V defaultValue) {
		if (map != null) {
			V value = map.get(key);
			// A key stored with a null value is treated the same as an absent key and gives the
			// default.
			if (value != null) return value; 
		}
		return defaultValue;
	}

	public static <K, V> Integer getMapValueAsInteger(Map<K, V> map, K key) {
		return getMapValueAsInteger(map, key, null);
	}

	public static <K, V> Integer getMapValueAsInteger(Map<K, V> map, K key, Integer defaultValue) {
		if (map != null) {
			V value = map.get(key);
			// Parses the value's text, so 42, 42L and "42" all give 42. Text that is not an
			// integer throws NumberFormatException.
			if (value != null) return Integer.valueOf(value.toString()); 
		}
		return defaultValue;
	}

	public static String putValueIfNotNull(Map<String, String> map, String key, Object value) {
		if (value != null) {
			// Returns the previous value for the key. A null value leaves any existing entry
			// untouched.
			return map.put(key, value.toString());
		}
		return null;
	}
	
	public static String toString(Map<?, ?> map) {
		if (map != null) {
			StringBuilder result = new StringBuilder();
			result.append("[");
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				// Length 1 means only "[" has been written, so the separator goes before every
				// entry except the first. {x=1, y={z=2}} renders as [x => 1, y => [z => 2]].
				if (result.length() > 1) result.append(", ");
				result.append(entry.getKey()).append(" => ").append(entry.getValue() instanceof Map<?,?> ? toString((Map<?, ?>)entry.getValue()) : entry.getValue());
			}
			result.append("]");
			return result.toString();
		}
		return null;
	}

	
	private MapUtils() {}

}
