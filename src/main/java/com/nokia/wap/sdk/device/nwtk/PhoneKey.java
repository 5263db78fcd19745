package com.nokia.wap.sdk.device.nwtk;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 * One key of the phone keypad, covering a rectangle of the skin image.
 *
 * <p>A press is sent to the listeners of the <code>PhoneKeys</code> as an ActionEvent whose source
 * is this key. The action command is "#c" for a character c, "?c" for a multi-click character
 * that is still pending, "*c" when the key is held with auto-repeat on, and the key ID (with "*"
 * in front when held) for keys that give no character in the current mode.</p>
 */
public class PhoneKey
{
	/** Delay before a held key repeats, and the time a multi-click character stays pending. */
	private static final int REPEAT_DELAY = 800;
	private static final int REPEAT_RATE = 200;
	private static final int MULTICLICK_DELAY = 1000;

	/** The type of a key: its ID, the character it gives in numeric mode and its letters. */
	public static final class Key
	{
		private final String id;
		private final char digit;
		private final String letters;

		private Key( String id, char digit, String letters )
		{
			this.id = id;
			this.digit = digit;
			this.letters = letters;
		}

		public String getID()
		{
			return id;
		}

		/** Prefix of the skin keys of this key, e.g. "key.5" for "key.5.imageRect". */
		public String getPropertyName()
		{
			return "key." + id;
		}

		boolean isNavigation()
		{
			return id.startsWith( "nav." );
		}
	}

	public static final Key KEY_1 = new Key( "1", '1', ".,?!'\"-()@/:_1" );
	public static final Key KEY_2 = new Key( "2", '2', "abc2" );
	public static final Key KEY_3 = new Key( "3", '3', "def3" );
	public static final Key KEY_4 = new Key( "4", '4', "ghi4" );
	public static final Key KEY_5 = new Key( "5", '5', "jkl5" );
	public static final Key KEY_6 = new Key( "6", '6', "mno6" );
	public static final Key KEY_7 = new Key( "7", '7', "pqrs7" );
	public static final Key KEY_8 = new Key( "8", '8', "tuv8" );
	public static final Key KEY_9 = new Key( "9", '9', "wxyz9" );
	public static final Key KEY_0 = new Key( "0", '0', " 0" );
	public static final Key STAR = new Key( "star", '*', "*+" );
	/** Toggles the case in alpha mode, so it gives no letter there. */
	public static final Key HASH = new Key( "hash", '#', "" );
	public static final Key ALPHA = new Key( "alpha", '\0', "" );
	public static final Key NAV_UP = new Key( "nav.up", '\0', "" );
	public static final Key NAV_DOWN = new Key( "nav.down", '\0', "" );
	public static final Key NAV_LEFT = new Key( "nav.left", '\0', "" );
	public static final Key NAV_RIGHT = new Key( "nav.right", '\0', "" );
	public static final Key NAV_SELECT = new Key( "nav.select", '\0', "" );
	public static final Key SOFT_LEFT = new Key( "soft.left", '\0', "" );
	public static final Key SOFT_CENTER = new Key( "soft.center", '\0', "" );
	public static final Key SOFT_RIGHT = new Key( "soft.right", '\0', "" );

	private static final Key[] availableKeys = {
		KEY_1, KEY_2, KEY_3, KEY_4, KEY_5, KEY_6, KEY_7, KEY_8, KEY_9, STAR, KEY_0, HASH, ALPHA,
		NAV_UP, NAV_DOWN, NAV_LEFT, NAV_RIGHT, NAV_SELECT, SOFT_LEFT, SOFT_CENTER, SOFT_RIGHT
	};

	private PhoneKeys keys;
	private Key type;
	private Rectangle imageRect;
	private boolean pressed;
	private boolean autoRepeatEnabled;
	private boolean multiClickEnabled;
	private Timer repeatTimer;
	private Timer clickTimer;
	/** Index into the letters of the character pending, or -1 when none is pending. */
	private int clickIndex = -1;
	private MouseInputListener mouseHandler;

	PhoneKey( PhoneKeys keys, Key type, Rectangle imageRect )
	{
		this.keys = keys;
		this.type = type;
		this.imageRect = imageRect;
	}

	static Key[] getAvailableKeys()
	{
		return availableKeys;
	}

	public Key getType()
	{
		return type;
	}

	public boolean isType( Key key )
	{
		return type == key;
	}

	/** "any" matches every key and "nav" the navigation keys. */
	public boolean isType( String name )
	{
		return "any".equals( name ) || ("nav".equals( name ) && type.isNavigation());
	}

	Rectangle getImageRect()
	{
		return imageRect;
	}

	void setAutoRepeatEnabled( boolean enabled )
	{
		autoRepeatEnabled = enabled;
	}

	void setMultiClickEnabled( boolean enabled )
	{
		if( !enabled )
		{
			commitPending();
		}
		multiClickEnabled = enabled;
	}

	/** Paints the pressed state over the skin. */
	void paint( Graphics g, Insets insets )
	{
		if( pressed )
		{
			g.setColor( new Color( 0, 0, 0, 64 ) );
			g.fillRect( imageRect.x + insets.left, imageRect.y + insets.top, imageRect.width, imageRect.height );
		}
	}

	/** The characters the key gives in the current mode, or "" for none. */
	private String getLetters()
	{
		if( !keys.isAlphaMode() )
		{
			return type.digit != '\0' ? String.valueOf( type.digit ) : "";
		}
		// Shift mode is lower case ("abc"), as EntryScreen shows it.
		return keys.isShiftMode() ? type.letters : type.letters.toUpperCase();
	}

	/** Sends the pending multi-click character as committed; nothing when none is pending. */
	void commitPending()
	{
		if( clickIndex >= 0 )
		{
			String letters = getLetters();
			int i = clickIndex;
			clickIndex = -1;
			clickTimer.stop();
			if( letters.length() > 0 )
			{
				fire( "#" + letters.charAt( i % letters.length() ) );
			}
		}
	}

	private void press()
	{
		// A press of another key completes the character pending on it first.
		for( Enumeration e = keys.keys(); e.hasMoreElements(); )
		{
			PhoneKey other = (PhoneKey) e.nextElement();
			if( other != this )
			{
				other.commitPending();
			}
		}
		setPressed( true );

		String letters = getLetters();
		if( letters.length() == 0 )
		{
			fire( type.getID() );
		}
		else if( multiClickEnabled && letters.length() > 1 )
		{
			clickIndex = (clickIndex + 1) % letters.length();
			fire( "?" + letters.charAt( clickIndex ) );
			if( clickTimer == null )
			{
				clickTimer = new Timer( MULTICLICK_DELAY, new ActionListener() {
					public void actionPerformed( ActionEvent e ) {
						commitPending();
					}
				});
				clickTimer.setRepeats( false );
			}
			clickTimer.restart();
		}
		else
		{
			fire( "#" + letters.charAt( 0 ) );
		}

		if( autoRepeatEnabled )
		{
			if( repeatTimer == null )
			{
				repeatTimer = new Timer( REPEAT_RATE, new ActionListener() {
					public void actionPerformed( ActionEvent e ) {
						repeat();
					}
				});
				repeatTimer.setInitialDelay( REPEAT_DELAY );
			}
			repeatTimer.restart();
		}
	}

	/** A held key sends its numeric character, or its ID, with "*" in front. */
	private void repeat()
	{
		if( clickIndex >= 0 )
		{
			// A long press gives the digit instead of the pending letter.
			clickIndex = -1;
			clickTimer.stop();
		}
		fire( "*" + (type.digit != '\0' ? String.valueOf( type.digit ) : type.getID()) );
	}

	private void release()
	{
		if( repeatTimer != null )
		{
			repeatTimer.stop();
		}
		setPressed( false );
	}

	private void setPressed( boolean on )
	{
		if( pressed != on )
		{
			pressed = on;
			keys.getPhone().repaintRegion( imageRect );
		}
	}

	private void fire( String command )
	{
		keys.fireActionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, command ) );
	}

	/** Handles the phone's mouse events that fall on this key's rectangle. */
	MouseInputListener getMouseHandler()
	{
		if( mouseHandler == null )
		{
			mouseHandler = new MouseInputAdapter() {
				public void mousePressed( MouseEvent e ) {
					if( contains( e ) )
					{
						press();
					}
				}
				public void mouseReleased( MouseEvent e ) {
					if( pressed )
					{
						release();
					}
				}
				public void mouseDragged( MouseEvent e ) {
					if( pressed && !contains( e ) )
					{
						release();
					}
				}
			};
		}
		return mouseHandler;
	}

	private boolean contains( MouseEvent e )
	{
		Insets insets = keys.getPhone().getInsets();
		return imageRect.contains( e.getX() - insets.left, e.getY() - insets.top );
	}
}
