/*
 * Counts down a WML timer in tenths of a second and calls the enclosing card's timer event when
 * the count reaches zero. performTask starts it. The start value comes from the named variable if
 * that parses to a number of 0 or more, and otherwise from the expanded value attribute. A Swing
 * timer then decrements the count on every 100 ms tick and reports the time remaining. The current
 * count is written to the named variable on start, on expiry, and when haltTimer is called with
 * commit. The timer and the count are transient fields.
 */
package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.WMLVariables;
import com.nokia.wap.sdk.util.MessageWriters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class WMLTimer extends WMLElement implements WMLTask
{
	private static BrowserContext           bc = BrowserContext.sharedInstance();
	private        transient Timer          timer;
	private        transient int            currentValue = 0;

	WMLTimer()
	{
		super(WML.Tag.TIMER);
	}

	private void commitCurrentValue()
	{
		if (WMLVariables.isValidVariableName(getName()))
			setNameValue(getCurrentValue());
	}

	private void decrementCurrentValue()
	{
		// A count already at zero stays there, so the card event fires once per start.
		if (currentValue > 0)
			if (--currentValue == 0)
				onTimerEvent();
	}

	private int getCurrentValue()
	{
		return currentValue;
	}

	private int getDefaultValue()
	{
		int valueNum = -1;
		// A missing or non-integer value gives -1, which startTimer treats as "do not start".
		String valueString = getAttribute(WML.Attribute.VALUE);
		if (valueString != null)
		{
			valueString = bc.getVariables().expandString(valueString);
			try
			{
				valueNum = Integer.parseInt(valueString);
			}
			catch (NumberFormatException nfe) { /* leave valueNum set to -1 */ }
		}
		return valueNum;
	}

	private int getInitialValue()
	{
		// A variable holding "50" gives 50 (5 s). A variable holding "0" also wins, because only
		// negative values fall back to the value attribute.
		int value = getNameValue();
		if (value < 0)
			value = getDefaultValue();
		return value;
	}

	private String getName()
	{
		String id = null;
		id = getAttribute(WML.Attribute.NAME);
		if (id != null)
			id = bc.getVariables().expandString(id);
		return id;
	}

	private int getNameValue()
	{
		int valueNum = -1;
		String name = getName();
		if (WMLVariables.isValidVariableName(name))
		{
			// A value that does not parse as an integer leaves -1.
			String valueString = bc.getBrowser().getVar(name);
			try
			{
				valueNum = Integer.parseInt(valueString);
			}
			catch (NumberFormatException nfe) { /* leave valueNum set to -1 */ }
		}
		return valueNum;
	}

	void haltTimer(boolean commit)
	{
		// Only a running timer is stopped, and the reported timeout is the count divided by 10, in
		// seconds.
		if (timer != null && timer.isRunning())
		{
			timer.stop();
			MessageWriters.DetailMsg.println("WML Timer Halted: (timeout=" + getCurrentValue() / (float) 10 + "s)");
			MessageWriters.StatusMsg.print("WML Timer Halted.");
			if (commit)
				commitCurrentValue();
		}
	}

	public boolean isNoop()
	{
		return false;
	}

	private void onTimerEvent()
	{
		MessageWriters.DetailMsg.println("WML Timer Expired.");
		MessageWriters.StatusMsg.print("WML Timer Expired.");
		commitCurrentValue();
		// The card is notified only when the timer sits directly inside one.
		if (getParent() instanceof WMLCard)
			((WMLCard) getParent()).onTimerEvent();
	}

	public void performTask()
	{
		startTimer();
	}

	private void setCurrentValue(int value)
	{
		currentValue = value;
	}

	private void setNameValue(int value)
	{
		String name = getName();
		if (WMLVariables.isValidVariableName(name))
			bc.getVariables().set(name, Integer.toString(value));
	}

	private void showTimeRemaining()
	{
		int value = getCurrentValue();
		if (value > 0)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("WML Timer Running: timeout in ");
			// For example, a count of 125 prints "12.5 seconds".
			sb.append(value / 10);
			sb.append('.');
			sb.append(value % 10);
			sb.append(" seconds");
			MessageWriters.StatusMsg.print(sb.toString());
		}
	}

	// Timer values are in tenths of a second; the swing timer ticks every 100 ms
	void startTimer()
	{
		int initialValue = getInitialValue();
		setCurrentValue(initialValue);
		// A start value of zero or less still resets the count, but no timer runs.
		if (initialValue > 0)
		{
			setNameValue(initialValue);
			MessageWriters.DetailMsg.println("WML Timer Started: (timeout=" + initialValue / (float) 10 + "s)");
			// One Swing timer per element is reused, and restart resets its delay so the first
			// tick comes a full 100 ms later.
			if (timer == null)
			{
				timer = new Timer(100, new ActionListener()
				{
					public void actionPerformed(ActionEvent actionEvent)
					{
						// Swing timers fire on the event dispatch thread, so this checks that
						// thread's interrupt flag.
						if (Thread.currentThread().isInterrupted())
							haltTimer(true);
						decrementCurrentValue();
						showTimeRemaining();
					}
				});
				timer.setRepeats(true);
				timer.start();
				showTimeRemaining();
			}
			else
			{
				if (timer.isRunning())
					timer.restart();
				else
					timer.start();
				showTimeRemaining();
			}
		}
	}
}
