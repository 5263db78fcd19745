/*
 * Simulates a phone's keypad and LCD in a Swing panel, and talks to a separate phone program over
 * UDP on the local host. Button presses and control actions become small byte messages sent to
 * port 4445: key events, navigate home, load a URL, profile settings, the cache option and
 * shutdown. A listener thread reads replies on port 4444 and dispatches them on their first byte.
 * LCD refresh packets are queued and rendered one at a time on worker threads, then shown on the
 * Swing event thread; notifications set the ready and running flags. The socket is bound by the
 * listener thread and shared for sending, so any message sent before it exists is dropped.
 */
package com.nokia.wap.sdk.device.nmp;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// This class puts up a user interface that approximates the phone board.
// The buttons map to the most important buttons on the phone(I believe).
// The protocol used is sending byte arrays via a UDP packet to Nmp via 
// phonesw.exe
public class PhoneTester extends JPanel {

  /**
   * When true, sendByteArray prints a hex dump of every outgoing message.
   */
  private static boolean debug = false;

  private static boolean detail = true;

  /**
   * Static count of READY notifications, reset to zero by init.
   */
  private static int readyStateCount = 0;

  /**
   * Packet types go in byte 0 of every datagram; the LCD refresh type 3 is matched as a literal in
   * handleResponse.
   */
  private static final byte PCKT_KEY_EVENT = 1;

  private static final byte PCKT_TIMER_EVENT = 2;

  private static final byte PCKT_PHONE_MESSAGE = 4;

  /**
   * Outbound message codes, written to byte 2 of a phone-message packet.
   */
  private static final byte PHMSG_SETTINGS_REQ = 20;

  private static final byte PHMSG_SETTINGS_SET = 23;

  private static final byte PHMSG_OPTION_SET = 24;

  /**
   * Same value setCacheOn writes as a literal into byte 4 to select the cache option.
   */
  private static final byte PHMSG_OPTION_CACHE = 1;

  private static final byte PHMSG_NAVIGATE_HOME = 30;

  private static final byte PHMSG_NAVIGATE_TO = 31;

  private static final byte PHMSG_SHUT_DOWN = 96;

  /**
   * Inbound notification codes, read from byte 1 of a phone-message packet by
   * handlePhoneNotification.
   */
  private static final byte PHMSG_VAR_SET = 10;

  private static final byte PHMSG_VAR_CLEARED = 11;

  private static final byte PHMSG_HISTORY_PUSH = 12;

  private static final byte PHMSG_HISTORY_CLEARED = 13;

  private static final byte PHMSG_HISTORY_POP = 14;

  private static final byte PHMSG_SETTINGS_RSP = 21;

  private static final byte PHMSG_STATE_READY = 90;

  private static final byte PHMSG_STATE_RUNNING = 91;

  private static final byte PHMSG_STATE_STOPPED = 92;

  private static final byte PHMSG_DISPLAY_SIZE = 94;

  /**
   * Destination port for every message this class sends.
   */
  private static final int phoneSWPort = 4445;

  /**
   * Local port the listener socket binds to for replies.
   */
  private static final int UIPort = 4444;

  private Thread udpListenerThread;

  /**
   * Read on each pass of the listener loop; shutdown clears it so the loop ends within one receive
   * timeout.
   */
  private volatile boolean listenForDataFromPhoneExe;

  /**
   * Created on the listener thread but used for sending from the Swing thread, hence volatile.
   */
  private volatile DatagramSocket ds;

  /**
   * LCD packets wait here until a render thread takes one; every access synchronizes on the vector
   * itself.
   */
  private volatile Vector packetQueue;

  /**
   * Render threads hold this lock so frames are taken from the queue and drawn one at a time.
   */
  private final Object lcdRenderLock = new Object();

  /**
   * Colour for set bits in formatBitmap; null means white.
   */
  private Color background = null;

  ImagePanel m_image;

  /**
   * Set by init and shutdown; the ready and running flags below are set true by notifications from
   * the phone program.
   */
  private boolean phoneExeStarted;

  private boolean phoneExeReady;

  private boolean phoneExeRunning;

  private boolean phoneProcExited = true;

  // This is a list of the phone keys and the name of each key. The
  // phone will recieve a one byte hex value which identifies which key
  // has been pushed.
  public static final byte KEY_0 = 10;

  /**
   * Literals 01 to 07 are octal, which give the same values as their decimal forms.
   */
  public static final byte KEY_1 = 01;

  public static final byte KEY_2 = 02;

  public static final byte KEY_3 = 03;

  public static final byte KEY_4 = 04;

  public static final byte KEY_5 = 05;

  public static final byte KEY_6 = 06;

  public static final byte KEY_7 = 07;

  public static final byte KEY_8 = 8;

  public static final byte KEY_9 = 9;

  public static final byte KEY_HASH = 11;

  public static final byte KEY_STAR = 12;

  public static final byte KEY_POWER = 13;

  public static final byte KEY_SEND = 14;

  public static final byte KEY_END = 15;

  public static final byte KEY_UP = 23;

  public static final byte KEY_DOWN = 24;

  public static final byte KEY_SOFT_A = 25;

  public static final byte KEY_SOFT_B = 26;

  public static final byte KEY_ROLLER = 18;

  /**
   * Third byte of a key-event packet.
   */
  public static final byte KEY_PRESSED = 01;

  public static final byte KEY_RELEASED = 00;

  // Pixel dimensions of LCD.
  private int DISPLAY_PIXEL_WIDTH = 96;

  private int DISPLAY_PIXEL_HEIGHT = 65;

  /**
   * Key codes here repeat the KEY_ constants above; the code byte is what goes on the wire.
   */
  public static final PKey Key0 = new PKey((byte) 10, "0");

  public static final PKey Key1 = new PKey((byte) 01, "1");

  public static final PKey Key9 = new PKey((byte) 9, "9");

  public static final PKey KeyPower = new PKey((byte) 13, "POWER");

  public static final PKey KeySoftA = new PKey((byte) 25, "SOFT A");

  public static final PKey KeySoftB = new PKey((byte) 26, "SOFT B");

  public static final PKey KeyUp = new PKey((byte) 23, "UP");

  public static final PKey KeyDown = new PKey((byte) 24, "DOWN");

  public static final PKey KeyMiddle = new PKey((byte) 18, "MIDDLE");

  final PKey AllKeys[] = { Key0, Key1, Key9, KeySoftA, KeySoftB, KeyPower };

    // Use profiles for profile information.
  private Profile profiles[] = new Profile[5];

  /**
   * Sent to the phone program as 100 plus this index.
   */
  private int activeProfile;

  PhoneTester() {
    super();

    // Set a seperate thread to listen to port 4444 for LCD strings
    // from the C++ version of Nmp.
    udpListenerThread = null;
    listenForDataFromPhoneExe = false;
    ds = null;

    // Holds datagram packets only; the initial capacity of 10 grows as needed.
    packetQueue = new Vector(10);

    activeProfile = 0;

    // Names run "Profile 1" to "Profile 5", one more than the slot index.
    for (int i = 0; i < 5; i++)
    {
      profiles[i] = new Profile();
      profiles[i].setName(i + 1);
    }

    // The GUI is built before init starts the listener, so m_image exists before any LCD frame can
    // arrive.
    createGUI();

    // Attemp to initialize the Nmp.
    this.init();
  }

  /**
   * Appends at the tail; getPacketFromQueue takes from the head, so frames are drawn in arrival
   * order.
   */
  private void addPacketToQueue(DatagramPacket packet) {
    synchronized (packetQueue) {
      packetQueue.addElement(packet);
    }
  }

  /**
   * Does nothing if a socket exists. The 500 ms timeout makes receive return regularly so the
   * listener can see a cleared flag; if binding fails, ds stays null, the error is only logged,
   * and sendByteArray then drops every message.
   */
  private void createDatagramSocket() {
    if (ds != null) {
      return;
    }

    // Create socket to listen for return strings from phonesw.exe
    try {
      ds = new DatagramSocket(UIPort);
      ds.setSoTimeout(500);
    } catch (SocketException e) {
      debugOut("Can't create UDP port " + e.getMessage());
    }
  }

  /**
   * Two columns side by side: control buttons in a one-column grid on the left, the LCD and
   * navigation keys stacked on the right.
   */
  private void createGUI() {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new GridLayout(0, 1, 5, 5));
    JPanel imagePanel = new JPanel();
    imagePanel.setLayout(new BoxLayout(imagePanel, BoxLayout.Y_AXIS));
    add(controlPanel);
    add(imagePanel);

    // Hook up image display to a panel
    JPanel screen = new JPanel();
    screen.setLayout(new BoxLayout(screen, BoxLayout.X_AXIS));
    m_image = new ImagePanel(this);
    m_image.setDoubleBuffered(true);

    screen.add(Box.createHorizontalGlue());
    screen.add(m_image);
    screen.add(Box.createHorizontalGlue());

    JPanel arrowPanel = new JPanel();
    arrowPanel.setLayout(new GridLayout(1, 3, 5, 5));
    JButton softA = new JButton("Soft A");
    // A change listener fires on every button model change, including rollover and arming, so one
    // click can send more than one press or release message.
    softA.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if (((JButton) e.getSource()).getModel().isPressed())
          sendKeyEvent(KeySoftA, true);
        else
          sendKeyEvent(KeySoftA, false);
      }
    });

    JButton softB = new JButton("Soft B");
    softB.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if (((JButton) e.getSource()).getModel().isPressed())
          sendKeyEvent(KeySoftB, true);
        else
          sendKeyEvent(KeySoftB, false);
      }
    });

    JPanel arrows = new JPanel();
    arrows.setLayout(new GridLayout(3, 1, 5, 5));
    JButton arrowUp = new JButton("<UP>");
    arrowUp.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if (((JButton) e.getSource()).getModel().isPressed())
          sendKeyEvent(KeyUp, true);
        else
          sendKeyEvent(KeyUp, false);
      }
    });

    JButton arrowMiddle = new JButton("<MIDDLE>");
    arrowMiddle.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if (((JButton) e.getSource()).getModel().isPressed())
          sendKeyEvent(KeyMiddle, true);
        else
          sendKeyEvent(KeyMiddle, false);
      }
    });

    JButton arrowDown = new JButton("<DOWN>");
    arrowDown.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if (((JButton) e.getSource()).getModel().isPressed())
          sendKeyEvent(KeyDown, true);
        else
          sendKeyEvent(KeyDown, false);
      }
    });

    arrows.add(arrowUp);
    arrows.add(arrowMiddle);
    arrows.add(arrowDown);

    arrowPanel.add(softA);
    arrowPanel.add(arrows);
    arrowPanel.add(softB);

    imagePanel.add(new JLabel("PHONE IMAGE", JLabel.CENTER));
    imagePanel.add(screen);
    imagePanel.add(arrowPanel);

    // Set up control panel to exercise phone.
    JButton power = new JButton("POWER");
    power.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if (((JButton) e.getSource()).getModel().isPressed())
          sendKeyEvent(KeyPower, true);
        else
          sendKeyEvent(KeyPower, false);
      }
    });

    JButton profile = new JButton("Profile");
    // An action listener fires once per completed click, unlike the key buttons above.
    profile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        sendProfilesToPhoneSW();
      }
    });

    // Despite the variable name, this button sends key 1 press and release events.
    JButton dumpData = new JButton("1");
    dumpData.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if (((JButton) e.getSource()).getModel().isPressed())
          sendKeyEvent(Key1, true);
        else
          sendKeyEvent(Key1, false);
      }
    });

    JButton cacheOn = new JButton("CacheOn");
    cacheOn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setCacheOn(true);
      }
    });

    JButton homePage = new JButton("Home");
    homePage.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        goHome();
      }
    });

    JButton shutdown = new JButton("Shutdown");
    shutdown.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        sendShutdown();
      }
    });

    JButton exit = new JButton("EXIT Tester");
    exit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.exit(0);
      }
    });

    controlPanel.add(new JLabel("PHONE BUTTONS", JLabel.CENTER));
    controlPanel.add(Box.createVerticalGlue());
    controlPanel.add(power);
    controlPanel.add(cacheOn);
    controlPanel.add(profile);
    controlPanel.add(homePage);
    controlPanel.add(dumpData);
    controlPanel.add(shutdown);
    controlPanel.add(Box.createVerticalGlue());
    controlPanel.add(exit);
  }

  private void debugOut(String str) {
    System.out.println("PhoneTest: " + str);
  }

  private void detailOut(String str) {
    System.out.println("PhoneTest: " + str);
  }

  /**
   * Returns the URL unchanged; loadURL passes every URL through here.
   */
  private String encodeServerSimUrl(String rawUrl) {
    return rawUrl;
  }

  /**
   * Converts the data sent back from NMP to a format that can be understood by
   * the PC. NMP sends the image as a 1 bit per pixel array. Each column of
   * pixels is represented by a byte. The 0th bit is the top left pixel, the 7th
   * bit is the seventh pixel down.
   */
  private BufferedImage formatBitmap(byte[] data) {
    // First set up a representation of the phone display.
    final int atype = BufferedImage.TYPE_INT_ARGB;

    // Do not belive the width that the message packets send back!

    // Create array for data to be translated to.
    // Row length in bytes, rounded up to a multiple of 16 pixels.
    final int byteWidth = (DISPLAY_PIXEL_WIDTH + 15 & 0xfff0) >> 3;
    // Bytes per row actually read below; equals byteWidth when the width is a multiple of 16, as
    // 96 is.
    int stndWidth = 0;
    int i = 0;
    int j = 0;
    int lastBtRot = 0;

    byte[] startmask = new byte[1];
    startmask[0] = (byte) 0x80;

    // Starts all zero; translateData then sets or clears every pixel bit inside the display width.
    byte[] tempbuff = new byte[DISPLAY_PIXEL_HEIGHT * byteWidth];

    translateData(tempbuff, data);

    // For width 96, 96 % 8 is 0, so stndWidth is 12 and lastBtRot 0; for width 100, lastBtRot is 4
    // and stndWidth 13, and the last byte draws only 4 pixels.
    if (DISPLAY_PIXEL_WIDTH % 8 > 0) {
      lastBtRot = 8 - DISPLAY_PIXEL_WIDTH % 8;
      stndWidth = (DISPLAY_PIXEL_WIDTH + lastBtRot) / 8;
    } else {
      stndWidth = DISPLAY_PIXEL_WIDTH / 8;
    }

    BufferedImage image = new BufferedImage(DISPLAY_PIXEL_WIDTH,
        DISPLAY_PIXEL_HEIGHT, atype);

    // Load the image.
    Color black = Color.black;

    Color white = null;
    if (background != null)
      white = background;
    else
      white = Color.white;

    // Writes each pixel once, row by row, into a width by height ARGB image.
    for (j = 0; j < DISPLAY_PIXEL_HEIGHT; j++) {
      for (i = 0; i < stndWidth; i++) {
        // Set bits are drawn in the background colour, clear bits in black.

        int numb = 8;

        if (lastBtRot > 0 && i == stndWidth - 1)
          numb = 8 - lastBtRot;

        for (int k = 0; k < numb; k++) // Test each bit, most significant first.
        {
          // Bit 7 - k means bit 7 is pixel i*8 and bit 0 is pixel i*8+7; for i = 2, k = 3 this
          // tests bit 4 of byte j*12+2 and sets pixel x = 19.
          Color index = (((tempbuff[j * stndWidth + i] >> 7 - k & 1) == 1) ? white : black);

          image.setRGB((i * 8) + k, j, index.getRGB());
        }
      }
    }

    return image;
  }

  /**
   * Returns the oldest queued packet and removes it, or null when the queue is empty; both steps
   * happen under one lock so two render threads cannot take the same packet.
   */
  private DatagramPacket getPacketFromQueue() {
    DatagramPacket packet = null;

    synchronized (packetQueue) {
      try {
        packet = (DatagramPacket) packetQueue.firstElement();
      } catch (NoSuchElementException nse) {
        // This just means the queue is empty, return a null packet.
        packet = null;
      }
      // Removal matches the packet object it just read, so a failed removal means the packet was
      // not taken and null is returned.
      if (packet != null && !packetQueue.removeElement(packet))
        packet = null;
    }

    return packet;
  }

  /**
   * An 8-byte message whose only non-zero bytes are the packet type and the navigate-home code.
   */
  public void goHome() {

    byte[] bytes = new byte[8];
    bytes[0] = PCKT_PHONE_MESSAGE;
    bytes[1] = 0x00;
    bytes[2] = PHMSG_NAVIGATE_HOME;
    bytes[3] = 0;
    bytes[4] = 0;
    bytes[5] = 0;
    bytes[6] = 0;
    bytes[7] = 0;
    debugOut("-> 7110: Go Home");

    sendByteArray(bytes);
  }

  /**
   * Decodes up to three length-prefixed strings from the payload, then logs by notification code;
   * only READY and RUNNING change state.
   */
  private void handlePhoneNotification(byte[] data) {
    // Byte[0] is Phone Message Type.
    // Byte[1] is the notification code.
    // Bytes 3-4, 5-6 and 7-8 hold the lengths of the URL, stack size and
    // variable name strings, which follow from byte[9] on.

    byte hmvalue = data[1];
    String urlStr = null;
    String stackSzStr = null;
    String varNameStr = null;

    // Strings are packed back to back, so each present string moves loc past itself and an absent
    // one takes no space.
    int loc = 9;
    // Lengths are 16-bit little-endian and unsigned: data[3] = 0x05 and data[4] = 0x01 give 0x0105
    // = 261.
    int length = ((data[4] & 0xff) << 8) | (data[3] & 0xff);

    if (length > 0) {
      // Decoded with the platform default charset.
      urlStr = new String(data, loc, length);
      loc += length;
    }

    length = ((data[6] & 0xff) << 8) | (data[5] & 0xff);
    Integer stackTemp = null;
    if (length > 0) {
      // check for integer here
      stackSzStr = new String(data, loc, length);
      loc += length;
    }

    length = ((data[8] & 0xff) << 8) | (data[7] & 0xff);
    if (length > 0) {
      varNameStr = new String(data, loc, length);
      loc += length;
    }

    switch (hmvalue) {

    case PHMSG_VAR_SET:
      detailOut("<-  7110: Set variable ");
      break;

    case PHMSG_VAR_CLEARED:
      detailOut("<- 7110: Clear variables ");
      break;

    case PHMSG_HISTORY_PUSH:

      detailOut("<- 7110: History push ");
      stackTemp = null;
      try {
        // A missing stack-size string also throws NumberFormatException, so the URL is printed
        // only when the stack size parses.
        stackTemp = new Integer(stackSzStr);
      } catch (NumberFormatException e) {
        debugOut("Invalid stack-size sent from phone");
        break;
      }

      debugOut("\tURL: " + urlStr);

      break;

    case PHMSG_HISTORY_CLEARED:
      detailOut("<- 7110: History Clear ");
      break;

    case PHMSG_HISTORY_POP:

      detailOut("<- 7110: History pop ");
      break;

    case PHMSG_SETTINGS_RSP:

      detailOut("<- 7110: Phone Settings...");
      break;

    // Only this case and RUNNING record state; STOPPED leaves both flags as they were.
    case PHMSG_STATE_READY:
      readyStateCount++;
      detailOut("<- 7110: Phone is READY... [" + readyStateCount + "x]");
      phoneExeReady = true;
      break;

    case PHMSG_STATE_RUNNING:

      detailOut("<- 7110: Phone is RUNNING...");
      phoneExeRunning = true;
      break;

    case PHMSG_STATE_STOPPED:

      detailOut("<- 7110: Phone is STOPPED...");
      break;

    case PHMSG_DISPLAY_SIZE:

      detailOut("<- 7110: LCD display width and height");
      break;

    default:
      detailOut("<- 7110: Unknown!! Value = " + hmvalue);
    }
  }

  /**
   * Dispatches on byte 0 of the received buffer; the payload length is not checked, so code
   * reading past the real data sees zero bytes left from the fresh buffer.
   */
  private void handleResponse(DatagramPacket packet) {
    byte[] data = packet.getData();

    byte messageType = data[0];

    switch (messageType) {
    case PCKT_PHONE_MESSAGE: {
      handlePhoneNotification(data);
      break;
    }

    case 0:
    case PCKT_KEY_EVENT: {
      detailOut("<- 7110: Unhandled msg received from phonesw.exe...");
      break;
    }

    case PCKT_TIMER_EVENT: {
      detailOut("<- 7110: Timer Request received from phonesw.exe...");
      break;
    }

    // The packet is queued before its thread starts, so each render thread always finds at least
    // the frame it was started for.
    case 3: { // LCD REfresh message
      detailOut("<- 7110: LCD Refresh");
      addPacketToQueue(packet);
      // One thread per refresh keeps bitmap conversion off the listener, so receiving continues
      // while frames are drawn.
      Thread t = new Thread(new Runnable() {
        public void run() {
          synchronized (lcdRenderLock) {
          DatagramPacket packet = getPacketFromQueue();
          BufferedImage img = formatBitmap(packet.getData());
          // Exactly twice the 96 by 65 LCD size in each direction.
          final Image scaledImage = img.getScaledInstance(192, 130,
              Image.SCALE_FAST);

          // The Swing component is touched only on the event dispatch thread.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              System.out.print(".");
              m_image.setImage(scaledImage);
              m_image.repaint();
            }
          });
          }
        }
      }, "Mediator7110-LCDRefresh");
      t.start();
      break;
    }

    default:
      detailOut("Unknown messageType: " + messageType);
    }
  }

  /**
   * Resets the ready counter and state flags and starts the listener; called once from the
   * constructor.
   */
  private void init() {
    readyStateCount = 0;

    debugOut(" creating UDP listener...");
    initializeUdpListener();
    phoneExeStarted = true;
    phoneExeReady = false;
    phoneExeRunning = false;
    debugOut("Phone Tester is ready...");
  }

  /**
   * The thread binds the socket if needed, then receives until the flag is cleared or a
   * non-timeout I/O error occurs.
   */
  private void initializeUdpListener() {
    udpListenerThread = new Thread(new Runnable() {
      public void run() {
        debugOut("Starting Mediator7110.run()...");

        byte[] data = null;
        data = new byte[4096]; // 4k

        if (ds == null) {
          createDatagramSocket();
        }

        while (listenForDataFromPhoneExe) {
          DatagramPacket dp = null;
          // A fresh buffer each pass matters because LCD packets stay in the queue for another
          // thread, and reusing one array would let the next receive overwrite a frame not yet
          // drawn.
          data = new byte[2000];
          dp = new DatagramPacket(data, data.length);

          try {
            // A timeout throws a subclass of InterruptedIOException, caught below so the loop
            // re-checks the flag.
            ds.receive(dp);
          } catch (InterruptedIOException e) {
            // If there are no packets the socket will just
            // continue to listen for incoming packets.
            continue;
          } catch (IOException e) {
            debugOut("Mediator7110: Can't receive data " + e.getMessage());
            // Any other receive error ends the listener thread for good; nothing restarts it.
            break;
          }
          if (dp != null)
            handleResponse(dp);
        }

        debugOut("Mediator7110.udpListenerThread has shut down");

      }

    }, "Mediator7110.UDPListener");

    // Set before start so the thread's first check of the loop condition succeeds.
    listenForDataFromPhoneExe = true;
    udpListenerThread.start();
  }

  /**
   * Sends a navigate-to message carrying the URL as UTF-8 with a zero terminator.
   */
  public void loadURL(String URL) {
    debugOut("loadURL(" + URL + ")");

    String encodedURL = encodeServerSimUrl(URL);

    // Byte format for load URL is as follows.
    // Let n = length of the URL
    // Byte 0: PCKT_PHONE_MESSAGE.
    // Byte 1: Reserved.
    // Byte 2: type.
    // Bytes 3 -> 5: Reserved.
    // Bytes 6 -> 7: length of the string data, low byte first.
    // Bytes 8 -> n+8: string data, null terminated.
    int modifier = 1; // Need to inclue null terminated character.
    // Length counts encoded bytes, not characters, plus one for the terminator.
    int messageSize = encodedURL.getBytes(Charset.forName("UTF-8")).length + modifier;

    // For "a.wml", messageSize is 6, the array is 16 bytes, lb is 6 and hb 0, the URL fills bytes
    // 8 to 12 and the terminator is byte 13; the last two bytes stay zero.
    byte[] bytes = new byte[10 + messageSize];
    byte lb = (byte) (messageSize & 0x00FF);
    byte hb = (byte) ((messageSize & 0xFF00) >> 8);

    byte sBytes[] = null;

    try {
      sBytes = encodedURL.getBytes("UTF8");
    } catch (UnsupportedEncodingException e) {
    } catch (Exception e2) {
    }

    bytes[0] = PCKT_PHONE_MESSAGE;
    bytes[1] = 0x00;
    bytes[2] = PHMSG_NAVIGATE_TO;
    bytes[3] = 0;
    bytes[4] = 0;
    bytes[5] = 0;
    bytes[6] = lb;
    bytes[7] = hb;

    // Copies only the URL bytes; the terminator is written separately just after.
    for (int i = 0; i < messageSize - modifier; i++) {
      bytes[8 + i] = sBytes[i];
    }

    bytes[8 + messageSize - modifier] = 0;

    detailOut("-> 7110: Load URL " + encodedURL);

    sendByteArray(bytes);
  }

  /**
   * With no arguments the five default profiles are kept; exactly three replace profile slot 0's
   * name, gateway and homepage; any other count prints usage and exits with status 1.
   */
  public static void main(String[] args) {

    PhoneTester pApp = new PhoneTester();

    // If you want, add arguments to set a default profile and home page and
    // gateway.

    if (args.length > 0) {
      if (args.length == 3) {
        pApp.profiles[0].setName(new String(args[0]));
        pApp.profiles[0].setGateway(new String(args[1]));
        pApp.profiles[0].setHomepage(new String(args[2]));
        System.out
            .println("Setting default profile to "
                + pApp.profiles[0].toString());
      } else {
        System.out
            .println("Usage: PhoneTester [default_profile_name gateway_host homepage_url]");
        System.exit(1);
      }
    }

    JFrame appFrame = new JFrame("Phone Tester");
    // The constructor has already started the listener thread before this frame is shown.
    appFrame.getContentPane().add(pApp, "Center");
    appFrame.setSize(400, 400);
    appFrame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    appFrame.setVisible(true);
  }

  /**
   * Byte 4 holds 100 plus the active index, so active profile 2 is sent as 102, apart from the
   * slot indices 0 to 4 that sendProfile writes there.
   */
  private void sendActiveProfile() {

    // Format of Phone Message:
    // Byte[0] is message Type.
    // Byte[1] is reserved.
    // Integer type message follows starting in byte[2]
    // 4 bytes of number.

    byte[] bytes = new byte[8];
    bytes[0] = PCKT_PHONE_MESSAGE;
    bytes[1] = 0x00;
    bytes[2] = PHMSG_SETTINGS_SET;
    bytes[3] = 0;
    bytes[4] = (byte) (100 + activeProfile);
    bytes[5] = 0;
    bytes[6] = 0;
    bytes[7] = 0;
    detailOut("-> 7110: Set Active Profile");

    sendByteArray(bytes);

  }

  /**
   * Every outgoing message passes through here; it is sent to the local host on port 4445 from the
   * listening socket, so replies come back to port 4444.
   */
  private void sendByteArray(byte[] bytesValues) {
    if (debug) {
      debugOut("Byte Array Contents:");
      for (int i = 0; i < bytesValues.length; i++) {
        // Negative bytes are masked to 0 to 255 so the hex text has no minus sign.
        int b = bytesValues[i];
        String hex;
        if (b < 0) {
          b = (b & 0xff);
          hex = Integer.toString(b, 16);
        } else
          hex = Integer.toString(b, 16);

        if (hex.length() == 1)
          debugOut(" 0");
        else
          debugOut(" ");

        debugOut(hex);

        if ((i + 1) % 10 == 0)
          debugOut("\n");
      }
      debugOut("\n");
    }
    // No socket means the message is silently dropped.
    if (ds == null)
      return;

    try {
      InetAddress toAddress = InetAddress.getLocalHost();
      DatagramPacket dp = new DatagramPacket(bytesValues, bytesValues.length,
          toAddress, phoneSWPort);
      ds.send(dp);
    } catch (UnknownHostException e) {
      debugOut("sendByteArray: " + e.getMessage());
    } catch (SocketException e) {
      debugOut("sendByteArray: " + e.getMessage());
    } catch (IOException e) {
      debugOut("sendByteArray: " + e.getMessage());
    }
  }

  /**
   * A 3-byte packet: key-event type, the key's code, then 1 for press or 0 for release.
   */
  public void sendKeyEvent(PKey key, boolean press) {
    byte kVal = key.code;
    int keyState = 0;

    if (press)
      keyState = KEY_PRESSED;

    byte[] bytes = new byte[3];
    bytes[0] = PCKT_KEY_EVENT;
    bytes[1] = kVal;
    bytes[2] = (byte) keyState;

    if (press)
      detailOut("-> 7110: press " + key.name);
    else
      detailOut("-> 7110: release " + key.name);

    sendByteArray(bytes);
  }

  /**
   * Builds a fixed 776-byte settings message for one profile slot.
   */
  private void sendProfile(int index) {
    // Nmp expects an 8 byte header followed by three null terminated
    // 256 byte fields: profile name, home page and gateway.
    final int PROFILE_SETTINGS_SIZE = 0x307; // Length sent in the header.

    // The header length 0x307 = 775 is one less than the buffer, whose last byte can hold the
    // gateway terminator.
    byte[] profile = new byte[PROFILE_SETTINGS_SIZE + 1];

    byte lb = (byte) (PROFILE_SETTINGS_SIZE & 0x00FF);
    byte hb = (byte) ((PROFILE_SETTINGS_SIZE & 0xFF00) >> 8);

    profile[0] = PCKT_PHONE_MESSAGE;
    profile[1] = 0x00;
    profile[2] = PHMSG_SETTINGS_SET;
    profile[3] = 0;
    profile[4] = (byte) index; // Index in list of profiles.
    profile[5] = 0;
    profile[6] = lb;
    profile[7] = hb;

    int i;

    // Each char is cast to its low 8 bits; a string must stay under 256 chars so its terminator
    // lands inside its own field.
    for (i = 0; i < profiles[index].name.length(); i++) {
      profile[8 + i] = (byte) profiles[index].name.charAt(i);
    }
    profile[8 + i] = 0; // Regardless of platform, need to end
    // string with null terminator.

    for (i = 0; i < profiles[index].homepage.length(); i++) {
      // Homepage field starts at 0x108 = 264, 256 bytes after the name field at 8.
      profile[0x108 + i] = (byte) profiles[index].homepage.charAt(i);
    }
    profile[0x108 + i] = 0;

    for (i = 0; i < profiles[index].gateway.length(); i++) {
      // Gateway field starts at 0x208 = 520 and ends at the buffer's last byte, 775.
      profile[0x208 + i] = (byte) profiles[index].gateway.charAt(i);
    }

    profile[0x208 + i] = 0;

    detailOut("-> 7110: Send Profile");

    sendByteArray(profile);
  }

  /**
   * Sends all five slots, 0 to 4, then the active-profile message.
   */
  public void sendProfilesToPhoneSW() {

    for (int i = 0; i < 5; i++) {
      sendProfile(i);
    }

    // Write the a dummy active profile message.
    sendActiveProfile();

  }

  /**
   * An 8-byte message whose only non-zero bytes are the packet type and the shutdown code.
   */
  public void sendShutdown() {
    // Format of Phone Message:
    // Byte[0] is message Type.
    // Byte[1] is reserved.
    // Integer type message follows starting in byte[2]
    // 4 bytes of number.

    byte[] bytes = new byte[8];
    bytes[0] = PCKT_PHONE_MESSAGE;
    bytes[1] = 0x00;
    bytes[2] = PHMSG_SHUT_DOWN;
    bytes[3] = 0;
    bytes[4] = 0;
    bytes[5] = 0;
    bytes[6] = 0;
    bytes[7] = 0;
    debugOut("-> 7110: Shutdown!");

    sendByteArray(bytes);
  }

  /**
   * Stores the new index and sends it right away.
   */
  public void setActive(Integer index) {
    activeProfile = index.intValue();

    // Write the a dummy active profile message.
    sendActiveProfile();
  }

  /**
   * Byte 4 selects the cache option, byte 6 gives a value length of one byte, and byte 8 carries 1
   * for true or 0 for false.
   */
  public void setCacheOn(boolean value) {

    // Format of Phone Message:
    // Byte[0] is message Type.
    // Byte[1] is reserved.
    // Byte[2] is the option-set message code.
    // byte[4] is the cache option, byte[6] the length of its value.
    // byte[8] is boolean value from Cache Check Box
    byte val = 00;

    byte[] bytes = new byte[9];
    bytes[0] = PCKT_PHONE_MESSAGE;
    bytes[1] = 0x00;
    bytes[2] = PHMSG_OPTION_SET;
    bytes[3] = 0;
    bytes[4] = 1;
    bytes[5] = 0;
    bytes[6] = 1;
    bytes[7] = 0;

    if (value)
      val = 1;

    bytes[8] = val;
    detailOut("-> 7110: Set Cache On");

    sendByteArray(bytes);
  }

  /**
   * Stops the listener before closing the socket, then clears the state flags.
   */
  private void shutdown() {
    debugOut("shutting down");

    if (udpListenerThread == null)
      debugOut("UDP Thread has shut down unexpectedly");

    if (listenForDataFromPhoneExe) {
      listenForDataFromPhoneExe = false;

      // Joins in 100 ms steps until the thread ends; with the 500 ms receive timeout this waits
      // about one timeout at most.
      while (udpListenerThread.isAlive()) {
        try {
          udpListenerThread.join(100); // wait no longer than 100ms
        } catch (InterruptedException e) {
        }
      }

      udpListenerThread = null;

      if (ds != null) {
        ds.disconnect();
        ds.close();
        ds = null;
      }

    }

    debugOut("Shutting down.");
    phoneExeStarted = false;
    phoneExeReady = false;
    phoneExeRunning = false;
  }

  /**
   * Turns the column-packed LCD bits into row-packed bytes of byteWidth per row, inverting each
   * bit.
   */
  private void translateData(byte[] pBuffer, byte[] bitPlane) {
    // Row length in bytes, rounded up to a multiple of 16 pixels.
    final int byteWidth = (DISPLAY_PIXEL_WIDTH + 15 & 0xfff0) >> 3;

    byte mask;

    for (int x = 0; x < DISPLAY_PIXEL_WIDTH; x++) {
      for (int y = 0; y < DISPLAY_PIXEL_HEIGHT; y++) {
        // Leftmost pixel of each byte is bit 7: x = 10 gives 0x80 >> 2 = 0x20.
        mask = (byte) (0x80 >> (x & 7));

        // For x = 10, y = 12 this is 12 * 12 + 1 = 145.
        int index = (y * byteWidth) + (x >> 3);
        int currentValue = pBuffer[index];
        // Byte 0 of the packet is its type, so columns start at offset 1; each band of 8 rows
        // takes width bytes, giving (1 * 96 + 1) + 10 = 107 for x = 10, y = 12, and bit y & 7 = 4
        // of that byte is the pixel.
        int bspd = bitPlane[((y >> 3) * DISPLAY_PIXEL_WIDTH + 1) + x];
        int temp = (1 << (y & 7));
        // A set LCD bit clears the output bit, which formatBitmap then draws in black.
        if ((bspd & temp) != 0)
          pBuffer[index] = (byte) (currentValue & ~mask);
        else
          pBuffer[index] = (byte) (currentValue | mask);

      }
    }
  }

  /**
   * A key's wire code paired with the label used in log lines.
   */
  public static class PKey {
    public String name;

    public byte code;

    public PKey(byte kval, String n) {
      code = kval;
      name = n;
    }
  }

  /**
   * Defaults used until renamed or overridden from the command line.
   */
  private class Profile {
    String name = new String("Profile X");

    String gateway = new String("127.0.0.1");

    String homepage = new String("http://toolkit/wap_root/info.wml");

    Profile() {

    }

    public void setGateway(String temp) {
      gateway = temp;
    }

    public void setHomepage(String temp) {
      homepage = temp;
    }

    /**
     * Builds names of the form "Profile 3".
     */
    public void setName(int a) {
      name = new String("Profile " + a);
    }

    public void setName(String temp) {
      name = temp;
    }

    public String toString() {
      return new String("Name: " + name + " Gateway: " + gateway
          + " Homepage: " + homepage);
    }
  }

  /**
   * Draws the most recent LCD frame at its top-left corner.
   */
  static class ImagePanel extends JPanel {
    private final PhoneTester owner;

    private Image m_img;

    private int img_width;

    private int img_height;

    ImagePanel(PhoneTester pApp) {
      owner = pApp;
      m_img = null;
      img_height = 0;
      img_width = 0;
    }

    public void paintComponent(Graphics g) {
      // Lets assume single image for simplicity.
      if (m_img != null)
        g.drawImage(m_img, 0, 0, Color.black, this);
    }

    public void setImage(Image img) {
      setBackground(Color.gray);
      setOpaque(false);
      m_img = img;

      if (m_img != null) {
        // Image.getWidth and getHeight return -1 while the size is not yet known, which a scaled
        // image can report at first.
        img_width = m_img.getWidth(this);
        img_height = m_img.getHeight(this);

        System.out.println("setImage: Ht: " + img_height + " Wd" + img_width);
      }
    }

  }
}
