/*
 * Holds the bearer's integer settings under numeric type codes. Each setting is filled once at
 * construction from a configuration dictionary, with a built-in fallback. The constructor runs
 * init, which reads every named key through str2int. getDefault then only looks values up, so
 * later changes to the dictionary are never seen.
 */
package com.nokia.comm.wap.wps;

import java.util.Dictionary;
import java.util.Hashtable;

class SDKBearerDefaultConf {
    /**
     * Maps Integer type codes to Integer values; the codes in use are 0 to 15, 100 to 104 and 200
     * to 203.
     */
    Hashtable values=new Hashtable();

    SDKBearerDefaultConf(Dictionary cfgTable) {
	init(cfgTable);
    }

    /**
     * An unknown code prints a message and yields 0, so a caller cannot tell it apart from a
     * setting whose value is 0, such as BEARER_TYPE by default.
     */
    int getDefault(int type) {
	Integer val=(Integer)values.get(new Integer(type));
	if(val==null) System.out.println("SDKBearerConf: Bad default type "+
					 Integer.toString(type));
	return val==null?0:val.intValue();
    }

    private void init(Dictionary cfgTable) {
	values.put(new Integer(0),
		   new Integer(str2int(cfgTable,"MAX_RECEIVE_BUFFER_LENGTH",
				       32000)));
	values.put(new Integer(1),
		   new Integer(str2int(cfgTable,"MAX_SEND_BUFFER_LENGTH",
				       32000)));
	values.put(new Integer(2),
		   new Integer(str2int(cfgTable,"MAX_RECEIVE_ADDRESS_LENGTH",
				       1024)));
	values.put(new Integer(3),
		   new Integer(str2int(cfgTable,"MAX_SEND_ADDRESS_LENGTH",
				       1024)));
	values.put(new Integer(4),
		   new Integer(str2int(cfgTable,"MAX_ACK_TIMER_EXPIRATIONS",
				       5)));
	values.put(new Integer(5),
		   new Integer(str2int(cfgTable,"MAX_RETRANSMISSIONS",
				       5)));
	values.put(new Integer(6),
		   new Integer(str2int(cfgTable,"TIMER_ACK_T",
				       5000)));
	values.put(new Integer(7),
		   new Integer(str2int(cfgTable,"TIMER_U_ACK_T",
				       7000)));
	values.put(new Integer(8),
		   new Integer(str2int(cfgTable,"TIMER_S_ACK_T",
				       5000)));
	values.put(new Integer(9),
		   new Integer(str2int(cfgTable,"TIMER_L_ACK_T",
				       5000)));
	values.put(new Integer(10),
		   new Integer(str2int(cfgTable,"TIMER_TTR_T",
				       10000)));
	values.put(new Integer(11),
		   new Integer(str2int(cfgTable,"TIMER_S_TTR_T",
				       10000)));
	values.put(new Integer(12),
		   new Integer(str2int(cfgTable,"TIMER_L_TTR_T",
				       10000)));
	values.put(new Integer(13),
		   new Integer(str2int(cfgTable,"TIMER_GTR_T",
				       10000)));
	values.put(new Integer(14),
		   new Integer(str2int(cfgTable,"TIMER_WAIT_T",
				       30000)));
	values.put(new Integer(15),
		   new Integer(str2int(cfgTable,"BEARER_TYPE",
				       0)));
	values.put(new Integer(100),
		   new Integer(str2int(cfgTable,"CAS_CACHE_USE",
				       0)));
	values.put(new Integer(101),
		   new Integer(str2int(cfgTable,"CAS_CACHE_T",
				       1000)));
	values.put(new Integer(102),
		   new Integer(str2int(cfgTable,"CAS_FLUSH_LIMIT",
				       2)));
	values.put(new Integer(104),
		   new Integer(str2int(cfgTable,"CAS_CACHE_EXPIRATION_LIMIT",
				       2)));
	// Code 103 is put after 104; the order does not matter in a Hashtable.
	values.put(new Integer(103),
		   new Integer(str2int(cfgTable,"CAS_BAG_ELEM_LIMIT",
				       100)));

	values.put(new Integer(200),
		   new Integer(str2int(cfgTable,"SAR_MEDIAN_ROUND_TRIP_TIME",
				       100)));
	values.put(new Integer(201),
		   new Integer(str2int(cfgTable,"SAR_PACKET_DELAY_TIME",
				       0)));
	values.put(new Integer(202),
		   new Integer(str2int(cfgTable,"SAR_GROUP_DELAY_TIME",
				       200)));
	values.put(new Integer(203),
		   new Integer(str2int(cfgTable,"SAR_MAX_GROUP_SIZE",
				       5)));
    }

    /**
     * Returns def when the key is absent or its text is not a decimal int: "abc" or "5.5" under
     * TIMER_ACK_T gives 5000, while "7000" gives 7000. A value that is not a String makes the cast
     * throw ClassCastException.
     */
    private int str2int(Dictionary cfg, String val, int def) {
	String valStr=(String)cfg.get(val);
	if(valStr!=null) {
	    try {
		return Integer.parseInt(valStr);
	    } catch(NumberFormatException e) {
	    }
	}
	return def;
    }
}
