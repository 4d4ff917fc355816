/*
 * Builds and fires audit events for account creation and deletion. Each static helper renders a
 * message from the user-management bundle in the default locale. It passes that message and the
 * user name to the event factory, together with the shared base descriptor, the matching enum
 * constant and an INFO or ERROR result. It then hands the event to the dispatcher.
 */
package com.ixretia.uddi.account.audit;

import com.hp.ixretia.audit.Event;
import com.hp.ixretia.audit.EventBaseDescriptor;
import com.hp.ixretia.audit.EventDispatcher;
import com.hp.ixretia.audit.EventFactory;
import com.hp.ixretia.audit.EventResult;
import com.hp.ixretia.um.account.LocalizedAccountException;
import com.hp.ixretia.um.l10n.L10nUserManagement;

import java.util.Locale;

/**
 * Audit events fired for user account creation and deletion.
 */
public enum UserAccountEvent {

    CREATE,
    DELETE;

    public static final String CATEGORY = "application.security.account";

    public static final long BASE_ID = 10300;

    /**
     * All four helpers create their events under this one descriptor, which combines BASE_ID with
     * CATEGORY.
     */
    public static final EventBaseDescriptor BASE_DESCRIPTOR = new EventBaseDescriptor(BASE_ID, CATEGORY);

    public static void fireCreated(String userName) {

        // The user name is the single parameter of the message, and getString adds no number
        // prefix because errNo stays at -1.
        String resultDetail = new L10nUserManagement("AUDIT_CREATED_P1", userName).getString(Locale.getDefault());

        Event event = EventFactory.getInstance().createEvent(BASE_DESCRIPTOR, CREATE, EventResult.INFO, userName, resultDetail);

        EventDispatcher.fire(event);
    }

    public static void fireCreateFailed(String userName, Exception cause) {

        String resultDetail = null;

        // A null cause picks the plain message key; otherwise the key variant that includes the
        // cause is used.
        if (cause == null) {
            L10nUserManagement msg = new L10nUserManagement("AUDIT_CREATE_FAILED_P1", userName);
            resultDetail = msg.getString(Locale.getDefault());
        } else {
            L10nUserManagement msg = new L10nUserManagement("AUDIT_CREATE_FAILED_P1withCause", userName);
            // The exception is created only to render the message together with its cause as text,
            // and it is never thrown.
            LocalizedAccountException ex = new LocalizedAccountException(msg, cause);
            resultDetail = ex.getLocalizedMessage(Locale.getDefault());
        }

        Event event = EventFactory.getInstance().createEvent(BASE_DESCRIPTOR, CREATE, EventResult.ERROR, userName, resultDetail);

        EventDispatcher.fire(event);
    }

    public static void fireDeleted(String userName) {

        String resultDetail = new L10nUserManagement("AUDIT_DELETED_P1", userName).getString(Locale.getDefault());

        Event event = EventFactory.getInstance().createEvent(BASE_DESCRIPTOR, DELETE, EventResult.INFO, userName, resultDetail);

        EventDispatcher.fire(event);
    }

    public static void fireDeleteFailed(String userName, Exception cause) {

        String resultDetail = null;

        // The cause makes the same choice as on creation, between the plain message key and the
        // one that includes the cause.
        if (cause == null) {
            L10nUserManagement msg = new L10nUserManagement("AUDIT_DELETE_FAILED_P1", userName);
            resultDetail = msg.getString(Locale.getDefault());
        } else {
            L10nUserManagement msg = new L10nUserManagement("AUDIT_DELETE_FAILED_P1withCause", userName);
            LocalizedAccountException ex = new LocalizedAccountException(msg, cause);
            resultDetail = ex.getLocalizedMessage(Locale.getDefault());
        }

        Event event = EventFactory.getInstance().createEvent(BASE_DESCRIPTOR, DELETE, EventResult.ERROR, userName, resultDetail);

        EventDispatcher.fire(event);
    }

}
