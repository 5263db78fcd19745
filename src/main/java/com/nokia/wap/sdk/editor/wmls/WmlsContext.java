/*
 * Supplies colors and fonts for WMLScript highlighting, and the views that draw with them. The
 * constructor builds one Swing Style per scan value from the shared WmlsConstant table, grouped
 * under one parent style per category, and sets their foregrounds; getForeground and getFont then
 * answer by scan value. As the ViewFactory it creates a WmlsView per element. Each view drives a
 * WmlsDocument.Scanner over the text being painted and draws each scanned token in the color
 * looked up for its scan value, with the rest in black.
 */
package com.nokia.wap.sdk.editor.wmls;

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

public class WmlsContext extends StyleContext implements ViewFactory
{
    /**
     * Indexed by scan value, matching the order of WmlsConstant's Vector.
     */
    Style[] tokenStyles;
    /**
     * Lazy caches sized to the token count; being transient, they are not serialized and are
     * re-created on demand by the getters.
     */
    transient Color[] tokenColors;
    transient Font[] tokenFonts;
    WmlsConstant constants = null;

    public WmlsContext()
    {
        constants = WmlsConstant.getInstance();

        Style defaultStyle = getStyle(DEFAULT_STYLE);

        tokenStyles = new Style[constants.getTokenCount()];

        for (int i = 0, n = tokenStyles.length; i < n; i++)
        {
            Token token = constants.getToken(i);
            // One parent style is created per category name, so all tokens of a category inherit
            // from it and, through it, from the default style.
            Style categoryStyle = getStyle(token.getCategory());

            if (categoryStyle == null)
            {
                categoryStyle = addStyle(token.getCategory(), defaultStyle);
            }
            // Each token gets its own unnamed child style that carries the Token as an attribute,
            // so the token can be recovered from the style.
            Style s = addStyle(null, categoryStyle);
            s.addAttribute(Token.TokenAttribute,token);
            tokenStyles[token.getScanValue()] = s;
        }

        // Strings are drawn in RGB (0,128,0) and comments in (128,128,0); every scan value from 2
        // upward gets COLOR_ELEMENT in the loop below.
        StyleConstants.setForeground(getStyleForScanValue(0), COLOR_STRING);
        StyleConstants.setForeground(getStyleForScanValue(1), COLOR_COMMENT);

        int totalTokenCount = WmlsConstant.getInstance().getTokenCount();

        Color orangeRust = COLOR_ELEMENT;

        // element color
        for (int i = 2; i < totalTokenCount; i++)
        {
            Style s = getStyleForScanValue(i);
            if (s != null)
                StyleConstants.setForeground(s, orangeRust);
        }
    }

    public View create(Element elem)
    {
        // Every element gets its own view and therefore its own scanner.
        return new WmlsView(this, elem);
    }

    public Font getFont(int scanValue)
    {
        if (tokenFonts == null)
        {
            tokenFonts = new Font[constants.getTokenCount()];
        }

        // Scan values at or past the end yield null; within range, a missing cache entry falls
        // back to the font derived from the token's style by StyleContext.getFont.
        if (scanValue < tokenFonts.length)
        {
            Font f = tokenFonts[scanValue];
            if (f == null)
            {
                f = getFont(tokenStyles[scanValue]);
            }
            return f;
        }
        return null;
    }

    public Color getForeground(int scanValue)
    {
        if (tokenColors == null)
        {
            tokenColors = new Color[constants.getTokenCount()];
        }

        // The scanner reports -1 when it finds no token; that value, and any other out-of-range
        // one, falls back to black.
        if ((scanValue >= 0) && (scanValue < tokenColors.length))
        {
            Color f = tokenColors[scanValue];
            if (f == null)
            {
                f = StyleConstants.getForeground(tokenStyles[scanValue]);
            }
            return f;
        }
        return Color.black;
    }

    public Style getStyleForScanValue(int scanValue)
    {
        if (scanValue < tokenStyles.length)
        {
            return tokenStyles[scanValue];
        }
        return null;
    }

    /**
     * Plain-text view that colors tokens; it keeps one scanner and reuses its position across the
     * lines painted in one pass.
     */
    static class WmlsView extends PlainView
    {
        WmlsView(WmlsContext context, Element elem)
        {
            super(elem);
            this.context = context;

            // Create the scanner.
            WmlsDocument m = (WmlsDocument)getDocument();
            // The view's document must be a WmlsDocument; any other document type fails this cast.
            lexer = m.createScanner();

            // Forces the first updateScanner call to seek the scanner to a proper start.
            lexerValid = false;
        }

        /**
         * Renders the Element that is associated with this view.
         *
         * @param g the graphics context
         * @param x x coordinate
         * @param y y coordinate
         * @param p0 starting offset >= 0
         * @param p1 ending offset >= p0
         * @return the location to the right (the largest x coordinate) of the rendered text
         * @exception BadLocationException thrown for invalid reference in the document model
         * @see TabExpander
         * @see Utilities#drawTabbedText
         */
        protected int drawUnselectedText(Graphics g,int x,int y,int p0,int p1) throws BadLocationException
        {
            Document doc = getDocument();
            Color curColor = null;        //unset

            doc.getText(p0,p1 - p0,getLineBuffer());
            curColor = Color.black;

            // prevIndex is the first offset not yet drawn; contextOffset is where the search for
            // the next token begins.
            int prevIndex = p0;
            int scanValue = 0;
            int contextOffset = p0;

            // Each pass asks the scanner for the first token ending after contextOffset, draws any
            // gap before it in black, then draws the token's visible part in its color. Example:
            // for a line "var x;" at offset 0 the scanner reports "var" as 0 to 3, so 0 to 3 is
            // drawn in the keyword color and the search resumes at 3.
            while (contextOffset < p1)
            {
                updateScanner(contextOffset);
                int startPos = lexer.getStartOffset();
                int endPos = lexer.getEndOffset();
                scanValue = lexer.getScanId();
                // -1 means the scanner reached the end of its range without a token, so the
                // remainder is drawn in black after the loop.
                if (scanValue == -1)
                    break;

                Color newColor = context.getForeground(scanValue);
                contextOffset = endPos;

                // A token starting at or after p1 belongs to later text and is not drawn here.
                if ((newColor != curColor) && (startPos < p1))
                {
                    if (prevIndex < startPos)
                    {     //draw prev segment in the plain color
                        Segment s = getLineBuffer();
                        g.setColor(curColor);
                        doc.getText(prevIndex,startPos - prevIndex,s);
                        x = Utilities.drawTabbedText(s,x,y,g,this,prevIndex);
                        prevIndex = startPos;
                    }
                    int newIndex;
                    // The token is clipped to p1; a token that began before p0, such as a comment
                    // opened on an earlier line, is drawn from p0 because prevIndex starts there.
                    if (contextOffset < p1)
                    {
                        newIndex = contextOffset;
                    }
                    else
                    {
                        newIndex = p1;
                    }

                    if (prevIndex < newIndex)
                    {
                        g.setColor(newColor);

                        int end = newIndex;

                        Segment s = getLineBuffer();
                        doc.getText(prevIndex,end - prevIndex,s);   // draw this token
                        x = Utilities.drawTabbedText(s,x,y,g,this,prevIndex);

                        prevIndex = end;
                    }
                }
            }

            if (prevIndex < p1)
            {
                Segment aux = getLineBuffer();
                g.setColor(Color.black);
                doc.getText(prevIndex,p1 - prevIndex,aux);
                x = Utilities.drawTabbedText(aux,x,y,g,this,prevIndex);
            }
            return x;
        }

        public float nextTabStop(float x,int tabOffset)
        {
            // Every tab advances a fixed 16 pixels from the current x instead of snapping to a
            // column; e.g. a tab at x 10 ends at 26.
            x = x + 16;
            return x;
        }

        public void paint(Graphics g,Shape a)
        {
            // Invalidating before each paint makes the first line drawn re-seek the scanner,
            // because the text may have changed. Later lines in the same paint reuse the scanner's
            // progress, which requires them to be drawn in increasing offset order.
            lexerValid = false;
            super.paint(g,a);      // Shall call drawUnSelectedText
        }

        /**
         * Makes sure the lexer has been updated to cover at least offset.
         */
        void updateScanner(int offset)
        {
            try
            {
                // Seeks from the start of the nearest line not marked as inside a block comment,
                // so a comment begun on earlier lines is scanned from its opening; the range runs
                // to the end of the document.
                if (!lexerValid)
                {
                    WmlsDocument m = (WmlsDocument)getDocument();
                    int scanStart = m.getScannerStart(offset);
                    lexer.setRange(scanStart,m.getLength());
                    lexerValid = true;
                }
                // Right after setRange the end offset is rangeStart - 1, so at least one scan
                // runs. Scanning stops at the first token ending past offset, and each scan at end
                // of input still advances the cursor, so the loop ends.
                while (lexer.getEndOffset() <= offset)
                {
                    lexer.scan();
                }
            }
            catch (Throwable t)
            {
                // Any failure, including an IOException from setRange, is only printed, and
                // painting continues with whatever state the scanner has.
                t.printStackTrace();
            }
        }

        /**
         * One scanner per view, created by the document.
         */
        WmlsDocument.Scanner lexer;

        boolean lexerValid;
        private final WmlsContext context;
    }

    /**
     * The constructor paints scan value 0 with COLOR_STRING, 1 with COLOR_COMMENT and every higher
     * scan value with COLOR_ELEMENT.
     */
    private static final Color COLOR_NORMAL = Color.black;
    private static final Color COLOR_ELEMENT = new Color(128, 0, 0);
    private static final Color COLOR_ATTRIBUTE = new Color(0, 0, 128);
    private static final Color COLOR_STRING = new Color(0, 128, 0);
    private static final Color COLOR_COMMENT = new Color(128, 128, 0);

}
