/*
 * Simulates a phone as a Swing component whose behaviour is decided by a stack of State objects,
 * with the card display permanently at the bottom. The top state supplies the Action for
 * navigation keys, the Action for other keys, and the listener for PC keyboard events; entering a
 * state configures the keypad and soft keys and draws the content buffer. pushState exits the old
 * top before entering the new one, and restoreLastState pops back and re-enters the state below.
 * Browser calls that change the screen are moved onto the event thread. prompt, alert and confirm
 * push a dialog state and block until it is popped, using a SecondaryLoop on the event thread or
 * polling on any other thread. Skin values come from the resource bundle through the getString
 * helpers.
 */
package com.nokia.wap.sdk.device.nwtk;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.device.WAPTerminalUI;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.PropertySet;
import com.nokia.wap.sdk.util.Resources;
import com.nokia.wap.sdk.wml.WMLCard;
import com.nokia.wap.sdk.wml.WMLDoElement;
import com.nokia.wap.sdk.wml.WMLInputElement;
import com.nokia.wap.sdk.wml.WMLOptionGroup;
import com.nokia.wap.sdk.wml.WMLTask;
import com.nokia.wap.sdk.wml.render.WMLCardModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SecondaryLoop;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The simulated phone: a skin picture with a display and keys, laid out by the skin bundle
 * <code>com.nokia.wap.sdk.device.nwtk.resources.&lt;resourceName&gt;</code> (by default
 * <code>Phone</code>).
 *
 * <p>What the display shows and what the keys do is decided by the current State: the card
 * display at the bottom of a stack, with lists and entry screens pushed over it.</p>
 */
public class Phone extends JComponent implements WAPTerminalUI, MessageWriters
{
	private String resourceName;
	private Image skin;
	private PhoneDisplay display;
	private PhoneKeys keypad;
	private SoftKeys softKeys;
	private PropertySet properties;
	/**
	 * Last element is the current state. Every pop path stops at size 1, so cardState stays at
	 * index 0 once the constructor has pushed it.
	 */
	private Vector states = new Vector();
	/**
	 * Kept apart from the stack so restoreLastState can mark the card dirty and showCard can
	 * reload it directly.
	 */
	private CardState cardState;

	public Phone()
	{
		this( null );
	}

	public Phone( String resourceName )
	{
		this.resourceName = resourceName;
		setLayout( null );
		setFocusable( true );
		// The skin picture is optional; without it, getPreferredSize falls back to the display
		// bounds.
		URL u = Resources.getResource( getClass(), resourceName, "phone.image" );
		if( u != null )
		{
			skin = new ImageIcon( u ).getImage();
		}
		// The display is created first because SoftKeys is built on it.
		display = new PhoneDisplay( this, getBoolean( "display.filterEnabled", false ) );
		keypad = new PhoneKeys( this );
		softKeys = new SoftKeys( display );

		addMouseListener( new MouseAdapter() {
			public void mousePressed( MouseEvent e ) {
				// Taking the focus on a click lets the PC keyboard reach the key listener below.
				requestFocusInWindow();
			}
		});
		// PC keyboard events go to the current state, after any pending multi-click character.
		addKeyListener( new KeyListener() {
			public void keyPressed( KeyEvent e ) {
				for( Enumeration keys = keypad.keys(); keys.hasMoreElements(); )
				{
					((PhoneKey) keys.nextElement()).commitPending();
				}
				// The stack is never empty here, because the constructor pushes cardState.
				KeyListener l = getState().keyListener;
				if( l != null )
				{
					l.keyPressed( e );
				}
			}
			public void keyReleased( KeyEvent e ) {
				KeyListener l = getState().keyListener;
				if( l != null )
				{
					l.keyReleased( e );
				}
			}
			public void keyTyped( KeyEvent e ) {
				KeyListener l = getState().keyListener;
				if( l != null )
				{
					l.keyTyped( e );
				}
			}
		});

		cardState = new CardState();
		// Pushed last, because CardState.enterState configures the keypad and soft keys, which
		// must already exist.
		pushState( cardState );
	}

	public PropertySet getProperties()
	{
		if( properties == null )
		{
			properties = new PropertySet();
		}
		return properties;
	}

	/** Stops the timers of the keys and the open states when the device closes. */
	public void stop()
	{
		// popState exits the modal loop of any pushed dialog, so a caller blocked in showModal
		// returns.
		while( states.size() > 1 )
		{
			popState();
		}
		for( Enumeration keys = keypad.keys(); keys.hasMoreElements(); )
		{
			PhoneKey key = (PhoneKey) keys.nextElement();
			key.setMultiClickEnabled( false );
			key.setAutoRepeatEnabled( false );
		}
	}

	// ---- Skin -----------------------------------------------------------

	String getString( String key )
	{
		return Resources.getString( getClass(), resourceName, key );
	}

	Rectangle getRectangle( String key )
	{
		return Resources.getRectangle( getString( key ), null );
	}

	Color getColor( String key, Color def )
	{
		return Resources.getColor( getString( key ), def );
	}

	Font getFont( String key, Font def )
	{
		return Resources.getFont( getString( key ), def );
	}

	int getInteger( String key, int def )
	{
		return Resources.getInteger( getString( key ), def );
	}

	boolean getBoolean( String key, boolean def )
	{
		return Resources.getBoolean( getString( key ), def );
	}

	String getSoftKeyLabel( String key )
	{
		return getString( "softkey." + key );
	}

	String getWMLBrowserOptionsTitle()
	{
		return getString( "options.title" );
	}

	String getAllowedNumericEntryCharacters()
	{
		String s = getString( "entry.numericCharacters" );
		// Used when the skin gives no entry.numericCharacters.
		return s != null ? s : "0123456789*#+";
	}

	public boolean isWMLSelectionInlined()
	{
		return getBoolean( "select.inline", false );
	}

	/** The keys are never handed to the phone unfiltered. */
	boolean isRawUI()
	{
		return false;
	}

	// ---- Parts and painting ---------------------------------------------

	public PhoneDisplay getDisplay()
	{
		return display;
	}

	PhoneKeys getKeypad()
	{
		return keypad;
	}

	SoftKeys getSoftKeys()
	{
		return softKeys;
	}

	public Dimension getPreferredSize()
	{
		Insets insets = getInsets();
		Rectangle r = skin != null ? new Rectangle( skin.getWidth( this ), skin.getHeight( this ) ) : display.getBounds();
		return new Dimension( r.x + r.width + insets.left + insets.right, r.y + r.height + insets.top + insets.bottom );
	}

	void repaintRegion( Rectangle r )
	{
		Insets insets = getInsets();
		// Offset by the insets, matching how paintComponent places the skin and the keys.
		repaint( r.x + insets.left, r.y + insets.top, r.width, r.height );
	}

	protected void paintComponent( Graphics g )
	{
		Insets insets = getInsets();
		if( skin != null )
		{
			g.drawImage( skin, insets.left, insets.top, this );
		}
		// A filtered display leaves its background pixels transparent.
		Rectangle r = display.getBounds();
		g.setColor( display.getDisplayBackground() );
		g.fillRect( r.x + insets.left, r.y + insets.top, r.width, r.height );
		display.paintComponent( g );
		for( Enumeration keys = keypad.keys(); keys.hasMoreElements(); )
		{
			((PhoneKey) keys.nextElement()).paint( g, insets );
		}
	}

	// ---- Fonts ----------------------------------------------------------

	public Font getNearestFontMatch( String family, int logicalSize, boolean bold, boolean italic )
	{
		String style = bold ? (italic ? "bolditalic" : "bold") : (italic ? "italic" : "plain");
		String size = PhoneDisplay.getFontSizeNameFromLogical( logicalSize );
		// The family "monospaced" in any case, or the exact name of the default monospaced font,
		// selects the "monospaced" size entry instead of the logical size.
		if( family != null && (family.equalsIgnoreCase( "monospaced" ) ||
			family.equals( getDefaultMonospacedDisplayFont().getName() )) )
		{
			size = "monospaced";
		}
		return display.getFontMatch( size, style );
	}

	public Font getDefaultDisplayFont()
	{
		return display.getFontMatch( "medium", "plain" );
	}

	public Font getDefaultMonospacedDisplayFont()
	{
		return display.getFontMatch( "monospaced", "plain" );
	}

	// ---- States ---------------------------------------------------------

	State getState()
	{
		return (State) states.lastElement();
	}

	void pushState( State state )
	{
		// On the first push there is nothing to exit; afterwards the old top is exited before the
		// new state is entered.
		if( !states.isEmpty() )
		{
			getState().exitState();
		}
		states.addElement( state );
		state.enterState();
	}

	private void popState()
	{
		State state = getState();
		// The state is removed before exitState runs. Exiting its modal loop then lets the waiting
		// showModal return.
		states.removeElement( state );
		state.exitState();
		if( state.modalLoop != null )
		{
			state.modalLoop.exit();
		}
	}

	/** Leaves the current state for the one under it; a changed value re-renders the card. */
	void restoreLastState( boolean changed )
	{
		if( states.size() > 1 )
		{
			popState();
			// OR-ed in, so an earlier change still forces the reload. Re-entering cardState with
			// dirty set lays the card out again.
			cardState.dirty |= changed;
			getState().enterState();
		}
	}

	/** Routes a key without a soft key Action to the current state. */
	void fireActionPerformed( ActionEvent e )
	{
		State state = getState();
		// Keys of type "nav" go to the state's navigator and all others to its entry handler; a
		// null Action ignores the key.
		Action a = ((PhoneKey) e.getSource()).isType( "nav" ) ? state.navigator : state.entryHandler;
		if( a != null )
		{
			a.actionPerformed( e );
		}
	}

	public void refreshDisplay()
	{
		// May be called from a browser thread; onEventThread runs the task at once when already on
		// the event thread.
		onEventThread( new Runnable() {
			public void run() {
				getState().refresh();
			}
		});
	}

	public void showCard( WMLCard card )
	{
		showCard( card, false );
	}

	public void showPreviousCard( WMLCard card )
	{
		showCard( card, false );
	}

	/** Keeps the scroll position and the focused link of the card shown. */
	public void refreshCard( WMLCard card )
	{
		showCard( card, true );
	}

	private void showCard( final WMLCard card, final boolean keep )
	{
		onEventThread( new Runnable() {
			public void run() {
				// A new card drops every pushed list, entry or dialog. The card state is
				// re-entered directly, since it is already at the bottom of the stack.
				while( states.size() > 1 )
				{
					popState();
				}
				cardState.load( card, keep );
				cardState.enterState();
			}
		});
	}

	public void showWMLElementScreen( final WMLOptionGroup group )
	{
		onEventThread( new Runnable() {
			public void run() {
				pushState( new SelectionList.WMLOptionsDisplay( Phone.this, group ) );
			}
		});
	}

	public void showWMLElementScreen( final WMLInputElement input )
	{
		onEventThread( new Runnable() {
			public void run() {
				pushState( new EntryScreen.WMLInputDialog( Phone.this, input ) );
			}
		});
	}

	private static void onEventThread( Runnable r )
	{
		if( SwingUtilities.isEventDispatchThread() )
		{
			r.run();
		}
		else
		{
			SwingUtilities.invokeLater( r );
		}
	}

	// ---- Dialogs of the browser ------------------------------------------

	/** Shows a text entry and waits for it; a cancelled entry gives the default value. */
	public String prompt( String message, String defaultInput, boolean password )
	{
		EntryScreen.PromptDialog dialog = new EntryScreen.PromptDialog( this, message,
			defaultInput != null ? defaultInput : "", password );
		showModal( dialog );
		// Set only after the dialog state has been left.
		dialog.finished = true;
		return dialog.getValue();
	}

	public void alert( String message )
	{
		showModal( new MessageDialog( this, message, getSoftKeyLabel( "accept" ), null ) );
	}

	public boolean confirm( String message, String confirmLabel, String declineLabel )
	{
		MessageDialog dialog = new MessageDialog( this, message,
			confirmLabel != null && confirmLabel.length() > 0 ? confirmLabel : getSoftKeyLabel( "accept" ),
			declineLabel != null && declineLabel.length() > 0 ? declineLabel : getSoftKeyLabel( "prev" ) );
		showModal( dialog );
		// Stays false when the dialog is declined or when it is popped by stop or showCard.
		return dialog.accepted;
	}

	/** Pushes the state and waits until it is left; on the event thread, events go on meanwhile. */
	private void showModal( final State state )
	{
		if( SwingUtilities.isEventDispatchThread() )
		{
			// The loop is stored before the push so that popState can exit it. enter blocks but
			// keeps dispatching events, so the keys still work.
			state.modalLoop = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
			pushState( state );
			state.modalLoop.enter();
		}
		else
		{
			try
			{
				// Off the event thread, the push waits until it is done, and then the stack is
				// polled every 100 ms until the state is gone.
				SwingUtilities.invokeAndWait( new Runnable() {
					public void run() {
						pushState( state );
					}
				});
				while( states.contains( state ) )
				{
					Thread.sleep( 100 );
				}
			}
			catch( Exception e )
			{
				// On an interruption or a failed push, the error is logged and the caller gets
				// whatever the dialog holds at that point.
				ErrorMsg.println( "Phone.showModal: " + e );
			}
		}
	}

	/**
	 * A screen of the phone: what its keys do, and what it draws when entered.
	 */
	static class State
	{
		private String name;
		private Phone phone;
		/**
		 * Called by fireActionPerformed for keys of type "nav"; entryHandler gets all other keys.
		 */
		private Action navigator;
		private Action entryHandler;
		private KeyListener keyListener;
		/** Set while a caller waits for the state to be left. */
		SecondaryLoop modalLoop;

		State( String name, Phone phone )
		{
			this.name = name;
			this.phone = phone;
		}

		Phone getPhone()
		{
			return phone;
		}

		void setNavigator( Action navigator )
		{
			this.navigator = navigator;
		}

		void setEntryHandler( Action entryHandler )
		{
			this.entryHandler = entryHandler;
		}

		void setKeyListener( KeyListener keyListener )
		{
			this.keyListener = keyListener;
		}

		public void enterState()
		{
		}

		public void exitState()
		{
		}

		/** Draws the state again after the element it shows has changed. */
		public void refresh()
		{
		}

		public String toString()
		{
			return name;
		}
	}

	/**
	 * The card display: the links are stepped through with up and down, which scroll the card when
	 * the next link is not in view; select performs the focused link.
	 */
	class CardState extends State
	{
		WMLCard card;
		WMLCardModel.Viewer viewer;
		/**
		 * The card's scroll offset, saved so that re-entering the card state returns to the same
		 * place after other states have drawn at the top.
		 */
		int scrollY;
		/**
		 * Set by refresh or restoreLastState(true); the next enterState lays the card out again,
		 * keeping focus and scroll.
		 */
		boolean dirty;
		private Action optionsAction;
		private Action backAction;

		CardState()
		{
			super( "card display", Phone.this );
			optionsAction = new AbstractAction( getSoftKeyLabel( "options" ) ) {
				public void actionPerformed( ActionEvent e ) {
					pushState( new SelectionList.BrowserOptionsDisplay( Phone.this, getOptions() ) );
				}
			};
			backAction = new AbstractAction( getSoftKeyLabel( "prev" ) ) {
				public void actionPerformed( ActionEvent e ) {
					// Goes back through the shared browser context, which is expected to call
					// showPreviousCard.
					BrowserContext.sharedInstance().getBrowser().prev();
				}
			};
			setNavigator( new AbstractAction() {
				public void actionPerformed( ActionEvent e ) {
					navigate( ((PhoneKey) e.getSource()).getType() );
				}
			});
			setKeyListener( new KeyAdapter() {
				public void keyPressed( KeyEvent e ) {
					PhoneKey.Key key = null;
					switch( e.getKeyCode() )
					{
						// Only up, down and Enter are mapped; other PC keys reach no card action.
						case KeyEvent.VK_UP: key = PhoneKey.NAV_UP; break;
						case KeyEvent.VK_DOWN: key = PhoneKey.NAV_DOWN; break;
						case KeyEvent.VK_ENTER: key = PhoneKey.NAV_SELECT; break;
					}
					if( key != null )
					{
						e.consume();
						navigate( key );
					}
				}
			});
		}

		/** The card's &lt;do&gt; elements that do something, labelled by label or else by type. */
		Action[] getOptions()
		{
			WMLDoElement[] dos = card.getDoElements();
			Vector options = new Vector();
			for( int i = 0; i < dos.length; i++ )
			{
				final WMLDoElement element = dos[i];
				if( !element.isNoop() )
				{
					String label = element.getLabel();
					// An empty or missing label falls back to the type attribute, for example
					// "accept".
					options.addElement( new AbstractAction( label != null && label.length() > 0 ? label : element.getTypeAttr() ) {
						public void actionPerformed( ActionEvent e ) {
							element.performTask();
						}
					});
				}
			}
			Action[] result = new Action[options.size()];
			options.copyInto( result );
			return result;
		}

		/** Lays the card out; the first link gets the focus when it is in view. */
		void load( WMLCard newCard, boolean keep )
		{
			int action = -1;
			// Focus and scroll are kept only when the same card is refreshed and a viewer already
			// exists; otherwise the card starts at the top with no focused link.
			if( !keep || newCard != card || viewer == null )
			{
				scrollY = 0;
			}
			else
			{
				action = viewer.getCurrentAction();
			}
			card = newCard;
			dirty = false;
			ScreenBuffer buffer = display.getContentBuffer();
			// The scroll region is cleared before layout. The scroll position is then set and read
			// back, so scrollY holds the position the buffer actually took.
			buffer.setScrollRegion( null );
			viewer = new WMLCardModel( card ).createViewer( buffer );
			buffer.setScrollPosition( 0, scrollY );
			scrollY = buffer.getScroll().y;
			// Link 0 gets the focus only when it is in the current view; otherwise the card shows
			// no focused link.
			if( action < 0 && viewer.isActionVisible( 0, new Rectangle( buffer.getScroll() ), 0 ) )
			{
				action = 0;
			}
			viewer.setCurrentAction( action, true );
		}

		void render()
		{
			ScreenBuffer buffer = display.getContentBuffer();
			// Cleared and redrawn from the top of the buffer on each render; fireStateChanged then
			// tells the display to repaint.
			buffer.clear();
			if( viewer != null )
			{
				viewer.renderViews( buffer.getGraphics(), 0 );
			}
			display.setContentVisible( true );
			buffer.fireStateChanged();
		}

		public void enterState()
		{
			// The card needs no text entry, so multi-click is off and only the navigation keys
			// repeat.
			keypad.setAlphaMode( false );
			keypad.setMultiClickEnabled( false, "any" );
			keypad.setAutoRepeatEnabled( false, "any" );
			keypad.setAutoRepeatEnabled( true, "nav" );
			// The options soft key appears only when the card has at least one do element that is
			// not a noop.
			softKeys.setActions( card != null && getOptions().length > 0 ? optionsAction : null, null, backAction );
			if( dirty )
			{
				load( card, true );
			}
			else
			{
				display.getContentBuffer().setScrollPosition( 0, scrollY );
			}
			render();
		}

		/** The other states draw at the top of the content buffer. */
		public void exitState()
		{
			display.getContentBuffer().setScrollRegion( null );
		}

		public void refresh()
		{
			// Without a card there is nothing to lay out, and the state is only re-entered.
			dirty = card != null;
			enterState();
		}

		void navigate( PhoneKey.Key key )
		{
			if( viewer == null )
			{
				return;
			}
			if( key == PhoneKey.NAV_SELECT )
			{
				// Select runs the task of the focused link; with no focused link it does nothing.
				WMLTask task = viewer.getSelectedActionTask();
				if( task != null )
				{
					task.performTask();
				}
				return;
			}
			// Right moves like down, and left moves like up.
			boolean down = key == PhoneKey.NAV_DOWN || key == PhoneKey.NAV_RIGHT;
			ScreenBuffer buffer = display.getContentBuffer();
			int current = viewer.getCurrentAction();
			// With no focused link, getFirstAction picks one from the edge of the view in the
			// direction of travel.
			int next = current >= 0 ? (down ? viewer.getNextAction() : viewer.getPreviousAction()) : getFirstAction( down );
			// When the next link is missing or off-screen, the card scrolls one step. If that
			// reveals nothing new, focus stays on the current link while it is still visible, or
			// else is cleared. For example, if the next link is two screens further down, one
			// press scrolls the view and keeps the focus on the current link.
			if( next < 0 || !viewer.isActionVisible( next, new Rectangle( buffer.getScroll() ), 0 ) )
			{
				if( !scroll( down ) )
				{
					// Already at the last scroll position in that direction, so nothing changes.
					return;
				}
				if( next < 0 || !viewer.isActionVisible( next, new Rectangle( buffer.getScroll() ), 0 ) )
				{
					next = viewer.isActionVisible( current, new Rectangle( buffer.getScroll() ), 0 ) ? current : -1;
				}
			}
			viewer.setCurrentAction( next, true );
			render();
		}

		/** With no focused link: the first link not above the view, or the last not below it. */
		private int getFirstAction( boolean down )
		{
			Rectangle view = display.getContentBuffer().getScroll();
			int count = viewer.getActionCount();
			for( int i = 0; i < count; i++ )
			{
				int index = down ? i : count - 1 - i;
				Rectangle r = viewer.getActionBounds( index );
				// For a view at y=40 with height 50: going down takes the first link whose bottom
				// is below 40, and going up takes the last link whose top is above 90.
				if( r != null && (down ? r.y + r.height > view.y : r.y < view.y + view.height) )
				{
					return index;
				}
			}
			return -1;
		}

		/** Moves to the next scroll position of the card; false at the end. */
		private boolean scroll( boolean down )
		{
			ScreenBuffer buffer = display.getContentBuffer();
			Point[] positions = viewer.computeScrollPositions();
			int y = buffer.getScroll().y;
			for( int i = 0; i < positions.length; i++ )
			{
				// Down takes the first position in list order below the current y; up scans from
				// the end for a position above it.
				Point p = positions[down ? i : positions.length - 1 - i];
				if( down ? p.y > y : p.y < y )
				{
					buffer.setScrollPosition( 0, p.y );
					break;
				}
			}
			scrollY = buffer.getScroll().y;
			// False when no position qualified or the buffer did not move.
			return scrollY != y;
		}
	}

	/**
	 * A message with an accept key and, for a confirmation, a decline key.
	 */
	private static class MessageDialog extends State
	{
		private String message;
		private Action acceptAction;
		private Action declineAction;
		/**
		 * Read by confirm after the dialog has been left.
		 */
		boolean accepted;

		MessageDialog( Phone phone, String message, String acceptLabel, String declineLabel )
		{
			super( "message display", phone );
			this.message = message;
			acceptAction = new AbstractAction( acceptLabel ) {
				public void actionPerformed( ActionEvent e ) {
					accepted = true;
					// The card below is re-entered without being reloaded.
					getPhone().restoreLastState( false );
				}
			};
			// alert passes no decline label, so it gets only the accept key, and Escape does
			// nothing.
			if( declineLabel != null )
			{
				declineAction = new AbstractAction( declineLabel ) {
					public void actionPerformed( ActionEvent e ) {
						getPhone().restoreLastState( false );
					}
				};
			}
			setKeyListener( new KeyAdapter() {
				public void keyPressed( KeyEvent e ) {
					if( e.getKeyCode() == KeyEvent.VK_ENTER )
					{
						// The event argument is not used by these actions, so null is passed.
						acceptAction.actionPerformed( null );
					}
					else if( e.getKeyCode() == KeyEvent.VK_ESCAPE && declineAction != null )
					{
						declineAction.actionPerformed( null );
					}
				}
			});
		}

		public void enterState()
		{
			PhoneDisplay display = getPhone().getDisplay();
			getPhone().getSoftKeys().setActions( acceptAction, null, declineAction );
			ScreenBuffer buffer = display.getContentBuffer();
			buffer.clear();
			Graphics2D g = buffer.getGraphics();
			Font font = display.getFontMatch( "medium", "plain" );
			FontMetrics fm = g.getFontMetrics( font );
			g.setFont( font );
			g.setColor( buffer.getForeground() );
			// The message is wrapped to the buffer width and drawn one line per font height,
			// starting at the ascent.
			String[] lines = display.getWrappedText( message, buffer.getWidth(), font );
			for( int i = 0; i < lines.length; i++ )
			{
				g.drawString( lines[i], 0, fm.getAscent() + i * fm.getHeight() );
			}
			display.setContentVisible( true );
			buffer.fireStateChanged();
		}
	}
}
