package com.ixretia.uddi.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The class keeps ResourceBundles available for any Locale. The returned
 * Strings are retrieved from the fallback Locale resources if the requested
 * Locale has no value for the key.
 * 
 * The used locale is stored in an array and attached to the caller's
 * CallContext. The user can switch locale by calling the method
 * useLocale(Locale locale).
 */
public class MultiResourceBundle {
	protected Map localeMap = Collections.synchronizedMap(new HashMap());
	protected Locale fallBackLocale;
	protected String baseName;
	protected ClassLoader classLoader;

	public static MultiResourceBundle getBundle(String baseName, Locale fallBackLocale, ClassLoader classLoader) {
		return new MultiResourceBundle(baseName, fallBackLocale, classLoader);
	}

	/**
	 * Enter the next context level, call this method at the beginning of a sub-request.
	 * In case you manually start a new thread, you must keep the context
	 * maintenance by yourself.
	 * 
	 */
	public static void enter() {
		CallContext.enter();
		setupContext();
	}

	/**
	 * Reinitialize status. Can be called when you want to define status for last entered
	 * context.
	 * 
	 */
	public static void setupContext() {
		// A one-element array rather than a Locale, so useLocale() can replace the element in
		// place and every nested level that finds this entry sees the change.
		CallContext.set("locale", new Locale[] { null });
	}

	/**
	 * Leave from context
	 * 
	 */
	public static void leave() {
		CallContext.leave();
	}

	/**
	 * Enters new context only if current context is not setup for status
	 * retrieval.
	 * 
	 * @return TRUE if enter was called
	 */
	public static boolean conditionalEnter() {
		// A "locale" entry on any level counts, so nested calls reuse the outer setup. The
		// returned flag must go to conditionalLeave() to keep enter and leave paired.
		if (CallContext.get("locale") == null) {
			MultiResourceBundle.enter();
			return true;
		} else
			return false;

	}

	/**
	 * Calls leave if parameter is TRUE
	 * 
	 * @param condition the value returned by conditionalEnter()
	 */
	public static void conditionalLeave(boolean condition) {
		if (condition) {
			MultiResourceBundle.leave();
		}
	}

	/**
	 * Makes specified Locale active for current thread. Have to be called
	 * before getString() to take effect.
	 * 
	 * @param locale the locale to activate
	 */
	public static void useLocale(Locale locale) {
		// The array found may belong to an outer level, so the change applies there too. Without a
		// set-up context the call does nothing.
		Object obj = CallContext.get("locale");
		if (obj != null && obj instanceof Locale[]) {
			((Locale[]) obj)[0] = locale;
		}
	}

	public MultiResourceBundle(String baseName, Locale fallBackLocale, ClassLoader classLoader) {
		this.baseName = baseName;
		this.fallBackLocale = fallBackLocale;
		this.classLoader = classLoader;
	}

	public String getString(String key, Locale locale) {
		ResourceBundle resourceBundle = null;

		if (locale == null) {
			locale = fallBackLocale;
		}

		// Each locale's bundle is loaded once and then reused from this map.
		if (localeMap.containsKey(locale)) {
			resourceBundle = (ResourceBundle) localeMap.get(locale);
		} else {
			resourceBundle = ResourceBundle.getBundle(baseName, locale, classLoader);
			localeMap.put(locale, resourceBundle);
		}

		// A key missing in a non-fallback locale is looked up again in the fallback locale. A key
		// missing in the fallback locale raises MissingResourceException to the caller.
		if (!locale.equals(fallBackLocale)) {
			try {
				return resourceBundle.getString(key);
			} catch (Exception e) {
				return getString(key, fallBackLocale);
			}
		}

		return resourceBundle.getString(key);
	}

	/**
	 * Returns property value corresponding to specified key and activated
	 * Locale. To make locale active call useLocale(Locale locale) method.
	 * 
	 * @param key the resource key
	 * @return the localized value
	 */
	public String getString(String key) {
		Object obj = CallContext.get("locale");
		// A null element means no locale was chosen, so the fallback applies.
		return getString(key, obj != null && obj instanceof Locale[] ?
				((Locale[]) obj)[0] : null);
	}
}
