/*
 * Sends each load as a WSP invoke to the configured gateway, either as one unit packet or inside a
 * session that is opened, used and closed for that request, and turns the reply's status, headers
 * and body into a URLresponse. Every wait on the stack polls in STEP-millisecond slices and, after
 * each empty slice, checks for an interrupt or the deadline taken from timeout. The stack and its
 * UDP bearer are made once and shared by all loads and the push listener. A change to any
 * "http.gateway.push." preference restarts the listener thread, which joins its predecessor first
 * and runs until it is no longer the current pushListener.
 */
package com.nokia.wap.sdk.http;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.SocketTimeoutException;

import com.nokia.comm.wap.wps.ByteBuffer;
import com.nokia.comm.wap.wps.Connection;
import com.nokia.comm.wap.wps.Event;
import com.nokia.comm.wap.wps.LayerConfig;
import com.nokia.comm.wap.wps.SDKBearerUDP;
import com.nokia.comm.wap.wps.Session;
import com.nokia.comm.wap.wps.Stack;
import com.nokia.comm.wap.wps.Transaction;
import com.nokia.comm.wap.wps.UnitInvokePacket;
import com.nokia.comm.wap.wps.UnitPushPacket;
import com.nokia.comm.wap.wps.UnitResultPacket;
import com.nokia.comm.wap.wps.WpsException;
import com.nokia.wap.sdk.push.PushDecoderFactory;
import com.nokia.wap.sdk.push.PushMessage;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.PropertySet;
import com.nokia.wap.sdk.util.Resources;

/**
 * Loads http and https URLs through a WAP gateway on the WAP stack (wps): without a session
 * (connection mode "CL") or in a WSP session ("CO"). While http.gateway.push.enabled is TRUE it
 * also listens for push messages from the gateway and queues them in URLloader.
 */
public class GatewayLoader implements MessageWriters {

    /**
     * Milliseconds to wait for the gateway; the waits go in steps of STEP so an interrupt ends
     * them.
     */
    static int timeout = 15000;
    /**
     * Each receive or event wait lasts at most this long, so an interrupt, the deadline or a
     * replaced listener is noticed within one step.
     */
    private static final int STEP = 500;

    private static PropertySet preferences = null;
    /**
     * Shared by every instance and by the push listener; created under the class lock in
     * getBearerId.
     */
    private static Stack stack = null;
    private static int bearerId;
    /**
     * Id of the last unit invoke, kept to eight bits by loadUnit.
     */
    private static int tid = 0;

    /**
     * Volatile because each listener thread reads it in listening() to learn that it has been
     * replaced or stopped.
     */
    private volatile Thread pushListener = null;

    public GatewayLoader() {
        // The preference set is static, but each instance adds its own listener, so every
        // GatewayLoader restarts its own push listener on a change.
        getPreferences().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent pce) {
                // String.valueOf turns a null property name into "null", which matches no push
                // key.
                if (String.valueOf(pce.getPropertyName()).startsWith("http.gateway.push.")) {
                    listen();
                }
            }
        });
        // Starts a listener at once when push is already enabled.
        listen();
    }

    /**
     * The stack and its UDP bearer, made on first use.
     */
    private static synchronized int getBearerId() {
        if (stack == null) {
            stack = new Stack("", "", true);
            bearerId = stack.installBearer(new SDKBearerUDP());
        }
        return bearerId;
    }

    private static Object pref(String key) {
        return getPreferences().getValue(key, null);
    }

    /**
     * A session needs WTP under WSP; a unit request uses WSP alone.
     */
    private static int layers(boolean co) {
        return co ? LayerConfig.WSP | LayerConfig.WTP : LayerConfig.WSP;
    }

    /**
     * Sends the GET or POST to the gateway and returns its reply.
     */
    public URLresponse load(URLrequest req) throws Exception {
        String address = (String) pref("http.gateway.address");
        boolean co = "CO".equals(pref("http.gateway.connection-mode"));
        // The port follows the mode: by default 9200 for CL and 9201 for CO.
        int port = ((Integer) pref(co ? "http.gateway.co.port" : "http.gateway.cl.port")).intValue();
        UnitInvokePacket packet = new UnitInvokePacket();
        packet.method = WSPMethod.encode(req.getOperation());
        // The URI goes out as the UTF-8 bytes of the URL's external form.
        packet.uri.set(req.getURL().toExternalForm().getBytes("UTF-8"));
        // Without a session each request carries the static headers; a session sends them once.
        String headers = req.getHeaders() != null ? req.getHeaders().toString() : "";
        // HeaderList.toString gives one "Name: value" line per header, each ending in a newline.
        packet.headers.set((co ? headers : WSPDefaults.static_hdr_str + "\n" + headers).getBytes("UTF-8"));
        if (req.getPostData() != null) {
            packet.body.set(req.getPostData().getBytes("UTF-8"));
        }
        DetailMsg.println("GatewayLoader: " + req.getOperation() + " " + req.getURL() + " via "
            + address + ":" + port + " (" + (co ? "CO" : "CL") + ")");
        // A fresh connection per request, closed in the finally below whatever the outcome.
        Connection c = new Connection(address, port, 0, layers(co), getBearerId());
        try {
            // One deadline covers the whole load: with the 15000 ms default, a session's connect
            // confirmation and method result must both arrive within 15 s together.
            long end = System.currentTimeMillis() + timeout;
            URLresponse res = co ? loadInSession(c, packet, end) : loadUnit(c, packet, end);
            res.setURL(req.getURL());
            return res;
        } catch (SocketTimeoutException e) {
            // Replaces the bare exception from waited with one naming the gateway; 15000 ms shows
            // as "15 s" by integer division.
            throw new SocketTimeoutException("Timeout: the gateway " + address + ":" + port
                + " did not answer in " + timeout / 1000 + " s");
        } finally {
            c.close();
        }
    }

    private URLresponse loadUnit(Connection c, UnitInvokePacket packet, long end) throws Exception {
        packet.conn = c;
        // Increments and then masks, so after 255 the id wraps: (255 + 1) & 0xff is 0.
        packet.tid = tid = (tid + 1) & 0xff;
        c.sendUnitInvoke(packet);
        while (true) {
            try {
                // A receive that the connection reports as timed out counts as an empty step; any
                // other WpsException ends the load.
                UnitResultPacket r = c.receiveUnitResult(STEP);
                return response(r.status, r.headers, r.body);
            } catch (WpsException e) {
                if (!c.timedOut()) throw e;
                waited(end);
            }
        }
    }

    private URLresponse loadInSession(Connection c, UnitInvokePacket packet, long end) throws Exception {
        Session s = new Session();
        boolean connected = false;
        try {
            // connected turns true only after CONNECT_CNF, so a failed connect releases the
            // session without disconnecting it.
            connect(s, c);
            await(s, Event.CONNECT_CNF, end);
            connected = true;
            Transaction t = new Transaction();
            t.create(s.id, packet);
            try {
                t.execute();
                await(s, Event.METHOD_RESULT, end);
                // The status is the first byte of the result-status data.
                return response(t.getData(Transaction.DATA_RESULT_STATUS).buf[0],
                    t.getData(Transaction.DATA_RESULT_HEADERS), t.getData(Transaction.DATA_RESULT_BODY));
            } catch (Exception e) {
                // Any failure aborts the transaction before it is rethrown; release runs in every
                // case.
                t.abort();
                throw e;
            } finally {
                t.release();
            }
        } finally {
            if (connected) s.disconnect();
            s.release();
        }
    }

    /**
     * Asks for a session with the standard capabilities and the static headers.
     */
    private static void connect(Session s, Connection c) throws WpsException {
        s.connect(c, new ByteBuffer(WSPDefaults.capabilities), new ByteBuffer(WSPDefaults.static_hdr_str.getBytes()));
    }

    /**
     * Takes session events until one of the given type; a disconnect or abort ends the load.
     */
    private void await(Session s, int type, long end) throws Exception {
        // Events of other types are passed over; only DISCONNECT and ABORT end the wait before the
        // wanted type or the deadline.
        while (true) {
            Event e;
            try {
                e = s.getEvent(STEP);
            } catch (WpsException x) {
                // A time-out is recognized only by the message "Timeout"; any other stack error
                // ends the wait at once.
                if (!"Timeout".equals(x.getMessage())) throw x;
                waited(end);
                continue;
            }
            if (e.type == type) return;
            if (e.type == Event.DISCONNECT) throw new WpsException("The gateway closed the session");
            if (e.type == Event.ABORT) throw new WpsException("The gateway aborted the request");
        }
    }

    /**
     * Called after each empty wait step: ends the load when the thread is interrupted or the
     * time is up.
     */
    private static void waited(long end) throws Exception {
        // Thread.interrupted clears the flag as it tests it, and the interrupt is checked before
        // the deadline.
        if (Thread.interrupted()) throw new InterruptedException("interrupted");
        if (System.currentTimeMillis() >= end) throw new SocketTimeoutException();
    }

    private static URLresponse response(int status, ByteBuffer headers, ByteBuffer body) throws Exception {
        // ISO-8859-1 maps each header byte to one char; the HeaderList constructor throws
        // ParseException for a line without a colon.
        URLresponse res = new URLresponse(body.getBytes(),
            new HeaderList(new String(headers.getBytes(), "ISO-8859-1")));
        // WSPStatus.decode turns the WSP status byte into the status that URLresponse keeps.
        res.setStatus(WSPStatus.decode((byte) status));
        return res;
    }

    /**
     * Stops the running push listener and, when push is enabled, starts one with the current
     * push preferences.
     */
    private synchronized void listen() {
        // The field is cleared before the enabled check, so with push disabled the old listener
        // sees it is no longer current and leaves its loop.
        final Thread previous = pushListener;
        pushListener = null;
        if (!Boolean.TRUE.equals(pref("http.gateway.push.enabled"))) return;
        pushListener = new Thread("GatewayLoader push listener") {
            public void run() {
                try {
                    // Joining the old thread keeps two listeners from holding the push port or
                    // session at once; it ends at its next check of listening().
                    if (previous != null) previous.join();
                    if ("CO".equals(pref("http.gateway.push.connection-mode"))) receiveSessionPushes();
                    else receiveUnitPushes();
                } catch (Exception e) {
                    // Any failure, a closed session included, stops listening until the next push
                    // preference change.
                    ErrorMsg.println("GatewayLoader: push listener stopped: " + e);
                }
            }
        };
        // A daemon thread does not keep the JVM running.
        pushListener.setDaemon(true);
        pushListener.start();
    }

    private boolean listening() {
        return Thread.currentThread() == pushListener;
    }

    private void receiveUnitPushes() throws Exception {
        // Makes sure the shared stack and bearer exist before the local push connection is opened.
        getBearerId();
        Connection c = new Connection(((Integer) pref("http.gateway.push.cl.port")).intValue(), LayerConfig.WSP);
        try {
            while (listening()) {
                try {
                    UnitPushPacket p = c.receiveUnitPush(STEP);
                    push(p.headers, p.body);
                } catch (WpsException e) {
                    // Unlike a load, this loop has no deadline; a time-out only starts the next
                    // step.
                    if (!c.timedOut()) throw e;
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Keeps a session with the push address open and takes the pushes that arrive in it.
     */
    private void receiveSessionPushes() throws Exception {
        Connection c = new Connection((String) pref("http.gateway.push.address"),
            ((Integer) pref("http.gateway.push.co.port")).intValue(), 0, layers(true), getBearerId());
        Session s = new Session();
        boolean connected = false;
        try {
            connect(s, c);
            // Only the connect has a deadline; after it the listener waits for events with no end.
            await(s, Event.CONNECT_CNF, System.currentTimeMillis() + timeout);
            connected = true;
            while (listening()) {
                Event e;
                try {
                    e = s.getEvent(STEP);
                } catch (WpsException x) {
                    if (!"Timeout".equals(x.getMessage())) throw x;
                    continue;
                }
                if (e.type == Event.DISCONNECT) throw new WpsException("The gateway closed the session");
                // Only PUSH and CONFIRMED_PUSH carry content; other events are skipped.
                if (e.type != Event.PUSH && e.type != Event.CONFIRMED_PUSH) continue;
                Transaction t = new Transaction();
                t.id = e.id;
                try {
                    // A confirmed push is acknowledged before its content is handled.
                    if (e.type == Event.CONFIRMED_PUSH) t.acknowledge();
                    push(t.getData(Transaction.DATA_PUSH_HEADERS), t.getData(Transaction.DATA_PUSH_BODY));
                } finally {
                    t.release();
                }
            }
        } finally {
            try {
                if (connected) s.disconnect();
            } catch (WpsException x) {
                // the gateway already ended the session; it is still released
            }
            s.release();
            c.close();
        }
    }

    private void push(ByteBuffer headers, ByteBuffer body) throws Exception {
        // The body bytes are taken twice, for the message and for decoding; the decoded content is
        // set on the message before it is queued in URLloader.
        PushMessage pm = new PushMessage(body.getBytes(), new HeaderList(new String(headers.getBytes(), "ISO-8859-1")));
        DetailMsg.println("GatewayLoader: push received: " + pm.getMimeType());
        pm.setContent(PushDecoderFactory.decodePushMessage(body.getBytes(), pm));
        URLloader.getInstance().addPushMessage(pm);
    }

    /**
     * The gateway and push addresses default to the setting "http.gateway.address" in this
     * class's resources; the ports default to the standard WAP ports.
     */
    public static PropertySet getPreferences() {
        // Built on the first call; both addresses start from the same resource string, and a push
        // session uses the gateway's session port 9201 by default.
        if (preferences == null) {
            String address = Resources.getString(GatewayLoader.class, null, "http.gateway.address");
            preferences = new PropertySet();
            preferences.addProperty("http.gateway.enabled", Boolean.class, Boolean.FALSE, true);
            preferences.addProperty("http.gateway.address", String.class, address, true);
            preferences.addProperty("http.gateway.connection-mode", String.class, "CL", true);
            preferences.addProperty("http.gateway.cl.port", Integer.class, Integer.valueOf(9200), true);
            preferences.addProperty("http.gateway.co.port", Integer.class, Integer.valueOf(9201), true);
            preferences.addProperty("http.gateway.push.enabled", Boolean.class, Boolean.FALSE, true);
            preferences.addProperty("http.gateway.push.auto-activate", Boolean.class, Boolean.FALSE, true);
            preferences.addProperty("http.gateway.push.connection-mode", String.class, "CL", true);
            preferences.addProperty("http.gateway.push.cl.port", Integer.class, Integer.valueOf(2948), true);
            preferences.addProperty("http.gateway.push.co.port", Integer.class, Integer.valueOf(9201), true);
            preferences.addProperty("http.gateway.push.address", String.class, address, true);
        }
        return preferences;
    }
}
