package com.nokia.wap.sdk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Manages running the mini-server as a separate java process.
 * The process is launched on the call to start().  When not
 * using the JNI helper, it's killed when it's thread is interrupted.
 * 
 * Currently launches a command ready for javaw for Windows
 * 
 * The singleton acces method:
 * @see #getInstance()
 * 
 */

public class ServerSimulator implements Runnable {

    /*
     * private constants
     */

     /**
      * name of the batch file used to start the ServSim
      */
      private static final String DEFAULT_BATCH_FILE = 
          "start_server_sim.cmd";

     /**
      *  Name of the default command to run.
      */

     private static final String DEFAULT_CMD =
         "javaw";

     /** Jar files that need to be in classpath for ServSim to work */ 

     private static final String[] DEFAULT_JARS = {
         "wapminisrv.jar", "activation.jar", "jsdk.jar", "mail.jar" };

     /** Location of the above */
     private static final String DEFAULT_JAR_DIR =
         "lib";

     /** directories that need to be added to %PATH% for ServSim to work */
     private static final String[] DEFAULT_BIN_DIR = {
            "lib",
            "i386"
         };


     /**
      * Name of the serv sim class which contains main()
      */
     private static final String DEFAULT_SERV_SIM_CLASS =
         "com.nokia.wap.gw.manager.MiniServerManager";

     /**
      * The directory that will be set to be the working dir for the
      * ServerSimulator
      */
     private static final String DEFAULT_DIR =
         "ServerSimulator";

    /*
     *  private vars
     */

     /**
      * Current command line that will be run to start serv sim
      */
     private String    command =
	null;

     /**
      * Current directory that will be the working directory for
      * server simulator
      */

     private String    directory =
	null;

     /**
      * The thread that manages running the server glue
      */

     private Thread    serverThread =
	null;

     /**
      * The actual process running the glue (Or process which starts
      * glue (Win32 shell, e.g.)
      */

     private Process  serverProc   =
	null;

     /**
      * Singleton instantiation of the object
      */
     private static ServerSimulator gServSim =
	null;

     /**
      * Created only when usingJNI is set; start() and shutdown() touch it only on that branch.
      */
     private HelperProcess hProc =
         null;

    /**
     * Whether or not we will be starting the mini-server
     * by using the JNI
     */

     private boolean     usingJNI =
         true;

    /**
     * Holds whether the ServSim has been started, or not
     */
     private boolean     isStarted =
         false;

     /**
      * Private constructor for getInstance()
      */
     private ServerSimulator()
	{
         // The command line is built once, so later changes to system properties are not picked
         // up.
         command   = buildCommand();
         directory = DEFAULT_DIR;

         if (usingJNI)
             hProc = new HelperProcess( command , directory);

	    debugOut("New ServSim: " + command + " in dir " + directory);

	} // end ServerSimulator();

    /**
     * builds the command line for starting mini-server glue
     * in a separate java process.
     *
     * @return command line required to exec server glue
     */
    private String buildCommand ()
	{
	   StringBuffer command = new StringBuffer();

	   // This reads the JVM system property PATH, not the environment; when it is null, nothing
	   // from it is appended.
	   String path      = System.getProperty("PATH");
	   String classpath = System.getProperty("java.class.path");

	   String pathSeparator = System.getProperty("path.separator");
	   String fileSeparator = System.getProperty("file.separator");

	   command.append(DEFAULT_CMD);

	   // add the classpath for the server glue
	   //
	   command.append(" -classpath \"");

	   // A path separator follows every jar, the last one included, so the parent classpath joins
	   // on directly. On Windows this gives
	   // "lib\wapminisrv.jar;lib\activation.jar;lib\jsdk.jar;lib\mail.jar;" plus the parent
	   // classpath.
	   for (int i = 0; i < DEFAULT_JARS.length; i++)
	     {
	      command.append(DEFAULT_JAR_DIR);
	      command.append(fileSeparator);
	      command.append(DEFAULT_JARS[i]);

	      if (i != DEFAULT_JARS.length)
	         {
	         command.append(pathSeparator);
	         } // end if

	     } // end for: DEFAULT_JARS

	   // the classpath of the parent java process
	   //
	   if (classpath != null)
	      command.append(classpath);

    command.append("\"");

	   // set the path to include all the required directories and
	   // dlls.
	   //
	   command.append(" -DPATH=\"");
	   // The entries are joined with the file separator, not the path separator, so they form one
	   // nested directory: "lib\i386" on Windows.
	   for (int i = 0; i < DEFAULT_BIN_DIR.length; i++)
	     {
	      command.append(DEFAULT_BIN_DIR[i]);

	      if (i != DEFAULT_BIN_DIR.length - 1)
                 {
	          command.append(fileSeparator);
	         } // end if

	     } // end for

	   // The parent PATH value follows after a path separator.
	   if (path != null)
	       {
	        command.append(pathSeparator);
		    command.append(path);

	       } // end if: add PATH

    // The child receives the result as its own PATH system property.
    command.append("\""); // properly quoting

	   // space separating the options from the main class
	   command.append(" ");

	   // the main class to run
	   command.append(DEFAULT_SERV_SIM_CLASS);

	   return command.toString();

	} // end buildCommand();

	/**
     * Deletes the files in a directory to make
     * sure that past logging/configuration files
     * are not max'd out
	 */
    private void cleanDir(String dir)
    {
    	// A missing directory is ignored. Only plain files are deleted, subdirectories stay, and a
    	// failed delete is logged, not thrown.
    	File dirObj = new File(dir);

    	if (!dirObj.exists())
    		return;

    	String[] files = dirObj.list();

    	for (int i=0; i < files.length; i++)
         {
    	   File file = new File(dir + File.separator + files[i]);

           if (file.isFile() && !file.delete())
       			debugOut("Could not delete " + files[i]);

         }

    } // end cleanDir();

    /**
     * Utility function to send string to be displayed
     * by debug writer.
     */
     private void debugOut(String s) {
        MessageWriters.DebugMsg.println ( "ServerSimulator: " + s );
    	}

    /**
      * Utility function to send string to be displayed
      * by error writer
      */
	private void errorOut(String s)
		{
        MessageWriters.ErrorMsg.println ( "ServerSimulator: " + s );
		}

    /*
     * public methods
     */
    /**
     * Returns the singleton instance of the object
     */
    public static ServerSimulator getInstance()
	{
	   // Created on the first call; every later call returns the same instance.
	   if (gServSim == null)
	      gServSim = new ServerSimulator();

	   return gServSim;

	} // end getInstance();

    /**
      * kill the process if it's running
      *
      * Note: is synchronized to help things go more smoothly
      *       for threads in different states
      */
     private synchronized void killProc ()
	{
	   debugOut("shutdown: destroying proc!");
	   // Clearing the reference makes repeated calls harmless.
	   if (serverProc != null)
	     serverProc.destroy();
	   serverProc = null;

	} // end killProc();

   /**
    * Stand-alone run: start, wait ten seconds, shut down and exit.
    */
   public static void main(String[] args)
       { // main()

         ServerSimulator ServSim =  ServerSimulator.getInstance();
         ServSim.start();

         System.out.println("Main: Sleeping...");

         try
           {
		Thread.sleep(10000);
           }
         catch (InterruptedException ie)
           {
		System.out.println("Main: Interrupted");
           }

         ServSim.shutdown();
         System.out.println("Main: Done shutting down");

         System.exit(0);

       } // end main()

    /**
     * Main routine of running java process (see run() Javadoc in
     * 'Runnable')
     */

    public void run()
	{
           debugOut("Running");

	   Runtime rt = Runtime.getRuntime();

           try
             {
	      this.serverProc = rt.exec(command);
             }
           catch (IOException ioe)
             {
           errorOut("Can't exec " + command + " : " + ioe.toString());
           return;
             }

           if (this.serverProc == null)
             {
           errorOut("Can't exec " + command);
           return;
             }

            InputStream is = this.serverProc.getInputStream();
           BufferedReader br =
                new BufferedReader ( new InputStreamReader (is) );

            InputStream es = this.serverProc.getErrorStream();
           BufferedReader er =
                new BufferedReader ( new InputStreamReader (es) );

           String s = null;
	   String e = "";

           try
             {
	      // Standard output is read to its end, then standard error, and only then waitFor() is
	      // called.
	      while ((s = br.readLine()) != null)
	         stdOut(s);
	      while ((e = er.readLine()) != null)
	         stdOut(e);
	      this.serverProc.waitFor();

             }
           catch (IOException ioe)
             {debugOut("IO Exception!");}
           catch (InterruptedException ie)
             {
            // shutdown() interrupts this thread, which arrives here and destroys the child
            // process.
            debugOut("Interrupted!");
            this.killProc();
             }

           try
             {
            br.close();
            er.close();
             }
           catch (IOException ioe2)
             {debugOut("IO Exception in close!");}

           debugOut("Running thread exiting");

	} // end run()

     /**
      * Cancels the ServSim.  It stops the process
      * if it exists, and interrupts the running thread,
      * if it exists
      */

     public synchronized void shutdown()
	{
           debugOut("util.ServSim: Shutting down!");

           // With JNI, stopping is left to the helper; otherwise the process is destroyed and the
           // thread interrupted.
           if (usingJNI)
               hProc.shutdown();

           else
               {
               this.killProc();

           if (serverThread != null)
             {
           serverThread.interrupt();
           debugOut("shutdown: interrupting thread!");
             }
           serverThread = null;
               } // end if-else: usingJNI

           isStarted = false;

	} // end shutdown()


     /**
      * Starts the ServSim thread if it doesn't exist
      */
     public synchronized void start ()
	{
	   debugOut("util.ServSim: starting!");

            // Repeated calls do nothing until shutdown() clears isStarted.
            if (isStarted)
                return;

       // Logs and configuration are emptied before every launch.
       this.cleanDir(DEFAULT_DIR + File.separator + "logs");
       this.cleanDir(DEFAULT_DIR + File.separator + "config");

           if (usingJNI)
               hProc.start();
           else
           {
               // A thread that is still set blocks a second launch.
               if (serverThread != null) return;

               serverThread = new Thread ( this );
               serverThread.start();

           }

           isStarted = true;

	} // end start()

     /**
      * Outs string (from the process') standard out
      */
     private void stdOut(String s) {
        MessageWriters.DetailMsg.println ( "ServerSimulator: " + s );
    	}

} // end class ServerSimulator
