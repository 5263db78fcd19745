/*
 * Holds WMLScript source text and supplies the scanner that finds highlightable tokens in it. As
 * lines are inserted, insertUpdate marks each new line that opens or continues an unterminated
 * block comment with CommentAttribute, and the line that closes one with CommentEndAttribute.
 * getScannerStart reads those marks to move a scan back to a line outside any such comment.
 * Scanner pulls characters through a DocumentInputStream over a chosen range, matches words,
 * quoted strings and comments against the shared WmlsConstant table, and reports each token's
 * offsets and scan value to the view that paints it.
 */
package com.nokia.wap.sdk.editor.wmls;

import com.nokia.wap.sdk.editor.Token;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.GapContent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;

public class WmlsDocument extends PlainDocument
{
    /**
     * Both keys print as "comment" and are told apart only by identity; each is stored as its own
     * value in a line's attribute set.
     */
    static final Object CommentAttribute = new AttributeKey();
    static final Object CommentEndAttribute = new AttributeKey();


    public WmlsDocument() {
        // Starts with a gap buffer of 1024 slots.
        super(new GapContent(1024));
    }


    /**
     * Fetches a scanner to use for scanning the document.
     */
    public Scanner createScanner() {
        Scanner s;
        try {
            s = new Scanner();
        } catch (IOException e) {
            // The Scanner constructor declares IOException, so callers can receive null here.
            s = null;
        }
        return s;
    }

    /**
     * Gets the start offset from which a scanner should scan to
     * determine the syntactic meaning of the character at offs.
     */
    public int getScannerStart(int offs) {
        Element map = getDefaultRootElement();
        int line = map.getElementIndex(offs);
        Element elem = map.getElement(line);
        AttributeSet attr = elem.getAttributes();
        while ((attr.isDefined(CommentAttribute) ||
                attr.isDefined(CommentEndAttribute)) && (line > 0)) {
            line -= 1;
            elem = map.getElement(line);
            attr = elem.getAttributes();
        }
        return elem.getStartOffset();
    }

    protected void insertUpdate(AbstractDocument.DefaultDocumentEvent chng, AttributeSet attr) {
        // The superclass runs first so that it rebuilds the line elements and the root's change
        // record lists the new lines.
        super.insertUpdate(chng, attr);

        // update commented lines
        Element root = getDefaultRootElement();
        DocumentEvent.ElementChange ch = chng.getChange(root);
        // Null when this insertion left the root's line elements unchanged; no marks are updated
        // then.
        if (ch != null) {
            Element[] added = ch.getChildrenAdded();

            // collect initial state of commented line.
            boolean inMultiLineComment = false;
            // The state carried into the first new line comes from the line just above it: a
            // CommentAttribute there means a comment is still open.
            if (added.length > 0) {
                int pos = added[0].getStartOffset();
                int line = root.getElementIndex(pos);
                if (line > 0) {
                    Element preElem = root.getElement(line-1);
                    MutableAttributeSet a =
                        (MutableAttributeSet) preElem.getAttributes();
                    if (a.isDefined(CommentAttribute)) {
                        inMultiLineComment = true;
                    }
                }
            }


            // iterate through all inserted lines.
            for (int i = 0; i < added.length; i++) {
                Element line = added[i];
                int start = line.getStartOffset();
                int end = line.getEndOffset();
                String text;
                try {
                    text = getText(start, end - start);
                } catch (BadLocationException ex) {
                    text = null;
                }
                MutableAttributeSet a = (MutableAttributeSet) line.getAttributes();

                if (inMultiLineComment) {
                    // Determine if inside an active multiline comment.
                    if (text.indexOf("*/") >= 0) {
                        a.addAttribute(CommentEndAttribute, CommentEndAttribute);
                        inMultiLineComment = false;
                    } else {
                        a.addAttribute(CommentAttribute, CommentAttribute);
                    }
                } else {
                    int start_argn = text.indexOf("/*");
                    if (start_argn >= 0) {
                        int end_argn = text.indexOf("*/",start_argn);
                        if (end_argn<0){
                            a.addAttribute(CommentAttribute, CommentAttribute);
                            inMultiLineComment = true;
                        }
                    }
                }
            }

        }
    }

    /**
     * Prints each line's index and its number of attributes to standard output.
     */
    void printA() {
        Element root = this.getDefaultRootElement();
        int n = root.getElementCount();
        for (int i = 0; i < n; i++) {
            Element child = root.getElement(i);
            MutableAttributeSet attr =
                (MutableAttributeSet) child.getAttributes();
            System.out.println("line " + i + " attr " +
                               attr.getAttributeCount());
        }
    }

    protected void removeUpdate(AbstractDocument.DefaultDocumentEvent chng) {
        super.removeUpdate(chng);
    }

    /**
     * Adds attr as both key and value on the given line's attributes; a line number at or past the
     * line count only prints a message.
     */
    void setAttribute(int linenum, Object attr) {
        System.out.println("set attr line " + linenum);

        Element root = this.getDefaultRootElement();
        if (linenum >= root.getElementCount()) {
            System.out.println("too big linenum");
            return;
        }

        Element preElem = root.getElement(linenum);
        MutableAttributeSet a =
            (MutableAttributeSet) preElem.getAttributes();

        a.addAttribute(attr, attr);
    }

    // internal classes
    static class AttributeKey {
        public String toString() {
            return "comment";
        }
        private AttributeKey() {
        }
    }


    /**
     * Used to scan not just the document, but specific portions of
     * the document.
     */
    public class Scanner {
        Scanner() throws IOException {
            constants = WmlsConstant.getInstance();
        }

        /**
         * Get the ending offset of the token.  Only valid after scan
         * has been called.
         */
        public final int getEndOffset() {
            // cursor is the range-relative offset of the last character read; each token's scan
            // ends one character past the token, so this gives an exclusive end.
            return rangeStart + cursor;
        }

        /**
         * Returns -1 when the last scan found no token, which happens at the end of the range.
         */
        public int getScanId() {
            if (currentToken!=null) {
                return currentToken.getScanValue();
            } else {
                return -1;
            }
        }

        /**
         * Get the starting offset of the token.  Only valid after scan
         * has been called.
         */
        public final int getStartOffset() {
            return rangeStart + begOffs;
        }

        void runToEndOfComment() {
            int currentChar = -99;
            try {
                while(true) {
                    int i = currentInput.read();
                    if (i == -1) {
                        return;
                    } else {
                        char c = (char) i;
                        cursor++;
                        if (c=='*') {
                            currentChar = cursor;
                            continue;
                        }
                        if ((c=='/') && ((currentChar+1)==cursor)){
                            currentInput.read();
                            cursor++;
                            return;
                        }
                    }
                }
            } catch (Exception e) {
            }


        }


        /**
         * Reads through the next newline or to end of input; the cursor then sits on the newline,
         * so the newline is excluded from the token.
         */
        void runToEndOfLine() {
            try {
                while(true) {
                    int i = currentInput.read();
                    if (i == -1) {
                        return;
                    } else {
                        char c = (char) i;
                        cursor++;
                        if (c=='\n') {
                            return;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }



        /**
         * Reads through the next double quote not directly preceded by a backslash, or to end of
         * input; a quote right after a backslash does not end the string.
         */
        void runToEndOfString() {
            char currentChar = ' ' ;
            try {
                while(true) {
                    int i = currentInput.read();
                    if (i == - 1) {
                        return ;
                    } else {
                        cursor++;
                        char c = (char) i ;
                        if (c == '"' && currentChar != '\\'  ) {
                            return ;
                        }
                        currentChar = c ;
                    }
                }
            } catch (Exception e) {
                // fall off end
            }
        }


        /**
         * Scans the next token.
         */
        public void scan() {
            // Clear current token, this will be set at the end of
            // this method if a valid token was scanned.
            if (currentInput==null) {
                System.err.println("Input not defined");
            }
            currentToken = null;
            boolean wordSocket = false;

            // Tokens are reported only for table words made of letters and digits and at least two
            // characters long, for double-quoted strings and for comments; other characters are
            // skipped. A word is matched only once a following non-word character has been read.
            // currentState holds the cursor of the last '/', so a second '/' or a '*' directly
            // after it starts a comment. At end of input currentToken stays null and the cursor
            // still moves on by one.
            int currentState = 0;
            int tokenIndex = 0;
            int commentMode =0;  // 1 once a slash has been seen
            try {
                // begOffs starts at the cursor the previous token left, and is moved to a word's
                // first letter or to a comment or string start.
                begOffs = cursor;
                while(true) {
                    int i = currentInput.read();
                    if (i == -1) {
                        break;
                    } else {
                        char c = (char) i;
                        cursor++;
                        // Leading whitespace is skipped without moving begOffs.
                        if ( (tokenIndex == 0) && Character.isWhitespace(c)) {
                            // skipp white chars in the beginning of token
                            continue;
                        }
                        //check comments
                        if (c=='/') {
                            if (commentMode==0) {
                                commentMode = 1;
                                currentState = cursor;
                            } else {
                                if ((cursor-1)==currentState) {
                                    //found two slashes in a row
                                    begOffs = cursor-1;
                                    // The token starts at the first slash and runs to the line's
                                    // newline; e.g. "//x" followed by a newline at offset 0 spans
                                    // 0 to 3.
                                    runToEndOfLine();
                                    currentToken = constants.getToken(1); //  '//'
                                    return;
                                } else {
                                    // A '/' not directly after the previous one restarts the pair
                                    // check from this slash.
                                    commentMode=1;
                                    currentState = cursor;
                                }
                            }
                        }
                        else if (c=='*') {
                            if (((cursor-1)==currentState)&&(commentMode==1)) {
                                //this is a  comment
                                begOffs = cursor-1;
                                // The comment token starts at the '/' just before this '*'.
                                runToEndOfComment();
                                currentToken = constants.getToken(1); //  '//'
                                return;
                            }
                        }

                        if (Character.isLetter(c)) {
                            if (tokenIndex==0) {
                                begOffs = cursor;
                                token[tokenIndex++] = c;
                                wordSocket = true;
                            } else {
                                // Letters after a run that did not start with a letter are
                                // dropped, and words are cut off at MAX_TOKEN_LEN characters.
                                if ((wordSocket) && (tokenIndex < MAX_TOKEN_LEN)) {
                                    token[tokenIndex++] = c;
                                }
                            }
                            continue;
                        } else {
                            // Digits extend the run whether or not it began with a letter; a run
                            // that began with a digit is never looked up, because wordSocket stays
                            // false.
                            if (Character.isDigit(c) && (tokenIndex<MAX_TOKEN_LEN)) {
                                token[tokenIndex++] = c;
                                continue;
                            }
                        }

                        // The non-word character that ends the run has already been consumed, so
                        // getEndOffset points at it; e.g. in "var x" the word "var" ends at 3, the
                        // space.
                        if (wordSocket && (tokenIndex>1)) {
                            //test if token is keyword
                            String reqString = new String(token,0, tokenIndex);
                            Token newToken= constants.getToken(reqString);
                            // Unknown words are discarded and scanning goes on.
                            if (newToken != null) {
                                currentToken = newToken;
                                return;
                            }
                        }

                        wordSocket = false;
                        tokenIndex = 0;
                        if (c=='"') {  // process string
                            // The string token covers only the text between the quotes: for "ab"
                            // at offset 0, begOffs is 1 and the closing quote at 3 becomes the
                            // exclusive end.
                            begOffs = cursor+1;
                            runToEndOfString();
                            currentToken = constants.getToken(0); // string
                            return;
                        }
                    }
                }
                // we reached end of stream
                cursor++;
            } catch (IOException e) {
                System.err.println("IOException "+e.getMessage());
            }


        }



        /**
         * Sets a new range to scan.
         */
        public void setRange(int rangeStart, int rangeEnd) throws IOException {
            // take no chances, input stream may throw exception.
            useInputStream(new DocumentInputStream(WmlsDocument.this,rangeStart,rangeEnd));
            // setRange must run before scan; a cursor of -1 makes the first character read land on
            // offset 0 of the range.
            this.rangeStart = rangeStart;
            cursor=-1; // character at which we'll start scanning
        }



        /**
         * Use input stream for scanning.
         */
        private void useInputStream(DocumentInputStream input) {
            currentInput = input;
        }


        // maximum length of a collected word
        private final int MAX_TOKEN_LEN = 2000;

        /**
         * Set by setRange.
         */
        DocumentInputStream currentInput = null;
        /**
         * rangeStart is the document offset where the range begins; begOffs is the current token's
         * start relative to it.
         */
        int rangeStart,begOffs=0;
        int cursor = -1;

        WmlsConstant constants;
        Token currentToken;    // last matched token
        /**
         * Buffer for the current word; only the first tokenIndex characters are meaningful.
         */
        char[] token = new char[MAX_TOKEN_LEN];
    }




    /**
     * Stream to read text out of a document.
     */
    static class DocumentInputStream extends InputStream {

        /**
         * Construct the stream to read text from the given range
         * of text in the document.
         */
        public DocumentInputStream(WmlsDocument doc, int startIndex, int endIndex) {
            segment = new Segment();
            doc0 = doc;
            start = startIndex;
            // The end is clamped to the document length, and text is then fetched in chunks of at
            // most 1024 characters.
            end = Math.min(doc.getLength(), endIndex);
            pos = startIndex;
            try {
                // The first chunk is loaded eagerly; a bad location here is rethrown as an Error,
                // because this constructor does not declare IOException.
                loadSegment();
            } catch (IOException e) {
                throw new Error("unexpected: " + e);
            }
        }

        void loadSegment() throws IOException {
            try {
                // Fetches the next chunk starting at pos and resets ndx to the segment's first
                // character; the chunk has zero length when pos already equals end.
                int segLen = Math.min(1024, end - pos);
                doc0.getText(pos, segLen, segment);
                pos += segLen;
                ndx = segment.offset;
            } catch (BadLocationException e) {
                throw new IOException("Bad location");
            }
        }

        public int read() throws IOException {
            // When the current chunk is used up, -1 is returned once pos has reached end;
            // otherwise the next chunk is loaded.
            if (ndx >= (segment.offset + segment.count)) {
                if (pos >= end) {
                    return -1;
                }
                loadSegment();
            }
            // Returns the UTF-16 char value itself, not a byte, so results can go up to 65535
            // rather than 255.
            return (int) segment.array[ndx++];
        }

        Segment segment;
        WmlsDocument doc0;
        int start;
        int end;
        int pos;
        /**
         * ndx indexes segment.array directly, while pos is a document offset.
         */
        int ndx;
    }
}
