/*
 * Keeps a per-thread stack of variable frames, each a HashMap, held in a ThreadLocal list. enter
 * pushes a frame and leave pops one; set writes to the innermost frame, and get and contains
 * search from innermost to outermost, so inner values hide outer ones. export creates the list
 * with one frame on first use in a thread, and every other method goes through it.
 */
package com.ixretia.uddi.database.utils;

import com.garnetor.debug.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FramedThreadLocalMap {

    /**
     * Holds one frame list per thread, so frames set on one thread are never seen by another.
     */
    static ThreadLocal threadLocal = new ThreadLocal();

    private static final Category cat = Category.getCategory("application_core.com.ixretia.uddi.database.utils.FramedThreadLocalMap");

// Each frame maps String keys to Object values; lookups search from the innermost frame outwards.

    public static Object get(String key) {
        List variables = export();
        for (int i = variables.size() - 1; i >= 0; i--) {
            Map vars = (Map) variables.get(i);
            if (vars.containsKey(key))
                return vars.get(key);
        }
        return null;
    }

    public static void set(String key, Object value) {
        List variables = export();
        // Writes only to the innermost frame, hiding any outer value for the same key until leave
        // pops that frame.
        Map vars = (Map) variables.get(variables.size() - 1);
        vars.put(key, value);
    }

    public static boolean contains(String key) {
        List variables = export();
        for (int i = variables.size() - 1; i >= 0; i--) {
            Map vars = (Map) variables.get(i);
            if (vars.containsKey(key))
                return true;
        }
        return false;
    }

    public static void enter() {
        List variables = export();
        variables.add(new HashMap());
        cat.debug("enter() " + variables.size());
        cat.debug(debugPrint());
    }

    public static void leave() {
        List variables = export();
        // Calling leave with no frames left throws IndexOutOfBoundsException, so each enter needs
        // exactly one matching leave.
        variables.remove(variables.size() - 1);
        cat.debug("leave(): " + variables.size());
        cat.debug(debugPrint());
    }

    public static void init() {
        init(null);
    }

    /**
     * Passing null makes enter create a fresh list through export, with one frame, and then push a
     * second frame. A list from export on another thread lets that thread share those frames.
     */
    public static void init(List list) {
        threadLocal.set(list);
        enter();
    }

    public static List export() {
        List list = (List) threadLocal.get();
        // Lazily starts a thread with one outer frame, so set works without an explicit init or
        // enter.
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
        sb.append("========== FramedThreadLocalMap ===========\n");
        for(int i = variables.size()-1;i >= 0 ;i-- ){
            sb.append("Level "+i+"\n");
            Map vars = (Map)variables.get(i);
            Iterator iter = vars.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String)iter.next();                
                sb.append("  "+key+" = "+vars.get(key)+"\n");
            }
        }
        sb.append("==================================\n");
        return sb.toString();
    }

}
