/*
 * Converts PropertySet values to and from text, and builds Swing widgets that stay in step with a
 * property in both directions. getEditor picks the private TextEditor for the types in textTypes
 * and falls back to PropertyEditorManager for any other type; createEditField and textOf fetch a
 * fresh editor on each conversion. Every widget writes user changes through setValue, which drops
 * vetoes, and listens on the set to show changes made elsewhere.
 */
package com.nokia.wap.sdk.util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.beans.PropertyEditorSupport;
import java.beans.PropertyVetoException;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Text conversion of PropertySet values, and widgets bound to PropertySet properties.
 */
public class PropertyEditors
{
    /**
     * Converts the values of one property type to and from text. Text that does not convert
     * gives a null value.
     */
    private static final class TextEditor extends PropertyEditorSupport
    {
        /**
         * One of the textTypes, or a wrapper for boolean or int; setAsText parses according to it.
         */
        private final Class type;
        /**
         * Set only for URL properties, where it resolves relative text; null for every other type.
         */
        private final Class resourceClass;

        TextEditor(Class type, Class resourceClass)
        {
            this.type = type;
            this.resourceClass = resourceClass;
        }

        /**
         * Points, rectangles and dimensions use the Resources encoding. A Dimension is written as
         * a two-int array, so setAsText can read it back through getIntArray.
         */
        public String getAsText()
        {
            Object v = getValue();
            if (v instanceof URL) return ((URL)v).toExternalForm();
            if (v instanceof File) return ((File)v).getPath();
            if (v instanceof Point) return Resources.encode((Point)v);
            if (v instanceof Dimension) return Resources.encode(new int[] {((Dimension)v).width, ((Dimension)v).height});
            if (v instanceof Rectangle) return Resources.encode((Rectangle)v);
            return v != null ? v.toString() : null;
        }

        public void setAsText(String text)
        {
            Object v = null;
            try
            {
                // String is checked before null so that text stays exactly as typed, untrimmed;
                // for every other type null text gives null. Boolean accepts only true or false in
                // any case, so yes gives null. Integer text such as "1.5" throws, and the catch
                // below turns it into null.
                if (type == String.class) v = text;
                else if (text == null) v = null;
                else if (type == Boolean.class) v = "true".equalsIgnoreCase(text.trim()) ? Boolean.TRUE : "false".equalsIgnoreCase(text.trim()) ? Boolean.FALSE : null;
                else if (type == Integer.class) v = Integer.valueOf(text.trim());
                else if (type == File.class) v = new File(text);
                else if (type == Point.class) v = Resources.getPoint(text, null);
                else if (type == Rectangle.class) v = Resources.getRectangle(text, null);
                else if (type == Dimension.class)
                {
                    // Exactly two numbers are needed: "3" gives null, while "3,4" gives 3x4 if
                    // Resources accepts that separator.
                    int[] wh = Resources.getIntArray(text);
                    v = wh.length == 2 ? new Dimension(wh[0], wh[1]) : null;
                }
                else if (type == URL.class)
                {
                    // Relative text names a resource next to the property's resource class.
                    try {v = new URL(text.trim());}
                    catch (MalformedURLException ex) {v = resourceClass.getResource(text.trim());}
                }
            }
            catch (RuntimeException ex) {v = null;}
            // PropertyEditorSupport.setValue also notifies the editor's own listeners.
            setValue(v);
        }
    }

    /**
     * The exact types TextEditor converts; getEditor compares against them by identity, so
     * subclasses are not matched.
     */
    private static final Class[] textTypes = {
        String.class, Boolean.class, Integer.class, URL.class, File.class,
        Point.class, Dimension.class, Rectangle.class
    };


    /**
     * Returns a new editor for the type of the named property of the set (found at any depth),
     * or null if there is no such property or no editor for its type.
     */
    public static PropertyEditor getEditor(String propertyName, PropertySet set)
    {
        // The type is asked only after the descriptor is found; a null set or an unknown name ends
        // with null below.
        PropertyDescriptor pDescr = set != null ? set.getProperty(propertyName) : null;
        Class type = pDescr != null ? set.getPropertyType(propertyName) : null;

        // Primitive property types map to their wrappers so they are handled by TextEditor.
        if (type == boolean.class) type = Boolean.class;
        if (type == int.class) type = Integer.class;
        if (type == null) return null;

        for (int i = 0; i < textTypes.length; i++)
        {
            if (textTypes[i] == type)
                return new TextEditor(type, type == URL.class ? set.getResourceClass(pDescr) : null);
        }
        // May be null when the platform registers no editor for the type.
        return PropertyEditorManager.findEditor(type);
    }


    /**
     * Splits text the same way Resources does.
     */
    public static String[] tokenize(String inputStr, String delims)
    {
        return Resources.tokenize(inputStr, delims);
    }


    /**
     * A veto is swallowed, and the property keeps its old value.
     */
    private static void setValue(PropertySet set, String prop, Object value)
    {
        try {set.setValue(prop, value);}
        catch (PropertyVetoException ex) {;}
    }


    /**
     * A check box that shows and sets the Boolean property prop.
     */
    public static JCheckBox createCheckBox(final PropertySet set, final String prop, String label)
    {
        // The box starts checked only for Boolean.TRUE; null or any other value leaves it
        // unchecked.
        final JCheckBox box = new JCheckBox(label, Boolean.TRUE.equals(set.getValue(prop, null)));

        // ItemListener also fires when the property listener below calls setSelected, so a change
        // from the set is written back to it.
        box.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                setValue(set, prop, box.isSelected() ? Boolean.TRUE : Boolean.FALSE);
            }
        });
        set.addPropertyChangeListener(prop, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                box.setSelected(Boolean.TRUE.equals(set.getValue(prop, null)));
            }
        });
        return box;
    }


    /**
     * Radio buttons, one per label, of which button i is selected while the property prop
     * holds values[i] and sets it to values[i] when chosen.
     */
    public static JRadioButton[] createRadioButtonGroup(final PropertySet set, final String prop,
                                                        String[] labels, final Object[] values)
    {
        // values needs at least as many non-null entries as labels, since equals is called on each
        // values[i].
        final JRadioButton[] buttons = new JRadioButton[labels.length];
        ButtonGroup group = new ButtonGroup();
        Object value = set.getValue(prop, null);

        for (int i = 0; i < buttons.length; i++)
        {
            final Object buttonValue = values[i];
            // Only the button whose value equals the current one starts selected; a null property
            // selects none.
            buttons[i] = new JRadioButton(labels[i], buttonValue.equals(value));
            group.add(buttons[i]);
            buttons[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setValue(set, prop, buttonValue);
                }
            });
        }
        set.addPropertyChangeListener(prop, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                Object value = set.getValue(prop, null);
                // A value that matches no button leaves the previous selection in place.
                for (int i = 0; i < buttons.length; i++)
                    if (values[i].equals(value)) buttons[i].setSelected(true);
            }
        });
        return buttons;
    }


    /**
     * A text field that shows the property prop as text and, on Enter or when it loses the
     * focus, sets the property to its text converted to the property's type. Text that does not
     * convert is replaced by the current value.
     */
    public static JTextField createEditField(final PropertySet set, final String prop, int columns)
    {
        // Starts from the property's text, or "" when it has no editor or no value.
        final JTextField field = new JTextField(textOf(set, prop), columns);

        final ActionListener commit = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PropertyEditor editor = getEditor(prop, set);
                // With no editor the typed text is left as it is and the property is untouched.
                if (editor == null) return;
                editor.setAsText(field.getText());
                // Text that fails to convert leaves the property as it was; with an Integer
                // property holding 5, typing abc keeps 5 and the lines below reset the field to
                // "5".
                if (editor.getValue() != null) setValue(set, prop, editor.getValue());
                String text = textOf(set, prop);
                // Text is replaced only when it differs, so a valid edit keeps its caret.
                if (!field.getText().equals(text)) field.setText(text);
            }
        };
        field.addActionListener(commit);
        field.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // commit never reads its event, so null is passed.
                commit.actionPerformed(null);
            }
        });
        set.addPropertyChangeListener(prop, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String text = textOf(set, prop);
                // Skipping equal text avoids resetting the caret after the field's own commit.
                if (!field.getText().equals(text)) field.setText(text);
            }
        });
        return field;
    }


    /**
     * Goes through the same editor as commit, so the text shown is the text that parses back.
     */
    private static String textOf(PropertySet set, String prop)
    {
        PropertyEditor editor = getEditor(prop, set);
        Object value = set.getValue(prop, null);
        if (editor == null || value == null) return "";
        editor.setValue(value);
        return editor.getAsText();
    }
}
