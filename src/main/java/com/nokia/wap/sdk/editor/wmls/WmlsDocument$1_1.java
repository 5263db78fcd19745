/*
 * Declares an empty package-private class whose constructor does nothing.
 */
package com.nokia.wap.sdk.editor.wmls;

class WmlsDocument$1_1  {
  WmlsDocument$1_1(){

  }
}
