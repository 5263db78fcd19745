package com.nokia.wap.sdk.device.nwtk;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that listens for key events from the Soft Keys.
 *
 * Default behavior is to forward key events to the Action
 * associated with the Soft Key that is pressed.
 * If the pressed key has no Action, key events are forwarded
 * to the Phone instance unless the Phone is in raw UI mode.
 */
final class SoftKeysAction extends AbstractAction
{
   private final SoftKeys softKeys;

   /**
    * Constructor.
    * @param softkeys the soft keys
    */
   SoftKeysAction(SoftKeys softkeys)
   {
      this.softKeys = softkeys;
   }

   /**
    * Dispatches PhoneKey events to the Actions.
    * @param ae the ActionEvent
    */
   public void actionPerformed(ActionEvent ae)
   {
      PhoneKey key = (PhoneKey)ae.getSource();
      // Auto-repeated key events carry an action command starting with "*"; a plain press never
      // does.
      boolean repeat = ae.getActionCommand().startsWith("*");

      // Once a soft key with an Action matches, later branches are skipped, so a repeat the Action
      // does not accept is dropped rather than passed to the Phone.
      if (key.isType(PhoneKey.SOFT_LEFT) && softKeys.softLeft != null)
      {
         if (!repeat || SoftKeys.isActionRepeatEnabled(softKeys.softLeft))
         {
            softKeys.softLeft.actionPerformed(ae);
         }
      }
      else if (key.isType(PhoneKey.SOFT_CENTER) && softKeys.softCenter != null)
      {
         if (!repeat || SoftKeys.isActionRepeatEnabled(softKeys.softCenter))
         {
            softKeys.softCenter.actionPerformed(ae);
         }
      }
      else if (key.isType(PhoneKey.SOFT_RIGHT) && softKeys.softRight != null)
      {
         if (!repeat || SoftKeys.isActionRepeatEnabled(softKeys.softRight))
         {
            softKeys.softRight.actionPerformed(ae);
         }
      }
      else if (!softKeys.display.getPhone().isRawUI())
      {
         softKeys.display.getPhone().fireActionPerformed(ae);
      }
   }
}
