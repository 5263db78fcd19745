package com.nokia.wap.sdk.editor.wml;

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

public class WmlDocument extends PlainDocument {

  public WmlDocument(){
    // Initial capacity of 1024 characters for the text buffer.
    super(new GapContent(1024));
  }

  /**
   * Returns null if constructing the Scanner throws IOException.
   */
  public Scanner createScanner() {
    Scanner s = null;
    try {
      s =  new Scanner();
    } catch (IOException e) {
    }
    return s;
  }

  /**
   * Walks back from the line holding p past every line marked as inside or ending a comment. It
   * returns the start of the first unmarked line, or of line 0. Example: with lines 3 to 5 marked
   * and p on line 5, scanning restarts at line 2.
   */
  public int getScannerStart(int p) {
    Element root = getDefaultRootElement();
    int linecount = root.getElementIndex(p);
    Element e = root.getElement(linecount);
    AttributeSet a = e.getAttributes();

    boolean leading = (a.isDefined(CommentAttribute) ||
		       a.isDefined(CommentEndAttribute));

    while (leading && linecount > 0) {
      e = root.getElement(--linecount);
      a = e.getAttributes();
      leading = a.isDefined(CommentAttribute) ||
	a.isDefined(CommentEndAttribute);
    }
    return e.getStartOffset();
  }
  /**
   * post insertion callback to mark comments
   */
  protected void insertUpdate(AbstractDocument.DefaultDocumentEvent chng, AttributeSet attr) {
    super.insertUpdate(chng, attr);

    // Marks are set only when the insert changes the line structure; text typed within one line
    // leaves the existing marks as they are.
    DocumentEvent.ElementChange ec = chng.getChange(getDefaultRootElement());
    boolean inc = false;
    if (ec != null) {
      Element[] added = ec.getChildrenAdded();
      if (added.length > 0) {
	Element root = getDefaultRootElement();
	int add0 = added[0].getStartOffset();
	// A comment still open on the line before the added lines carries into them.
	int prev = root.getElementIndex(add0) - 1;
	if (prev >= 0) {
	  // see if previous line is in a comment
	  MutableAttributeSet prevAttr =
	    (MutableAttributeSet) root.getElement(prev).getAttributes();
	  inc = prevAttr.isDefined(CommentAttribute);
	}
      }
      // inc carries the open-comment state from each added line to the next. A line with "<!--"
      // and a later "-->" gets no mark.
      for (int i = 0; i < added.length; i++) {
	Element e = added[i];
	int beg = e.getStartOffset();
	int end = e.getEndOffset();
	String text = null;
	try {
	  text = getText(beg, end - beg);
	} catch (BadLocationException err) {
	}
	MutableAttributeSet a = (MutableAttributeSet) e.getAttributes();
	if (inc) {
	  int term = text.indexOf("-->");
	  if (term >= 0) {
	    // inside a comment that ends.
	    a.addAttribute(CommentEndAttribute, CommentEndAttribute);
	    inc = false;
	  } else {
	    inc = true;
	    a.addAttribute(CommentAttribute, CommentAttribute);
	  }
	} else {
	  // Only the first "<!--" on a line is looked at. The "-->" search starts at the "<!--"
	  // itself, so "<!-->" counts as opened and closed.
	  int term = text.indexOf("<!--");
	  if (term >= 0) {
	    // comment started
	    int t2 = text.indexOf("-->", term);
	    if (t2 < 0) {
	      // comment not ending yet.
	      inc = true;
	      a.addAttribute(CommentAttribute, CommentAttribute);
	    }
	  }
	}
      }
    }
  }
  void printA(){
    Element root = getDefaultRootElement();
    int cnt = root.getElementCount();
    for(int i=0;i < cnt; i++){
      MutableAttributeSet mas = (MutableAttributeSet) root.getElement(i).getAttributes();
      System.out.println("line "+ i + " attr "+mas.getAttributeCount());
    }
  }
  protected void removeUpdate(AbstractDocument.DefaultDocumentEvent chng) {
    super.removeUpdate(chng);
  }
  void setAttribute(int linenum, Object attr){
    System.out.println("set attr line "+linenum);
    Element root = getDefaultRootElement();
    // Line numbers past the last line are reported and ignored.
    if (linenum >= root.getElementCount()){
        System.out.println("too big linenum");
        return;
      }
    Element e = root.getElement(linenum);
    MutableAttributeSet ma =
      (MutableAttributeSet)e.getAttributes();
    ma.addAttribute(attr, attr);

  }

  /**
   * Each key serves as both attribute name and value. With no equals override they are told apart
   * by identity, though both print as "comment".
   */
  static final Object CommentEndAttribute = new AttributeKey();
  static final Object CommentAttribute = new AttributeKey();
  static class AttributeKey {
    private AttributeKey() {}
    public String toString() {
      return WmlConstant.COMMENTS;
    }
  }

  /**
   * A lexical scanner for the wml language.
   */
  public class Scanner {

    Scanner() throws IOException {
       constants = WmlConstant.getInstance();
    }
    /**
     * Get the ending offset of the currently scanned
     * token.
     */
    public final int getEndOffset() {
      return offset + cursor;
    }
    /**
     * Get the scan value of the currently scanned token
     * as defined by WmlConstant. -1 is returned if no token has
     * been found.
     */
    public int getScanId() {
      if (currentToken != null) {
	return currentToken.getScanValue();
      }
      return -1;
    }
    /**
     * Get the starting offset of the currently scanned
     * token.
     */
    public final int getStartOffset() {
      return offset + begOffs;
    }
    /**
     * scan in what is assumed to be a comment.  The
     * '<!--' has been consumed from the stream already.
     */
    void runToEndOfComment() {
      // The three slots hold the last three characters read, indexed by cursor modulo 3. The
      // initial spaces keep the first two reads from matching.
      char[] test = {' ',' ',' '};
      int c = 0;
      try {
	while ( ( c = currentInput.read() ) != -1) {
	  char ch = (char) c;
	  cursor++;
	  test[cursor % 3] = ch;
	  if (ch == '>' && test[(cursor - 1) % 3] == '-' &&
	      test[(cursor - 2) % 3] == '-') {
	    c = currentInput.read(); // skip the next char
	    cursor++;
	    break;
	  }
	}
	// After a match, cursor sits two past the '>': with '>' at relative 10, the end offset becomes
	// offset + 12. At end of input it sits one past the last character read.
	cursor++;
      } catch (Exception e) {
      }
    }
    /**
     * scan in what is assumed to be a string.  The
     * opening quote has been consumed from the stream already.
     */
    void runToEndOfString(char stringStart) {
      int c = 0;
      char p = ' ';
      char ch;
      try {
	// Stops at the first matching quote not directly after a backslash. cursor is left on that
	// quote, so the exclusive end offset leaves it out.
	while ( ( c = currentInput.read() ) != -1) {
	  cursor++;
	  ch = (char) c;
	  if (ch == stringStart && p !='\\')// not an escaped quote
	    {
	      break;
	    }
	  p = ch;
	}
      } catch (Exception e) {
      }
    }

    /**
     * Scan the next token
     */

    public void scan() {

      if(currentInput == null) System.err.println("Input not defined");
      currentToken = null;
      int ci = 0;
      char c=' ';
      String tmp;
      boolean inword = false; 
      int index = 0;
      char prechar = ' ';
      int elementIsAt = -99;
      try{
	// Text outside '<' ... '>' yields no tokens. inElement and inXmlElement persist between calls,
	// so one tag can span several scans.
	begOffs = cursor;// initial point
	while ((ci = currentInput.read()) != -1 ){

	  prechar = c;
	  c = (char) ci;

	  cursor++;

	  if (index == 0 && Character.isWhitespace(c)){
	    continue;//skip leading spaces
	  }else if (c == '!'  && inElement &&
		    (elementIsAt==(cursor-1))){
	    inXmlElement = true;
	    continue;
	  }
	  else if (c == '<' && inElement == false)
	    {
	      elementIsAt = cursor;
	      inElement = true;
	      continue;//in element
	    }
	  else if ((c == '\\' && prechar == '<') && inElement == true){
	    // escaped element tag
	    elementIsAt = cursor;
	  }

	  // "<!--" is recognised when '-' is two characters after '<' and the next character is also
	  // '-'. begOffs then points at the '<'.
	  if (c == '-'&& inXmlElement == true &&
	      elementIsAt == (cursor-2)){
	    ci = currentInput.read();
	    c = (char) ci;
	    if (c == '-'){
	      begOffs = cursor - 2;
	      runToEndOfComment();
	      inElement = false;
	      inXmlElement = false;
	      currentToken = constants.getToken(1);
	      return;
	    }
	  }
	  if (inElement){
	    if (c=='"' ||
		c=='\''){
	      begOffs = cursor + 1; // the opening quote is not part of the token
	      runToEndOfString(c);
	      currentToken = constants.getToken(0);
	      return;
	    }else if (Character.isLetter(c)){
	      if (index == 0) {
		begOffs = cursor;
		inword = true;
		token[index++] = c;
		continue; // hold this char
	      } else if (inword == true &&  index < MAX_TOKEN_LEN){
		token[index++] = c;
		continue; // word collected
	      }
	      continue;
	    }else  if ((Character.isDigit(c) || c == ':' || c== '-')
		       &&
		       (index < MAX_TOKEN_LEN)){
	      token[index++] = c;
	      continue; // alphanumeric
	    }

	    if ( c == '>' && inElement){
	      inElement = false;
	      inXmlElement = false;
	      elementIsAt = -99;
	    }
	    // The character ending a word is consumed but is not part of it. For "<card>" read from
	    // relative 0, the token runs from 1 to 5, with the '>' at 5 outside the exclusive end.
	    if (inword == true){

	      tmp = new String(token, 0, index);
	      Token ctoken = constants.getToken(tmp);
	      if (ctoken != null){
		currentToken = ctoken;
		return;
	      }
	    } // word collect
	    // Unknown words are discarded and scanning goes on within the same call.
	    inword = false;
	    index = 0;
	  } 
	} // while loop
	// At end of input currentToken stays null, so the scan id is -1. cursor still advances by one
	// per call, which ends the loop in updateScanner.
	cursor++;

      }catch(IOException ioe){System.err.println("IOException "+ioe.getMessage());}
    }

    /**
     * Reinitialize the input stream with a new bounded range of the document
     */
    public void setRange(int p0, int p1) throws IOException {
      // cursor -1 makes the first character read sit at relative 0. Element state is cleared
      // because the range is expected to start outside a tag.
      useInputStream(new DocumentInputStream(WmlDocument.this, p0, p1));
      offset = p0;
      cursor = -1;
      inElement = false;
      inXmlElement = false;

    }
    /**
     * Initialize this scanner to use the given stream
     */
    private void useInputStream(DocumentInputStream current) {

      currentInput = current;

    }

   
   private final int MAX_TOKEN_LEN = 2000;
  boolean inElement = false;
  boolean inXmlElement = false;
  DocumentInputStream currentInput = null;
  // document offset at which the scanned range starts
  int offset;
  int begOffs = 0;
  /**
   * cursor is the position, relative to offset, of the last character read. begOffs is the token
   * start on the same scale.
   */
  int cursor= -1 ;

  Token currentToken;
  char[] token = new char[MAX_TOKEN_LEN];

  
  WmlConstant constants;
  
  }


  /**
   * A helper class that turns a range of a WmlDocument
   * into an InputStream, loading the text segment by segment.
   */
  static class DocumentInputStream extends java.io.InputStream {
    /**
     * Open the requested region of the document as a stream of
     * characters.
     *
     * @param doc the document
     * @param offset the beginning location in the document
     * @param p1 the location to stop reading at
     */
    public DocumentInputStream(WmlDocument doc, int offset, int p1) {
      document = doc;
      segment = new Segment();
      start = offset;
      // The end is clipped to the document length, so p1 may exceed it.
      end = Math.min(doc.getLength(), p1);
      pos = offset;
      try {
	loadSegment();
      } catch (IOException ioe) {
	// The constructor declares no checked exception, so a load failure is rethrown as an Error.
	throw new Error("unexpected: " + ioe);
      }
    }
    /**
     * Sets the segment to the next bit of text
     */
    void loadSegment() throws IOException {
      try {
	// Text is fetched in pieces of at most 1024 characters.
	int n = Math.min(1024, end - pos);
	document.getText(pos, n, segment);
	pos += n;
	index = segment.offset;
      } catch (BadLocationException ble) {
	throw new IOException("Bad location");
      }
    }
    /**
     * Return the next character in the stream
     */
    public int read() throws IOException {
      if (index >= segment.offset + segment.count) {
	if (pos >= end) {
	  return -1;
	}
	loadSegment();
      }
      // Returns a full char value, not a byte, so results can exceed 255; the scanner casts it
      // back to char.
      return segment.array[index++];
    }
    private final WmlDocument document;
    Segment segment;
    int start;
    int end;
    int pos;
    int index;
  }
}
