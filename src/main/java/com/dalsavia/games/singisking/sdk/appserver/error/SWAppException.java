/*
 * Checked exception that carries an SWAppStatusCode next to its message, so callers such as
 * GameResult.publish can report both a numeric error class and a specific reason.
 */
package com.dalsavia.games.singisking.sdk.appserver.error;

public class SWAppException extends Exception {
/*
 * Should always be invocated with a valid SWAppStatusCode.
 */
    private static final long serialVersionUID = 258232495699977636L;
    private SWAppStatusCode statusCode;
    private String message;

    public SWAppException(SWAppStatusCode code, String msg) {
        super(msg);
        statusCode = code;
        message = msg;
    }

    public SWAppStatusCode getCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Joins the code's number and fixed text with the call's message, e.g. API_CALL_ERROR with "x"
     * gives "[4004] API status was not OK.: x (" followed by Throwable's own text and ")".
     */
    public String toString() {
        return "[" + statusCode.getErrorNo() + "] " + statusCode.getMessage() + ": " + message + " (" + super.toString() + ")";
    }
}
