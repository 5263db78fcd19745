/*
 * Builds one shared table of WML keyword tokens, each with a category and a scan value. The string
 * and comment pseudo-tokens take values 0 and 1. Every element name and attribute word follows in
 * array order, so a token's scan value equals its index in the vector. Lookups go by that index or
 * by the exact keyword text.
 */
package com.nokia.wap.sdk.editor.wml;

import com.nokia.wap.sdk.editor.Token;

import java.util.Hashtable;
import java.util.Vector;

public class WmlConstant{


  static final String COMMENTS = "comment";
  static final String ELEMENT = "element";
  static final String ATTRS = "atributes";
  static final String STRING = "string";

  private static WmlConstant instance = null;
  private final Hashtable constants;
  private final Vector constantVector;

  /**
   * Element scan values start at 2, so "wml" gets 2 and "onenterforward" gets 3.
   */
  private static final String[] elements   = 
    {"wml","onenterforward","onenterbackward","ontimer","card","onevent",
     "timer","do","p","head","access",
     "meta","prev","refresh","noop",
     "postfield","setvar","select",
     "optgroup","option","input","fieldset",
     "img","anchor","a","table","tr","td","em",
     "strong","b","i","u","go","big",
     "template","small","br","pre"};
  /**
   * "name" appears twice, so both copies get vector slots, but a lookup by text returns the later
   * token.
   */
  private static final String[] attributes =
    {"true","false","title","newcontext","ordered","xml:lang",
     "type","label","name","optional","id","domain","path","name",
     "http-equiv","forua","content","scheme","href",
     "sendreferer","method","accept-charset","value","iname","ivalue",
     "multiple","onpick","format","emptyok","size","maxlength",
     "tabindex","alt","src","localsrc","vspace","hspace","align",
     "height","width","columns","class","mode","accesskey","enctype",
     "top","middle","bottom","left","right","center","wrap","nowrap","0"};

  private WmlConstant(){

    int offset = 0;

    int len =  elements.length;

    // The extra 2 leaves room for the string and comment pseudo-tokens.
    constants = new Hashtable(len + attributes.length + 2);
    constantVector = new Vector(len + attributes.length + 2);
    Token tmp;
    // The scanner fetches these two by index 0 and 1, so they must be added first.
    constants.put("\"string\"",tmp = new Token("\"string\"",STRING,offset));
    constantVector.addElement(tmp);
    offset++;
    constants.put("//comment",tmp = new Token("//comment",COMMENTS,offset));
    constantVector.addElement(tmp);
    offset++;

    for (int i=0;i<len;i++) {
      constants.put(elements[i],tmp = new Token(elements[i],ELEMENT,offset));
      constantVector.addElement(tmp);
      offset++;
    }

    len =  attributes.length;

    for (int i=0;i<len;i++) {
      constants.put(attributes[i],tmp = new Token(attributes[i],ATTRS,offset));
      constantVector.addElement(tmp);
      offset++;
    }
  }

  /**
   * The table is built on the first call and reused afterwards.
   */
  public static WmlConstant getInstance(){
    if (instance == null)
      instance = new WmlConstant();
    return instance;
  }

  public Token getToken(int i) {
    return (Token) constantVector.get(i);
  }

  public Token getToken(String token)
  {
    // Returns null for any word that is not in either array; matching is case-sensitive.
    return (Token) constants.get(token);
  }

  public int getTokenCount()
  {
    // Includes the duplicate "name" slot, and the context sizes its style array from this count.
    return constantVector.size();
  }
}
