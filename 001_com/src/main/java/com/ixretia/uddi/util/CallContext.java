/*
 * Keeps for each thread a stack of name-to-value maps in a ThreadLocal list. enter pushes a level
 * and leave pops it, set writes to the innermost level, and get and contains search from the
 * innermost level outwards. The first call on a thread creates the list with one level through
 * export, which returns the live list, not a copy.
 */
package com.ixretia.uddi.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps a per-thread stack of variable maps. Lookups search from the innermost level
 * outwards. There is only one runtime constraint:<BR>
 * A newly created thread has no parent thread to inherit the variables from. This limits
 * the spawning of the threads in such situations.
 *
 */
public class CallContext {

    static ThreadLocal threadLocal = new ThreadLocal();    

	private static final Log log = LogFactory.getLog(CallContext.class);

	public static Object get(String name) {
		List variables = export();
		// Searching backwards means an inner level hides the same name at outer levels; a name
		// stored with a null value still ends the search and yields null.
		for (int i = variables.size() - 1; i >= 0; i--) {
			Map vars = (Map) variables.get(i);
			if (vars.containsKey(name)) {
				return vars.get(name);
			}
		}
		return null;

	}

	public static void set(String name, Object value) {
		List variables = export();
		// Writes only the innermost level, so the value is gone after the matching leave; at least
		// one level must exist, else the index is -1.
		Map vars = (Map) variables.get(variables.size() - 1);
		vars.put(name, value);
	}

	public static boolean contains(String name) {
		List variables = export();
		for (int i = variables.size() - 1; i >= 0; i--) {
			Map vars = (Map) variables.get(i);
			if (vars.containsKey(name)) {
				return true;
			}
		}
		return false;
	}

	public static void enter() {
		List variables = export();
		variables.add(new HashMap());
		log.debug("enter() " + variables.size());
		log.debug(CallContext.debugPrint());
	}

	public static void leave() {
		List variables = export();
		variables.remove(variables.size() - 1);
		log.debug("leave(): " + variables.size());
		log.debug(CallContext.debugPrint());
	}

	public static void init() {
		init(null);
	}

	/**
	 * With null, enter's own export call finds no list and creates one holding a level, then enter
	 * adds a second, so init() leaves two empty levels.
	 */
	public static void init(List list) {
		threadLocal.set(list);
		enter();
	}

	public static List export() {
		List list = (List) threadLocal.get();
		if (list == null) {
			list = new ArrayList();
			threadLocal.set(list);
			enter();
		}
		return list;
	}

	public static String debugPrint() {
		StringBuffer sb = new StringBuffer();
		List variables = export();
		sb.append("========== CallContext ===========\n");
		for (int i = variables.size() - 1; i >= 0; i--) {
			sb.append("Level " + i + "\n");
			Map vars = (Map) variables.get(i);
			for (Iterator iter = vars.keySet().iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				sb.append("  " + key + " = " + vars.get(key) + "\n");
			}
		}
		sb.append("==================================\n");
		return sb.toString();
	}

}
