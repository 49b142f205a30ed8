package net.midaro.cmc.domain.details;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.midaro.cmc.domain.CalculationEntry;

/**
 * Copies the name maps and item lists of the domain objects. Each method returns null for null, and
 * the lists keep the order of the source.
 */
public class CloneTools {

	/**
	 * The copy is always a HashMap, the map type the XML name converter writes.
	 */
	public static Map<String, String> clone(Map<String, String> source) {
		if (source == null)
			return null;
		// Keys and values are shared Strings, which are immutable, so changing one map never
		// changes the other.
		return new HashMap<String, String>(source);
	}

	/**
	 * Copies each item with clone(withValues); null items stay null.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends CmcCloneable> List<T> clone(List<T> source, boolean withValues) {
		if (source == null)
			return null;
		List<T> result = new ArrayList<T>(source.size());
		for (T item : source) {
			// The cast is unchecked: the list holds whatever clone(withValues) returns.
			result.add(item == null ? null : (T) item.clone(withValues));
		}
		return result;
	}

	/**
	 * The same null and order rules as above, with forSubproject passed on to every entry.
	 */
	public static List<CalculationEntry> clone(List<CalculationEntry> source, boolean withValues, boolean forSubproject) {
		if (source == null)
			return null;
		List<CalculationEntry> result = new ArrayList<CalculationEntry>(source.size());
		for (CalculationEntry entry : source) {
			result.add(entry == null ? null : entry.clone(withValues, forSubproject));
		}
		return result;
	}
}
