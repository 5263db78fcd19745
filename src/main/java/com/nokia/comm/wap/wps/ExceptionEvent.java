package com.nokia.comm.wap.wps;

/**
 * Refers to a native exception object by id. Release it with release() when done.
 */
public class ExceptionEvent {

    /**
     * Owner session identification number.
     */
    public int id;

    public static final int DATA_UNKNOWN = 0;

    public static final int DATA_EXCEPTION = 1;

    /**
     * English language descriptions of the WPS errors, indexed by error code.
     */
    private static String[] exceptionMessage = {"Unknown error", "No error", "Too small buffer", "Not redirected", "Invalid session",
        "Invalid transaction", "Invalid state", "Parameter error", "Data not available", "Invalid handle", "Not supported",
        "Metasession closed", "Metasession released" };

    // 1 means success; codes outside 0..12 are reported as "Unknown error"
    private void check(int exception) throws WpsException {
        if (exception == 1)
            return;

        // Example: -4, 0 or 20 all produce "Unknown error".
        if (exception < 0 || exception > 12)
            exception = 0;

        throw new WpsException(exceptionMessage[exception]);
    }

    /**
     * Returns data from an exception object.
     */
    public ByteBuffer getData(int dataId) throws WpsException {
        // The buffer is filled by the native call and returned only when the code is 1; any other
        // code throws instead.
        ByteBuffer dataBuffer = new ByteBuffer();

        int ret_value = wspGetExceptionData(id, dataId, dataBuffer);

        check(ret_value);

        return dataBuffer;
    }

    /**
     * Releases an exception object.
     */
    public void release() throws WpsException {
        int ret_value = wspReleaseException(id);

        check(ret_value);
    }

    /**
     * Returns the session that owns this exception event.
     *
     * @return Session
     */
    public Session getOwner() throws WpsException {
        // An empty Session that the native call fills in and that is returned only on success.
        Session owner = new Session();

        int ret_value = wspGetExceptionOwner(id, owner);

        check(ret_value);

        return owner;
    }

    private native int wspGetExceptionData(int eId, int dataId, ByteBuffer dataBuffer);

    private native int wspReleaseException(int eId);

    private native int wspGetExceptionOwner(int eId, Session meta_session);
}
