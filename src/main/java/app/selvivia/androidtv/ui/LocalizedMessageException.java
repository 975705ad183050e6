package app.selvivia.androidtv.ui;

import java.util.List;

import kotlin.collections.EmptyList;

/**
 * Carries a string-resource id so the UI can resolve it in the user's
 * language. Use [formatArgs] to substitute placeholders inside the
 * resource. */
public final class LocalizedMessageException extends Exception {
    /**
     * Resolved by the UI. No message reaches Exception, so getMessage() returns null.
     */
    public final int messageRes;
    public final List formatArgs;

    public LocalizedMessageException(int messageRes, List formatArgs) {
        this.messageRes = messageRes;
        this.formatArgs = formatArgs;
    }

    /**
     * No placeholders: formatArgs becomes an empty list, not null.
     */
    public LocalizedMessageException(int messageRes) {
        this(messageRes, EmptyList.INSTANCE);
    }
}
