/*
 * Blocks on one UDP socket and hands each datagram to its SDKBearerUDP through readerCallback,
 * which reads the packet back with getPacket. close ends the loop by closing the socket.
 */
package com.nokia.comm.wap.wps;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

class SDKUdpSocketReader extends Thread {
    /**
     * Receive buffer size; a larger datagram is cut to this length.
     */
    public static final int PACKET_LENGTH=56000;
    private DatagramSocket socket;
    private SDKBearerUDP adapter;
    private DatagramPacket packet;
    private boolean stopped;

    SDKUdpSocketReader(DatagramSocket s,SDKBearerUDP adapter) {
	socket=s;
	this.adapter=adapter;
    }

    void close() {
	stopped=true;
	socket.close();
    }

    byte[] getLocalAddress() {
	return socket.getLocalAddress().getHostAddress().
	    getBytes();
    }

    int getLocalPort() {
	return socket.getLocalPort();
    }

    DatagramPacket getPacket() {
	return packet;
    }

    DatagramSocket getSocket() {
	return socket;
    }

    public void run() {
	// The identity check keeps a direct call to run from looping on the caller's thread.
	while(!stopped && this==Thread.currentThread()) {
	    DatagramPacket p=new DatagramPacket(new byte[PACKET_LENGTH],PACKET_LENGTH);
	    try {
		// Cleared first, so a failed receive leaves null, which readerCallback counts as a failed
		// receive.
		packet=null;
		socket.receive(p);
		packet=p;
	    }
	    catch(IOException e) {
		if(socket.isClosed()) {
		    break;
		}
	    }
	    // After a failed receive, p keeps its full 56000 length, so the callback still runs; only
	    // a zero-length datagram skips it.
	    if(p.getLength()>0) {
		adapter.readerCallback(this);
	    }
	}
    }

    public String toString() {
	return "socket: "+socket+", packet: "+packet;
    }

}
