/*
 * Base exception that carries a numeric error code beside the wrapped message and cause; when no
 * message is given, one is read from ApplicationCoreBundle under ERROR_ plus the code.
 */
package com.ixretia.uddi;

import com.ixretia.uddi.util.ApplicationCoreBundle;

import org.garnetor.util.WrappedException;

/**
 *  Root class for all {@link org.garnetor.util.WrappedException WrappedException 
 *  } based exceptions in the core.
 */
public class ApplicationCoreException extends WrappedException
{
	protected static final String ERROR_PREFIX = "ERROR_";

	/**
	 * Zero only until a constructor runs; each constructor assigns it after calling super.
	 */
	protected int errorCode = 0;
	public int getErrorCode() {
		return errorCode;
	}
	
    public ApplicationCoreException(int errorCode)
    {
		// For code 11002 the looked-up key is ERROR_11002.
		this(errorCode, ApplicationCoreBundle.getString(ERROR_PREFIX + errorCode));
    }

    public ApplicationCoreException(int errorCode, String message)
    {
        super(message);
		this.errorCode = errorCode;
    }

    public ApplicationCoreException(int errorCode, Throwable reason)
    {
		this(errorCode, ApplicationCoreBundle.getString(ERROR_PREFIX + errorCode), reason);
    }

    public ApplicationCoreException(int errorCode, String message, Throwable reason)
    {
        super(message,reason);
		this.errorCode = errorCode;
    }

	public String getMessage() {
		// Code 11001 with message "not found" gives "(11001) not found".
		return "(" + errorCode + ") " + super.getMessage();
	}		
}
