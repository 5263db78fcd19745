/*
 * Shows a scrollable, wrap-around list of Swing Actions on the phone's content buffer and lets the
 * keypad move through it and run the chosen entry. The list draws an optional centred title, a
 * scroll tab on the right edge when the entries do not fit, and a highlighted row for the current
 * index. Moving the selection first fires a ChangeEvent whose source is the newly selected Action,
 * then repaints. Two nested Phone.State classes build a list, install its navigator and key
 * listener as their own, and bind the select and back or accept soft keys. WMLOptionsDisplay
 * additionally keeps the soft key label in step with the option under the cursor.
 */
package com.nokia.wap.sdk.device.nwtk;

import com.nokia.wap.sdk.util.AbstractBean;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.wml.WMLOption;
import com.nokia.wap.sdk.wml.WMLOptionElement;
import com.nokia.wap.sdk.wml.WMLOptionGroup;
import com.nokia.wap.sdk.wml.render.WMLIconFactory;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.font.TextLayout;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Represents a list of options that can be selected.
 */
class SelectionList extends AbstractBean implements MessageWriters
{
   // Reserved value for storing reference to the actual option of the Action
   private static final String OPTION_ELEMENT = "OPTION_ELEMENT";

   // This is the width (in pixels) of the scroller markers.
   private static final int SCROLLER_WIDTH = 4;
   /**
    * Height in pixels of the scroll tab; the tab's travel is the list area's height minus this
    * value, so the tab never runs past the bottom of the buffer.
    */
   private static final int SCROLLER_TABHEIGHT = 12;

   private PhoneDisplay display;
   private ScreenBuffer buffer;
   /**
    * Display order equals array order, and every index computed from it is taken modulo its
    * length; it may be null until the first addAction call.
    */
   private Action[] actions;
   private String listTitle;
   private Action navigator;
   private KeyListener keyListener;

   /**
    * Stays null until the first renderListTitle call creates it; top is then reset to the title's
    * height on every render, and right keeps rows clear of the scroller.
    */
   private Insets listInsets;
   private int currentIndex;   // index of the current selection
   /**
    * Rows wrap around, so the visible rows are displayStart, displayStart+1, ... modulo the action
    * count, and the last entries can be followed by the first.
    */
   private int displayStart;   // index of the first visible
   private int itemHeight;     // the height that an option requires
   /**
    * Zero means the row metrics have not been computed yet, which makes renderList recompute
    * itemHeight and the span on its next call.
    */
   private int displaySpan;    // number of option that is visible
   private int displayMaxSpan; // maximum number of options that can be displayed

   /**
    * The list starts with the first entry selected and shown at the top.
    */
   private SelectionList(PhoneDisplay display, Action[] option)
   {
      this.display = display;
      buffer = display.getContentBuffer();
      // The shared content buffer may still be scrolled from an earlier screen, so it is reset to
      // the origin before the list draws into it.
      buffer.setScrollPosition(0, 0);

      // variables used for tracking displayable area for options
      currentIndex=0;
      displayStart=0;
      itemHeight=0;
      displaySpan=0;
      listTitle = null;
      
      // The array reference is kept as given, not copied; null is accepted and treated as an empty
      // list.
      actions = option;
   }

   /**
    * Grows the array by one slot per call and copies the old entries, so insertion order is
    * display order; a null action is ignored.
    */
   private void addAction(Action action)
   {
      if (action != null)
      {
         if (actions != null && actions.length > 0)
         {
            Action[] tmp = actions;
            actions = new Action[tmp.length + 1];
            System.arraycopy(tmp, 0, actions, 0, tmp.length);
            actions[tmp.length] = action;
         }
         else
         {
            actions = new Action[1];
            actions[0] = action;
         }
      }
   }

   public void fireActionPerformed(ActionEvent evt)
   {
      super.fireActionPerformed(evt);
   }

   PhoneDisplay getDisplay()
   {
      return display;
   }

   KeyListener getKeyListener()
   {
      if (keyListener == null)
      {
         // Created once and cached, so every caller gets the same listener instance.
         keyListener = new KeyAdapter()
         {
            public void keyPressed(KeyEvent e)
            {
               // Every key press is consumed, including keys the switch ignores.
               e.consume();
               switch (e.getKeyCode())
               {
                  case KeyEvent.VK_ENTER:
                  {
                     // Goes to the listeners registered through addActionListener; both display
                     // states register their selectAction there, so Enter behaves like the select
                     // soft key.
                     SelectionList.this.fireActionPerformed(new ActionEvent(SelectionList.this, ActionEvent.ACTION_PERFORMED, "ACCEPT"));
                  }
                     break;
                  case KeyEvent.VK_DOWN:
                     selectNext();
                     break;
                  case KeyEvent.VK_UP:
                     selectPrevious();
                     break;
               }
            }
         };
      }
      return keyListener;
   }


   Action getNavigator()
   {
      if (navigator == null)
      {
         // Created once and cached; left and right behave like up and down.
         navigator = new AbstractAction()
         {
            public void actionPerformed(ActionEvent e)
            {
               PhoneKey source = (PhoneKey) e.getSource();
               if (source.isType(PhoneKey.NAV_UP))
               {
                  selectPrevious();
               }
               else if (source.isType(PhoneKey.NAV_DOWN))
               {
                  selectNext();
               }
               else if (source.isType(PhoneKey.NAV_LEFT))
               {
                  selectPrevious();
               }
               else if (source.isType(PhoneKey.NAV_RIGHT))
               {
                  selectNext();
               }
               else if (source.isType(PhoneKey.NAV_SELECT))
               {
                  Action selection = getSelection();
                  if (selection != null)
                  {
                     // Unlike Enter, the select key runs the chosen action directly, with the
                     // action's NAME as the command string.
                     selection.actionPerformed(new ActionEvent(SelectionList.this, ActionEvent.ACTION_PERFORMED, (String)selection.getValue(Action.NAME)));
                  }
               }
            }
         };
      }
      return navigator;
   }

   /**
    * Options inside a multiple-choice parent get a checkbox and all other option elements get a
    * radio icon, both reflecting the current selected state; groups get an arrow, and any other
    * kind of option gets null.
    */
   final Icon getOptionIcon(WMLOption option, int size)
   {
      Icon icon = null;

      if (option instanceof WMLOptionElement)
      {
         WMLOptionElement element = (WMLOptionElement)option;
         if (element.getSelectionParent().isMultiple())
         {
            icon = WMLIconFactory.getCheckboxIcon(element.isSelected(), size);
         }
         else
         {
            icon = WMLIconFactory.getRadioIcon(element.isSelected(), size);
         }
      }
      else if (option instanceof WMLOptionGroup)
      {
         icon = WMLIconFactory.getArrowIcon(5, size);
      }
      return icon;
   }

   Action getSelection()
   {
      return getSelectionAt(currentIndex);
   }

   /**
    * Returns null instead of throwing for an index outside the array or for a null or empty list.
    */
   Action getSelectionAt(int i)
   {
      Action retval = null;
      if (actions != null && actions.length > 0 && i >= 0 && i < actions.length)
      {
         retval = actions[i];
      }
      return retval;
   }

   int getSelectionCount()
   {
      return actions != null ? actions.length : 0;
   }

   String getTitle()
   {
      return listTitle;
   }

   private void removeAction(Action action)
   {
      if (action != null && actions != null && actions.length > 0)
      {
         Action[] tmp = actions;
         actions = new Action[tmp.length - 1];

         int j = 0;
         for (int i = 0; i < tmp.length; i++)
         {
            if (tmp[i] != action)
            {
               actions[j++] = tmp[i];
            }
         }
      }
   }
   
   /**
    * Redraws the whole list from scratch on each call, then shows the content area and notifies
    * the buffer's listeners so the phone repaints.
    */
   void renderList()
   {
      buffer.clear();

      Graphics2D g = buffer.getGraphics();
      g.getFontRenderContext();

      Font fontOption = display.getOptionFont();
      FontMetrics fm = g.getFontMetrics(fontOption);
      int desc = fm.getDescent()+fm.getLeading();
      int indent = desc;

      // renderListTitle has to run first, because it creates listInsets and sets its top to the
      // title height that the rows are placed under.
      renderListTitle();

      // Calculate the height that the option takes and how many options
      // can be visualized at a time
      if (itemHeight == 0 || displaySpan == 0)
      {
         // Example: a buffer 60 pixels high with a 12-pixel title and 12-pixel rows gives
         // displayMaxSpan (60 - 12) / 12 = 4.
         itemHeight = display.getLineMetrics(null, fontOption).height;
         displayMaxSpan = (buffer.getHeight() - listInsets.top) / itemHeight;
         // The span is capped by the action count, so a two-entry list only draws two rows; with
         // no actions it stays zero and the loop below never runs.
         displaySpan = Math.min(displayMaxSpan, actions != null ? actions.length : 0);
      }

      // Drawn after the metrics above, because the tab's position is computed from itemHeight.
      renderListScrollIndicator();
      
      int start = listInsets.top;
      for(int i=0; i<displaySpan; i++)
      {
         // Wraps past the end, so with 5 actions, displayStart 4 and a span of 3 the rows show
         // entries 4, 0 and 1.
         int itemIndex = (displayStart + i) % actions.length;
         g.setColor(buffer.getForeground());

         if (itemIndex == currentIndex)
         {
            // this option is the selection so invert colors
            buffer.fillRect(0, start, buffer.getWidth() - listInsets.right, itemHeight, buffer.getForeground());
            g.setColor(buffer.getBackground());
         }

         // The text baseline sits 3 pixels above the bottom of the row.
         Point p = new Point(indent, start+itemHeight-3);

         Icon icon = (Icon)actions[itemIndex].getValue(Action.SMALL_ICON);
         if (icon != null)
         {
            Graphics2D g2d = (Graphics2D)g.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Example: a 16-pixel row and a 10-pixel icon leave (16 - 10) / 2 = 3 pixels above the
            // icon.
            int left = (itemHeight - icon.getIconHeight()) / 2;
            // paint the actual icon, vertically centered in the item
            icon.paintIcon(display.getPhone(), g2d, p.x - 1, p.y - itemHeight + desc + left);
            g2d.dispose();
         }

         String optionLabel = (String)actions[itemIndex].getValue(Action.NAME);
         // Text starts after the icon plus one indent; without an icon it starts at the plain
         // indent.
         int left = icon != null ? icon.getIconWidth() + indent : 0;
         // Available text width excludes indents on both sides, the icon area and the scroller
         // inset, so long labels are laid out to fit the row.
         TextLayout tl = display.getTextLayout(optionLabel, buffer.getWidth() - 2 * indent - left - listInsets.right, fontOption);
         if (tl != null)
         {
            tl.draw(g, p.x + left, p.y);
         }
         
         g.setColor(buffer.getForeground());
         
         start += itemHeight;
      }
      
      display.setContentVisible(true);
      buffer.fireStateChanged();
   }

   /**
    * Draws nothing when every row fits; the caller has already cleared the buffer.
    */
   private void renderListScrollIndicator()
   {
      // Render the scroll indicator for the list area
      Graphics g = buffer.getGraphics();
      g.setColor(buffer.getForeground());
   
      // Draw the actual scroller position
      // We assume that the height of an option item is the same as a scroller position!
      int actualSize = itemHeight * (actions != null ? actions.length : 0);
      if (actualSize > (buffer.getHeight() - listInsets.top))
      {
         int virtualSize = actualSize - itemHeight;
         int position = itemHeight * displayStart;
         int scrollWidth = SCROLLER_WIDTH;
         int scrollHeight = SCROLLER_TABHEIGHT;
         // Example: rows 10 high, 6 entries, a 50-pixel buffer and a 10-pixel title give a
         // 40-pixel area; virtualSize is 50, and displayStart 2 puts the tab (40 - 12) * 20 / 50 =
         // 11 pixels below the title.
         int heightAdjust = virtualSize > 0 ? (buffer.getHeight() - listInsets.top - scrollHeight) * position / virtualSize : 0;
         Rectangle scroll2 = new Rectangle(buffer.getWidth() - scrollWidth, listInsets.top+heightAdjust, scrollWidth, scrollHeight);
   
         g.setColor(buffer.getForeground());
         // draw scrollbar edges
         g.drawLine(scroll2.x, listInsets.top - 1, scroll2.x, scroll2.y);
         // These two slanted lines form the top of the tab, and the two matching ones below form
         // its bottom.
         g.drawLine(scroll2.x, scroll2.y, scroll2.x + scroll2.width - 1, scroll2.y + 2);
         g.drawLine(scroll2.x, scroll2.y + 1, scroll2.x + scroll2.width - 1, scroll2.y + 3);
   
         g.drawLine(scroll2.x + scroll2.width - 1, scroll2.y + 3, scroll2.x + scroll2.width - 1, scroll2.y + scroll2.height - 4);
         g.drawLine(scroll2.x, scroll2.y + scroll2.height - 1, scroll2.x + scroll2.width - 1, scroll2.y + scroll2.height - 3);
         g.drawLine(scroll2.x, scroll2.y + scroll2.height - 2, scroll2.x + scroll2.width - 1, scroll2.y + scroll2.height - 4);
         // Runs from the tab's bottom down to the buffer's last row, completing the track line
         // begun above the tab.
         g.drawLine(scroll2.x, scroll2.y + scroll2.height - 1, scroll2.x, buffer.getHeight() - 1);
      }
   }
   
   /**
    * With no title the list starts at the top of the buffer, because lineStart stays 0.
    */
   private void renderListTitle()
   {
      Graphics2D g = buffer.getGraphics();
      g.setColor(buffer.getForeground());

      Font fontTitle = display.getTitleFont();
      int lineStart = 0;
      String optionTitle = getTitle();
      if (optionTitle != null && optionTitle.length() > 0)
      {
         FontMetrics fm = g.getFontMetrics(fontTitle);
         int titleDesc = 1 + fm.getMaxDescent();
         int gap = 1;
         TextLayout tl = display.getTextLayout(optionTitle, buffer.getWidth() - 2 * titleDesc, fontTitle);
         // Centres the title using the advance of its visible glyphs.
         int pos = (buffer.getWidth() - (int)tl.getVisibleAdvance()) / 2;

         lineStart = tl.getBounds().getBounds().height;
         // The negated top of the glyph bounds is used as the baseline, so the tallest glyph
         // touches row 0 and the rows start right below the title.
         int baselinePos = -tl.getBounds().getBounds().y;

         // draw double underline for the title
         for (int y = 0; y < 2; y++)
         {
            // The two lines sit just above the baseline and run from each buffer edge to one pixel
            // short of the title text, flanking it on both sides.
            int lineY = baselinePos - 1 - y;
            g.drawLine(0, lineY, pos-gap, lineY);
            g.drawLine(buffer.getWidth()-1-(pos-gap), lineY, buffer.getWidth()-1, lineY);
         }
         tl.draw(g, pos, baselinePos);
      }
      // The right inset is fixed once at the scroller width plus one pixel; only the top changes
      // afterwards.
      if (listInsets== null)
      {
         listInsets = new Insets(lineStart, 0, 0, SCROLLER_WIDTH+1);
      }
      else
      {
         listInsets.top = lineStart;
      }
   }

   /**
    * Moves down by one entry, wrapping from the last entry to the first, and scrolls the window by
    * one row when the new index leaves it.
    */
   final void selectNext()
   {
      if (actions == null || actions.length == 0)
      {
         return;
      }

      currentIndex++;
      // The last visible index, which may have wrapped below displayStart; adding the length below
      // makes the window a plain range to compare against.
      int displayEnd = (displayStart + displaySpan - 1) % actions.length;

      if (displayEnd < displayStart)
      {
         displayEnd += actions.length;
      }
      if (currentIndex < displayStart)
      {
         currentIndex += actions.length;
      }
      // Example: 5 entries, a span of 3, displayStart 2 and index 4: the index becomes 5 and
      // displayEnd 4, so the window moves to start at 3 and the index wraps to 0. When all entries
      // fit, the window never moves.
      if (currentIndex > displayEnd && displaySpan < actions.length)
      {
         displayStart = (displayStart + 1) % actions.length;
      }
      currentIndex %= actions.length;

      // The event's source is the newly selected Action, which WMLOptionsDisplay reads to update
      // its soft key label.
      fireStateChanged(new ChangeEvent(actions[currentIndex]));
      renderList();
   }

   /**
    * Moves up by one entry, wrapping from the first entry to the last, and scrolls the window back
    * by one row when the new index leaves it.
    */
   final void selectPrevious()
   {
      if (actions == null || actions.length == 0)
      {
         return;
      }

      currentIndex--;
      int displayEnd = (displayStart + displaySpan - 1) % actions.length;

      if (displayEnd < displayStart)
      {
         displayEnd += actions.length;
      }
      if (currentIndex < displayStart)
      {
         currentIndex += actions.length;
      }
      // Example: 5 entries, a span of 3, displayStart 0 and index 0: the index becomes -1, then 4
      // after unwrapping; 4 is past displayEnd 2, so the window starts at 4 and shows 4, 0 and 1.
      if (currentIndex > displayEnd)
      {
         displayStart = (displayStart + actions.length - 1) % actions.length;
      }
      // Brings the unwrapped index back into 0 .. length - 1.
      currentIndex = (currentIndex + actions.length) % actions.length;

      fireStateChanged(new ChangeEvent(actions[currentIndex]));
      renderList();
   }

   void setTitle(String value)
   {
      listTitle = value;
   }
   
   // this is the class that implements display of WML Options in a card
   static class BrowserOptionsDisplay extends Phone.State
   {
      SelectionList selectionList;

      private Action selectAction;
      private Action backAction;

      /**
       * Shows the given actions as a list, titled with the phone's browser options title when one
       * is set.
       */
      BrowserOptionsDisplay(Phone phone, Action[] actions)
      {
         super("WML CARD options display", phone);

         // Create local list instance
         selectionList = new SelectionList(phone.getDisplay(), actions);

         // Secondary title for the option list
         String title = phone.getWMLBrowserOptionsTitle();
         if (title != null && title.length() > 0)
         {
            selectionList.setTitle(title);
         }

         // use list navigator and keylistener so that 
         // we can reuse the implementation
         setNavigator(selectionList.getNavigator());
         // The state forwards navigation keys and key presses to the list, so both kinds of input
         // share selectNext, selectPrevious and selection.
         setKeyListener(selectionList.getKeyListener());

         // create left soft button action
         selectAction = new AbstractAction(phone.getSoftKeyLabel("select"))
         {
            public void actionPerformed(ActionEvent e)
            {
               // return to the previous state
               BrowserOptionsDisplay.this.getPhone().restoreLastState(false);

               // The selection is read and run after the previous state is restored, so the chosen
               // action works with the earlier screen back in place.
               Action selection = selectionList.getSelection();
               if (selection != null)
               {
                  // execute the selection action
                  selection.actionPerformed(e);
               }
            }
         };

         // create right soft button action
         backAction = new AbstractAction(phone.getSoftKeyLabel("prev"))
         {
            public void actionPerformed(ActionEvent e)
            {
               // return to the previous state
               BrowserOptionsDisplay.this.getPhone().restoreLastState(false);
            }
         };

         // catch "select" event
         selectionList.addActionListener(selectAction);
      }

      /**
       * Turns off text-entry keypad modes so keys act only as list navigation, and lets only the
       * navigation keys auto-repeat.
       */
      public void enterState()
      {
         // if alpha mode is on then turn in off
         getPhone().getKeypad().setAlphaMode(false);
         getPhone().getKeypad().setShiftMode(false);
         getPhone().getKeypad().setMultiClickEnabled(false, "any");
         getPhone().getKeypad().setAutoRepeatEnabled(false, "any");
         getPhone().getKeypad().setAutoRepeatEnabled(true, "nav");

         // in case of Options we will have the select and back option
         getPhone().getSoftKeys().setActions(selectAction, null, backAction);

         // draw the select list
         selectionList.renderList();
      }

      /**
       * Undoes the navigation auto-repeat turned on in enterState.
       */
      public void exitState()
      {
         // cleanup repeat markers
         getPhone().getKeypad().setAutoRepeatEnabled(false, "nav");
      }
   }

   /**
    * A list state built from the options of a WMLOptionGroup, where select toggles or runs the
    * option under the cursor and accept returns to the previous state.
    */
   static class WMLOptionsDisplay extends Phone.State
   {
      SelectionList selectionList;
      
      private Action selectAction;
      private Action acceptAction;

      private WMLOptionGroup source;
      private ChangeListener changeListener;
      private boolean sourceChanged;

      WMLOptionsDisplay(Phone phone, WMLOptionGroup source)
      {
         super("WML SELECT/OPTGROUP display", phone);

         this.source = source;
         sourceChanged = false;

         // Create local list instance
         selectionList = new SelectionList(phone.getDisplay(), null);
         selectionList.setTitle(source.getTitle());

         // use list navigator and keylistener so that 
         // we can reuse the implementation
         setNavigator(selectionList.getNavigator());
         setKeyListener(selectionList.getKeyListener());

         // listen to source changes
         changeListener = new ChangeListener()
         {
            public void stateChanged(ChangeEvent e)
            {
               sourceChanged = true;
            }
         };

         // create an action for each option inside select
         WMLOption[] options = source.getOptions();
         
         Action[] action = new Action[options.length];

         final Phone currentPhone = phone;
         final Font optionFont = phone.getDisplay().getOptionFont();
         FontMetrics fm = selectionList.buffer.getGraphics().getFontMetrics(optionFont);
         final int desc = fm.getDescent()+fm.getLeading()-1;
         // Example: font height 14, descent 3 and leading 0 give desc 2 and an icon size of 14 - 4
         // = 10.
         final int size = fm.getHeight() - 2 * desc;

         // One action per option is added through addAction, in the order getOptions returns them.
         for(int i=0; i<action.length;i++)
         {
            final WMLOption element = options[i];

            Action act = new AbstractAction(element.getTitle())
            {
               public void actionPerformed(ActionEvent e)
               {
                  // Only option elements update the soft key label here; groups only run their
                  // task.
                  element.performTask();
                  if (element instanceof WMLOptionElement)
                  {
                     itemChanged(element);
                  }
               }

               // NAME and SMALL_ICON are computed from the option on every lookup, so the label
               // and the checkbox or radio state shown by renderList follow the option's current
               // state; OPTION_ELEMENT gives the option itself.
               public Object getValue(String key)
               {
                  Object retval = super.getValue(key);
                  if (Action.NAME.equals(key))
                  {
                     retval = element.getLabel();
                  }
                  else if (Action.SMALL_ICON.equals(key))
                  {
                     retval = selectionList.getOptionIcon(element, size);
                  }
                  else if (OPTION_ELEMENT.equals(key))
                  {
                     retval = element;
                  }
                  return retval;
               }
            };
            selectionList.addAction(act);
         }

         // Runs the current entry, then refreshes the soft key label, for example to switch
         // between mark and unmark after a toggle.
         selectAction = new AbstractAction(getPhone().getSoftKeyLabel("select"))
         {
            public void actionPerformed(ActionEvent e)
            {
               Action selection = selectionList.getSelection();
               if (selection != null)
               {
                  selection.actionPerformed(e);
                  WMLOption wmlOption = (WMLOption)selection.getValue(OPTION_ELEMENT);
                  // update the softkey label
                  itemChanged(wmlOption);
               }
            }
         };

         // Passes true to restoreLastState, unlike the back action of BrowserOptionsDisplay.
         acceptAction = new AbstractAction(getPhone().getSoftKeyLabel("accept"))
         {
            public void actionPerformed(ActionEvent e)
            {
               // restore old UI state
               WMLOptionsDisplay.this.getPhone().restoreLastState(true);
            }
         };

         // Enter from the key listener reaches this same action through fireActionPerformed.
         selectionList.addActionListener(selectAction);

         // catch "change" event for options
         selectionList.addChangeListener(new ChangeListener()
         {
            public void stateChanged(ChangeEvent e)
            {
               // catch the change event from the list
               if (e.getSource() instanceof Action)
               {
                  // selectNext and selectPrevious use the selected Action as the event source,
                  // which is what this check relies on.
                  Action selection = (Action)e.getSource();
                  WMLOption wmlOption = (WMLOption)selection.getValue(OPTION_ELEMENT);
                  itemChanged(wmlOption);  // updates the softkey label
               }
            }
         });
      }

      /**
       * Same keypad setup as BrowserOptionsDisplay, plus registering the source listener, which
       * exitState removes again.
       */
      public void enterState()
      {
         // if alpha mode is on then turn in off
         getPhone().getKeypad().setAlphaMode(false);
         getPhone().getKeypad().setShiftMode(false);
         getPhone().getKeypad().setMultiClickEnabled(false, "any");
         getPhone().getKeypad().setAutoRepeatEnabled(false, "any");
         getPhone().getKeypad().setAutoRepeatEnabled(true, "nav");

         // in case of Options we will have the select and accept option
         getPhone().getSoftKeys().setActions(selectAction, null, acceptAction);

         // listen to source state changes
         source.addChangeListener(changeListener);

         // draw the select list
         selectionList.renderList();

         // softkey label for the current selection
         Action selectedAction = selectionList.getSelection();
         // After the first render the label is set for the entry under the cursor, since no change
         // event has fired yet.
         if (selectedAction != null)
         {
            itemChanged((WMLOption)selectedAction.getValue(OPTION_ELEMENT));
         }
      }

      public void exitState()
      {
         // cleanup repeat markers
         getPhone().getKeypad().setAutoRepeatEnabled(false, "nav");
         // Pairs with the registration in enterState, so one listener is added per time the state
         // is entered.
         source.removeChangeListener(changeListener);
      }

      /**
       * Ignores null; otherwise chooses the label key for the option's kind and state and writes
       * it to the soft key at index 2.
       */
      final void itemChanged(WMLOption optionItem)
      {
         if (optionItem != null)
         {
            String key = "select";
            if (optionItem instanceof WMLOptionElement)
            {
               WMLOptionElement element = (WMLOptionElement)optionItem;
               if (element.isMultipleSelectionItem())
               {
                  // Items in a multiple-choice list show mark or unmark depending on whether they
                  // are selected; all others keep select.
                  key = element.isSelected() ? "unmark" : "mark";
               }
            }
            String label = getPhone().getSoftKeyLabel(key);
            getPhone().getSoftKeys().setActionLabel(label, 2);
         }
      }


      /**
       * Repaints the list without moving the selection or the window.
       */
      public void refresh()
      {
         selectionList.renderList();
      }

      /**
       * Appends the source option group to the state's own text.
       */
      public String toString()
      {
         return new StringBuffer(String.valueOf(super.toString())).append(", source=").append(this.source.toString()).toString();
      }


   }

}
