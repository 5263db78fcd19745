package com.nokia.wap.sdk.script;

public class WSStringVal extends WSVal {
  private String string;

  public WSStringVal(String s){
    if( s == null ) {
      s = "";
    }
    string = s;
  }

  /**
   * Appends to this object itself and returns it rather than a new value. The argument must be a
   * WSStringVal or the cast fails.
   */
  public WSVal Add(WSVal i){
    string = string + ((WSStringVal)i).string;
    return this;
  }

  public WSVal Eq(WSVal i){
    // Comparisons use String.compareTo, so they are case-sensitive and follow UTF-16 code unit
    // order.
    if( string.compareTo(((WSStringVal)i).string) == 0) {
      return WSVal.TRUE;
    } else {
      return WSVal.FALSE;
    }
  }

  public WSVal GE(WSVal i){
    if( string.compareTo(((WSStringVal)i).string) >= 0) {
      return WSVal.TRUE;
    } else {
      return WSVal.FALSE;
    }
  }

  public WSVal GT(WSVal i){
    if( string.compareTo(((WSStringVal)i).string) > 0) {
      return WSVal.TRUE;
    } else {
      return WSVal.FALSE;
    }
  }

  public WSVal LE(WSVal i){
    if( string.compareTo(((WSStringVal)i).string) <= 0) {
      return WSVal.TRUE;
    } else {
      return WSVal.FALSE;
    }
  }

  public WSVal LT(WSVal i){
    if( string.compareTo(((WSStringVal)i).string) < 0) {
      return WSVal.TRUE;
    } else {
      return WSVal.FALSE;
    }
  }

  public WSVal NE(WSVal i){
    if( string.compareTo(((WSStringVal)i).string) != 0) {
      return WSVal.TRUE;
    } else {
      return WSVal.FALSE;
    }
  }


  public Object clone(){
    return new WSStringVal(string);
  }


  public boolean equals(Object obj){
    if(getClass().equals(obj.getClass())){
      return string.equals(((WSStringVal)obj).string);
    }
    return super.equals(obj);
  }

  public String getString(){
    return string;
  }

  public boolean isString(){
    return true;
  }

  // Attempts to parse floating point number.
  public WSVal parseFloat(){
    // Parses the longest numeric prefix. Example: " +3.5e2xyz" reads "3.5e2" and gives 350.0.
    String parse = string.toLowerCase().trim();

    if( parse.length() == 0 ) {        // If string empty, return Invalid.
      return WSVal.INVALID;
    }

    if( parse.charAt(0) == '#' ) {     // If string begins with '#', return
      return WSVal.INVALID;            // ...Invalid.
    }

    if( parse.charAt(0) == '+' ) {     // Ignore leading plus sign.
      parse = parse.substring(1);
    }

    if( parse.indexOf(' ') != -1 ) {  // Truncate at first space, ignoring
       parse = parse.substring(0,parse.indexOf(' ')); // ...result.

       if( parse.length() == 0 ) { // If string is empty, return Invalid.
         return WSVal.INVALID;
       }
    }

    StringBuffer message;

    message = new StringBuffer(parse.length());

    Float f = new Float(0);

    boolean gotPoint = false;
    boolean gotE     = false;

    for( int i = 0; i < parse.length(); i++ ) {
      char ch = parse.charAt(i);

      // A minus sign counts only as the first character, after any plus sign was dropped.
      if( ch == '-' && i == 0 ) {
        message.append(ch);
      }

      else if( Character.isDigit(ch) ) {
        message.append(ch);
      }


      else if( ch == '.' ) {
        if( gotPoint ) {               // Multiple '.'.
          return WSVal.INVALID;
        } else {                       // Got it first time, treat like a digit.
          gotPoint = true;
          message.append(ch);
        }
      }

      else if( (ch == 'e' || ch == 'E') && gotE == false ) {
        // Only the first e starts an exponent. A second one reaches the final else and ends the
        // scan.
        gotE = true;

        if( i + 1 >= parse.length() ) {
          return WSVal.INVALID;        // Input terminates with 'e'.
        }

        message.append(parse.charAt(i));
        i++;

        ch = parse.charAt(i);

        if( ch == '+' || ch == '-' ) { // Skip over plus and minus signs.
          if( i + 1 >= parse.length() ) {
            return WSVal.INVALID;
          }

          message.append(parse.charAt(i));
          i++;
          ch = parse.charAt(i);
        }

        // Must be digit following 'e'.

        if( Character.isDigit(ch)) {
          // Only the first exponent digit is copied here; any further digits come through the
          // digit branch.
          message.append(parse.charAt(i));
        } else {
           return WSVal.INVALID;
        }
      }

      else {
        // The first character not accepted ends the number, and the rest of the string is ignored.
        break;
      }
    }

    try {
      if( message.length() > 0 ) {
        f = Float.valueOf(message.toString());
      } else {
        return WSVal.INVALID;
      }
    }

    // Shouldn't get exceptions, but if we do, return Invalid.
    catch ( NumberFormatException n ) {
      return WSVal.INVALID;
    }

    // Example: "1e39" exceeds the float range, parses to infinity and is refused.
    if( f.isInfinite() || f.isNaN() ) {      // Parse is Invalid
      return WSVal.INVALID;
    }

    return new WSFloatVal(f);
  }


  // Attempts to parse integer
  public WSVal parseInt(){

    // Reads leading digits only. "3.7" gives 3 and "42abc" gives 42, while a lone "-" fails to parse
    // and yields Invalid.
    String parse = string.toLowerCase().trim();

    if( parse.length() == 0 ) {        // If string empty, return Invalid.
      return WSVal.INVALID;
    }

    if( parse.charAt(0) == '#' ) {     // If string begins with '#', return
      return WSVal.INVALID;            // ...Invalid.
    }

    if( parse.charAt(0) == '+' ) {     // Ignore leading plus sign.
      parse = parse.substring(1);
    }

    if( parse.indexOf(' ') != -1 ) {  // Truncate at first space, ignoring
       parse = parse.substring(0,parse.indexOf(' ')); // ...result.

       if( parse.length() == 0 ) { // If string is empty, return Invalid,
         return WSVal.INVALID;     // ...string begins with space.
       }
    }

    StringBuffer message;

    message = new StringBuffer(parse.length());

    Integer i = new Integer(0);



    for( int count = 0; count < parse.length(); count++ ) {
      char ch = parse.charAt(count);

      if( ch == '-' && count == 0 ) {
        message.append(ch);
      }

      else if( Character.isDigit(ch) ) {
        message.append(ch);
      }

      else {
        break;
      }
    }

    // Shouldn't get exceptions, but if we do, return Invalid.

    try {
      if( message.length() > 0 ) {
        i = Integer.valueOf(message.toString());
      } else {
        return WSVal.INVALID;
      }
    }

    catch ( NumberFormatException n ) {
      return WSVal.INVALID;
    }

    if( i.intValue() > Integer.MAX_VALUE ||      // Parse is Invalid
          i.intValue() < Integer.MIN_VALUE ) {
      return WSVal.INVALID;
    }

    return new WSIntVal(i);
  }


  public WSVal toBoolVal(){
    // Any non-empty string is true, including "false" and "0".
    if(string.length()!=0){
      return WSVal.TRUE;
    }else{
      return WSVal.FALSE;
    }
  }


  public WSVal toFloatVal(){
    try{
      // The whole string must be a float literal, with no prefix scan as in parseFloat.
      Float f = Float.valueOf(string);
      return new WSFloatVal(f);
    }catch(NumberFormatException e){
      return WSVal.INVALID;
    }
  }


  public WSVal toIntVal(){
    try{
      // Integer.decode accepts 0x and # hex prefixes, and unlike parseInt the whole string must
      // parse.
      Integer i = Integer.decode(string.toLowerCase());
      return new WSIntVal(i);
    }catch(NumberFormatException e){
      return WSVal.INVALID;
    }
  }


  public String toString(){return string;}

  public WSVal toStringVal(){return this;}


  public int typeOf(){
    return 2;
  }

}
