/*
 * Checks the phone's text entry and list scrolling on a Phone built without a window, with each
 * test running wholly on the event thread inside onPhone. A prompt or list is pushed as the
 * phone's state. Keys are then driven either through a key's own mouse handler (press) or straight
 * to the phone's key listeners (type). Results are read from the entry screen or from the list's
 * private fields.
 */
package com.nokia.wap.sdk.device.nwtk;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Text entry and list rules of the phone, on a phone outside any window. */
public class PhoneEntryTest
{
    /**
     * Created inside each test on the event thread, and read by press and type there.
     */
    private Phone phone;

    private void onPhone(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    private void press(String id)
    {
        // The press and release go straight to the key's own mouse handler, one pixel inside its
        // image rectangle, so the phone's mouse dispatch plays no part.
        Rectangle r = phone.getKeypad().findKey(id).getImageRect();
        MouseEvent e = new MouseEvent(phone, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 1, r.y + 1, 1, false);
        phone.getKeypad().findKey(id).getMouseHandler().mousePressed(e);
        phone.getKeypad().findKey(id).getMouseHandler().mouseReleased(e);
    }

    private void type(int code, char c)
    {
        // Only KEY_PRESSED is delivered, directly to each registered key listener.
        KeyEvent e = new KeyEvent(phone, KeyEvent.KEY_PRESSED, 0, 0, code, c);
        for (KeyListener l : phone.getKeyListeners())
            l.keyPressed(e);
    }

    /** Multi-tap cycles a key's letters, another key commits them, and '#' switches to lower case. */
    @Test
    public void multiTapLettersAndCase() throws Exception
    {
        onPhone(new Runnable() {
            public void run() {
                phone = new Phone();
                EntryScreen.PromptDialog prompt = new EntryScreen.PromptDialog(phone, "Name", "", false);
                phone.pushState(prompt);
                // Two taps on 2 pick its second letter, B. Pressing 3 commits B and starts D; hash
                // commits D and switches to lower case; 2 then gives a, which Enter commits and
                // accepts.
                press("2");
                press("2");
                press("3");
                press("hash");
                press("2");
                type(KeyEvent.VK_ENTER, '\n');
                assertTrue(prompt.accepted);
                assertEquals("BDa", prompt.entryScreen.getValue());
            }
        });
    }

    /** Delete removes the character after the caret, Backspace the one before it. */
    @Test
    public void deleteAndBackspace() throws Exception
    {
        onPhone(new Runnable() {
            public void run() {
                phone = new Phone();
                EntryScreen.PromptDialog prompt = new EntryScreen.PromptDialog(phone, "Name", "abcd", false);
                phone.pushState(prompt);
                // Home then Delete removes 'a', leaving "bcd". At End, Delete has nothing after
                // the caret to remove, and Backspace removes 'd', leaving "bc".
                type(KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED);
                type(KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
                type(KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
                type(KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
                type(KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED);
                assertEquals("bc", prompt.entryScreen.getValue());
            }
        });
    }

    /** A prompt that wraps to more lines than its box holds draws at every caret position. */
    @Test
    public void longPromptScrollsAtEveryCaretPosition() throws Exception
    {
        onPhone(new Runnable() {
            public void run() {
                phone = new Phone();
                StringBuilder text = new StringBuilder();
                // The 120 letters cycle from a to z. The assertion only checks that the text is
                // unchanged; an exception while drawing at any of the 60 caret steps would fail
                // invokeAndWait instead.
                while (text.length() < 120)
                    text.append((char) ('a' + text.length() % 26));
                EntryScreen.PromptDialog prompt = new EntryScreen.PromptDialog(phone, "", text.toString(), false);
                phone.pushState(prompt);
                type(KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED);
                for (int i = 0; i < 60; i++)
                    type(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
                assertEquals(text.toString(), prompt.entryScreen.getValue());
            }
        });
    }

    /** Moving within a wrapped list window never scrolls it; only a hidden next item does. */
    @Test
    public void listScrollsOnlyForHiddenItems() throws Exception
    {
        onPhone(new Runnable() {
            public void run() {
                phone = new Phone();
                Action[] actions = new Action[12];
                for (int i = 0; i < actions.length; i++)
                    actions[i] = new AbstractAction("Item " + i) {
                        public void actionPerformed(ActionEvent e) {
                        }
                    };
                SelectionList.BrowserOptionsDisplay options = new SelectionList.BrowserOptionsDisplay(phone, actions);
                phone.pushState(options);
                SelectionList list = options.selectionList;
                int span = field(list, "displaySpan");
                // The span must be more than 2 and fewer than 12 items, so the moves include both
                // steps inside the window and steps that must scroll.
                assertTrue(span > 2 && span < actions.length);
                // 15 moves: 13 downs, running through all 12 items and wrapping back to item 0,
                // then one up at index 13, then a final down.
                String[] moves = new String[actions.length + 3];
                java.util.Arrays.fill(moves, "nav.down");
                moves[actions.length + 1] = "nav.up";
                for (int m = 0; m < moves.length; m++) {
                    int start = field(list, "displayStart");
                    press(moves[m]);
                    int current = field(list, "currentIndex");
                    // Tests whether the new item lay inside the window before the move. With start
                    // 0 and a span of 4, item 3 gives 3 < 4 and must not scroll, while item 4
                    // gives 4 and must. Adding the length before the modulo handles the wrap:
                    // current 0 with start 9 gives 3.
                    boolean wasVisible = (current - start + actions.length) % actions.length < span;
                    assertEquals("move " + m, wasVisible, start == field(list, "displayStart"));
                }
            }
        });
    }

    /**
     * Reads a private int field of the object's own class, turning reflection failures into
     * unchecked exceptions so it can be called inside Runnable.run.
     */
    private static int field(Object o, String name)
    {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
