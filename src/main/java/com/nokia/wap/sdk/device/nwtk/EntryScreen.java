package com.nokia.wap.sdk.device.nwtk;

import com.nokia.wap.sdk.util.AbstractBean;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.wml.WMLInputElement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Renders text to an image which sets the text for a prompt or an input element.
  *
  */
class EntryScreen extends AbstractBean implements MessageWriters
{

/**
 * Hard upper bound on stored characters; maxLength is capped to this value.
 */
private static final int bufferLimit = 128;
	/**
	 * Blink interval in milliseconds; each tick toggles the caret.
	 */
	private static final int caretBlinkRate = 600;
	private static final String ACCEPT_ACTION_COMMAND = "ACCEPT";
	private static final String CANCEL_ACTION_COMMAND = "CANCEL";
	public static final String BUFFERCHANGED_PROPERTY = "bufferChanged";


	/** The phone display to use to for rendering entry data */
	PhoneDisplay display;

	/** The buffer where the entry screen images are rendered. */
	private ScreenBuffer buffer;

	/** Keyboard entry handler to add/remove characters from the buffer and navigate the cursor */
	private KeyListener keyListener;

	/** Property change listener to set entry modes */
	private PropertyChangeListener propertyChangeListener;

	/** Filter to limit / format the input entry characters to prevent the user from entering
	  * invalid data.
	  */
	private EntryFilter entryFilter;

	/** Flag to allow caret to advance automatically if a character is pending. */
	private boolean autoCaretAdvanceEnabled;

	/** Flag to indicate if the input buffer has changed */
	private boolean bufferChanged;

	/** Current position of the text cursor */
	private int caretPos;

	/** Handler for characters entered on the phone keypad */
	private Action entryHandler;

	/** Timer to control the caret blink rate */
	private Timer caretTimer;

	/** The icon to show editing mode */
	private Icon pencilIcon;

	/** Flag set while a multi-click character is still pending */
	private boolean characterPending;

	/** Flag to hide the entered text with asterisks */
	private boolean passwordEntry;

	/** The buffer where the entered data is stored */
	private StringBuffer inputBuffer;

	/** Info text to describe the entry request */
	private String prompt;

	/** The maximum stored characters allowed */
	private int maxLength;

	/** Handler for caret navigation with the phone keypad */
	private Action navigator;

	/** Flag to show the blinking caret */
	private boolean caretVisible;

	/** The caret is currently turned on */
	private boolean caretOn;

	/** Default value, used to restore the input buffer */
	private String defaultValue;


	EntryScreen(PhoneDisplay display, String prompt, String defaultValue)
	{
		this.display = display;
		this.prompt = prompt;
		this.buffer = display.getContentBuffer();
		this.defaultValue = defaultValue;
		inputBuffer = new StringBuffer( defaultValue );
		// The caret starts after the default value.
		caretPos = inputBuffer.length();  // set position at the end of the buffer
		setCharacterPending( false );
		setMaxLength( bufferLimit );
		setPassword( false );
		setBufferChanged( false );

		pencilIcon = new PencilIcon();
		setCaretVisible( true );

	}

	/** Add a character to the buffer. If the entry filter is set, the character is sent to
	  * the filter to be filtered into the buffer.
	  */
	void addCharacter( char c, boolean billClick )
	{
		if( inputBuffer.length() < getMaxLength() )
		{
			if( entryFilter != null )
			{
				// When not in a multi-click sequence and the caret sits on a literal, the literal
				// is inserted and skipped first. c is then filtered again for the new caret
				// position.
				if( !isCharacterPending() && entryFilter.isLiteral( caretPos ) )
				{
					inputBuffer.insert( caretPos, entryFilter.filter( caretPos, c ) );
					moveCaretForward();
				}
				// The filter returns '\0' to reject a character; nothing is then stored, and no
				// event or render follows.
				c = entryFilter.filter( caretPos, c );
			}

			if( c != '\0' )
			{
				// A pending multi-click character replaces the one at the caret, so repeated
				// presses cycle in place instead of inserting.
				if( isCharacterPending() )
				{
					inputBuffer.setCharAt( caretPos, c );
				}
				else
				{
					inputBuffer.insert( caretPos, c );
				}
				// Move the caret forward only if the input change is completed, otherwise stay
				// on the current entry. See isCharacterPending and characterPending flag.
				if( !billClick )
				{
					moveCaretForward();
				}
			}
		}
		else
		if( caretPos < inputBuffer.length() )
		{
			if( entryFilter != null )
			{
				c = entryFilter.filter( caretPos, c );
			}
			if( c != '\0' )
			{
				inputBuffer.setCharAt( caretPos, c );
				// Move the caret forward only if the input change is completed, otherwise stay
				// on the current entry. See isCharacterPending and characterPending flag.
				if( !billClick )
				{
					moveCaretForward();
				}
			}
		}
		else
		{
			return;
		}

		// The pending flag follows billClick; setCharacterPending hides the caret while a
		// character is pending and shows it again afterwards.
		setCharacterPending( billClick );

		// Notify the listener only if the selected value is valid
		if( c != '\0' )
		{
			fireStateChanged( new ChangeEvent( this ) );
			setBufferChanged( true );
			render();
		}

	}

	/** Called to free up resources and stop any delay worker threads before the entry screen is
	  * disposed.
	  */
	void finish()
	{
		// Cancel any running caret blink timer.
		if( (this.caretTimer != null) && (this.caretTimer.isRunning()) )
		{
			this.caretTimer.stop();
		}
	}

	public void fireActionPerformed( ActionEvent e )
	{
		super.fireActionPerformed( e );
	}

	/** Returns the phone display the entry screen renders too. */
	PhoneDisplay getDisplay()
	{
		return display;
	}

	/** Returns input handler to accept characters from the phone keypad */
	Action getEntryHandler()
	{
		if( entryHandler == null )
		{
			entryHandler = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					String actionCommand = e.getActionCommand();
					PhoneKey key = (PhoneKey) e.getSource();

					// Toggle between alphanumeric entry mode in response to pressing the ALPHA key:
					if( key.isType( PhoneKey.ALPHA ) )
					{
						getKeypad().setAlphaMode( !(getKeypad().isAlphaMode()) );
					}
					// Pressing the '*' key leaves the entry modes unchanged:
					else if( key.isType( PhoneKey.STAR ) )
					{
						if( getKeypad().isAlphaMode() )
						{
						}
					}
					// Toggle the shift mode in response to '#' when in alphanumeric entry mode
					else if( key.isType( PhoneKey.HASH ) )
					{
						if( getKeypad().isAlphaMode() )
						{
							getKeypad().setShiftMode( !(getKeypad().isShiftMode()) );
						}
					}
					// Add the character to the input buffer. If the action command is prefixed
					// with "?" the character is still pending, so the caret does not advance
					// until a new character is selected.
					if( (actionCommand.length() == 2) && (actionCommand.startsWith( "#" ) || actionCommand.startsWith( "*" )) )
					{
						addCharacter( actionCommand.charAt( 1 ), false );
					}
					else
					if( (actionCommand.length() == 2) && actionCommand.startsWith( "?" ) )
					{
						addCharacter( actionCommand.charAt( 1 ), true );
					}
				}
			};
		}
		return entryHandler;
	}

	/** Returns the keyboard listener used to enter characters from the PC keyboard */
	KeyListener getKeyListener()
	{
		if( keyListener == null )
		{
			keyListener = new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// Consumed so the key is not also processed by other listeners.
					e.consume();
					switch( e.getKeyCode() )
					{
						case KeyEvent.VK_LEFT:
							moveCaretBackward();
							render();
							break;
						case KeyEvent.VK_RIGHT:
							moveCaretForward();
							render();
							break;
						case KeyEvent.VK_UP:
							moveCaretBackward();
							render();
							break;
						case KeyEvent.VK_DOWN:
							moveCaretForward();
							render();
							break;
						case KeyEvent.VK_HOME:
							moveCaretToBeginning();
							render();
							break;
						case KeyEvent.VK_END:
							moveCaretToEnd();
							render();
							break;
						case KeyEvent.VK_DELETE:
							removeCharacterAfterCaret();
							break;
						case KeyEvent.VK_BACK_SPACE:
							removeCharacter();
							break;
						case KeyEvent.VK_ESCAPE:
							fireActionPerformed( new ActionEvent( EntryScreen.this,
								ActionEvent.ACTION_PERFORMED, CANCEL_ACTION_COMMAND ) );
							break;
						case KeyEvent.VK_ENTER:
							fireActionPerformed( new ActionEvent( EntryScreen.this,
								ActionEvent.ACTION_PERFORMED, ACCEPT_ACTION_COMMAND ) );
							break;
						default:
							if( e.getKeyChar() != KeyEvent.CHAR_UNDEFINED )
							{
								char c = e.getKeyChar();
								if( getKeypad().isAlphaMode() )
								{
									addCharacter( c, false );
								}
								else if( display.getPhone().getAllowedNumericEntryCharacters().indexOf( c ) >= 0 )
								{
									addCharacter( c, false );
								}
							}

					}
				}
			};
		}
		return keyListener;
	}

	public PhoneKeys getKeypad()
	{
		return display.getPhone().getKeypad();
	}

	/** Returns the maximum number of characters allowed in the input buffer. */
	private int getMaxLength()
	{
		// The result never exceeds bufferLimit, even if maxLength was set higher.
		return Math.min( maxLength, bufferLimit );
	}

	/** Returns an action listener to handle keypad navigation through a navigationable
	  * input data entry screen.
	  */
	Action getNavigator()
	{
		if( navigator == null )
		{
			navigator = new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					PhoneKey key = (PhoneKey) e.getSource();

					// Move the caret and render the entry text.
					if( key.isType( PhoneKey.NAV_UP ) )
					{
						moveCaretBackward();
						render();
					}
					else if( key.isType( PhoneKey.NAV_DOWN ) )
					{
						moveCaretForward();
						render();
					}
					else if( key.isType( PhoneKey.NAV_LEFT ) )
					{
						moveCaretBackward();
						render();
					}
					else if( key.isType( PhoneKey.NAV_RIGHT ) )
					{
						moveCaretForward();
						render();
					}
				}
			};
		}
		return navigator;
	}

	/** Returns property change listener to set entry modes */
	PropertyChangeListener getPropertyChangeListener()
	{
		if( propertyChangeListener == null )
		{
			propertyChangeListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					// Re-renders so the mode indicator tracks keypad shift and alpha changes.
					if( "shiftMode".equals( e.getPropertyName() ) )
					{
						render();
					}
					else if( "alphaMode".equals( e.getPropertyName() ) )
					{
						render();
					}
				}
			};
		}
		return propertyChangeListener;
	}

	/** Returns the value of the current input to set an input element.
	  */
	public String getValue()
	{
		return inputBuffer.toString();
	}

	/** Returns true if the caret advances automatically after a pending character. */
	private boolean isAutoCaretAdvanceEnabled()
	{
		return autoCaretAdvanceEnabled;
	}

	/** Returns true if the input buffer has changed */
	private boolean isBufferChanged()
	{
		return bufferChanged;
	}

	/** Returns true if the character at the caret is still being selected by multi-clicking */
	private boolean isCharacterPending()
	{
		return characterPending;
	}

	/** Returns true if no characters are currently stored in the input buffer */
	boolean isEmpty()
	{
		return inputBuffer.length() == 0;
	}

	/** Returns true if the entered text is hidden with asterisks */
	private boolean isPassword()
	{
		return passwordEntry;
	}

	/** Moves the caret backward to the previous character position. This function is called
	 * when the navigation or arrow keys are pressed.
	 */
	final void moveCaretBackward()
	{
		if( inputBuffer.length() > 0 )
		{
			int moduloLength = inputBuffer.length() + 1;
			// Caret positions run from 0 to length inclusive, so the wrap uses length + 1; adding
			// moduloLength before subtracting keeps the result non-negative. With "abc"
			// (moduloLength 4) and caret 0, (0 + 4 - 1) % 4 = 3, the position after the last
			// character.
			caretPos = (caretPos + moduloLength - 1) % moduloLength;

			// If the character is mark as literal, skip the format and stop on the next available
			// entry position.
			while( (entryFilter != null) && entryFilter.isLiteral( caretPos ) )
			{
				caretPos = (caretPos + moduloLength - 1) % moduloLength;
			}
			fireStateChanged( new ChangeEvent( this ) );
		}
	}

	/** Moves the caret forward to the next character position. This function is automatically
	 * called when the arrow keys are pressed, or it can be called while toggling through
	 * multiple character buttons.
	 */
	final void moveCaretForward()
	{
		if( inputBuffer.length() > 0 )
		{
			int moduloLength = inputBuffer.length() + 1;
			// With "abc" and caret 3, (3 + 1) % 4 = 0, so moving forward past the end wraps to the
			// start.
			caretPos = (caretPos + 1) % moduloLength;

			// If the character is mark as literal, skip the format and stop on the next available
			// entry position.
			while( (entryFilter != null) && entryFilter.isLiteral( caretPos ) )
			{
				// A zero input asks the filter for the literal's own character at this position.
				char c = entryFilter.filter( caretPos, (char) 0 );
				// A literal position past the end, or holding a different character, gets the
				// literal appended to the end of the buffer. moduloLength grows with it so the
				// caret can step past the new character.
				if( caretPos >= inputBuffer.length() || (inputBuffer.charAt( caretPos ) != c) )
				{
					inputBuffer.append( c );
					moduloLength++;
				}
				caretPos = (caretPos + 1) % moduloLength;
			}
			fireStateChanged( new ChangeEvent( this ) );
		}
	}

	/** Moves the caret to the beginning of the input text buffer.
	 */
	final void moveCaretToBeginning()
	{
		if( inputBuffer.length() > 0 )
		{
			int moduloLength = inputBuffer.length() + 1;
			caretPos = 0;

			// If the character is mark as literal, skip the format and stop on the next available
			// entry position.
			while( (entryFilter != null) && entryFilter.isLiteral( caretPos ) &&
					(caretPos < moduloLength))
			{
				caretPos++;
			}
			fireStateChanged( new ChangeEvent( this ) );
		}
	}

	/** Moves the caret to the end of the input text buffer.
	 */
	final void moveCaretToEnd()
	{
		if( inputBuffer.length() > 0 )
		{
			caretPos = inputBuffer.length();

			// If the character is mark as literal, skip the format and stop on the next available
			// entry position.
			while( (entryFilter != null) && entryFilter.isLiteral( caretPos ) &&
					(caretPos >= 0))
			{
				if( caretPos > 0 )
				{
					caretPos--;
				}
			}
			fireStateChanged( new ChangeEvent( this ) );
		}
	}

	/** Remove all characters from the entry buffer */
	void removeAllCharacters()
	{
		// Lets a pending multi-click character finish before the buffer is cleared, so it is not
		// written back afterwards.
		syncPending();
		inputBuffer.delete( 0, inputBuffer.length() );
		caretPos = 0;
		setCharacterPending( false );
		setBufferChanged( true );
		fireStateChanged( new ChangeEvent( this ) );
		render();
	}

	/** Remove a single character from the entry buffer located before the caret */
	void removeCharacter()
	{
		syncPending();

		if( isEmpty() || caretPos <= 0 )
		{
			return;
		}
		// Deletes everything between the old caret and the caret after moving back, so any
		// literals skipped are removed too. With "12-3", caret 3 and a literal at 2, the caret
		// goes 3 → 2 → 1; indices 2 and 1 are deleted, leaving "13".
		int toPos = caretPos;
		moveCaretBackward();
		int fromPos = toPos;
		while( fromPos > caretPos )
		{
			inputBuffer.deleteCharAt( --fromPos );
		}
		setCharacterPending( false );
		setBufferChanged( true );
		fireStateChanged( new ChangeEvent( this ) );
		render();

	}

	/** Remove a single character from the entry buffer located after the caret */
	void removeCharacterAfterCaret()
	{
		syncPending();

		if( caretPos < inputBuffer.length() )
		{
			inputBuffer.deleteCharAt( caretPos );
			setCharacterPending( false );
			setBufferChanged( true );
			fireStateChanged( new ChangeEvent( this ) );
			render();
		}
	}

	/** Render the buffer contents on the display buffer as well as the INPUT prompt title */
	void render()
	{
		String text = getValue();

		// Display the input in asterisks if its password
		if( isPassword() )
		{
			StringBuffer buffer = new StringBuffer( text );
			for( int i = 0; i < buffer.length(); i++ )
			{
				// The character at the caret stays readable during password entry; every other
				// character is masked. The masked text keeps the same length, so caret offsets
				// still match.
				if( i != caretPos )
				{
					buffer.setCharAt( i, '*' );
				}
			}
			text = buffer.toString();
		}

		buffer.clear();

		// Draw the prompt and attributes on the buffer's top.
		Graphics2D g2 = buffer.getGraphics();
		FontRenderContext frc = g2.getFontRenderContext();
		Font mediumFont = display.getFontMatch( "medium", "bold" );
		Font smallFont = display.getFontMatch( "small", "bold" );
		FontMetrics metrics = g2.getFontMetrics( mediumFont );
		String modeText;

		// Render the phone's user entry mode text on the top left corner
		modeText = getKeypad().isAlphaMode()
			? (getKeypad().isShiftMode() ? "abc" : "ABC")
			: "123";
		FontMetrics smallFm = g2.getFontMetrics( smallFont );
		int x = 0;
		int y = smallFm.getMaxAscent();
		int ybase = 1;

		// Use the pencil icon if it is set, otherwise show the mode text in brackets
		if( pencilIcon != null )
		{
			g2.setColor( Color.black );
			pencilIcon.paintIcon( display.getPhone(), g2, 0, 0 );
			x = pencilIcon.getIconWidth() + 2;
			y = pencilIcon.getIconHeight() + 2;
			ybase = 2;
		}
		else
		{
			modeText = "[" + modeText + "]";
		}
		{
			TextLayout layout = new TextLayout( modeText, smallFont, frc );
			Rectangle r = layout.getBounds().getBounds();
			r.translate( 0, y );
			g2.setColor( buffer.getForeground() );
			// The baseline is the negated top of the text bounds plus ybase; the translate by y
			// cancels out. This places the top of the mode text ybase pixels below the buffer top,
			// whatever y is.
			layout.draw( g2, (float) x, (float) (y - r.y + ybase) );
			y += metrics.getMaxAscent();
		}

		// Draw the prompt if not null
		if( (prompt != null) && (prompt.length() > 0) )
		{
			TextLayout layout = display.getTextLayout( prompt, buffer.getWidth(), mediumFont );
			Rectangle r = layout.getBounds().getBounds();
			r.translate( 0, y );
			layout.draw( g2, 0, y );
			y += 4;
		}

		// Draw the border for the input box.
		Rectangle r = new Rectangle( 0, y - 1, buffer.getWidth(), buffer.getHeight() - y );
		g2.drawRect( r.x, r.y, r.width - 1, r.height - 1 );
		r.setBounds( r.x + 2, r.y + 2, r.width - 4, r.height - 4 );

		// Draw the input text as a single line of text if the line fits within the
		// inner box, or use the wrap text API to show the text in multiple lines.
		Font bodyFont = display.getFontMatch( "large", "plain" );
		FontMetrics bodyFm = g2.getFontMetrics( bodyFont );
		int caretWidth = 2;
		int caretHeight = bodyFm.getMaxAscent() + bodyFm.getMaxDescent();
		// The caret width is reserved so a caret after the last character still fits inside the
		// box.
		if( bodyFm.stringWidth( text ) <= (r.width - caretWidth) )
		{
			g2.setFont( bodyFont );
			g2.drawString( text, r.x, r.y + bodyFm.getMaxAscent() );

			if( caretOn )
			{
				// The caret's x offset is the width of the text before it, measured in the body
				// font used for the single line.
				int offset = bodyFm.stringWidth( text.substring( 0, caretPos ) );
				g2.fillRect( r.x + offset, r.y, caretWidth, caretHeight );
			}
			g2.setFont( mediumFont );
		}
		else
		{
			// Wrap text to show the text with in multiple lines for the INPUT element that
			// is too wide for the inner box.
			String[] strings = display.getWrappedText( text, r.width, mediumFont );

			// Draw a mult-line string.
			if( strings.length > 0 )
			{
				int lineHeight = metrics.getMaxAscent();
				// For example, an inner height of 40 with a max ascent of 12 gives 3 viewable
				// lines.
				int viewableLines = r.height / lineHeight;
				String ellipsis = "...";

				// Add ellipsis to the input text if the number of lines exceeded the viewable
				// number of lines. To do this, strip the text to fit on the available number of
				// lines.
				if( strings.length > viewableLines )
				{
					// Rewraps narrower by the ellipsis width so a line can still fit after one
					// character is swapped for "...".
					strings = display.getWrappedText( text, r.width - metrics.stringWidth( ellipsis ), mediumFont );
				}

				// determine the correct line and position of the caret within the current set of
				// strings.
				int caretLine = 0;
				int caretColumn = 0;

				// A caret at or past the end of the text is placed after the last character of the
				// last line.
				if( caretPos < text.length() )
				{
					int caretTest = 0;
					for( int i = 0; i < strings.length; i++ )
					{
						if( (caretPos >= caretTest) && caretPos < (strings[i].length() + caretTest) )
						{
							caretLine = i;
							caretColumn = caretPos - caretTest;
							break;
						}
						caretTest += strings[i].length();
					}
				}
				else
				{
					caretLine = strings.length - 1;
					caretColumn = strings[ strings.length - 1 ].length();
				}

				int startLine = 0;
				int endLine = strings.length - 1;

				if( strings.length > viewableLines )
				{
					// A caret in the first half of the lines starts the window at its own line;
					// otherwise the window ends at it. With 6 lines and 3 viewable, caret line 1
					// shows lines 1–3 and caret line 4 shows lines 2–4.
					if( caretLine < ((strings.length + 1) / 2) )
					{
						startLine = (caretLine);
					}
					else
					{
						startLine = caretLine - (viewableLines - 1);
					}
					startLine = Math.max( 0, Math.min( startLine, strings.length - viewableLines ) );
					endLine = (startLine + viewableLines) - 1;

					// Add ellipsis at beginning of line
					if( startLine > 0 )
					{
						StringBuffer prefix = new StringBuffer( strings[ startLine ] );
						prefix.replace( 0, 1, ellipsis );
						strings[ startLine ] = prefix.toString();
						if( caretLine == startLine )
						{
							caretColumn += ellipsis.length();
						}
					}
					// Add ellipsis at end of line
					if( endLine < strings.length - 1 )
					{
						StringBuffer postfix = new StringBuffer( strings[ endLine ] );
						postfix.replace( postfix.length() - 1, postfix.length(), ellipsis );
						strings[ endLine ] = postfix.toString();
					}
				}

				// Draw the shortened set of ellipsis text lines on the display buffer.
				boolean cursorDrawn = false;
				for( int i = startLine; i <= endLine; i++ )
				{
					int offsetY = (i - startLine) * metrics.getMaxAscent();
					g2.drawString( strings[ i ], r.x, r.y + offsetY + metrics.getMaxAscent() );

					if( (!cursorDrawn) && caretOn && caretLine == i )
					{
						// The column is clamped so substring stays within a line that ellipsis
						// replacement may have changed.
						int offset = metrics.stringWidth( strings[ i ].substring( 0, Math.min( caretColumn, strings[i].length() ) ) );
						caretHeight = metrics.getMaxAscent() + metrics.getMaxDescent();
						g2.fillRect( r.x + offset, r.y + offsetY, caretWidth, caretHeight );
						cursorDrawn = true;
					}
				}
			}
			else if( caretOn )
			{
				caretHeight = metrics.getMaxAscent() + metrics.getMaxDescent();
				g2.fillRect( r.x, r.y, caretWidth, caretHeight );
			}
		}

		display.setContentVisible( true );
		// Notifies the screen buffer's listeners that new content is ready to show.
		buffer.fireStateChanged( );
	}

	/** Restore the input buffer to its original value. */
	void restoreDefault( )
	{
		inputBuffer.replace( 0, inputBuffer.length(), this.defaultValue );
	}

	/** Sets whether the caret advances automatically after a pending character. */
	private void setAutoCaretAdvanceEnabled( boolean autoCaretAdvanceEnabled )
	{
		this.autoCaretAdvanceEnabled = autoCaretAdvanceEnabled;
	}

	/** Sets the buffer changed flag and notifies the property change listeners */
	private void setBufferChanged( boolean bufferChanged )
	{
		if( bufferChanged != this.bufferChanged )
		{
			this.bufferChanged = bufferChanged;
			// Fires only on a real change, so the old value is always the negation of the new one.
			firePropertyChange( BUFFERCHANGED_PROPERTY,
					!this.bufferChanged, this.bufferChanged );
		}
	}

	/** Set or unset the blinking caret for the input screen */
	void setCaretVisible( boolean visible )
	{
		if( caretVisible != visible )
		{
			if( visible )
			{
				// The timer is created once and reused. Each tick flips caretOn and re-renders, so
				// the caret blinks every 600 ms.
				if( caretTimer == null )
				{
					caretTimer = new Timer( caretBlinkRate, new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							caretOn = !caretOn;
							render();
						}
					});
					caretTimer.setRepeats( true );
				}
				caretTimer.start();
			}
			else
			{
				if( (caretTimer != null) && caretTimer.isRunning() )
				{
					caretTimer.stop();
				}
				// Clearing caretOn makes render draw no caret until the timer runs again.
				caretOn = false;
			}

			caretVisible = visible;
		}
	}

	/** Sets the characterPending flag; the blinking caret is hidden while a character
	  * is pending.
	  */
	private void setCharacterPending( boolean pending )
	{
		boolean oldPending = this.characterPending;
		this.characterPending = pending;

		// A change event and a caret visibility update happen only on a transition, not on every
		// call.
		if( pending != oldPending )
		{
			setCaretVisible( !pending );
			fireStateChanged( new ChangeEvent( this ) );
		}
	}

	/** Sets the entry filter used to format the input characters */
	private void setFilter( EntryFilter filter )
	{
		this.entryFilter = filter;

		// Fill the buffer with any literal values specified by the format
		if( (entryFilter != null) && (inputBuffer.length() == 0) )
		{
			caretPos = 0;

			while( entryFilter.isLiteral( caretPos ) )
			{
				char c = entryFilter.filter( caretPos, (char) 0 );
				inputBuffer.append( c );
				caretPos++;
			}
		}
	}

	/** Sets the maximum number of characters allowed in the input buffer */
	void setMaxLength( int length )
	{
		// Zero or a negative length means no element limit, so the hard cap of 128 applies.
		if( length <= 0 )
		{
			length = bufferLimit;
		}
		this.maxLength = Math.min( length, bufferLimit );

		// Trim down the buffer if the buffer size is greater than the maximum length
		while( this.inputBuffer.length() > this.maxLength )
		{
			// Trims by repeated removeCharacter calls, each of which deletes before the caret and
			// may wait in syncPending.
			removeCharacter();
		}
	}

	/** Sets input buffer text to display the entered text with asterisks */
	private void setPassword( boolean password )
	{
		this.passwordEntry = password;
	}

	/** Waits for a pending multi-click character to be completed. */
	private void syncPending( )
	{
		// Wait for up to a second for the caret to sync
		for( int i = 0; isCharacterPending() && (i < 10); i++ )
		{
			try
			{
				Thread.sleep( 100 );
			}
			catch( InterruptedException e )
			{
				// ignore
			}
		}
	}

	/** Monochrome pencil icon to indicate alphabetical edit mode */
	private static class PencilIcon implements Icon
	{
		// x,y pairs of the pixels to draw
		private static final int pencil[] = {
			3,0,
			2,1, 4,1,
			1,2, 3,2, 5,2,
			0,3, 2,3, 4,3, 6,3,
			1,4, 3,4, 5,4, 7,4,
			2,5, 4,5, 6,5, 8,5,
			3,6, 5,6, 7,6, 8,6,
			4,7, 6,7, 7,7, 8,7,
			5,8, 6,8, 7,8, 8,8
		};
		private static final int iconWidth = 9;
		private static final int iconHeight = 9;

		public PencilIcon( )
		{
		}

		public final int getIconHeight()
		{
			return iconHeight;
		}

		public final int getIconWidth()
		{
			return iconWidth;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			// The array holds x,y pairs, so the index steps by two; a zero-length line draws a
			// single pixel.
			for( int i = 0; i < pencil.length; i++, i++ )
			{
				int xpos = x + pencil[i];
				int ypos = y + pencil[i + 1];
				g.drawLine( xpos, ypos, xpos, ypos );
			}
		}

	}

	/** Rules to filter valid and invalid characters entered in the caret position. */
	private interface EntryFilter
	{
		public abstract char filter( int pos, char c );
		public abstract boolean isLiteral( int pos );
	}

	/** Modal dialog to get text input entry */
	static class PromptDialog extends Phone.State
	{
		private Action acceptAction;
		private Action backAction;
		private Action clearAction;
		EntryScreen entryScreen;
		private String defaultValue;//returned if the input is cancelled
		boolean finished;
		boolean accepted;

		PromptDialog( Phone phone, String prompt, String defaultValue, boolean password )
		{
			super( "prompt display", phone );
			this.entryScreen = new EntryScreen( phone.getDisplay(), prompt, defaultValue );
			this.defaultValue = defaultValue;//keep default value in case the input is cancelled
			this.entryScreen.setPassword( password );

			acceptAction = new AbstractAction( getPhone().getSoftKeyLabel( "accept" ) )
			{
				public void actionPerformed(ActionEvent e)
				{
					accepted = true;
					finished = true;
					getPhone().restoreLastState( false );
				}
			};
			backAction = new AbstractAction( getPhone().getSoftKeyLabel( "prev" ) )
			{
				public void actionPerformed(ActionEvent e)
				{
					accepted = false;
					finished = true;
					getPhone().restoreLastState( false );
				}
			};
			clearAction = new AbstractAction( getPhone().getSoftKeyLabel( "clear" ) )
			{
				public void actionPerformed(ActionEvent e)
				{
					// A command starting with '*' clears the whole buffer; any other command
					// removes one character before the caret.
					if( e.getActionCommand().startsWith( "*" ) )
					{
						entryScreen.removeAllCharacters();
					}
					else
					{
						entryScreen.removeCharacter();
					}
				}
			};
			SoftKeys.setActionRepeatEnabled( clearAction, true );

			// Listen for changes to the entryScreen's change event to decide which softkey
			// action to display, either back or clear.
			this.entryScreen.addChangeListener( new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if( entryScreen.isEmpty() )
					{
						getPhone().getSoftKeys().setAction( backAction, 4 );
					}
					else
					{
						getPhone().getSoftKeys().setAction( clearAction, 4 );
					}
				}
			});

			// When the entry screen's buffer is empty, switch action keys
			this.entryScreen.addPropertyChangeListener( new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e)
				{
					if( entryScreen.isEmpty() )
					{
						getPhone().getSoftKeys().setAction( backAction, 4 );
					}
					else
					{
						getPhone().getSoftKeys().setAction( clearAction, 4 );
					}
				}
			});

			// Accept or cancel the entry in response to the entry screen's action events
			this.entryScreen.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if( e.getActionCommand().equals( ACCEPT_ACTION_COMMAND ) )
					{
						acceptAction.actionPerformed( e );
					}
					else if( e.getActionCommand().equals( CANCEL_ACTION_COMMAND ) )
					{
						backAction.actionPerformed( e );
					}
				}
			});

			// Use the entryScreen to handle input from the phone keypad
			setNavigator( this.entryScreen.getNavigator() );
			setEntryHandler( this.entryScreen.getEntryHandler() );
			setKeyListener( this.entryScreen.getKeyListener() );
		}

		public void enterState()
		{
			getPhone().getSoftKeys().setActions( acceptAction, null, entryScreen.isEmpty() ? backAction : clearAction );

			// getPropertyChangeListener always returns the same lazily created listener, so the
			// removal in exitState matches this registration.
			getPhone().getKeypad().addPropertyChangeListener( entryScreen.getPropertyChangeListener() );
			// Prompts start in alphanumeric mode with shift off; exitState sets both back to off.
			getPhone().getKeypad().setAlphaMode( true );
			getPhone().getKeypad().setShiftMode( false );
			getPhone().getKeypad().setMultiClickEnabled( true, "any" );

			getPhone().getKeypad().setAutoRepeatEnabled( true, "any" );

			finished = false;
			accepted = false;//assume cancelled

			entryScreen.render();
		}

		public void exitState()
		{
			entryScreen.finish();

			getPhone().getKeypad().removePropertyChangeListener( entryScreen.getPropertyChangeListener() );
			getPhone().getKeypad().setAlphaMode( false );
			getPhone().getKeypad().setShiftMode( false );
			getPhone().getKeypad().setMultiClickEnabled( false, "any" );
			getPhone().getKeypad().setAutoRepeatEnabled( false, "any" );
		}

		public String getValue( )
		{
			// Block the calling thread until the user accepts or cancels
			try
			{
				// Blocks the calling thread, polling every 500 ms, until accept or back sets
				// finished. An interrupt ends the wait early, and the result then depends on
				// whatever accepted holds.
				while( !finished )
				{
					Thread.sleep( 500 );
				}
			}
			catch( InterruptedException e )
			{
			}

			// A cancelled prompt returns the value it was opened with, not the edited buffer.
			return accepted//return the new value or unchanged value
					? this.entryScreen.getValue()
					: this.defaultValue;
		}
	}

	/** Modal dialog to get input from the WmlInputElement */
	static class WMLInputDialog extends Phone.State
	{
		private Action acceptAction;
		private Action backAction;
		private Action clearAction;
		EntryScreen entryScreen;
		private StringBuffer resultBuffer;
		WMLInputElement source;
		private ChangeListener changeListener;
		boolean sourceChanged;

		WMLInputDialog( Phone phone, WMLInputElement source )
		{
			super( "WML INPUT Dialog", phone );
			this.source = source;
			this.sourceChanged = false;

			this.entryScreen = new EntryScreen( phone.getDisplay(), source.getTitle(), source.getCurrentValue() );

			this.changeListener = new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					sourceChanged = true;
				}
			};

			acceptAction = new AbstractAction( getPhone().getSoftKeyLabel( "accept" ) )
			{
				public void actionPerformed(ActionEvent e)
				{
					// An invalid value leaves the dialog open with the buffer unchanged.
					if( source.isValid( entryScreen.getValue() ) )
					{
						source.setNameValue( entryScreen.getValue() );
						// sourceChanged is set only by the element's change listener, which is
						// registered while the dialog is entered.
						getPhone().restoreLastState( sourceChanged );
					}
					// Stay in the dialog if the value is not valid
				}
			};
			backAction = new AbstractAction( getPhone().getSoftKeyLabel( "prev" ) )
			{
				public void actionPerformed(ActionEvent e)
				{
					getPhone().restoreLastState( false );
				}
			};
			clearAction = new AbstractAction( getPhone().getSoftKeyLabel( "clear" ) )
			{
				public void actionPerformed(ActionEvent e)
				{
					if( e.getActionCommand().startsWith( "*" ) )
					{
						entryScreen.removeAllCharacters();
					}
					else
					{
						entryScreen.removeCharacter();
					}
				}
			};
			SoftKeys.setActionRepeatEnabled( clearAction, true );

			// Set the input buffer size to match the input element's value
			this.entryScreen.setMaxLength( source.getMaxLength() );
			this.entryScreen.setPassword( source.isPassword() );
			this.entryScreen.setFilter( new EntryFilter() {
					// Positions with no format yield '\0', so addCharacter rejects any character
					// there.
					public char filter(int pos, char c) {
						WMLInputElement.Format format = source.getFormatAt( pos );
						return format != null ? format.filter( c ) : '\0';
					}
					public boolean isLiteral(int pos) {
						return source.getFormatAt( pos ) instanceof WMLInputElement.Literal;
					}
				});
			// Reset after setup, because trimming in setMaxLength goes through removeCharacter,
			// which marks the buffer changed; only user edits should count.
			this.entryScreen.setBufferChanged( false );

			// Listen for changes to the entryScreen's change event to update the keypad modes
			// and to decide which softkey action to display, either back or clear.
			this.entryScreen.addChangeListener( new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					checkKeypadState();
					if( entryScreen.isEmpty() )
					{
						getPhone().getSoftKeys().setAction( backAction, 4 );
					}
					else
					{
						getPhone().getSoftKeys().setAction( clearAction, 4 );
					}
				}
			});
			this.entryScreen.addPropertyChangeListener( new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e)
				{
					if( entryScreen.isEmpty() )
					{
						getPhone().getSoftKeys().setAction( backAction, 4 );
					}
					else
					{
						getPhone().getSoftKeys().setAction( clearAction, 4 );
					}
				}
			});
			this.entryScreen.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if( e.getActionCommand().equals( ACCEPT_ACTION_COMMAND ) )
					{
						acceptAction.actionPerformed( e );
					}
					else if( e.getActionCommand().equals( CANCEL_ACTION_COMMAND ) )
					{
						backAction.actionPerformed( e );
					}
				}
			});


			// Use the entryScreen to handle input from the phone keypad
			this.setNavigator( this.entryScreen.getNavigator() );
			this.setEntryHandler( this.entryScreen.getEntryHandler() );
			this.setKeyListener( this.entryScreen.getKeyListener() );
		}

		private void checkKeypadState( )
		{
			int caretIndex = entryScreen.caretPos;
			WMLInputElement.Format format = source.getFormatAt( caretIndex );
			PhoneKeys keypad = getPhone().getKeypad();

			if( format != null )
			{
				// Numeric positions force numeric mode. Other non-literal positions switch to
				// alpha with shift taken from the lower-case flag; if already in alpha, shift
				// changes only for a mandatory case. Literal positions leave the modes alone.
				if( format.isNumeric() )
				{
					keypad.setAlphaMode( false );
					keypad.setShiftMode( false );
				}
				else
				if( !format.isNumeric() && !format.isLiteral() )
				{
					if( !keypad.isAlphaMode() )
					{
						keypad.setAlphaMode( true );
						keypad.setShiftMode( format.isLowerCase() );
					}
					else
					if( format.isMandatoryCase() )
					{
						keypad.setShiftMode( format.isLowerCase() );
					}
				}
			}
		}

		public void enterState()
		{
			getPhone().getSoftKeys().setActions( acceptAction, null, entryScreen.isEmpty() ? backAction : clearAction );

			getPhone().getKeypad().addPropertyChangeListener( entryScreen.getPropertyChangeListener() );
			// The initial modes come from the element's format; checkKeypadState then adjusts them
			// for the caret's position.
			getPhone().getKeypad().setAlphaMode( !source.isMandatoryNumericFormat() );
			getPhone().getKeypad().setShiftMode( source.isMandatoryLowerCaseFormat() );
			getPhone().getKeypad().setMultiClickEnabled( true, "any" );

			getPhone().getKeypad().setAutoRepeatEnabled( true, "any" );

			checkKeypadState();

			source.addChangeListener( changeListener );

			entryScreen.render();
		}

		public void exitState()
		{
			entryScreen.finish();

			getPhone().getKeypad().removePropertyChangeListener( entryScreen.getPropertyChangeListener() );

			source.removeChangeListener( changeListener );

			getPhone().getKeypad().setAlphaMode( false );
			getPhone().getKeypad().setShiftMode( false );
			getPhone().getKeypad().setMultiClickEnabled( false, "any" );

			getPhone().getKeypad().setAutoRepeatEnabled( false, "any" );
		}
	}
}
