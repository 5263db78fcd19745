/*
 * Carries bearer messages over UDP. open binds a DatagramSocket, wraps it in a reader thread and
 * registers it under its actual local port. sendBuffer resolves the message's remote address and
 * sends through a registered socket or a temporary one. Receiving is a hand-off: receiveBuffer
 * posts an empty BearerMessage and blocks, and a reader thread's readerCallback fills it and wakes
 * it. init must run first, since it creates the port table and the configuration; methods return 0
 * on success and 1 on failure, except open, which returns the bound port or 0.
 */
package com.nokia.comm.wap.wps;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

public class SDKBearerUDP extends Bearer {
    /**
     * Open readers, keyed by the Integer local port each one is bound to.
     */
    private Hashtable buf;
    /**
     * Message slot shared by receiveBuffer and readerCallback under this object's lock; non-null
     * means a receiver is waiting for a datagram.
     */
    private BearerMessage data;
    private SDKBearerDefaultConf cfg;
    private Hashtable confDict;
    private volatile int dgrReceived;
    private volatile int dgrSent;
    private volatile int dgrFailedSent;
    private volatile int dgrFailedReceived;

    public int close(int lPort) {
	SDKUdpSocketReader port=(SDKUdpSocketReader)buf.remove(new Integer(lPort));
	if(port!=null) {
	   port.close();
	   return 0;
	}
	else return 1;
    }

    public int closeAll() {
	Enumeration e=buf.elements();
	while(e.hasMoreElements()) {
	    ((SDKUdpSocketReader)e.nextElement()).close();
	}
	buf.clear();
	return 0;
    }

    private void doinit(String name) {
	this.name=name;
	buf=new Hashtable();
	confDict=new Hashtable();	
	// The dictionary is empty, so every setting takes its built-in default.
	cfg=new SDKBearerDefaultConf(confDict);
	startBearer();
    }

    public int getDefault(int type) {
	return cfg.getDefault(type);
    }

    public int getLocalHostName(ByteBuffer name) {
	try {
	    name.set(InetAddress.getLocalHost().getHostAddress().getBytes());
	    return 0;
	}
	catch(UnknownHostException e) {
	    return 1;
	}
    }
    
    String getStatistics() {
	StringBuffer s=new StringBuffer();
	s.append("datagrams received"+Integer.toString(dgrReceived));
	s.append("datagrams transmitted"+Integer.toString(dgrSent));
	s.append("datagrams incoming failed"+Integer.toString(dgrFailedReceived));
	s.append("datagrams transmitted failed"+Integer.toString(dgrFailedSent));
	return s.toString();
    }

    /**
     * Initializes the UDP SDK adapter.
     */
    public int init() {
	doinit("SDKBearer");
	return 0;
    }

    public int numberOfOpenPorts() {
	return buf.size();
    }

    /**
     * With dynPort the system picks a free port and lPort is ignored. The returned port is the key
     * under which close later finds the reader. A SocketException, e.g. for a port already in use,
     * gives 0.
     */
    public int open(int lPort, boolean dynPort) {
	SDKUdpSocketReader port;
	DatagramSocket s=null;
	try {
	    s=dynPort?new DatagramSocket():
		new DatagramSocket(lPort);
	    port=new SDKUdpSocketReader(s,this);
	    int p=s.getLocalPort();
	    buf.put(new Integer(p),port);
	    port.start();
	    return p;
	}
	catch(SocketException e) {
	}
	return 0;
    }

    /**
     * Runs on a reader thread and blocks until a receiver has posted a message. If the reader
     * holds no packet, it counts a failed receive and returns with data still set, so the receiver
     * keeps waiting for the next datagram.
     */
    synchronized void readerCallback(SDKUdpSocketReader r) {
	while(data==null) {
	    try {
		wait();
	    }
	    catch(InterruptedException e) {
	    }
	}
	DatagramPacket p=r.getPacket();
	if(p==null) {
	    dgrFailedReceived++;
	    return;
	}
	BearerMessage d=data;
	data=null;
	ByteBuffer b=d.buf;
	// Truncates to the receiver's capacity: a 1500-byte datagram with maxLen 1024 yields 1024
	// bytes.
	b.len=Math.min(p.getLength(),b.maxLen);
	b.buf=new byte[b.len];
	System.arraycopy(p.getData(),0,b.buf,0,b.len);	    
	d.rPort=p.getPort();
	d.rAddr.set(p.getAddress().getHostAddress().getBytes());
	d.lPort=r.getLocalPort();
	// Falls back to the socket's bound address when the host address cannot be resolved.
	if(getLocalHostName(d.lAddr)==1) {
	    d.lAddr.set(r.getLocalAddress());
	}
	d.type=0;
	System.out.println("SDKBearer: callback: ByteBuf: "+d.toString());
	notifyAll();
    }

    /** Fills the given buffer with a new message received from the 
     * local address. This method just saves a pointer to the
     * given message and waits until the reader callback has filled it.
     *
     * @return 0 after a new message has been received.
     */
    public synchronized int receiveBuffer(BearerMessage d) {
	// Wakes any reader thread blocked in readerCallback, then waits until one of them clears data
	// after filling it.
	data=d;
	notifyAll();
	while(data!=null) {
	    try {
		wait();
	    }
	    catch(InterruptedException e) {
	    }
	}
	dgrReceived++;
	return 0;
    }

    public int sendBuffer(BearerMessage msg) {
	// A message whose lPort matches an open port goes out through that port's socket, so the peer
	// sees the same source port.
	SDKUdpSocketReader port=(SDKUdpSocketReader)buf.get(new Integer(msg.lPort));
	if(port!=null) {
	    return sendPacket(port.getSocket(),msg);
	}
	else {
	    DatagramSocket tpsock=null;
	    try {
		// lPort 0 asks for any free port; the temporary socket is closed right after the send.
		tpsock=msg.lPort==0?
		    new DatagramSocket():
		    new DatagramSocket(msg.lPort);
	    }
	    catch(SocketException e) {
		dgrFailedSent++;
		return 1;
	    }
	    int ret=sendPacket(tpsock,msg);
	    tpsock.close();
	    return ret;
	}
    }

    private int sendPacket(DatagramSocket socket,BearerMessage msg) {
	try {
	    // The first len bytes of rAddr are taken as host text, e.g. an IP address string, and
	    // resolved; a failed lookup or send counts as a failed send.
	    ByteBuffer addr=msg.rAddr;
	    byte[] chars=new byte[addr.len];
	    System.arraycopy(addr.buf,0,chars,0,addr.len);
	    InetAddress iaddr=InetAddress.getByName(new String(chars));
	    DatagramPacket p=new DatagramPacket(msg.buf.buf,msg.buf.len,
						iaddr,msg.rPort);
	    socket.send(p);
	    dgrSent++;
	    return 0;
	}
	catch(UnknownHostException e) {
	}
	catch(IOException e) {
	}
	dgrFailedSent++;
	return 1;
    }

    /**
     * Resets the statistics counters.
     */
    public void startBearer() {
	dgrSent=0;
	dgrReceived=0;
	dgrFailedSent=0;
	dgrFailedReceived=0;
    }

    public void stopBearer() {
	closeAll();
    }    
}
