package com.nokia.wap.sdk.editor;

import com.nokia.wap.sdk.util.LookFactory;

import java.awt.Dimension;

import javax.swing.JEditorPane;

/**
 * Editor factory
 */
public class EditorFactory
{
    /**
     * Get a specific EditorView for handling contentType
     *
     * @param contentType The content type
     *
     * @return An editor for that type
     */
    public static EditorView getEditor(String contentType)
    {
        // contentType must not be null, or equals throws NullPointerException. Unknown types
        // return null, so callers must check the result.
        if (contentType.equals("text/vnd.wap.wml"))
        {
            return new WMLEditorView(EditorPaneFactory.getEditorPane(contentType));
        } else if (contentType.equals("text/vnd.wap.wmlscript"))
        {
            return new ScriptEditorView(EditorPaneFactory.getEditorPane(contentType));
        } else if (contentType.equals("image/gif") || contentType.equals("image/jpeg") ||
                contentType.equals("image/vnd.wap.wbmp"))
        {
            // Image types get no editor pane, so they never trigger editor kit registration.
            return new WBMPEditorView();
        } else
        {
            return null;
        }
    }

    /**
     * Get a specific EditorView for editing a specific file
     *
     * @param filename The filename to edit
     *
     * @return The editor or null
     */
    public static EditorView getEditorForFile(String filename)
    {
        // The first matching canHandle wins, so the checks run in a fixed order: WML, then
        // WMLScript, then images.
        if (WMLEditorView.canHandle(filename))
        {
            return getEditor("text/vnd.wap.wml");
        } else if (ScriptEditorView.canHandle(filename))
        {
            return getEditor("text/vnd.wap.wmlscript");
        } else if (WBMPEditorView.canHandle(filename))
        {
            return new WBMPEditorView();
        } else
        {
            return null;
        }
    }

    /**
     * Helper class for creating JEditorPanes
     */
    public static class EditorPaneFactory
    {
        /** Only register editors once */
        private static boolean register = false;

        /**
         * Get a JEditorPane with default colors
         *
         * @param contentType the content type of the text
         *
         * @return a JEditorPane
         */
        public static JEditorPane getEditorPane(String contentType)
        {
            return getEditorPane(contentType, -1);
        }

        /**
         * Get a JEditorPane with default colors
         *
         * @param contentType the content type of the text
         * @param columns     currently unused
         *
         * @return a JEditorPane
         */
        public static JEditorPane getEditorPane(String contentType, int columns)
        {
            final String type = contentType;
            JEditorPane editor;

            // Register our editors
            if (!register)
            {
                // Registration must happen before the JEditorPane constructor below, so the pane
                // can find a kit for its content type. Kits are named by class and loaded through
                // the system class loader, so they must be on the system class path.
                JEditorPane.registerEditorKitForContentType("text/vnd.wap.wml",
                                                            "com.nokia.wap.sdk.editor.wml.WmlEditorKit",
                                                            ClassLoader.getSystemClassLoader());
                JEditorPane.registerEditorKitForContentType("text/vnd.wap.wmlscript",
                                                            "com.nokia.wap.sdk.editor.wmls.WmlsEditorKit",
                                                            ClassLoader.getSystemClassLoader());
                register = true;
            }

            // Create pane
            editor = new JEditorPane(type, "")
            {
                // Tracks the viewport width only while the pane is narrower than its parent. Short
                // content fills the view and long lines scroll sideways. The pane must already
                // have a parent when layout asks.
                public boolean getScrollableTracksViewportWidth()
                {
                    if (this.getSize().width < this.getParent().getSize().width)
                    {
                        return true;
                    } else
                    {
                        return false;
                    }
                }

                // Keeps the background in step with the editable state, using the code color set.
                public void setEditable(boolean editable)
                {
                    super.setEditable(editable);

                    if (editable)
                    {
                        this.setBackground(LookFactory.getCodeColorSet().backgroundColor);
                    } else
                    {
                        this.setBackground(LookFactory.getCodeColorSet().backgroundNonEditableColor);
                    }
                }

                // Widens any request to at least the parent's width, changing the caller's
                // Dimension in place. With a parent 500 wide, a request of 300x200 becomes
                // 500x200.
                public void setSize(Dimension d)
                {
                    if (d.width < this.getParent().getSize().width)
                    {
                        d.width = this.getParent().getSize().width;
                    }
                    super.setSize(d);
                }
            };

            initEditor(editor);

            return editor;
        }

        /**
         * Initialise an existing editor to the defaults.
         *
         * @param editor The JEditorPane to initialise
         */
        private static void initEditor(JEditorPane editor)
        {
            LookFactory.CodeColorSet colorSet = LookFactory.getCodeColorSet();
            editor.setBackground(colorSet.backgroundColor);
            editor.setForeground(colorSet.foregroundColor);
            editor.setSelectionColor(colorSet.selectionColor);
            editor.setSelectedTextColor(colorSet.selectedTextColor);
            editor.setFont(LookFactory.getStandardCodeFont());
            // Opaque, so the background colors set above are actually painted.
            editor.setOpaque(true);
        }
    }
}
