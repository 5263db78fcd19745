/*
 * Stand-in for the phone software that the external phone devices of device/nmp start from the
 * device folder (phonesw.exe for Mediator7110, Scorpion2_99.exe for Mediator6210); the build
 * installs this one program under both names. It speaks the UDP protocol of
 * nmp/PhoneTester: it listens on port 4445 and answers to port 4444. It sends READY at start,
 * RUNNING on POWER (then loads the home page of the active profile) and STOPPED before it exits
 * on shutdown. Navigate and home packets load a WML deck, through the WAP gateway of the active
 * profile (WSP connectionless GET, UDP port 9200) when one answers, else directly; each load
 * sends a history push and an LCD frame: the card's title and text drawn into the 96x65
 * picture. Up and down move a highlight over the card's links, soft key A or the roller follows
 * one, soft key B goes back.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PhoneSW
{
  static final int W = 96, H = 65;
  static final int KEY_POWER = 13, KEY_ROLLER = 18, KEY_UP = 23, KEY_DOWN = 24, KEY_SOFT_A = 25, KEY_SOFT_B = 26;

  DatagramSocket ds;
  InetAddress toolkit;
  String[][] profiles = new String[5][];
  int active;
  boolean running;
  List<String> history = new ArrayList<String>();
  String title = "";
  List<String[]> runs = new ArrayList<String[]>(); // { text, href or null }; "\n" breaks the line
  List<String> links = new ArrayList<String>();
  int highlight;

  public static void main(String[] args) throws Exception
  {
    new PhoneSW().run();
  }

  void run() throws Exception
  {
    ds = new DatagramSocket(4445);
    toolkit = InetAddress.getLocalHost();
    notify(90, null, null);
    while (true)
    {
      byte[] d = new byte[2000];
      DatagramPacket p = new DatagramPacket(d, d.length);
      ds.receive(p);
      toolkit = p.getAddress();
      if (d[0] == 1 && d[2] == 1)
        key(d[1]);
      else if (d[0] == 4 && d[2] == 96)
      {
        notify(92, null, null);
        System.exit(0);
      }
      else if (d[0] == 4 && d[2] == 23 && d[4] >= 100)
        active = d[4] - 100;
      else if (d[0] == 4 && d[2] == 23 && d[4] >= 0 && d[4] < 5)
        profiles[d[4]] = new String[] { field(d, 8), field(d, 0x108), field(d, 0x208) };
      else if (d[0] == 4 && d[2] == 30 && running)
        load(profiles[active] != null ? profiles[active][1] : "", true);
      else if (d[0] == 4 && d[2] == 31 && running)
        load(new String(d, 8, ((d[7] & 0xff) << 8 | (d[6] & 0xff)) - 1, StandardCharsets.UTF_8), true);
    }
  }

  static String field(byte[] d, int at)
  {
    int end = at;
    while (d[end] != 0) end++;
    return new String(d, at, end - at, StandardCharsets.ISO_8859_1);
  }

  void key(int code) throws Exception
  {
    if (code == KEY_POWER && !running)
    {
      running = true;
      notify(91, null, null);
      load(profiles[active] != null ? profiles[active][1] : "", true);
    }
    else if (code == KEY_UP && highlight > 0)
      highlight--;
    else if (code == KEY_DOWN && highlight < links.size() - 1)
      highlight++;
    else if ((code == KEY_SOFT_A || code == KEY_ROLLER) && highlight < links.size())
      load(links.get(highlight), true);
    else if (code == KEY_SOFT_B && history.size() > 1)
    {
      history.remove(history.size() - 1);
      notify(14, null, null);
      load(history.get(history.size() - 1), false);
    }
    sendLCD();
  }

  /** Loads the card at url (a fragment names a card of the deck) and pushes it to the history. */
  void load(String url, boolean push) throws Exception
  {
    runs.clear();
    links.clear();
    highlight = 0;
    try
    {
      URL u = new URL(url);
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Element deck = f.newDocumentBuilder().parse(new ByteArrayInputStream(fetch(u))).getDocumentElement();
      NodeList cards = deck.getElementsByTagName("card");
      Element card = (Element)cards.item(0);
      for (int i = 0; i < cards.getLength(); i++)
        if (((Element)cards.item(i)).getAttribute("id").equals(u.getRef()))
          card = (Element)cards.item(i);
      title = card.getAttribute("title");
      walk(card, null, u);
      if (push)
      {
        history.add(url);
        notify(12, url, Integer.toString(history.size()));
      }
    }
    catch (Exception e)
    {
      title = "Error";
      runs.add(new String[] { e.toString(), null });
    }
    sendLCD();
  }

  void walk(Node n, String href, URL base) throws Exception
  {
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
    {
      if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE)
      {
        String t = c.getNodeValue().replaceAll("\\s+", " ");
        if (t.trim().length() > 0) runs.add(new String[] { t, href });
      }
      else if (c.getNodeType() == Node.ELEMENT_NODE)
      {
        String name = c.getNodeName();
        if (name.equals("br") || name.equals("p"))
          runs.add(new String[] { "\n", null });
        if (name.equals("a") || name.equals("anchor"))
        {
          Element go = name.equals("a") ? (Element)c : (Element)((Element)c).getElementsByTagName("go").item(0);
          String link = go != null ? new URL(base, go.getAttribute("href")).toString() : null;
          if (link != null) links.add(link);
          walk(c, link, base);
        }
        else if (!name.matches("do|onevent|timer|go|prev|refresh|noop|setvar|postfield"))
          walk(c, href, base);
      }
    }
  }

  /** Gets the deck through the active profile's gateway when one answers, else directly. */
  byte[] fetch(URL u) throws IOException
  {
    String gateway = profiles[active] != null ? profiles[active][2] : "";
    if (u.getProtocol().equals("http") && gateway.length() > 0)
    {
      byte[] uri = u.toString().getBytes(StandardCharsets.ISO_8859_1);
      ByteArrayOutputStream req = new ByteArrayOutputStream();
      req.write(new byte[] { 1, 0x40 });
      writeUintvar(req, uri.length);
      req.write(uri);
      req.write(new byte[] { (byte)0x80, (byte)0x88 }); // Accept: text/vnd.wap.wml
      DatagramSocket s = new DatagramSocket();
      try
      {
        s.setSoTimeout(2000);
        s.connect(InetAddress.getByName(gateway), 9200);
        s.send(new DatagramPacket(req.toByteArray(), req.size()));
        byte[] r = new byte[65536];
        DatagramPacket p = new DatagramPacket(r, r.length);
        s.receive(p);
        if (r[1] == 0x04 && r[2] == 0x20) // Reply, 200 OK
        {
          int[] at = { 3 };
          int headers = readUintvar(r, at);
          return java.util.Arrays.copyOfRange(r, at[0] + headers, p.getLength());
        }
      }
      catch (IOException e) // no gateway answers
      {
      }
      finally
      {
        s.close();
      }
    }
    InputStream in = u.openStream();
    try
    {
      return in.readAllBytes();
    }
    finally
    {
      in.close();
    }
  }

  static void writeUintvar(ByteArrayOutputStream out, int v)
  {
    for (int shift = 28; shift > 0; shift -= 7)
      if (v >> shift != 0) out.write(0x80 | (v >> shift) & 0x7f);
    out.write(v & 0x7f);
  }

  static int readUintvar(byte[] b, int[] at)
  {
    int v = 0;
    while ((b[at[0]] & 0x80) != 0) v = v << 7 | b[at[0]++] & 0x7f;
    return v << 7 | b[at[0]++];
  }

  /** Draws the title and the text (the highlighted link inverted) and sends the frame. */
  void sendLCD() throws IOException
  {
    BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_BINARY);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, W, H);
    g.setFont(new Font("SansSerif", Font.PLAIN, 9));
    FontMetrics fm = g.getFontMetrics();
    int lh = fm.getHeight();
    g.setColor(Color.black);
    g.drawString(title, Math.max(0, (W - fm.stringWidth(title)) / 2), fm.getAscent());
    // Lay the words out in lines: { line, x, linkIndex } per word.
    List<Object[]> words = new ArrayList<Object[]>();
    int line = 0, x = 0, highlightLine = 0;
    for (String[] r : runs)
    {
      if (r[0].equals("\n"))
      {
        if (x > 0) line++;
        x = 0;
        continue;
      }
      int link = r[1] != null ? links.indexOf(r[1]) : -1;
      for (String w : r[0].split("(?<= )"))
      {
        int ww = fm.stringWidth(w);
        if (x > 0 && x + fm.stringWidth(w.trim()) > W)
        {
          line++;
          x = 0;
        }
        words.add(new Object[] { line, x, w, link });
        if (link == highlight && link >= 0) highlightLine = line;
        x += ww;
      }
    }
    int visible = (H - lh) / lh;
    int first = Math.max(0, highlightLine - visible + 1);
    for (Object[] w : words)
    {
      int y = lh + ((Integer)w[0] - first) * lh;
      if (y < lh) continue;
      String s = (String)w[2];
      if ((Integer)w[3] == highlight)
      {
        g.setColor(Color.black);
        g.fillRect((Integer)w[1], y, fm.stringWidth(s), lh);
        g.setColor(Color.white);
      }
      else
        g.setColor(Color.black);
      g.drawString(s, (Integer)w[1], y + fm.getAscent());
      if ((Integer)w[3] >= 0 && (Integer)w[3] != highlight)
        g.drawLine((Integer)w[1], y + fm.getAscent() + 1, (Integer)w[1] + fm.stringWidth(s.trim()), y + fm.getAscent() + 1);
    }
    byte[] d = new byte[1 + 9 * W];
    d[0] = 3;
    for (int py = 0; py < H; py++)
      for (int px = 0; px < W; px++)
        if ((img.getRGB(px, py) & 0xffffff) == 0)
          d[1 + (py >> 3) * W + px] |= 1 << (py & 7);
    ds.send(new DatagramPacket(d, d.length, toolkit, 4444));
  }

  /** Notification: code at [1], lengths of the URL and stack-size strings at [3..4] and [5..6]. */
  void notify(int code, String url, String stack) throws IOException
  {
    byte[] u = url != null ? url.getBytes(StandardCharsets.UTF_8) : new byte[0];
    byte[] s = stack != null ? stack.getBytes(StandardCharsets.UTF_8) : new byte[0];
    byte[] d = new byte[9 + u.length + s.length];
    d[0] = 4;
    d[1] = (byte)code;
    d[3] = (byte)u.length;
    d[4] = (byte)(u.length >> 8);
    d[5] = (byte)s.length;
    d[6] = (byte)(s.length >> 8);
    System.arraycopy(u, 0, d, 9, u.length);
    System.arraycopy(s, 0, d, 9 + u.length, s.length);
    ds.send(new DatagramPacket(d, d.length, toolkit, 4444));
  }
}
