/*
 * Connects WMLScript editing to Swing: the kit creates WmlsDocument instances, reports the
 * WMLScript content type, and hands out a lazily built WmlsContext that serves as both style
 * source and view factory.
 */
package com.nokia.wap.sdk.editor.wmls;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.ViewFactory;

public class WmlsEditorKit extends DefaultEditorKit
{
    WmlsContext preferences;

    public Object clone()
    {
        WmlsEditorKit myClone = new WmlsEditorKit();
        // The clone shares this kit's style context rather than building its own.
        myClone.preferences = this.preferences;
        return myClone;
    }

    public Document createDefaultDocument()
    {
        return new WmlsDocument();
    }

    public String getContentType()
    {
        return "text/vnd.wap.wmlscript";
    }

    public WmlsContext getStylePreferences()
    {
        if (preferences == null) {
            preferences = new WmlsContext();
        }
        return preferences;
    }

    public final ViewFactory getViewFactory()
    {
        return getStylePreferences();
    }

    public void setStylePreferences(WmlsContext p)
    {
        preferences = p;
    }
}
