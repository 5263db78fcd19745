/*
 * Routes printed text through one shared log that filters each message by priority, keeps the most
 * recent accepted messages and copies them to consumer writers registered per priority. MessageLog
 * is a PrintWriter whose output goes into a Redirector. Each print or println first sets the
 * Redirector's active priority, then the inherited PrintWriter code writes the text.
 * Redirector.write checks that priority against the log's threshold, buffers the text and forwards
 * it to the writers registered for that priority. PriorityWriters from getWriter fix the priority
 * for their calls, while the log's own print methods use the static default priority.
 */
package com.nokia.wap.sdk.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * Class that provides a Java PrintWriter and various convenience methods for
 * writing to the screen or file.  It is a singleton class.
 *
 * Use the MessageLog message priority to determine when to display log info.
 * For example, if MessageLog.ERROR is passed to setMessagePriority(), then only
 * MessageLog.ERROR, MessageLog.CRITICAL and MessageLog.ALWAYS priority messages are shown.
 */
public class MessageLog extends PrintWriter {
    /*
    ** Constants
    */
    public static final Priority NEVER = new Priority(0, "msglog.priority.never");
    /**
     * Levels run 0 to 8 and equal each constant's index in availableMessagePriorities and in the
     * Redirector's writer table, so a new priority needs the next level and a slot in that array.
     * STATUS sits above ALWAYS, so ranges built up to ALWAYS leave it out.
     */
    public static final Priority DETAIL = new Priority(1, "msglog.priority.detail");
    public static final Priority DEBUG = new Priority(2, "msglog.priority.debug");
    public static final Priority NORMAL = new Priority(3, "msglog.priority.normal");
    public static final Priority WARNING = new Priority(4, "msglog.priority.warning");
    public static final Priority ERROR = new Priority(5, "msglog.priority.error");
    public static final Priority CRITICAL = new Priority(6, "msglog.priority.critical");
    public static final Priority ALWAYS = new Priority(7, "msglog.priority.always");
    public static final Priority STATUS = new Priority(8, "msglog.priority.status");

    // Channel to send messages to when message level doesn't display
    public final static PrintWriter BIT_BUCKET = new PrintWriter(
            new EmptyWriter() );

    // Array of all message priorities
    private final static Priority availableMessagePriorities[] = { NEVER, DETAIL, DEBUG, NORMAL, WARNING, ERROR, CRITICAL, ALWAYS, STATUS };
    // Array of visible message priorities
    private final static Priority visibleMessagePriorities[] = { DETAIL, DEBUG, NORMAL, WARNING, ERROR, CRITICAL };

    /**
     * Priority given to text from the log's own print and println methods; PriorityWriters carry
     * their own.
     */
    private static Priority msgLevelDefault = NORMAL;
    /**
     * Writer registered by the private constructor; a change made with setInitialWriter only takes
     * effect if it comes before the first getInstance call.
     */
    private static Writer defaultWriter = BIT_BUCKET;
    private static MessageLog instance = null;

    private Redirector redirector = null;

    /**
     * Threshold used by isMessagePriorityOK; separate from msgLevelDefault, which picks the
     * priority a message is written at, not which messages pass.
     */
    private Priority msgLevel = null;

    /**
     * One cached PriorityWriter per Priority, created lazily by getWriter.
     */
    private Hashtable priorityWriters = null;

    /**
     * Joined to the text in println(Priority, String).
     */
    private final static String eol = System.getProperty("line.separator");

    //
    // constructors
    //
    private MessageLog() {
        this (getInitialWriter());
    }
    
    private MessageLog(Writer writer) {
        // PrintWriter stores its target as the lock, so this.lock is the new Redirector; the
        // inherited print code therefore synchronizes on the Redirector, and autoflush makes each
        // println flush it.
        super (new Redirector(), true);
        this.redirector = (Redirector)this.lock;
        this.redirector.setParent(this);
        // Must be set before addConsumer, which sizes the writer's range from
        // getMessagePriority(); with NORMAL (3) the initial writer gets NORMAL through ALWAYS,
        // five levels.
        this.msgLevel = NORMAL;
        if (writer != null)
            addConsumer(writer);
    }

    /**
    *
    *   add a consumer... basic writer receives msgs from the current logging level up to ALWAYS
    */
    public synchronized void addConsumer(Writer writer) {
        Priority messagePriority = getMessagePriority();
        // Range runs from the current threshold up to ALWAYS, with level used as index: with
        // threshold WARNING (4), size is 7 - 4 + 1 = 4, giving WARNING, ERROR, CRITICAL and
        // ALWAYS. With threshold STATUS the size is 0 and nothing is registered.
        int size = ALWAYS.getLevel() - messagePriority.getLevel() + 1;
        Priority availableMessagePriorities[] = new Priority[size];
        for (int i = 0; i < size; i++) {
            availableMessagePriorities[i] = MessageLog.availableMessagePriorities[messagePriority.getLevel()+i];
        }
        // Levels the writer already holds are skipped, and levels outside this range are not
        // removed; setConsumerMessagePriority replaces the range instead.
        this.redirector.setWriter(writer, availableMessagePriorities);
    }

    /**
    *
    *   add a consumer... basic writer will only output msgs for the specific priority rather than all available messages
    */
    public synchronized void addConsumer(Writer writer, Priority priority) {
        // Registers the writer for exactly one level, keeping any levels it already had.
        Priority array[] = new Priority[1];
        array[0] = priority;
        this.redirector.setWriter(writer, array);
    }

    /**
    *
    *   add a consumer... basic writer will only output msgs for the specific priorities
    */
    public synchronized void addConsumer(Writer writer, Priority[] priorities) {
        this.redirector.setWriter(writer, priorities);
    }

    /**
     * Empties the replay buffer read by sendBuffer; registered consumers stay.
     */
    public synchronized void clearBuffer() {
        this.redirector.clearBuffer();
    }

    /**
     * Drops buffered messages of any listed level; a null or empty array leaves the buffer
     * unchanged.
     */
    public synchronized void clearBuffer(Priority[] priorities) {
        this.redirector.clearBuffer(priorities);
    }

    /**
     * Adapts a Writer to a byte stream; bytes are decoded with the platform default charset one
     * call at a time, and write(int) passes the byte value straight through as a char.
     */
    public static PrintStream createPrintStream(final Writer writer) {
        OutputStream output = new OutputStream() {
	        public void close() throws IOException {
	            writer.close();
	        }
            public void flush() throws IOException {
                writer.flush();
            }
            public void write(int c) throws IOException {
                writer.write(c);
            }
            public void write(byte[] buf) throws IOException {
                String string = new String(buf);
                writer.write(string.toCharArray());
            }
            public void write(byte[] buf, int off, int len) throws IOException {
                String string = new String(buf, off, len);
                writer.write(string.toCharArray());
            }
        };
        // Autoflush makes the stream flush after println and after each byte array write.
        return new PrintStream(output, true);
    }

    /**
     * Returns null for a null area. Text is appended in the order written, and closing the writer
     * unregisters it from this log.
     */
    public Writer createWriter(final JTextArea area) {
        Writer w = null;
        if (area != null) {
            w = new Writer() {
                public void close() {
                    removeConsumer(this);
                }
                public void flush() {}
                public void write(char[] cbuf, int off, int len) {
                    area.append(new String(cbuf, off, len));
                }
            };
        }
        return w;
    }

    public static Priority getDefaultMessagePriority() {
        return MessageLog.msgLevelDefault;
    }

    public static Writer getInitialWriter() {
        return MessageLog.defaultWriter;
    }

    /**
     * Builds the single log on first call with the current initial writer; synchronized so
     * concurrent first calls share one instance.
     */
    public static synchronized MessageLog getInstance() {
        if (MessageLog.instance == null) {
            MessageLog.instance = new MessageLog();
        }
        return MessageLog.instance;
    }

    public Priority getMessagePriority() {
        return this.msgLevel;
    }

    /**
     * Matches by toString, the text Resources returned for the priority's key, ignoring case;
     * returns null when no priority matches.
     */
    public static Priority getMessagePriority(String level) {
        Priority ret = null;
        for (int i = 0; i < availableMessagePriorities.length; i++) {
            if (availableMessagePriorities[i].toString().equalsIgnoreCase(level)) {
                ret = availableMessagePriorities[i];
                break;
            }
        }
        return ret;
    }

    /**
     * Excludes NEVER, ALWAYS and STATUS; returns the shared array itself.
     */
    public static Priority[] getVisibleMessagePriorities() {
        return visibleMessagePriorities;
    }

    /**
     * A null priority means NORMAL. Priority keeps Object's hashCode, so the cache only hits for
     * the same Priority instance; the public constants provide that, so each constant gets one
     * PriorityWriter for the life of the log.
     */
    public PrintWriter getWriter(Priority p) {
        if (p == null) 
            p = NORMAL;

        if (priorityWriters == null)
            priorityWriters = new Hashtable(5);
        PrintWriter pw = (PrintWriter)priorityWriters.get(p);
        if (pw == null) {
            pw = new PriorityWriter(this, p);
            priorityWriters.put(p, pw);
        }
        return pw;
    }

    private boolean isMessagePriorityOK(Priority priority) {
        return isMessagePriorityOK(priority, msgLevel);
    }

    /**
     * Rules in order: a threshold of ALWAYS passes everything except NEVER, and an ALWAYS message
     * always passes; then NEVER on either side or a null message fails; otherwise the message
     * level must be at least the threshold. Example with threshold ERROR (5): WARNING (4) fails,
     * CRITICAL (6) and STATUS (8) pass.
     */
    private static boolean isMessagePriorityOK(Priority priority, Priority msgLevel) {
        if ((ALWAYS.equals(msgLevel) && (!NEVER.equals(priority))) || 
            (ALWAYS.equals(priority))) {
            return true;
        }
        if ((MessageLog.NEVER.equals(priority) || MessageLog.NEVER.equals(msgLevel)) || priority == null) {
            return false;
        } else {
            return (Priority.compare(priority, msgLevel) >= 0);
        }
    }

    /**
     * The public overloads read msgLevelDefault at call time, so changing the default affects
     * later messages only.
     */
    public void print(char x) {
        print(msgLevelDefault, x);
    }

    public void print(double x) {
        print(msgLevelDefault, x);
    }

    public void print(final float x) {
        print(msgLevelDefault, x);
    }

    public void print(int x) {
        print(msgLevelDefault, x);
    }

    public void print(long x) {
        print(msgLevelDefault, x);
    }

    /**
     * Setting the active level and writing happen under the log's monitor, so Redirector.write
     * reads the level set here; the level stays active until the next call sets another.
     */
    private synchronized void print(final Priority priority, final char x) {
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
    }

    private synchronized void print(final Priority priority, final double x) {
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
    }

    private synchronized void print(final Priority priority, final float x) {
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
    }

    private synchronized void print(final Priority priority, final int x) {
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
    }

    private synchronized void print(final Priority priority, final long x) {
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
    }

    private synchronized void print(final Priority priority, final Object x) {
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
    }

    private synchronized void print(final Priority priority, final String x) {
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
    }

    private synchronized void print(final Priority priority, final boolean x) {
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
    }

    private synchronized void print(final Priority priority, final char[] x) {
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
    }

    public void print(Object x) {
        print(msgLevelDefault, x);
    }

    public void print(String x) {
        print(msgLevelDefault, x);
    }

    public void print(boolean x) {
        print(msgLevelDefault, x);
    }

    public void print(char[] x) {
        print(msgLevelDefault, x);
    }

    /**
     * Goes through the String overload with empty text, so only the separator is buffered, as one
     * entry.
     */
    public void println() {
        println(msgLevelDefault, "");
    }

    public void println(char x) {
        println(msgLevelDefault, x);
    }

    public void println(double x) {
        println(msgLevelDefault, x);
    }

    public void println(float x) {
        println(msgLevelDefault, x);
    }

    public void println(int x) {
        println(msgLevelDefault, x);
    }

    public void println(long x) {
        println(msgLevelDefault, x);
    }

    /**
     * Called by PriorityWriter.println(); the separator alone becomes one entry at that writer's
     * level.
     */
    private synchronized void println(final Priority priority) { 
        this.redirector.setActiveMessageLevel(priority);
        super.println();
    }

    private synchronized void println(final Priority priority, final char x) { 
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
        super.println();
    }

    private synchronized void println(final Priority priority, final double x) { 
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
        super.println();
    }

    private synchronized void println(final Priority priority, final float x) { 
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
        super.println();
    }

    private synchronized void println(final Priority priority, final int x) { 
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
        super.println();
    }

    private synchronized void println(final Priority priority, final long x) { 
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
        super.println();
    }

    private synchronized void println(final Priority priority, final Object x) { 
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
        super.println();
    }

    private synchronized void println(final Priority priority, final String x) { 
        this.redirector.setActiveMessageLevel(priority);
        // Text and line separator go out in one write, so they land in the buffer as one message;
        // the other overloads produce two. Flushed as their println does.
        super.print(x + eol);
        super.flush();
    }

    private synchronized void println(final Priority priority, final boolean x) { 
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
        super.println();
    }

    private synchronized void println(final Priority priority, final char[] x) { 
        this.redirector.setActiveMessageLevel(priority);
        super.print(x);
        super.println();
    }

    public void println(Object x) {
        println(msgLevelDefault, x);
    }

    public void println(String x) {
        println(msgLevelDefault, x);
    }

    public void println(boolean x) {
        println(msgLevelDefault, x);
    }

    public void println(char[] x) {
        println(msgLevelDefault, x);
    }

    /**
     * Unregisters every consumer, including the initial writer; the buffer is kept, so a consumer
     * added later can still receive it through sendBuffer.
     */
    public synchronized void removeAllConsumers() {
        this.redirector.removeAllWriters();
    }

    /**
     * Also reached when a writer from createWriter is closed.
     */
    public synchronized void removeConsumer(final Writer writer) {
        this.redirector.removeWriter(writer);
    }

    /**
     * Replays only the levels the consumer is registered for, so call it after addConsumer.
     */
    public void sendBuffer(Writer consumerWriter) {
        this.redirector.sendBuffer(consumerWriter);
    }

    /**
     * Removing first drops levels outside the new range; the range uses the same arithmetic as
     * addConsumer, so ERROR (5) gives ERROR, CRITICAL and ALWAYS.
     */
    public synchronized void setConsumerMessagePriority(Writer consumer, Priority priority) {
        this.redirector.removeWriter(consumer);

        int size = ALWAYS.getLevel() - priority.getLevel() + 1;
        Priority availableMessagePriorities[] = new Priority[size];
        for (int i = 0; i < size; i++) {
            availableMessagePriorities[i] = MessageLog.availableMessagePriorities[priority.getLevel()+i];
        }
        this.redirector.setWriter(consumer, availableMessagePriorities);
    }

    /**
     * A null or empty array leaves the consumer removed from every level.
     */
    public synchronized  void setConsumerMessagePriority(Writer consumer, Priority[] priorities) {
        this.redirector.removeWriter(consumer);

        if (priorities == null || priorities.length <= 0) {
            return;
        }
        this.redirector.setWriter(consumer, priorities);
    }

    /**
     * A null level is ignored and the previous default kept.
     */
    public static void setDefaultMessagePriority (Priority level) {
        if (level != null)
            MessageLog.msgLevelDefault = level;
    }

    public static void setInitialWriter(Writer defaultWriter) {
        MessageLog.defaultWriter = defaultWriter;
    }

    /**
     * A null priority is ignored. Ranges of consumers already added stay as they were computed
     * when they were registered.
     */
    public synchronized void setMessagePriority(Priority priority) {
        if (priority != null)
            this.msgLevel = priority;
    }

    /*
     * Priority class
     */
    public static class Priority {
        private int level = -1;
        private String levelStr;

        /**
         * Display text comes from Resources by key under MessageLog.class, so toString and
         * getMessagePriority(String) depend on those resource entries; the constants call this
         * during class initialization.
         */
        Priority(int level, String descStr) {
            this.level = level;
            this.levelStr = Resources.getString(MessageLog.class, null, descStr);
        }
    
        /**
         * Orders by level alone; a null argument throws ClassCastException instead of returning an
         * order.
         */
        public static int compare (Priority p1, Priority p2) {
            if ( p1 == null || p2 == null ) {
                throw new ClassCastException();
            }
            
            if ( p1.getLevel() == p2.getLevel() ) return 0;
            
            return p1.getLevel() < p2.getLevel() ? -1 : 1;
        }
    
        /**
         * Equality is by level alone, so two Priority objects with the same level but different
         * text are equal.
         */
        public boolean equals (Object object_) {
            boolean b = false;
            
            if ( object_ instanceof Priority ) {
                b = ( ( (Priority)object_ ).getLevel() == getLevel() ) ? true : false;
            }
    
            return b;
        }
    
        /**
         * Private, but reachable from the enclosing class and its other nested classes, which use
         * the level as an array index.
         */
        private int getLevel() {
            return level;
        }
    
        public String toString() {
            return levelStr;
        }
    }



    /**
     * Discards everything; backs BIT_BUCKET.
     */
    private static class EmptyWriter extends java.io.Writer {
        public EmptyWriter() {
        }
        public void write(char[] cbuf, int off, int len) throws java.io.IOException 
        {
        }
        public void flush() {
        }
        public void close() {
        }
    }

    
    /*
     * Redirector class.  Sends data to the writers registered for the active priority
     */


    private static class Redirector extends Writer {
        /**
         * Cap on buffered messages; once the count passes it, write removes the oldest, so at most
         * 100 remain.
         */
        private final int MAX_BUFFER = 100;
        /**
         * Replay buffer of MessageContent entries, oldest first; created by the first accepted
         * write.
         */
        private Vector messages;
        /**
         * Priority of the text about to be written; set before each MessageLog print and read by
         * write.
         */
        private Priority activeMsgLevel;
        private transient MessageLog parent;
    
    
    
        /**
         * One Vector of consumer writers per level, indexed by level; null until the first
         * setWriter call, which is why several methods return early on null.
         */
        private transient Vector[] priorityWriters = null;
    
        public Redirector() {
        }
    
        synchronized void clearBuffer() {
            if (this.messages != null) {
                messages.removeAllElements();                
            }
        }
    
        synchronized void clearBuffer(Priority[] priorities) {
            if (messages == null) {
                return;
            }
            if (priorities == null || priorities.length <= 0) {
                return;
            }
    
            ListIterator listIterator = messages.listIterator();
            while (listIterator.hasNext()) {
                MessageContent content = (MessageContent)listIterator.next();
                for (int i = 0; i < priorities.length; i++) {
                    if (content.level.equals(priorities[i])) {
                        listIterator.remove();
                        break;
                    }
                }
            }
        }
    
        /**
         * Closes each registered writer, carrying on past failures; a writer registered at several
         * levels is closed once for each of them.
         */
        public void close() {
            Writer writer = null;
            if (priorityWriters == null) 
                return;
            for (int i = 0; i < priorityWriters.length; i++) {
                if (priorityWriters[i].isEmpty()) {
                    continue;
                }
                for (int j = 0; j < priorityWriters[i].size(); j++) {
                    writer = (Writer)priorityWriters[i].elementAt(j);
                    try {
                        writer.close();
                    } catch (IOException e) {
                        java.lang.System.err.println("MessageLog.Redirector.flush(): " + e);
                    }
                }
            }
        }
    
        /**
         * Flushes each writer once per level it is registered at; failures go to stderr and the
         * loop continues.
         */
        public void flush() {
            Writer writer = null;
            if (priorityWriters == null) 
                return;
            for (int i = 0; i < priorityWriters.length; i++) {
                if (priorityWriters[i].isEmpty()) {
                    continue;
                }
                for (int j = 0; j < priorityWriters[i].size(); j++) {
                    writer = (Writer)priorityWriters[i].elementAt(j);
                    try {
                        writer.flush();
                    } catch (IOException e) {
                        java.lang.System.err.println("MessageLog.Redirector.flush(): " + e);
                    }
                }
            }
        }
    
        /**
         * Falls back to the log's default priority until a print sets one; once set it is never
         * cleared.
         */
        Priority getActiveMessageLevel() {
            if (this.activeMsgLevel == null) 
                this.activeMsgLevel = MessageLog.getDefaultMessagePriority();
            return this.activeMsgLevel;
        }
    
        public synchronized void removeAllWriters() {
            if (priorityWriters == null)
                return;
            for (int i = 0; i < priorityWriters.length; i++) {
                priorityWriters[i].removeAllElements();
            }
        }
    
        /**
         * Removes the writer from every level that holds it.
         */
        public synchronized void removeWriter(Writer consumerWriter) {
            if (priorityWriters == null)
                return;
            if (consumerWriter == null)
                return;
    
            for (int i = 0; i < priorityWriters.length; i++) {
                if (priorityWriters[i].contains(consumerWriter)) {
                    priorityWriters[i].removeElement(consumerWriter);
                }
            }
        }
    
        /**
         * Prints each buffered message, in order, when the consumer is registered for its level;
         * messages go out as stored, already carrying any line separators.
         */
        synchronized void sendBuffer(Writer consumerWriter) {
            if (priorityWriters == null || messages == null) {
                return;
            }
            PrintWriter consumer = new PrintWriter(consumerWriter, true);
            MessageContent content = null;
            for (Enumeration enum1 = messages.elements(); enum1.hasMoreElements();) {
                content = (MessageContent)enum1.nextElement();
                // only messages whose priority this consumer is registered for
                if (priorityWriters[content.level.getLevel()].contains(consumerWriter)) {
                    consumer.print(content.message);
                }
            }
            consumer.flush();
        }
    
        /**
         * A null level keeps the previous one.
         */
        synchronized void setActiveMessageLevel(Priority level) {
            if (level != null)
                this.activeMsgLevel = level;
        }
    
        /**
         * Needed before any write, which asks the parent whether the active level passes.
         */
        void setParent(MessageLog log) {
            this.parent = log;
        }
    
        /**
         * Builds the table on the first call, one slot per available priority; a null writer does
         * only that. Each listed level gets the writer once, so repeated registration adds
         * nothing, and registration order is delivery order.
         */
        public synchronized void setWriter(Writer writer, Priority[] priorities) {
            if (this.priorityWriters == null) {
                this.priorityWriters = new Vector[MessageLog.availableMessagePriorities.length];
                for (int i = 0; i < MessageLog.availableMessagePriorities.length; i++) {
                    this.priorityWriters[i] = new Vector(5);
                }
            }
            if (writer == null) {
                ; // do nothing here.
            } else {
                boolean do_the_send_buffer_call = false;
                for (int i = 0; i < priorities.length; i++) {
                    if ((writer != null) && !(priorityWriters[priorities[i].getLevel()].contains(writer))) {
                        priorityWriters[priorities[i].getLevel()].addElement(writer);
                        do_the_send_buffer_call = true;
                    }
                }
            }
        }
    
        public void write(char[] cbuf, int off, int len) {
            // When called from PrintWriter methods this runs under the Redirector's lock. Text
            // that fails the check is neither buffered nor forwarded.
            if (parent.isMessagePriorityOK(this.getActiveMessageLevel()) == true) { // check to see if msg will display vs. level
                if (this.messages == null) {
                    this.messages = new Vector(5); 
                }
                // Each write call becomes one entry; PrintWriter hands over a String in one call,
                // so a plain print becomes a single entry.
                MessageContent content = new MessageContent(new String(cbuf, off, len), this.getActiveMessageLevel());
                this.messages.addElement(content); // always add the message to the buffer.
                // Example: the 101st entry makes the size 101, so entry 0 is removed and 100
                // remain.
                if (this.messages.size() > MAX_BUFFER) 
                    this.messages.remove(0);
                
                if (this.priorityWriters != null) {
                    // send to all consumers registered for this level.
                    Writer element = null;
                    // Delivers to the writers at the active level's index, in registration order;
                    // a failing writer is reported on stderr and the rest still receive the text.
                    for (Enumeration enum1 = this.priorityWriters[this.getActiveMessageLevel().getLevel()].elements(); enum1.hasMoreElements() ;) {
                        element = (Writer) enum1.nextElement();
                        try {
                            element.write(cbuf, off, len);
                        } catch (IOException e) {
                            System.err.println("MessageLog.Redirector.write(): " + e);
                        }
                    }
                } else {
                    ; // do nothing, since no consumers
                }
            } else {
                ; // do nothing here, since we shouldn't show this message
            }
        }
    
        /**
         * One buffered message and the priority it was written at, read by sendBuffer and
         * clearBuffer.
         */
        private class MessageContent {

            public String message;
            public Priority level;
    
            public MessageContent(String msg, Priority lvl) {
                this.message = msg;
                this.level = lvl;
            }
        }
    
    }
    
    /*
     * PriorityWriter class
     */

    
    private static class PriorityWriter extends PrintWriter {
        private MessageLog msglog= null;
        private Priority level = null;
    
        /**
         * The PrintWriter target is the log itself, but every print and println overload below
         * goes to the log's priority-taking methods with this writer's level; calls not overridden
         * here, such as write or printf, reach the log through PrintWriter and are logged at
         * whatever level is active.
         */
        PriorityWriter(MessageLog msglog, Priority level) {
            super (msglog);
            this.msglog = msglog;
            this.level = level;
        }
    
        public void print(char x) {
            msglog.print(level, x);
        }
    
        public void print (double x) {
            msglog.print(level, x);
        }
    
        public void print (float x) {
            msglog.print(level, x);
        }
    
        public void print(int x) {
            msglog.print(level, x);
        }
    
        public void print(long x) {
            msglog.print(level, x);
        }
    
        public void print (Object x) {
            msglog.print(level, x);
        }
    
        public void print (String x) {
            msglog.print(level, x);
        }
    
        public void print(boolean x) {
            msglog.print(level, x);
        }
    
        public void print (char[] x) {
            msglog.print(level, x);
        }
    
        public void println() {
            msglog.println(level);
        }
    
        public void println(char x) {
            msglog.println(level, x);
        }
    
        public void println(double x) {
            msglog.println(level, x);
        }
    
        public void println(float x) {
            msglog.println(level, x);
        }
    
        public void println(int x) {
            msglog.println(level, x);
        }
    
        public void println(long x) {
            msglog.println(level, x);
        }
    
        public void println(Object x) {
            msglog.println(level, x);
        }
    
        public void println(String x) {
            msglog.println(level, x);
        }
    
        public void println(boolean x) {
            msglog.println(level, x);
        }
    
        public void println(char[] x) {
            msglog.println(level, x);
        }
    
    }
}
