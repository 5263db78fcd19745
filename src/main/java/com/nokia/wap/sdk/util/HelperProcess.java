/*
 * Starts an external command given as a single command-line string and copies everything it prints
 * into the detail message log. start splits the string with split, launches it with standard error
 * merged into standard output, and gives that stream to a daemon thread that logs it line by line.
 * shutdown ends the whole process tree and clears the process field, so a second shutdown does
 * nothing until start runs again.
 */
package com.nokia.wap.sdk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Vector;

/**
 * Runs a command line as a child process in a working directory, copies its output to the
 * message log, and ends it together with its own children.
 */
public class HelperProcess
{
    private final String commandLine;
    private final String workingDir;
    private Process process;


    public HelperProcess(String commandLine, String workingDir)
    {
        this.commandLine = commandLine;
        this.workingDir = workingDir;
    }


    /**
     * Splits a command line at white space outside double quotes; the quotes are dropped.
     */
    static String[] split(String commandLine)
    {
        // Quotes only toggle grouping and are never copied. A quote also opens an argument, so ""
        // yields one empty argument. For example, a "b c" d gives [a, b c, d], and x"y z" gives
        // [xy z].
        Vector args = new Vector();
        StringBuffer arg = null;
        boolean quoted = false;

        for (int i = 0; i < commandLine.length(); i++)
        {
            char c = commandLine.charAt(i);
            if (c == '"')
            {
                quoted = !quoted;
                if (arg == null) arg = new StringBuffer();
            }
            else if (Character.isWhitespace(c) && !quoted)
            {
                if (arg != null) args.add(arg.toString());
                arg = null;
            }
            else
            {
                if (arg == null) arg = new StringBuffer();
                arg.append(c);
            }
        }
        if (arg != null) args.add(arg.toString());
        return (String[])args.toArray(new String[args.size()]);
    }


    public synchronized void start()
    {
        try
        {
            ProcessBuilder pb = new ProcessBuilder(split(commandLine));
            if (workingDir != null) pb.directory(new File(workingDir));
            // Merging stderr into stdout means the pump thread reads a single stream, and the
            // child cannot block on a full, unread error pipe.
            pb.redirectErrorStream(true);
            process = pb.start();
        }
        catch (IOException ex)
        {
            MessageWriters.ErrorMsg.println("Can't run " + commandLine + ": " + ex);
            return;
        }

        final BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        Thread pump = new Thread("HelperProcess output") {
            public void run() {
                try
                {
                    for (String s = output.readLine(); s != null; s = output.readLine())
                        MessageWriters.DetailMsg.println(s);
                    output.close();
                }
                catch (IOException ex) {;}
            }
        };
        // As a daemon, the pump never keeps the JVM alive while it waits on a child that keeps
        // running.
        pump.setDaemon(true);
        pump.start();
    }


    /**
     * Ends the process and every process it started.
     */
    public synchronized void shutdown()
    {
        if (process == null) return;
        // Descendants are collected and destroyed while the parent still lives, before its own
        // destroy can detach them from the tree.
        for (Iterator i = process.descendants().iterator(); i.hasNext();)
            ((ProcessHandle)i.next()).destroy();
        process.destroy();
        process = null;
    }
}
