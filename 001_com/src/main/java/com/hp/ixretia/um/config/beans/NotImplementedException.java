/*
 * Unchecked exception carrying a localized message; it adds nothing to LocalizedRuntimeException
 * beyond a distinct type callers can catch.
 */
package com.hp.ixretia.um.config.beans;

import org.hp.ixretia.localization.L10n;
import org.hp.ixretia.localization.LocalizedRuntimeException;

@SuppressWarnings("serial")
public class NotImplementedException extends LocalizedRuntimeException {

	public NotImplementedException(L10n l10n) {
		super(l10n);
	}

}
