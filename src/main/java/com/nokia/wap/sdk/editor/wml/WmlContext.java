package com.nokia.wap.sdk.editor.wml;

import com.nokia.wap.sdk.editor.Token;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * A wml context for syntax highlighting.
 * This is the central repository for style preferences in the 
 * wml document and creates the views that render it.
 */
public class WmlContext extends StyleContext implements ViewFactory {

  private static final Color COLOR_NORMAL = Color.black;
  private static final Color COLOR_ELEMENT = new Color(128,0,0);
  private static final Color COLOR_ATTRIBUTE = new Color(0,0,128);
  private static final Color COLOR_STRING = new Color(0,128,0);
  private static final Color COLOR_COMMENT = new Color(128,128,0);

  /**
   * Each category gets one named style derived from the default style. Each token gets an unnamed
   * child of that style which carries the Token, stored at the token's scan value so lookups by
   * scan id are direct.
   */
  public WmlContext() {
    constants = WmlConstant.getInstance();
    Style def = getStyle(StyleContext.DEFAULT_STYLE);
    tokenStyles = new Style[constants.getTokenCount()];

    for (int i = 0; i < tokenStyles.length; i++) {

      Token token = constants.getToken(i);

      String s = token.getCategory();

     Style tmp = getStyle(s);

      // The category style is created only the first time; later tokens of the same category reuse
      // it.
      if (tmp == null) tmp = addStyle(s, def);

      Style tstyle = addStyle(null, tmp);

      tstyle.addAttribute(Token.TokenAttribute, token);

      tokenStyles[token.getScanValue()] = tstyle;

      if (WmlConstant.ATTRS.equals(s)) {
	StyleConstants.setForeground(tstyle, COLOR_ATTRIBUTE);
	StyleConstants.setBold(tstyle, true);
      } else if (WmlConstant.ELEMENT.equals(s)) {
	StyleConstants.setForeground(tstyle, COLOR_ELEMENT);
	StyleConstants.setBold(tstyle, true);
      } else if (WmlConstant.COMMENTS.equals(s)) {
	StyleConstants.setForeground(tstyle, COLOR_COMMENT);
	StyleConstants.setItalic(tstyle, true);
      } else if (WmlConstant.STRING.equals(s)) {
	StyleConstants.setForeground(tstyle, COLOR_STRING);
      }
    }
  }
  public View create(Element elem) {
    return new WmlView(this, elem);
  }
  /**
   * Fetch a font to render a token.
   */
  public Font getFont(int scanValue) {
    // The array is allocated on first use. A scan value at or past its length yields null.
    if (tokenFonts == null)
      tokenFonts = new Font[constants.getTokenCount()];

    if (scanValue >= tokenFonts.length)
      return null;

    Font f = tokenFonts[scanValue];
    if (f == null) {

      f = getFont(tokenStyles[scanValue]);
    }
    return f;
  }
  /**
   * Fetch the foreground color to use for 
   * rendering a token.
   */
  public Color getForeground(int scanValue) {
    // Out-of-range scan values, including -1, render in COLOR_NORMAL.
    if (tokenColors == null)
      tokenColors = new Color[constants.getTokenCount()];

    if (scanValue < 0 || scanValue >= tokenColors.length)
      return (COLOR_NORMAL);

    Color c = tokenColors[scanValue];
    if (c == null){

      c = StyleConstants.getForeground(tokenStyles[scanValue]);
    }
    return c;
  }
  /**
   * Fetch a style to render the given scan value.
   */
  public Style getStyleForScanValue(int scanValue) {
    // Yields null for a scan value at or past the length of the style table.
    if (scanValue < tokenStyles.length)
      return tokenStyles[scanValue];

    return null;
  }
  /**
   * Renders wml text.  Styles are available to render
   * different types of elements.
   */
  static class WmlView extends PlainView {

    /**
     * Construct a new wml text viewer.  
     *
     * @param c the parent which has sets of styles for elements
     * @param elm the element this view is responsible for
     */
    WmlView(WmlContext c, Element elm) {
      super(elm);
      context = c;
      // Each view owns its own scanner; lexerValid false makes the first updateScanner reset its
      // range.
      lexer = ((WmlDocument)getDocument()).createScanner();
      lexerValid = false;
    }
    /**
     * Renders the given range as unselected text, coloring each
     * token found by the scanner with its foreground color.  The
     * actual rendering is done by a common routine in the Utilities class.
     *
     * @param g the graphics context
     * @param x the starting X coordinate
     * @param y the starting Y coordinate
     * @param p0 the beginning position
     * @param p1 the ending position
     * @exception BadLocationException if the range given is outside the model
     */
    protected int drawUnselectedText(Graphics g, int x, int y, int p0, int p1) 
      throws BadLocationException {

      Document doc = getDocument();
      // mark is the first position not yet drawn. Text between tokens is held back and drawn later
      // in COLOR_NORMAL.
      int mark = p0;
      int p = p0;
      doc.getText(p, p1 - p, getLineBuffer());
      Color old = COLOR_NORMAL;

      while (p < p1) {

	updateScanner(p);

	lexer.getEndOffset();
	int id = lexer.getScanId();
	// With no further token, the rest of the range is drawn in COLOR_NORMAL below.
	if (id == -1) {
	  break;
	}

	int start = lexer.getStartOffset();
	int end = lexer.getEndOffset();
	Color c = context.getForeground(id);
	// old is never reassigned, so only a token whose color differs from COLOR_NORMAL (compared by
	// reference) is drawn on its own. Any other token stays in the pending run.
	if (c != old && start < p1) {
	  if (mark < start) {
	    // flush unrendered portion
	    Segment text = getLineBuffer();
	    g.setColor(old);
	    doc.getText(mark, start - mark, text);
	    x = Utilities.drawTabbedText(text, x, y, g, this, mark);
	    mark = start;
	  }
	  if (mark < end) {
	    // flush portion with foreground set to c
	    if (p1 < end) {
	      end = p1;
	    }
	    g.setColor(c);
	    Segment text = getLineBuffer();
	    doc.getText(mark, end - mark, text);
	    x = Utilities.drawTabbedText(text, x, y, g, this, mark);
	    mark = end;
	  }
	}
	// p only increases, so updateScanner only ever has to scan forward to reach the next token.
	p = end;
      }

      // flush remaining
      if (mark < p1) {
	Segment text = getLineBuffer();
	g.setColor(old);
	doc.getText(mark, p1 - mark, text);
	x = Utilities.drawTabbedText(text, x, y, g, this, mark);
      }

      return x;
    }
    /**
     * Determines the next tab stop after a given x location. 
     * This implementation places the next tab stop a fixed
     * 16 units to the right of the given location.
     *
     * @param x the X location >= 0
     * @param tabOffset the offset in the model of the tab
     * @return the X location of the next tab.
     */
    public float nextTabStop(float x, int tabOffset) {

      // The stop is relative to x, not to a column grid: a tab at x=10 ends at 26, and one at x=20
      // ends at 36.
      return x + 16.0f;
    }
    /**
     * Call to paint and we invalidate the lexer position so we can get
     * back to a known position.  In most cases we know the position
     * in the text to paint how ever some cases (such as minimum span)
     * make it so we don't.  This forces us to relex for those cases.
     */
    public void paint(Graphics g, Shape a) {
      // force the lexer to lex from the beginning on the next request

      lexerValid = false;
      super.paint(g, a);
    }
    /**
     * Update the lexer state to represent the offset as the
     * next token to be scanned.  This is done the simplest way, by
     * reseting the scanner to the start of the nearest preceding
     * line that is not inside a comment block.
     */
    void updateScanner(int p) {
      try {
	if (lexerValid == false) {
	  WmlDocument wdoc = (WmlDocument) getDocument();
	  lexer.setRange(wdoc.getScannerStart(p), 
				     wdoc.getLength());
	  lexerValid = true;
	}
	// Scanning only moves forward, so a p behind the current token leaves that token unchanged.
	// The loop ends at end of input because each scan there still advances the end offset by one.
	while (lexer.getEndOffset() <= p) {
	  lexer.scan();
	}
      } catch (Throwable 
	       e) {
	// Errors are printed and the scanner is left as it is, so drawing goes on with the current
	// token.
	e.printStackTrace();
      }

    }
    WmlDocument.Scanner lexer;
    boolean lexerValid;
    private final WmlContext context;
  }
  Style tokenStyles[];
  transient Color tokenColors[];
  transient Font tokenFonts[];
  WmlConstant constants=null;
}
