package com.hyphenate;

/** Stand-in for the chat SDK, which no registry serves: error codes of the chat service. */
public class EMError {

    /** The chat server could not be reached or gave no readable answer. */
    public static final int SERVER_NOT_REACHABLE = 1;
    /** The chat account or its password was refused. */
    public static final int USER_AUTHENTICATION_FAILED = 2;
    public static final int USER_REMOVED = 3;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 4;
}
