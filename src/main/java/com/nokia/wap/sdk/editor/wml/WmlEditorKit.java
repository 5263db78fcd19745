package com.nokia.wap.sdk.editor.wml;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.ViewFactory;

public class WmlEditorKit extends DefaultEditorKit{

  public WmlEditorKit(){
    
  }
  /**
   * Create a copy of the editor kit
   */
  public Object clone(){
    WmlEditorKit kit = new WmlEditorKit();
    // The copy shares the same WmlContext, so style changes affect both kits.
    kit.preferences = preferences;
    return kit;
  }
  
  /**
   * Factory method to create a document of the 
   * type appropriate for the kind of content handled.
   */
  public Document createDefaultDocument(){
   
    return new WmlDocument();
  }
  /**
   * Fetch the context under which the document is 
   * to be edited, creating it on first use.
   */
  public WmlContext getStylePreferences(){

    if(preferences == null) preferences = new WmlContext();
    return preferences;
  }
  
  /**
   * The context is the view factory, so every view created through this kit shares its styles.
   */
  public final ViewFactory getViewFactory(){
     return getStylePreferences();
   }
  /**
   * Content type that this supports
   */
  public String getContentType(){
    // The MIME type for WML.
    return "text/vnd.wap.wml";
  }
  
  
  
  /**
   * Set the context under which the document is 
   * to be edited.  This context serves as the preferences
   * for the editor.
   */
  public void setStylePreferences(WmlContext prefs){
    preferences = prefs;
  }
  
  
    WmlContext preferences;
  
}
