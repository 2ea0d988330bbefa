/*
 * Fixed set of outcome codes, each pairing an integer error number with a readable message.
 * Numbers are grouped by thousands per area: 1xxx general, 2xxx challenge, 3xxx trivia fetch and
 * 4xxx server communication, while FATAL_INTERNAL_ERROR uses 438. GameResult.publish compares a
 * server status against OK's number, 1000, to decide success.
 */
package com.dalsavia.games.singisking.sdk.appserver.error;

public enum SWAppStatusCode {
    OK(1000, "Generic Success. Everything went well!"),
    FAILED(1001, "Generic Failure. Cause of failure might be unknown!"),
    INVALID_PARAM(1002, "Value passed as parameter to a method is invalid."),
    
    /*
     * 2xxx: Challenge errors
     */
    OPERATION_NOT_ALLOWED(2001, "Desired operation is not allowed."),
    CHALLENGER_MOVES_INVALID(2002, "Moves of the challenger could not be loaded."),
    
    /*
     * 3xxx: Fetch trivia errors
     */
    FETCH_TRIVIA_ERROR(3001, "Error in fetching question sets."),
    
    /*
     * Generic Fatal Error
     */
    FATAL_INTERNAL_ERROR(438, "Fatal internal error. Should not have happened. Call Morgan!!"),
    
    
    /*
     * 4xxx: SWAPP server communication errors
     */
    HTTP_CLIENT_ERROR(4001, "HTTP Error"),
    CLIENT_READ_ERROR(4002, "Error in reading response."),
    INVALID_RESPONSE_XML(4003, "Response XML is invalid"),
    API_CALL_ERROR(4004, "API status was not OK.");
    
    private int errorNo;
    private String message;
    
    /**
     * Numbers are not checked for uniqueness, so a new constant must pick one not already used in
     * its group.
     */
    private SWAppStatusCode(int errno, String msg) {
        this.errorNo = errno;
        this.message = msg;
    }
    
    public int getErrorNo() {
        return this.errorNo;
    }
    
    public String getMessage() {
        return this.message;
    }
}
