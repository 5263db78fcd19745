/*
 * Named integer codes for the WDP, WTLS, WTP and WSP protocol layers.
 */
package com.nokia.comm.wap.wps;

public class LayerConfig {

    public static final int WDP = 0;

    public static final int WTLS = 1;

    public static final int WTP = 2;

    public static final int WSP = 4;

}
