/*
 * Stand-in for the WAP server simulator that util/ServerSimulator starts from
 * ServerSimulator/lib/wapminisrv.jar (main class com.nokia.wap.gw.manager.MiniServerManager) in
 * the folder ServerSimulator/. It is a WAP gateway on 127.0.0.1 that hands the work to Debian's
 * kannel: it writes config/kannel.conf, starts /usr/sbin/bearerbox (connectionless WSP on UDP
 * 9200, sessions on 9201) and /usr/sbin/wapbox (fetches from the origin servers and compiles
 * WML and WMLScript) with their logs in logs/, and stops them when it is ended.
 */
package com.nokia.wap.gw.manager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MiniServerManager
{
  static final String CONFIG =
      "group = core\n"
    + "admin-port = 13000\n"
    + "admin-interface = \"127.0.0.1\"\n"
    + "admin-password = simulator\n"
    + "admin-allow-ip = \"127.0.0.1\"\n"
    + "wapbox-port = 13002\n"
    + "box-allow-ip = \"127.0.0.1\"\n"
    + "wdp-interface-name = \"127.0.0.1\"\n"
    + "udp-allow-ip = \"127.0.0.1\"\n"
    + "log-file = \"logs/bearerbox.log\"\n"
    + "log-level = 1\n"
    + "\n"
    + "group = wapbox\n"
    + "bearerbox-host = \"127.0.0.1\"\n"
    + "log-file = \"logs/wapbox.log\"\n"
    + "log-level = 1\n";

  public static void main(String[] args) throws Exception
  {
    new File("logs").mkdirs();
    File conf = new File("config", "kannel.conf").getAbsoluteFile();
    conf.getParentFile().mkdirs();
    FileWriter out = new FileWriter(conf);
    out.write(CONFIG);
    out.close();

    final Process bearerbox = start("/usr/sbin/bearerbox", conf);
    Thread.sleep(500);
    final Process wapbox = start("/usr/sbin/wapbox", conf);

    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        wapbox.destroy();
        bearerbox.destroy();
        try { wapbox.waitFor(); bearerbox.waitFor(); } catch (InterruptedException e) {}
      }
    });
    System.out.println("WAP gateway on 127.0.0.1, ports 9200 and 9201");
    bearerbox.waitFor();
  }

  static Process start(String box, File conf) throws IOException
  {
    return new ProcessBuilder(box, "-v", "2", conf.getPath()).inheritIO().start();
  }
}
