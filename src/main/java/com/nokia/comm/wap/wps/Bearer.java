package com.nokia.comm.wap.wps;

/**
 * Base for transport bearers. Subclasses supply the port and buffer operations, and the id is set
 * only through the package-private setId.
 */
public abstract class Bearer {
    protected String name;

    private int id;

    /**
     * Parameter ids for getDefault. Ids 0 to 15 form one group, 100 to 104 another and 200 to 203
     * a third, so new ids should stay inside their group's range.
     */
    public static final int WDP_D_MAX_RECEIVE_BUFFER_LENGTH = 0;

    public static final int WDP_D_MAX_SEND_BUFFER_LENGTH = 1;

    public static final int WDP_D_MAX_RECEIVE_ADDRESS_LENGTH = 2;

    public static final int WDP_D_MAX_SEND_ADDRESS_LENGTH = 3;

    public static final int WDP_D_MAX_ACK_TIMER_EXPIRATIONS = 4;

    public static final int WDP_D_MAX_RETRANSMISSIONS = 5;

    public static final int WDP_D_TIMER_ACK_T = 6;

    public static final int WDP_D_TIMER_U_ACK_T = 7;

    public static final int WDP_D_TIMER_S_ACK_T = 8;

    public static final int WDP_D_TIMER_L_ACK_T = 9;

    public static final int WDP_D_TIMER_TTR_T = 10;

    public static final int WDP_D_TIMER_S_TTR_T = 11;

    public static final int WDP_D_TIMER_L_TTR_T = 12;

    public static final int WDP_D_TIMER_GTR_T = 13;

    public static final int WDP_D_TIMER_WAIT_T = 14;

    public static final int WDP_D_BEARER_TYPE = 15;

    public static final int WDP_D_CAS_CACHE_USE = 100;

    public static final int WDP_D_CAS_CACHE_T = 101;

    public static final int WDP_D_CAS_FLUSH_LIMIT = 102;

    public static final int WDP_D_CAS_BAG_ELEM_LIMIT = 103;

    public static final int WDP_D_CAS_CACHE_EXPIRATION_LIMIT = 104;

    public static final int WDP_D_SAR_MEDIAN_ROUND_TRIP_TIME = 200;

    public static final int WDP_D_SAR_PACKET_DELAY_TIME = 201;

    public static final int WDP_D_SAR_GROUP_DELAY_TIME = 202;

    public static final int WDP_D_SAR_MAX_GROUP_SIZE = 203;

    /**
     * Success here is 0, unlike the codes checked in Connection and ExceptionEvent, where 1 means
     * success.
     */
    public static final int WDP_SUCCESS = 0;

    public static final int WDP_ERROR = 1;

    /**
     * Gets the local host name information.
     * 
     * @param lAddr	The local host name information
     */
    public abstract int getLocalHostName(ByteBuffer lAddr);

    /**
     * Sends a buffer of data.
     */
    public abstract int sendBuffer(BearerMessage msg);

    /**
     * Receives a buffer of data.
     */
    public abstract int receiveBuffer(BearerMessage msg);

    /**
     * Creates a bearer.
     */
    native int install();

    /**
     * Destroys the bearer.
     */
    native int uninstall();

    /**
     * Initializes the bearer.
     */
    public abstract int init();

    /**
     * Opens a port.
     */
    public abstract int open(int lPort, boolean exclusive);

    /**
     * Closes a port.
     */
    public abstract int close(int lPort);

    /**
     * Closes all ports that this bearer has currently opened.
     */
    public abstract int closeAll();

    /**
     * Gets the number of open ports.
     */
    public abstract int numberOfOpenPorts();

    /**
     * Gets default configuration values.
     * 
     * @param id	The ID of the parameter
     */
    public abstract int getDefault(int id);

    /**
     * Gets the ID for this bearer.
     * 
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * Gets the name of this bearer.
     * 
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the ID for this bearer.
     * 
     * @param new_id
     */
    void setId(int new_id) {
        // Package-private, so only classes in this package can reassign a bearer's id.
        id = new_id;
    }
}
