package com.nokia.wap.sdk.device.nmp;

import com.nokia.wap.sdk.util.HelperProcess;
import com.nokia.wap.sdk.util.MessageWriters;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Runs a phone's own software (EXEC_NAME, in the device's folder) and talks to it over UDP: the
 * toolkit listens on port 4444 and sends to port 4445 of the local host (see PhoneTester). Key,
 * navigate, profile and shutdown packets go out; LCD frames and state, history and variable
 * notifications come back and are handed to the NokiaDevice.
 */
public abstract class DeviceMediator
    implements MessageWriters
{
    protected String EXEC_NAME;
    protected String PHONE_ID;

    static final byte PCKT_KEY_EVENT = 1;
    static final byte PCKT_TIMER_EVENT = 2;
    static final byte PCKT_LCD_REFRESH = 3;
    static final byte PCKT_PHONE_MESSAGE = 4;
    static final byte PHMSG_SETTINGS_SET = 23;
    static final byte PHMSG_NAVIGATE_TO = 31;
    static final byte PHMSG_SHUT_DOWN = 96;
    static final byte PHMSG_VAR_SET = 10;
    static final byte PHMSG_VAR_CLEARED = 11;
    static final byte PHMSG_HISTORY_PUSH = 12;
    static final byte PHMSG_HISTORY_CLEARED = 13;
    static final byte PHMSG_HISTORY_POP = 14;
    static final byte PHMSG_STATE_READY = 90;
    static final byte PHMSG_STATE_RUNNING = 91;
    static final byte PHMSG_STATE_STOPPED = 92;
    static final byte KEY_POWER = 13;

    static final int phoneSWPort = 4445;
    static final int UIPort = 4444;
    static final int DISPLAY_PIXEL_WIDTH = 96;
    static final int DISPLAY_PIXEL_HEIGHT = 65;

    private final NokiaDevice phone;
    private DatagramSocket ds;
    private Thread udpListenerThread;
    private volatile boolean listenForDataFromPhoneExe;
    private HelperProcess process;
    volatile boolean phoneExeStopped;

    protected DeviceMediator(NokiaDevice phone)
    {
        this.phone = phone;
    }

    /** Sets EXEC_NAME and PHONE_ID. */
    protected abstract void onOpen();

    /**
     * Binds the toolkit's UDP port, starts the listener and then the phone software in dir.
     * @return false if the port cannot be bound
     */
    boolean start(File dir)
    {
        try
        {
            ds = new DatagramSocket(UIPort);
            ds.setSoTimeout(500);
        }
        catch (IOException e)
        {
            ErrorMsg.println("Mediator" + PHONE_ID + ": Can't create UDP port " + UIPort + ": " + e.getMessage());
            return false;
        }
        phoneExeStopped = false;
        listenForDataFromPhoneExe = true;
        udpListenerThread = new Thread("Mediator" + PHONE_ID + ".UDPListener") {
            public void run() {
                while (listenForDataFromPhoneExe)
                {
                    DatagramPacket dp = new DatagramPacket(new byte[2000], 2000);
                    try
                    {
                        ds.receive(dp);
                    }
                    catch (InterruptedIOException e)
                    {
                        continue;
                    }
                    catch (IOException e)
                    {
                        break;
                    }
                    handleResponse(dp.getData());
                }
            }
        };
        udpListenerThread.start();
        process = new HelperProcess("\"" + new File(dir, EXEC_NAME).getAbsolutePath() + "\"", dir.getPath());
        process.start();
        return true;
    }

    void handleResponse(byte[] data)
    {
        switch (data[0])
        {
        case PCKT_PHONE_MESSAGE:
            handlePhoneNotification(data);
            break;
        case PCKT_LCD_REFRESH:
            phone.setLCDImage(formatBitmap(data));
            break;
        case PCKT_TIMER_EVENT:
            DetailMsg.println("<- " + PHONE_ID + ": Timer Request received from " + EXEC_NAME);
            break;
        default:
            DetailMsg.println("<- " + PHONE_ID + ": Unhandled msg received from " + EXEC_NAME);
        }
    }

    /** The LCD bitmap is bands of 8 rows; bit (y & 7) of byte 1 + (y >> 3) * 96 + x is a dark pixel. */
    static BufferedImage formatBitmap(byte[] data)
    {
        BufferedImage image = new BufferedImage(DISPLAY_PIXEL_WIDTH, DISPLAY_PIXEL_HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < DISPLAY_PIXEL_HEIGHT; y++)
            for (int x = 0; x < DISPLAY_PIXEL_WIDTH; x++)
                image.setRGB(x, y, ((data[(y >> 3) * DISPLAY_PIXEL_WIDTH + 1 + x] >> (y & 7)) & 1) != 0 ? 0 : 0xffffff);
        return image;
    }

    /**
     * Notification code at [1]; little-endian lengths of the URL, stack size and variable name
     * strings at [3..4], [5..6] and [7..8]; the strings follow one another from [9].
     */
    void handlePhoneNotification(byte[] data)
    {
        String[] s = new String[3];
        int loc = 9;
        for (int i = 0; i < 3; i++)
        {
            int length = ((data[4 + 2 * i] & 0xff) << 8) | (data[3 + 2 * i] & 0xff);
            if (length > 0)
            {
                s[i] = new String(data, loc, length, StandardCharsets.UTF_8);
                loc += length;
            }
        }

        switch (data[1])
        {
        case PHMSG_VAR_SET:
            phone.variableChanged(s[2], s[0]);
            break;
        case PHMSG_VAR_CLEARED:
        case PHMSG_HISTORY_CLEARED:
            phone.newContext();
            break;
        case PHMSG_HISTORY_PUSH:
            DetailMsg.println("<- " + PHONE_ID + ": History push " + s[0]);
            phone.historyPushed(s[0]);
            break;
        case PHMSG_HISTORY_POP:
            phone.historyPopped();
            break;
        case PHMSG_STATE_READY:
            DetailMsg.println("<- " + PHONE_ID + ": Phone is READY...");
            sendProfile(phone.getProfile());
            sendKeyEvent(KEY_POWER, true);
            sendKeyEvent(KEY_POWER, false);
            break;
        case PHMSG_STATE_RUNNING:
            DetailMsg.println("<- " + PHONE_ID + ": Phone is RUNNING...");
            break;
        case PHMSG_STATE_STOPPED:
            DetailMsg.println("<- " + PHONE_ID + ": Phone is STOPPED...");
            phoneExeStopped = true;
            break;
        default:
            DetailMsg.println("<- " + PHONE_ID + ": notification " + data[1]);
        }
    }

    private void sendByteArray(byte[] bytes)
    {
        try
        {
            ds.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLocalHost(), phoneSWPort));
        }
        catch (IOException e)
        {
            DebugMsg.println("Mediator" + PHONE_ID + ".sendByteArray: " + e.getMessage());
        }
    }

    void sendKeyEvent(int code, boolean press)
    {
        sendByteArray(new byte[] { PCKT_KEY_EVENT, (byte)code, (byte)(press ? 1 : 0) });
    }

    /** Navigate packet: length (with the NUL) at [6..7], low byte first, the URL from [8]. */
    void loadURL(String url)
    {
        DetailMsg.println("-> " + PHONE_ID + ": Load URL " + url);
        byte[] s = url.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[10 + s.length + 1];
        bytes[0] = PCKT_PHONE_MESSAGE;
        bytes[2] = PHMSG_NAVIGATE_TO;
        bytes[6] = (byte)((s.length + 1) & 0xff);
        bytes[7] = (byte)((s.length + 1) >> 8);
        System.arraycopy(s, 0, bytes, 8, s.length);
        sendByteArray(bytes);
    }

    /**
     * Sends profile 0 (name, home page and gateway, each a NUL-terminated 256-byte field) and
     * makes it the active one.
     */
    void sendProfile(String[] fields)
    {
        byte[] profile = new byte[0x308];
        profile[0] = PCKT_PHONE_MESSAGE;
        profile[2] = PHMSG_SETTINGS_SET;
        profile[6] = 0x07;
        profile[7] = 0x03;
        for (int f = 0; f < 3; f++)
            for (int i = 0; i < fields[f].length() && i < 255; i++)
                profile[8 + 0x100 * f + i] = (byte)fields[f].charAt(i);
        sendByteArray(profile);
        sendByteArray(new byte[] { PCKT_PHONE_MESSAGE, 0, PHMSG_SETTINGS_SET, 0, 100, 0, 0, 0 });
    }

    void sendShutdown()
    {
        DetailMsg.println("-> " + PHONE_ID + ": Shutdown!");
        sendByteArray(new byte[] { PCKT_PHONE_MESSAGE, 0, PHMSG_SHUT_DOWN, 0, 0, 0, 0, 0 });
    }

    /** Stops the listener, closes the socket and ends the phone software. */
    void shutdown()
    {
        listenForDataFromPhoneExe = false;
        try
        {
            udpListenerThread.join();
        }
        catch (InterruptedException e)
        {
        }
        ds.close();
        process.shutdown();
    }
}
