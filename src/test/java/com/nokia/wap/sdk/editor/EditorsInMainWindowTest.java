package com.nokia.wap.sdk.editor;

import static org.junit.Assert.*;

import com.nokia.wap.sdk.Toolkit;
import com.nokia.wap.sdk.ToolkitProcess;
import static com.nokia.wap.sdk.ToolkitProcess.onEdt;
import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.gui.ToolkitUI;
import com.nokia.wap.sdk.gui.WMLDeckView;
import com.nokia.wap.sdk.util.Resources;
import com.nokia.wap.sdk.wml.WMLDeck;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The editors as the main window opens them: the File menu, the deck view's Edit button, the
 * prompt after a deck that does not compile, Call on the device, and closing a changed editor.
 * The scenario runs in a toolkit of its own (ToolkitProcess).
 */
public class EditorsInMainWindowTest
{
    @Test
    public void editorsOpenFromTheMainWindowRunScriptsOnTheDeviceAndAskToSaveOnClose() throws Exception
    {
        File dir = ToolkitProcess.newFolder();
        Files.writeString(new File(dir, "broken.wml").toPath(), "<wml><card><p>broken</card></wml>\n");
        ToolkitProcess.run(dir, 0, EditorsInMainWindowTest.class, "scenario");
    }

    static void scenario(String[] args) throws Exception
    {
        ToolkitProcess.waitFor("the home deck", () -> WMLDeck.getCurrentDeck() != null);
        final ToolkitUI ui = Toolkit.getToolkitUI();

        // File > New WML gives the template.
        onEdt(() -> menuItem(ToolkitUI.getString("menu.file.new.wml")).doClick());
        ToolkitProcess.waitFor("a WML editor", () -> all(ui, WMLEditorView.class).size() == 1);
        final WMLEditorView fresh = (WMLEditorView) all(ui, WMLEditorView.class).get(0);
        assertTrue(fresh.getText().contains("<wml>"));

        // The deck view's Edit button opens the decoded deck.
        final WMLDeckView deck = (WMLDeckView) all(ui, WMLDeckView.class).get(0);
        onEdt(() -> {
            ((JComboBox) all(deck, JComboBox.class).get(0)).setSelectedItem(Resources.getString(WMLDeckView.class, null, "wmldeck.view.decoded_view"));
            button(deck, Resources.getString(WMLDeckView.class, null, "wmldeck.edit.label")).doClick();
        });
        ToolkitProcess.waitFor("the deck in an editor", () -> all(ui, WMLEditorView.class).size() == 2);
        assertTrue(((EditorView) all(ui, WMLEditorView.class).get(1)).getText().contains("<card"));

        // A deck that does not compile offers its text in an editor.
        final JTextField location = (JTextField) all((Container) all(ui, JToolBar.class).get(0), JTextField.class).get(0);
        onEdt(() -> { location.setText("broken.wml"); location.postActionEvent(); });
        answer("Yes");
        ToolkitProcess.waitFor("the broken deck in an editor", () -> all(ui, WMLEditorView.class).size() == 3);
        assertTrue(((EditorView) all(ui, WMLEditorView.class).get(2)).getText().contains("broken"));

        // File > New WMLScript; Call runs the function on the device.
        onEdt(() -> menuItem(ToolkitUI.getString("menu.file.new.wmls")).doClick());
        ToolkitProcess.waitFor("a WMLScript editor", () -> all(ui, ScriptEditorView.class).size() == 1);
        final ScriptEditorView script = (ScriptEditorView) all(ui, ScriptEditorView.class).get(0);
        onEdt(() -> {
            script.setText("extern function main()\n{\n  WMLBrowser.setVar(\"x\", \"called\");\n}\n");
            script.setSourceFile(new File("s.wmls").getAbsoluteFile());
            script.save();
            script.callEntry.setText("main()");
            script.callButton.doClick();
        });
        ToolkitProcess.waitFor("x set by the script", () -> "called".equals(BrowserContext.sharedInstance().getVariables().get("x")));
        assertTrue(new File("s.wmlsc").length() > 0);

        // Closing the changed editor asks to save; No closes it unsaved.
        onEdt(() -> fresh.editor.getDocument().insertString(0, " ", null));
        SwingUtilities.invokeLater(() -> button(panelOf(fresh), ToolkitUI.getString("tabview.close.tooltip")).doClick());
        answer("No");
        ToolkitProcess.waitFor("the editor closed", () -> all(ui, WMLEditorView.class).size() == 2);
    }

    /** Waits for a dialog and presses its button. */
    static void answer(String buttonText) throws Exception
    {
        final JDialog[] dialog = new JDialog[1];
        ToolkitProcess.waitFor("a dialog", () -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    dialog[0] = (JDialog) w;
            return dialog[0] != null;
        });
        onEdt(() -> button(dialog[0], buttonText).doClick());
    }

    /** The panel of the tab or window that shows the view. */
    static Container panelOf(Component view)
    {
        Container c = view.getParent();
        while (!c.getClass().getName().endsWith("TabbedViewPanel"))
            c = c.getParent();
        return c;
    }

    static JMenuItem menuItem(String text)
    {
        for (Object item : all(ToolkitProcess.mainFrame(), JMenuItem.class))
            if (text.equals(((JMenuItem) item).getText()))
                return (JMenuItem) item;
        return null;
    }

    /** The button with the text or tooltip. */
    static AbstractButton button(Container c, String text)
    {
        for (Object b : all(c, AbstractButton.class))
            if (text.equals(((AbstractButton) b).getText()) || text.equals(((AbstractButton) b).getToolTipText()))
                return (AbstractButton) b;
        return null;
    }

    /** Every component of the type in c, in depth-first order; menus included. */
    static List all(Container c, Class type)
    {
        List found = new ArrayList();
        Component[] children = c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents() : c.getComponents();
        for (Component child : children)
        {
            if (type.isInstance(child))
                found.add(child);
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }
}
