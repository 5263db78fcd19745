/*
 * Holds the Actions of the left, center and right soft keys and draws their NAME labels into the
 * display's soft key buffer. Assigning through setActions moves one shared property listener from
 * each old Action to its new one, so a later rename of an assigned Action redraws all three
 * labels. The constructor registers a SoftKeysAction on the keypad and shows the soft key area.
 */
package com.nokia.wap.sdk.device.nwtk;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * The Actions of the left, center and right soft keys, with their labels drawn in the soft key
 * area of the display.
 */
class SoftKeys
{
   /** Positions as the states pass them. */
   static final int LEFT = 2;
   static final int CENTER = 3;
   static final int RIGHT = 4;

   /**
    * Client property key on an Action; isActionRepeatEnabled is true only when it holds
    * Boolean.TRUE, so an Action that never had it set reads as false.
    */
   private static final String REPEAT_ENABLED = "SoftKeys.repeatEnabled";

   Action softLeft;
   Action softCenter;
   Action softRight;
   PhoneDisplay display;

   /** Redraws the labels when the NAME of an assigned Action changes. */
   private PropertyChangeListener labelListener = new PropertyChangeListener()
   {
      public void propertyChange(PropertyChangeEvent e)
      {
         if (Action.NAME.equals(e.getPropertyName()))
         {
            render();
         }
      }
   };

   SoftKeys(PhoneDisplay display)
   {
      this.display = display;
      display.getPhone().getKeypad().addActionListener(new SoftKeysAction(this));
      display.setSoftkeyAreaVisible(true);
   }

   static boolean isActionRepeatEnabled(Action action)
   {
      return Boolean.TRUE.equals(action.getValue(REPEAT_ENABLED));
   }

   static void setActionRepeatEnabled(Action action, boolean enabled)
   {
      action.putValue(REPEAT_ENABLED, Boolean.valueOf(enabled));
   }

   void setActions(Action left, Action center, Action right)
   {
      softLeft = replace(softLeft, left);
      softCenter = replace(softCenter, center);
      softRight = replace(softRight, right);
      render();
   }

   void setAction(Action action, int pos)
   {
      // Only the slot at pos takes the new Action; the other two are passed back unchanged, so
      // replace leaves their listeners alone.
      setActions(pos == LEFT ? action : softLeft, pos == CENTER ? action : softCenter,
         pos == RIGHT ? action : softRight);
   }

   void setActionLabel(String label, int pos)
   {
      // Any pos other than LEFT or CENTER picks the right slot. The rename reaches labelListener,
      // which redraws, only because the assigned Action carries that listener; an empty slot is
      // ignored.
      Action action = pos == LEFT ? softLeft : pos == CENTER ? softCenter : softRight;
      if (action != null)
      {
         action.putValue(Action.NAME, label);
      }
   }

   private Action replace(Action old, Action action)
   {
      // When the same Action is assigned again nothing changes, so the listener is never added
      // twice to one Action.
      if (old != action)
      {
         if (old != null)
         {
            old.removePropertyChangeListener(labelListener);
         }
         if (action != null)
         {
            action.addPropertyChangeListener(labelListener);
         }
      }
      return action;
   }

   /** Left label flush left, center label centered, right label flush right. */
   void render()
   {
      ScreenBuffer buffer = display.getSoftkeyBuffer();
      buffer.clear();
      Graphics2D g = buffer.getGraphics();
      g.setColor(buffer.getForeground());
      g.setFont(display.getSoftKeyFont());
      FontMetrics fm = g.getFontMetrics();
      // Drawing at the ascent puts the top of the text at the buffer's first row.
      int y = fm.getAscent();
      String left = label(softLeft);
      String center = label(softCenter);
      String right = label(softRight);
      g.drawString(left, 1, y);
      // Centered by free width, e.g. a 96-pixel buffer and a 30-pixel label give x = 33.
      g.drawString(center, (buffer.getWidth() - fm.stringWidth(center)) / 2, y);
      // Leaves a one-pixel margin on the right, matching the x of 1 used for the left label.
      g.drawString(right, buffer.getWidth() - fm.stringWidth(right) - 1, y);
      // Listeners are told only after all three labels are drawn.
      buffer.fireStateChanged();
   }

   private static String label(Action action)
   {
      Object name = action != null ? action.getValue(Action.NAME) : null;
      // A missing Action or a null NAME draws as an empty string.
      return name != null ? name.toString() : "";
   }
}
