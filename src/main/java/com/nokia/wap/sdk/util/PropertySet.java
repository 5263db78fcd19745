package com.nokia.wap.sdk.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.FeatureDescriptor;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.ParserFactory;

/**
 * A collection of named Java Bean properties.  The Properties
 * exposed here are a mixture of static class properties, dynamic (plain old
 * Java object) properties, and proxy properties (local dynamic properties
 * surrogating for static class properties and/or customized properties).
 * Property values may be listened to via PropertyChangeListener(s), and
 * can be applied, en masse, to their underlying JavaBean counterparts.
 */
public final class PropertySet
implements MessageWriters
{
    public interface Action
    {
        public static final String BulkChange = "BulkChange";
    }

    /**
     * Property Attribute names supported by this class.
     */
    private interface Attribute
    {
        /**
         * Boolean attribute telling whether the property may be read
         * from an archive.
         */
        static final String ArchiveReadable = "ArchiveReadableProperty";

        /**
         * Boolean attribute telling whether the property may be written
         * to an archive.
         */
        static final String ArchiveWriteable = "ArchiveWriteableProperty";

        /**
         * An optional attribute describing the exact Class of the Java type
         * handled by this property.
         */
        static final String ExplicitPropertyType = "ExplicitPropertyType";

        /**
         * An optional attribute describing the Class (and by extension, its
         * package) holding the property for the sake of resource bundling.
         */
        static final String ResourceClass = "ResourceClass";

        /**
         * The property's default value.
         */
        static final String DefaultValue = "DefaultValue";
    }


    private static final String staticArchiveHeader = "This is a generated file!  Do not edit.";

    transient PropertySet           parent;
    private transient Vector        elementNames;       ///< String[]
    private transient Hashtable     namedElements;      ///< PropertyDescriptor | PropertySet
    private transient Hashtable     owners;             ///< property name -> owner
    private transient Vector        proxies;            ///< PropertyProxy[]
    private transient EventListenerList listenerList;
    private transient File          archiveFile;
    private transient boolean       archiveEnabled;

    static Class propertySetClass;
    static Class urlClass;
    static Class propertyChangeListenerClass;
    static Class stringClass;
    static Class actionListenerClass;


    /**
     * Base class of properties whose value is held by the proxy itself and
     * exposed through its getValue/setValue accessors.
     */
    static abstract class PropertyProxy
    {
        private String name;
        private Class type;
        private Object owner;
        private PropertyChangeSupport propChange = null;
        private PropertyDescriptor pDescr;


        protected PropertyProxy(String name,
                                Class  type,
                                Object owner)
        {
            this.name = name;
            this.type = type;
            this.owner = (owner != null) ? owner : this;
        }


        /**
         * Adds the given PropertyChangeListener to the list of listeners that
         * will get fired when the value of this property changes.
         */
        public void addPropertyChangeListener(PropertyChangeListener pcl)
    	  {
    	      if (pcl != null)
    	      {
        	      if (propChange == null) propChange = new PropertyChangeSupport(owner);
        	      propChange.addPropertyChangeListener(pcl);
    	      }
        }


        /**
         * Fires a property change event for this property.
         * @param  oldValue the previous value.
         * @param  newValue the currently set value.
         */
        protected void firePropertyChange(Object oldValue, Object newValue)
        {
            if (propChange != null)
                propChange.firePropertyChange(name, oldValue, newValue);
        }


        /**
         * Provides the name of this property.
         * @return the name of this property.
         */
        private String getName()
        {
            return(name);
        }


        /**
         * Simple accessor for getting the property descriptor for this
         * property that this proxy delegates its working to.
         * @return the descriptor of the property set handled by this
         * proxy.
         */
    	private PropertyDescriptor getPropertyDescriptor()
    	{
    	    if (pDescr == null) try
    	    {
                pDescr = new PropertyDescriptor(name, getClass(), "getValue", "setValue");
                pDescr.setValue(Attribute.ExplicitPropertyType, type);
    	        pDescr.setHidden(true);
    	    }
    	    catch (IntrospectionException ex) {;}

            return(pDescr);
    	}


        /**
         * Provides access to the value of the property.  This is typically
         * invoked via reflection on behalf of a PropertyDescriptor.
         * @return  the value of the property.
         */
        public abstract Object getValue();


        /**
         * Removes the given PropertyChangeListener from the list of listeners
         * that will get fired when the value of this property changes.
         */
        public void removePropertyChangeListener(PropertyChangeListener pcl)
        {
            if (pcl != null && propChange != null)
                propChange.removePropertyChangeListener(pcl);
        }


        /**
         * Sets the value of the property.  This is typically invoked via
         * reflection by an associated PropertyEditor or by loading this
         * PropertySet from an XML Archive.
         * @param  newValue the new value of this property.
         */
        public abstract void setValue(Object newValue);


        /**
         * Provides a String representation of this property.
         * @return a String representation of this property.
         */
        public String toString()
        {
            StringBuffer serialRep = new StringBuffer();

            serialRep.append("PropertySet.PropertyProxy[");
            serialRep.append("name=\"" + name + "\"");
            serialRep.append(", ");
            serialRep.append("type=" + type.getName());
            serialRep.append(", ");
            serialRep.append("owner=" + (owner != this ? owner : null));
            serialRep.append("]");

            return(serialRep.toString());
        }

    } ///< end of class PropertyProxy


    /**
     * Assists in reading/writing the XML representation of this Property
     * class.
     */
    static class Archiver
    {
        /**
         * XML element name for the PropertySet node.
         */
        private static final String xmlPropertySetElementName = "property-set";


        /**
         * XML element name for the Property node.
         */
        private static final String xmlPropertyElementName = "property";


        /**
         * XML attribute name for the Property name.
         */
        private static final String xmlPropertyNameAttributeName = "name";


        /**
         * XML attribute name for the Property type.
         */
        private static final String xmlPropertyTypeAttributeName = "type";


        /**
         * XML attribute name for the Property value.
         */
        private static final String xmlPropertyValueAttributeName = "value";


        /**
         * Provides a string representation where all special XML entities
         * and/or control characters are encoded properly.
         */
        private static String encodeEntities(String s)
        {
            StringBuffer result = new StringBuffer();

            if (s != null && s.length() > 0)
            {
                for (int i = 0; i < s.length(); i++)
                {
                    char  c = s.charAt(i);

                    if (c == '&')
                    {
                        result.append("&amp;");
                    }
                    else if (c == '<')
                    {
                        result.append("&lt;");
                    }
                    else if (c == '>')
                    {
                        result.append("&gt;");
                    }
                    else if (c == '\"')
                    {
                        result.append("&quot;");
                    }
                    else if (c == '\'')
                    {
                        result.append("&apos;");
                    }
                    else if ((int)c < 128 && !Character.isISOControl(c))
                    {
                        result.append(c);
                    }
                    else if ((int)c < 256)
                    {
                        result.append("&#x");
                        result.append(Integer.toString((c >> 4) & 0x0F, 16).toUpperCase());
                        result.append(Integer.toString((c >> 0) & 0x0F, 16).toUpperCase());
                        result.append(";");
                    }
                    else
                    {
                        result.append("&#x");
                        result.append(Integer.toString((c >> 12) & 0x0F, 16).toUpperCase());
                        result.append(Integer.toString((c >>  8) & 0x0F, 16).toUpperCase());
                        result.append(Integer.toString((c >>  4) & 0x0F, 16).toUpperCase());
                        result.append(Integer.toString((c >> 0) & 0x0F, 16).toUpperCase());
                        result.append(";");
                    }
                }
            }

            return(result.toString());
        }


        /**
         * Loads a Property Set from an XML file in an input stream.
         * @param   properties the Property Set to load the values into.
         * @param   inStream the stream to read the XML data from.
         */
        static void loadPropertySet(PropertySet properties,
                                    InputStream inStream) throws IOException
        {
            try
            {
                // Get a parser instance
                Parser parser = ParserFactory.makeParser();
                // Create DocumentHandler and register the parser's event handlers
                ArchiveHandler handler = new ArchiveHandler(properties);
                parser.setDocumentHandler(handler);
                parser.setErrorHandler(handler);
                parser.setEntityResolver(handler);
                // Tell the parser to parse an XML document
                parser.parse(new InputSource(inStream));
            }
            catch (SAXParseException ex)
            {
                DetailMsg.println(
                    "*** ParseException: " +
                    "PublicId=" + ex.getPublicId() + ", " +
                    "SystemId=" + ex.getSystemId() + ", " +
                    "line="     + ex.getLineNumber() + ", " +
                    "column="   + ex.getColumnNumber() + ": " +
                    ex.getMessage()
                );
            }
            catch (SAXException     ex) {;}
            catch (ClassNotFoundException ex) {;}
            catch (InstantiationException ex) {;}
            catch (IllegalAccessException ex) {;}
        }


        /**
         * Saves a Property Set to an XML file in a output stream.
         * @param   outStream the stream to save this Property Set to.
         * @param   archiveTitle helps describe the archive.
         */
        private static void savePropertySet(PropertySet preferences,
                                            OutputStream outStream,
                                            String archiveTitle) throws IOException
        {
            IndentWriter out = new IndentWriter(new OutputStreamWriter(outStream), 0);

            out.write("<?xml version=\"1.0\" standalone=\"yes\"?>");
            out.newLine();
            out.indent();
            out.write("<!-- " + archiveTitle + " -->");
            out.indent();
            out.write("<!-- This is a generated file!  Do not edit. -->");
            out.indent();
            out.write("<!-- Last Modified: " + new Date().toString() + " -->");
            out.newLine();
            out.indent();
            writePropertySet(preferences, null, out);
            out.newLine();
            out.close();
        }


        /**
         * Writes the PropertySet to the given output stream.
         */
        private static void writePropertySet(PropertySet properties,
                                             String      propertySetName,
                                             IndentWriter out) throws IOException
        {
            if (properties.isEmpty()) return;

            PropertySet topmostParent = properties.getTopmostParent();

            out.write("<");
            out.write(xmlPropertySetElementName);
            if (propertySetName != null && propertySetName.length() > 0)
            {
                out.write(" name=\"");
                out.write(encodeEntities(propertySetName));
                out.write("\"");
            }
            out.write(">");

            int indentLevel = out.getIndentLevel();
            out.setIndentLevel(indentLevel + 2);

            for (Enumeration keys = properties.getElementNames(); keys.hasMoreElements();)
            {
                String elementName = (String)keys.nextElement();
                Object elementObj = properties.getNamedElement(elementName, false);

                if (elementObj instanceof PropertyDescriptor)
                {
                    PropertyDescriptor pProperty = (PropertyDescriptor)elementObj;
                    PropertyEditor     editor = PropertyEditors.getEditor(elementName, topmostParent);

                    if (isArchiveWriteable(pProperty) && editor != null)
                    {
                        Object value = properties.getValue(elementName, null);

                        if (value != null)
                        {
                            editor.setValue(value);

                            String textualValue = editor.getAsText();

                            if (textualValue != null)
                            {
                                Class propertyType = properties.getPropertyType(elementName);

                                out.indent();
                                out.write("<");
                                out.write(xmlPropertyElementName);
                                out.write(" ");
                                out.write(xmlPropertyNameAttributeName);
                                out.write("=\"");
                                out.write(encodeEntities(elementName));
                                out.write("\"");
                                if (propertyType != null)
                                {
                                    out.write(" ");
                                    out.write(xmlPropertyTypeAttributeName);
                                    out.write("=\"");
                                    out.write(encodeEntities(propertyType.getName()));
                                    out.write("\"");
                                }
                                out.write(" ");
                                out.write(xmlPropertyValueAttributeName);
                                out.write("=\"");
                                out.write(encodeEntities(textualValue));
                                out.write("\"");
                                out.write("/>");
                            }
                        }
                    }
                }
                else if (elementObj instanceof PropertySet)
                {
                    PropertySet childSet = (PropertySet)elementObj;

                    if (childSet.archiveEnabled)
                    {
                        out.indent();
                        writePropertySet(childSet, elementName, out);
                    }
                }
            }

            out.setIndentLevel(indentLevel);
            out.indent();
            out.write("</" + xmlPropertySetElementName + ">");
        }

    } ///< end of class Archiver


    /**
     * Reads a PropertySet XML archive into a PropertySet through a
     * SAX Parser.
     */
    private final static class ArchiveHandler
    extends HandlerBase
    {
        private final PropertySet rootNode;
        private PropertySet currentNode;
        private boolean   isRootNode;


        /**
         * Builds a handler that loads into the given PropertySet.
         */
        ArchiveHandler(PropertySet rootNode)
        {
            this.rootNode = rootNode;
            this.currentNode = rootNode;
            this.isRootNode = true;
        }


        public void characters(char buf[], int offset, int len)
        throws SAXException {}


        public void endDocument() throws SAXException {}


        public void startDocument() throws SAXException {}


        public void endElement(String name) throws SAXException
        {
            if (Archiver.xmlPropertySetElementName.equals(name) &&
                currentNode.parent != null)
            {
                currentNode = currentNode.parent;
            }
        }


        public void error(SAXParseException exception)
        throws SAXParseException
        {
            throw(exception);
        }


        public void ignorableWhitespace(char buf[], int start, int len)
        throws SAXException {}


        public void processingInstruction(String target, String data)
        throws SAXException {}


        /**
         * External entities are never loaded; they resolve to empty input.
         */
        public InputSource resolveEntity(String publicId, String systemId)
        throws SAXException
        {
            return(new InputSource(new StringReader("")));
        }


        public void startElement(String name, AttributeList attrs)
        throws SAXException
        {
            if (isRootNode)
            {
                // Avoid parsing the starting node of interest.
                isRootNode = false;
            }
            else if (Archiver.xmlPropertySetElementName.equals(name))
            {
                // Nest as many as PropertySet as we need
                final String psName = attrs.getValue(Archiver.xmlPropertyNameAttributeName);

                final Object namedElement = currentNode.getNamedElement(psName, false);
                final PropertySet pSet = (namedElement instanceof PropertySet) ? (PropertySet)namedElement : null;

                if (pSet == null)
                {
                    final PropertySet newSet = new PropertySet();

                    currentNode.addPropertySet(psName, newSet);
                    currentNode = newSet;
                }
                else currentNode = pSet;
            }
            else if (Archiver.xmlPropertyElementName.equals(name))
            {
                final String propertyName  =attrs.getValue(Archiver.xmlPropertyNameAttributeName);
                final String propertyType  =attrs.getValue(Archiver.xmlPropertyTypeAttributeName);
                final String propertyValue =attrs.getValue(Archiver.xmlPropertyValueAttributeName);

                // If this property is found in the parent, then update the parent
                // value only.
                PropertyDescriptor pProperty = rootNode.getProperty(propertyName);
                if (pProperty != null)
                {
                    PropertyEditor pEditor = PropertyEditors.getEditor(propertyName, rootNode);

                    if (PropertySet.isArchiveReadable(pProperty) && pEditor != null)
                    {
                        pEditor.setAsText(propertyValue);

                        Object objValue = pEditor.getValue();

                        if (isAssignable(rootNode.getPropertyType(propertyName), objValue))
                        {
                            try {rootNode.setValue(propertyName, objValue);}
                            catch (Exception ex) {;}
                        }
                    }
                }
                else
                // Otherwise, add this property locally as a proxy.
                try
                {
                    // Primitive types are kept in properties of their wrapper type.
                    Class type = "boolean".equals(propertyType) ? Boolean.class
                               : "int".equals(propertyType) ? Integer.class
                               : Class.forName(propertyType);

                    PropertyDescriptor pDescr = currentNode.addProperty(
                                                    propertyName,
                                                    type,
                                                    null,
                                                    false
                                                );

                    PropertyEditor pEditor = PropertyEditors.getEditor(propertyName, rootNode);

                    if (pEditor != null &&
                        pDescr != null &&
                        type != null)
                    {
                        pEditor.setAsText(propertyValue);

                        Object objValue = pEditor.getValue();

                        if (type.isInstance(objValue))
                        {
                            try {rootNode.setValue(propertyName, objValue);}
                            catch (Exception ex) {;}
                        }
                    }
                }
                catch (Exception ex) {;}
            }
        }


        public void warning(SAXParseException exception)
        throws SAXParseException
        {
            throw(exception);
        }

    } ///< end of class ArchiveHandler


    /**
     * The default constructor for this class.
     */
    public PropertySet()
    {
        this(true);
    }


    /**
     * Builds a new PropertySet whose State may be archive-enabled or not.
     * An archived-enabled PropertySet is one whose State is written when
     * PropertySet Archive files are saved; nested PropertySets that are
     * not archive-enabled are skipped.
     *
     * @param supportWriteBack a true request must be specified if
     * archival support is desired, else a false request implies the
     * archive write-back support is omitted entirely.
     */
    private PropertySet(boolean supportWriteBack)
    {
        this.archiveEnabled = supportWriteBack;
    }


    /**
     * Adds the given listener to the list of ActionListeners notified
     * by {@link #fireActionCommand(String)}.
     * <p>
     * @see #removeActionListener(ActionListener)
     * @see Action#BulkChange
     */
    public synchronized void addActionListener(ActionListener actionListener)
    {
        // Lazy initialize this list since there are potentially
        // lots of PropertySet objects with no ActionListeners.
        if (listenerList == null) listenerList = new EventListenerList();

        // Forward to the listener list with quick class lookup.
        listenerList.add(
            (actionListenerClass != null)
            ? actionListenerClass
            : (actionListenerClass = classForName("java.awt.event.ActionListener")),
            actionListener
        );
    }


    /**
     * Registers all the property definitions and nested PropertySets of
     * the given PropertySet into this one.
     * <p>
     * @param additionalProps the set of properties to be added to this set.
     */
    public void addProperties(PropertySet additionalProps)
    {
        if (additionalProps != null && additionalProps != this)
        {
            Enumeration additionalPropertyNames = additionalProps.getElementNames();

            while (additionalPropertyNames.hasMoreElements())
            {
                String addPropertyName = (String)additionalPropertyNames.nextElement();
                Object namedElement    = additionalProps.getNamedElement(addPropertyName, false);

                if (namedElement instanceof PropertyDescriptor)
                {
                    PropertyDescriptor pDescr = (PropertyDescriptor)namedElement;

                    addProperty(additionalProps.getPropertyOwner(addPropertyName), pDescr);
                }
                else if (namedElement instanceof PropertySet)
                {
                    addPropertySet(addPropertyName, (PropertySet)namedElement);
                }
            }
        }
    }


    /**
     * Adds the given set of PropertyDescriptor(s) from a single
     * owner to this PropertySet.
     */
    private void addProperties(Object propertiesOwner, PropertyDescriptor[] descriptors)
    {
        if (descriptors != null && descriptors.length > 0)
        {
            for (int i = 0; i < descriptors.length; i++)
            {
                addProperty(propertiesOwner, descriptors[i]);
            }
        }
    }


    /**
     * Registers a given (proxy) property, represented by a PropertyProxy,
     * into this PropertySet, assuming each property has a unique name.
     */
    private PropertyDescriptor addProperty(PropertyProxy proxy)
    {
        PropertyDescriptor result = null;

        if (proxy != null && proxy.getName() != null && proxy.getName().length() > 0)
        {
            // Build a PropertyDescriptor from the getValue/setValue
            // accessor methods of the proxy itself.
            try
            {
                result = proxy.getPropertyDescriptor();

                addProperty(proxy, result);

                addProxyReference(proxy);
            }
            catch (Exception ex) {result = null;}
        }

        return(result);
    }


    /**
     * Registers a given property, represented by a PropertyDescriptor,
     * into this PropertySet, assuming each property has a unique name.
     */
    private void addProperty(Object propertyOwner, PropertyDescriptor pDescr)
    {
        // Lazy initialization of the property list
        if (elementNames == null) elementNames = new Vector(8);
        if (namedElements == null) namedElements = new Hashtable(8);

        // Record only the readable properties
        if (propertyOwner != null && pDescr != null)
        {
            String propertyName = pDescr.getName();

            if (propertyName != null && propertyName.length() > 0 && getReadMethod(pDescr) != null)
            {
                // Lazy initialization of the owners list
                if (owners == null) owners = new Hashtable(8);
                owners.put(propertyName, propertyOwner);

                if (!elementNames.contains(propertyName)) elementNames.add(propertyName);
                namedElements.put(propertyName, pDescr);
            }
        }
    }


    /**
     * Registers a given property, represented by its name, Java type, and
     * default value (optional) into this PropertySet, assuming each property
     * has a unique name.  On the other hand, if a property is registered
     * twice, then this method will supercede the previous property described
     * by this same name.
     */
    public PropertyDescriptor addProperty(String propertyName,
                                          Class  propertyType,
                                          Object propertyValue,
                                          boolean isArchiveAble)
    {
        PropertyDescriptor result = null;

        if (propertyName != null && propertyName.length() > 0 && propertyType != null)
            try
            {
                final Class clazz = propertyType;

                // Ensure the property value is compatible with the class type.
                Object value = clazz.isInstance(propertyValue) ? propertyValue : null;

                // Build a PropertyDescriptor around it.
                result = addProperty(
                            new PlainPropertyProxy(propertyType, value, propertyName, clazz, null)
                         );

                if (result != null)
                {
                    if (value != null)
                        result.setValue(Attribute.DefaultValue, value);

                    result.setValue(Attribute.ArchiveReadable, isArchiveAble ? Boolean.TRUE : Boolean.FALSE);
                    result.setValue(Attribute.ArchiveWriteable, isArchiveAble ? Boolean.TRUE : Boolean.FALSE);
                }
            }
            catch (Exception ex) {result = null;}

        return(result);
    }


    /**
     * Registers a given property accessed through the given getter/setter
     * methods owned by the given object (or calling class) into this
     * PropertySet, assuming each property has a unique name.  On the other
     * hand, if a property is registered twice, then this method will
     * supercede the previous property (non-static) described by this same name.
     */
    public PropertyDescriptor addProperty(String propertyName,
                                          Object propertyOwner,
                                          String getterMethodName,
                                          String setterMethodName)
    {
        PropertyDescriptor result = null;

        if (propertyName != null && propertyName.length() > 0 &&
            propertyOwner != null)
            try
            {
                // Retrieve the class declaring the getter/setter methods.
                final Class clazz = (propertyOwner instanceof Class)
                                    ? (Class)propertyOwner
                                    : (Class)propertyOwner.getClass();

                PropertyDescriptor pDescr =  new PropertyDescriptor(
                    propertyName,
                    findMethod(clazz, getterMethodName, 0),
                    findMethod(clazz, setterMethodName, 1)
                );

                // Mask properties that are not expected to be displayed by
                // default in editors.
                pDescr.setHidden(true);

                addProperty(propertyOwner, pDescr);

                result = pDescr;
            }
            catch (Exception ex) {result = null;}

        return(result);
    }


    /**
     * Adds the given PropertyChange Listener to all the owners of this
     * PropertySet's properties, so it may informed when any one of this
     * PropertySet's property values changes.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener propChangeListener)
    {
        // Process the owners of all the properties in this list.
        Enumeration propertyOwners = getUniqueOwners();

        while (propertyOwners.hasMoreElements())
        {
            Object propertyOwner = propertyOwners.nextElement();

            try
            {
                final Class clazz = (propertyOwner instanceof Class)
                                    ? (Class)propertyOwner
                                    : (Class)propertyOwner.getClass();

                // Search for the appropriate add-listener method with the given
                // parameter class list and invoke it with the encapsulated
                // value and property change listener object.
                Method listenerMethod = clazz.getMethod(
                                        "addPropertyChangeListener",
                (propertyChangeListenerClass != null) ? propertyChangeListenerClass : (propertyChangeListenerClass = classForName("java.beans.PropertyChangeListener"))
                                        );

                // Ignore non-public methods.
                if (!Modifier.isPublic(listenerMethod.getModifiers())) listenerMethod = null;

                // Ensure the method may be invoked reflectively.
                if (listenerMethod != null && !listenerMethod.isAccessible())
                {
                    try {listenerMethod.setAccessible(true);}
                    catch (SecurityException ex) {listenerMethod = null;}
                }

                if (listenerMethod != null)
                {
                    Object[] params = new Object[] {propChangeListener};

                    // Explicitly add the listener to the given object.
                    listenerMethod.invoke(propertyOwner, params);
                }
            }
            catch (Exception ex) {;} // Ignore for any possible reason.
        }
    }


    /**
     * Adds the given PropertyChange Listener to the owner of a
     * single PropertySet property, so it may informed when the
     * property value changes.  If the owner offers no per-property
     * add-listener method, the listener is added to the owner as a whole.
     */
    public synchronized void addPropertyChangeListener(String propertyName,
                                                       PropertyChangeListener propChangeListener)
    {
        // Process the owner of this property if it can be found
        Object propertyOwner = getPropertyOwner(propertyName);

        if (propertyOwner != null)
        {
            // Search for the appropriate add-listener method with the given
            // parameter class list and invoke it with the encapsulated
            // value and property change listener object.
            Method listenerMethod = null;

            try
            {
                final Class clazz = (propertyOwner instanceof Class)
                                    ? (Class)propertyOwner
                                    : (Class)propertyOwner.getClass();

                listenerMethod = clazz.getMethod(
                                        "addPropertyChangeListener",
                (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
                (propertyChangeListenerClass != null) ? propertyChangeListenerClass : (propertyChangeListenerClass = classForName("java.beans.PropertyChangeListener"))
                                        );

                // Ignore non-public methods.
                if (!Modifier.isPublic(listenerMethod.getModifiers())) listenerMethod = null;

                // Ensure the method may be invoked reflectively.
                if (listenerMethod != null && !listenerMethod.isAccessible())
                {
                    try {listenerMethod.setAccessible(true);}
                    catch (SecurityException ex) {listenerMethod = null;}
                }

                if (listenerMethod != null)
                {
                    Object[] params = new Object[] {propertyName, propChangeListener};

                    // Explicitly add the listener to the given object.
                    listenerMethod.invoke(propertyOwner, params);

                    // Successfully added.
                    return;
                }
            }
            catch (Exception ex) {;} // Ignore for any possible reason.


            // Search for the backup add-listener method with the given
            // parameter class list and invoke it with the encapsulated
            // value and property change listener object.
            try
            {
                final Class clazz = (propertyOwner instanceof Class)
                                  ? (Class)propertyOwner
                                  : (Class)propertyOwner.getClass();

                listenerMethod = clazz.getMethod(
                                        "addPropertyChangeListener",
                (propertyChangeListenerClass != null) ? propertyChangeListenerClass : (propertyChangeListenerClass = classForName("java.beans.PropertyChangeListener"))
                                        );

                // Ignore non-public methods.
                if (!Modifier.isPublic(listenerMethod.getModifiers())) listenerMethod = null;

                // Ensure the method may be invoked reflectively.
                if (listenerMethod != null && !listenerMethod.isAccessible())
                {
                    try {listenerMethod.setAccessible(true);}
                    catch (SecurityException ex) {listenerMethod = null;}
                }

                if (listenerMethod != null)
                {
                    Object[] params = new Object[] {propChangeListener};

                    // Explicitly add the listener to the given object.
                    listenerMethod.invoke(propertyOwner, params);
                }
            }
            catch (Exception ex) {;} // Ignore for any possible reason.
        }
    }


    /**
     * Inserts the give PropertySet in this PropertySet at the given
     * representative name and makes this PropertySet its parent.
     * <p>
     * @param newSet The PropertySet to be inserted into this PropertySet
     * at the given representative key name.
     * @param objectName The String name of the object.
     */
    public void addPropertySet(String objectName, PropertySet newSet)
    {
        // Lazy initialization of the property list
        if (elementNames == null) elementNames = new Vector(8);
        if (namedElements == null) namedElements = new Hashtable(8);

        // Only named PropertySet objects should effect the underlying
        // State of this PropertySet.
        if (objectName != null && objectName.length() > 0 && newSet != null)
        {
            newSet.parent = this;
            elementNames.add(objectName);
            namedElements.put(objectName, newSet);
        }
    }


    /**
     * Keeps a reference to the given PropertyProxy so that it lives as
     * long as this PropertySet.
     */
    private void addProxyReference(PropertyProxy proxy)
    {
        // Lazy initialization of the proxy list
        if (proxies == null) proxies = new Vector(5);

        if (proxy != null)
            proxies.add(proxy);
    }


    /**
     * Registers a given resource-based property, represented by its name,
     * Java type, resource Class and value into this PropertySet, assuming
     * each property has a unique name.
     *
     * @param propertyStrings the optional Properties collection to find
     * a textual representation of the value of the given property.  If
     * null, or no text is found, the given value is kept.
     * @param propertyValue the optional value of the property, also
     * registered as its default value.
     */
    public PropertyDescriptor addResourceProperty(String    propertyName,
                                                  Class     propertyType,
                                                  Class     resourceClass,
                                                  Properties propertyStrings,
                                                  Object    propertyValue)
    {
        PropertyDescriptor result = null;

        if (propertyName != null && propertyName.length() > 0 &&
            resourceClass != null &&
            propertyType != null)
            try
            {
                final Class clazz = propertyType;

                // The proxy holding the value is owned by the resource class.
                PropertyProxy      pProxy  = new ResourcePropertyProxy(
                                                    propertyType, propertyValue,
                                                    propertyName, clazz,
                                                    resourceClass
                                             );
                PropertyDescriptor pDescr  = addProperty(pProxy);

                if (pDescr != null)
                {
                    // Mark the source resource class if the property's
                    // type is URL.
                    if (propertyType == (urlClass != null ? urlClass : (urlClass = classForName("java.net.URL"))))
                    {
                        pDescr.setValue(Attribute.ResourceClass, resourceClass);
                    }

                    // Resource-based properties are by default read-, but not
                    // write-able from/to disk.
                    pDescr.setValue(Attribute.ArchiveReadable, Boolean.TRUE);
                    pDescr.setValue(Attribute.ArchiveWriteable, Boolean.FALSE);

                    // Look up a textual value for this property.
                    final String textValue = (propertyStrings != null ? propertyStrings.getProperty(propertyName) : null);

                    // A textual value was found in the Properties file?
                    if (textValue != null)
                    {
                        final PropertyEditor pEditor = PropertyEditors.getEditor(propertyName, this);

                        if (pEditor != null)
                        {
                            pEditor.setAsText(textValue);

                            // Translate the text to its object-based value.
                            pProxy.setValue(propertyValue = pEditor.getValue());
                        }
                    }

                    // Register the (perhaps new) default value.
                    if (propertyValue != null)
                        pDescr.setValue(Attribute.DefaultValue, propertyValue);
                }

                result = pDescr;
            }
            catch (Exception ex) {result = null;}

        return(result);
    }


    /**
     * Sets each writeable property of this PropertySet (and of its nested
     * PropertySets) that has a default value to that value.
     */
    public synchronized void applyDefaultValues()
    {
        // Process all the properties of this list.
        for (Enumeration propertyNames = getElementNames();
            propertyNames.hasMoreElements();)
        {
            String   propertyName = (String)propertyNames.nextElement();
            Object nemedElement = getNamedElement(propertyName, false);

            // Set all applicable property to their default values.
            if (nemedElement instanceof PropertyDescriptor)
            {
                PropertyDescriptor pDescr = (PropertyDescriptor)nemedElement;

                if (getWriteMethod(pDescr) != null)
                {
                    Object propertyValue = pDescr.getValue(Attribute.DefaultValue);

                    if (propertyValue != null) try
                    {
                        setValue(propertyName, propertyValue);
                    }
                    catch (PropertyVetoException ex) {;}
                }
            }
            else if (nemedElement instanceof PropertySet)
            {
                ((PropertySet)nemedElement).applyDefaultValues();
            }
        }
    }


    /**
     * Sets the appropriate values of this PropertySet with any non-null
     * PropertyDescriptor values found in the {@code applySet} parameter.
     */
    public synchronized void applyValues(PropertySet applySet)
    {
        if (applySet != null)
        {
            // Process all properties that exist in the parameter collection.
            for (Enumeration propertyNames = applySet.getElementNames();
                propertyNames.hasMoreElements();)
            {
                String   propertyName = (String)propertyNames.nextElement();
                Object nemedElement = applySet.getNamedElement(propertyName, false);

                if (nemedElement instanceof PropertyDescriptor)
                {
                    PropertyDescriptor pDescrSrc  = (PropertyDescriptor)nemedElement;
                    PropertyDescriptor pDescrDest = getProperty(propertyName);

                    if (getWriteMethod(pDescrDest) != null && getReadMethod(pDescrSrc) != null)
                    {
                        Object propertyValue = applySet.getValue(propertyName,
                                                pDescrDest.getValue(Attribute.DefaultValue));

                        if (propertyValue != null) try
                        {
                            setValue(propertyName, propertyValue);
                        }
                        catch (PropertyVetoException ex) {;}
                    }
                }
                else if (nemedElement instanceof PropertySet)
                {
                    PropertySet matchSet = getPropertySet(propertyName);

                    if (matchSet != null)
                        matchSet.applyValues((PropertySet)nemedElement);
                }
            }
        }
    }


    /**
     * Sets the appropriate values of this PropertySet with any
     * String properties found in the {@code applySet} parameter, converted
     * through the property editors.  Values that cannot be converted to the
     * property type are ignored.
     */
    public synchronized void applyValues(Properties applySet)
    {
        if (applySet != null && !applySet.isEmpty())
        {
            // Process all properties that exist in the parameter collection.
            for (Enumeration propertyNames = applySet.propertyNames();
                propertyNames.hasMoreElements();)
            {
                String propertyName = (String)propertyNames.nextElement();
                PropertyDescriptor pDescr = getProperty(propertyName);
                PropertyEditor pEditor     = PropertyEditors.getEditor(propertyName, this);

                if (getWriteMethod(pDescr) != null && pEditor != null)
                {
                    pEditor.setAsText(applySet.getProperty(pDescr.getName()));

                    Object propertyValue = pEditor.getValue();

                    if (isAssignable(pDescr.getPropertyType(), propertyValue)) try
                    {
                        setValue(propertyName, propertyValue);
                    }
                    catch (PropertyVetoException ex) {;}
                }
            }
        }
    }


    /**
     * Loads the given class by name.  A NoClassDefFoundError is thrown
     * if this class cannot be found with this class loader.
     *
     * @param className the fully-qualified name of a class to load.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }


    /**
     * Determine if the given property name is registered in this PropertySet.
     * @return true if the property is found, false otherwise.
     */
    public boolean containsProperty(String propertyName)
    {
        return(getProperty(propertyName) != null);
    }


    /**
     * Same as {@link #dump(PrintWriter, boolean)}.
     * @see #dump(PrintWriter, boolean)
     */
    public synchronized void dump(PrintWriter stream)
    {
        dump(stream, false);
    }


    /**
     * Dumps the entire set of properties values to the {@code PrintWriter}.
     * @param stream if null, then {@link MessageWriters#SYSOUT} is used.
     * @param fullDump if true, property attributes will be dumped as
     * well as property values.
     */
    public synchronized void dump(PrintWriter stream, boolean fullDump)
    {
        if (stream == null) stream = SYSOUT;

        stream.println();

        File archiveFile = getArchiveFile();

        if (archiveFile != null)
            stream.print(archiveFile.getName() + ": ");

        stream.println("Dump of all Property values:");
        stream.println(".................................................................");
        dumpElement(null, this, 0, stream, fullDump);
        stream.println("........................................ End of PropertySet Dump.");
    }


    /**
     * Dumps the named element of the given PropertySet (or the PropertySet
     * itself if no name is given), recursing into nested PropertySets.
     * @param propertyName the name of the element, or null for the set itself.
     * @param psDumped the PropertySet holding the element.
     * @param indentLevel the number of indentation steps to print first.
     * @param oStream the stream to write to.
     * @param fullDump if true, property attributes are dumped as well.
     */
    private static void dumpElement(String         propertyName,
                                    PropertySet     psDumped,
                                    int            indentLevel,
                                    PrintWriter    oStream,
                                    boolean        fullDump)
    {
        for (int i = indentLevel; i > 0; i--)
            oStream.print("  ");

        Object nemedElement = (propertyName != null ? psDumped.getNamedElement(propertyName, false) : psDumped);

        if (nemedElement instanceof PropertyDescriptor)
        {
            PropertyDescriptor pDumped =  (PropertyDescriptor)nemedElement;

            oStream.print("Property: \"" + propertyName + "\"");

            oStream.print("[type=" + psDumped.getPropertyType(propertyName).getName());

            if (fullDump)
            {
                oStream.print(", owner=" + psDumped.getPropertyOwner(propertyName));
                oStream.print(", editor=" + PropertyEditors.getEditor(propertyName, psDumped));
                oStream.print(", archiveReadable=" + isArchiveReadable(pDumped));
                oStream.print(", archiveWriteable=" + isArchiveWriteable(pDumped));
                oStream.print(", pDescr=" + toString(pDumped));
            }

            oStream.print("]");
            oStream.print(" = " + psDumped.getValue(propertyName, "<undefined>"));
            oStream.println();

        }
        else if (nemedElement instanceof PropertySet)
        {
            oStream.print("PropertySet: ");
            if (propertyName != null)
            oStream.print("\"" + propertyName + "\"");
            else oStream.print("<no name>");
            oStream.println();

            PropertySet childSet = (PropertySet)nemedElement;

            for (Enumeration keys = childSet.getElementNames();
                keys.hasMoreElements();)
            {
                dumpElement(
                    (String)keys.nextElement(),
                    childSet,
                    indentLevel + 1, oStream, fullDump
                );
            }
        }
    }


    /**
     * Searches for a public method with the given name in the given class
     * that has the given number of input parameters.
     * @param namedClass the class to find the method in.
     * @param methodName the name of the method to find.
     * @param numParams the number of parameters the method is expected to
     * accept when it gets called.
     * @return the first matching Method, else null if none of the correct
     * name and number of parameters was found.
     */
    private static Method findMethod(Class  namedClass,
                                     String methodName,
                                     int    numParams)
    {
        Method result = null;

        if (methodName != null && namedClass != null)
        {
            Method[] methods = namedClass.getMethods();

            for (int i = 0; i < methods.length && result == null; i++)
            {
                if (methods[i] != null &&
                    methods[i].getName().equals(methodName) &&
                    methods[i].getParameterTypes().length == numParams)
                {
                    result = methods[i];
                }
            }
        }

        return(result);
    }


    /**
     * Sends an ActionEvent with the given action command to all the
     * ActionListeners of this PropertySet.
     *
     * <p>
     * @see Action#BulkChange
     */
    public void fireActionCommand(String actionCommand)
    {
        if  (listenerList != null &&
            (actionCommand != null && actionCommand.length() > 0))
        {
            ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_FIRST, actionCommand);

            Object[] listeners = listenerList.getListenerList();

            // The listener array holds pairs of (ListenerType, Listener) objects.
            for(int i = 0; i < listeners.length; i += 2)
            {
                // Forward the event to any listener that's an ActionListener
                // through its 'actionPerformed' method
                if (listeners[i] == (actionListenerClass != null ? actionListenerClass : (actionListenerClass = classForName("java.awt.event.ActionListener"))))
                {
                    ActionListener    actionListener =  (ActionListener)listeners[i + 1];

                    actionListener.actionPerformed(ae);
                }
            }
        }
    }


    /**
     * The File object that's associated with loads and saves
     * to an archive file, or null.
     */
    File getArchiveFile()
    {
        return archiveFile;
    }


    /**
     * Returns a copy of this PropertySet.
     * The branching structure of the properties is maintained, yet they
     * are cloned and placed in new {@code PropertyDescriptor} instances
     * that keep the original property owners.
     *
     * @param isWritable if true, the copy is archive-enabled.  If false,
     * the copy is not archive-enabled and all its properties are marked
     * as not archiveable.
     * @return a copy of this PropertySet.
     */
    public synchronized PropertySet getCopy(boolean isWritable)
    {
        PropertySet result = new PropertySet(isWritable);

        // Process all the properties of this list.
        for (Enumeration propertyNames = getElementNames();
            propertyNames.hasMoreElements();)
        {
            String propertyName = (String)propertyNames.nextElement();
            Object   namedElement = getNamedElement(propertyName, false);

            // Make a copy of each property.
            if (namedElement instanceof PropertyDescriptor)
            {
                PropertyDescriptor pDescrCopied   = (PropertyDescriptor)namedElement;
                Object           propertyOwner   = getPropertyOwner(propertyName);
                PropertyDescriptor pDescrCloned   = getDescriptorCopy(pDescrCopied);

                if (pDescrCloned != null)
                {
                    if (!isWritable) setArchiveable(pDescrCloned, false);
                    result.addProperty(propertyOwner, pDescrCloned);
                }
            }
            // Or recurse to deep-copy PropertySet descendants.
            else if (namedElement instanceof PropertySet)
            {
                result.addPropertySet(propertyName,
                    ((PropertySet)namedElement).getCopy(isWritable)
                );
            }
        }

        return(result);
    }


    /**
     * Clones the given PropertyDescriptor, including its feature flags
     * and its named attribute values.
     *
     * @param descriptor the descriptor to be cloned.
     * @return a clone of descriptor, or null if it cannot be built.
     */
    private static PropertyDescriptor getDescriptorCopy(PropertyDescriptor descriptor)
    {
        PropertyDescriptor clone = null;

        try
        {
            clone = new PropertyDescriptor(
                descriptor.getName(),
                descriptor.getReadMethod(),
                descriptor.getWriteMethod()
            );

            // Read the mutable FeatureDescriptor isMethods and set the results here.
            clone.setBound(descriptor.isBound());
            clone.setConstrained(descriptor.isConstrained());
            clone.setHidden(descriptor.isHidden());
            clone.setExpert(descriptor.isExpert());
            clone.setPreferred(descriptor.isPreferred());
            clone.setDisplayName(descriptor.getDisplayName());
            clone.setShortDescription(descriptor.getShortDescription());

            // Add all attributes items and set the values with the current associations.
            for (Enumeration attributeNames = descriptor.attributeNames();
                attributeNames.hasMoreElements(); )
            {
                String name = (String)attributeNames.nextElement();

                clone.setValue(name, descriptor.getValue(name));
            }
        }
        catch (IntrospectionException ex)
        {
            SYSERR.println("PropertyDescriptor.getDescriptorCopy" + ex);
            clone = null;
        }

        return clone;
    }


    /**
     * Returns the names of the elements of this PropertySet.
     * @return the element names (as Strings).
     */
    private Enumeration getElementNames()
    {
        // Lazy initialization of the property list
        if (elementNames == null) elementNames = new Vector(8);
        if (namedElements == null) namedElements = new Hashtable(8);

        return(elementNames.elements());
    }


    /**
     * Obtains the element associated with the given
     * name found at this or a deeper level.
     *
     * @param elementName the name of the element to find.
     * @param deepLookup if true then look for the named element in the
     * nested PropertySets as well.
     *
     * @return the matched named element found in the PropertySet whose
     * key matched (possibly through deep lookup) that described by
     * elementName, else null if none was found or elementName is null.
     */
    final Object getNamedElement(String elementName, boolean deepLookup)
    {
        if (elementName == null) return(null);

        Object nemedElement = null;

        if (namedElements != null)
        {
            nemedElement = namedElements.get(elementName);
        }
        if (deepLookup && nemedElement == null && namedElements != null)
        {
            // Filter these, by name, to the most relevant property
            for (Enumeration namedElementList = getNamedElements();
                namedElementList.hasMoreElements() && nemedElement == null;)
            {
                Object indexedElement = namedElementList.nextElement();

                if (indexedElement instanceof PropertySet)
                {
                    nemedElement = ((PropertySet)indexedElement).getNamedElement(elementName, deepLookup);
                }
                else
                {
                    nemedElement = null;
                }
            }
        }

        return(nemedElement);
    }


    /**
     * Returns the named Objects of this PropertySet.  This list may contain
     * PropertyDescriptor and PropertySet objects.
     *
     * @return the named Objects.
     */
    private Enumeration getNamedElements()
    {
        // Lazy initialization of the property list
        if (elementNames == null) elementNames = new Vector(8);
        if (namedElements == null) namedElements = new Hashtable(8);

        return(namedElements.elements());
    }


    /**
     * Gets the preferences associated with the given {@code bindClass}.
     *
     * <p>
     * <ul>
     * <li>If the binding Class declares a public static getPreferences
     * method whose return type is PropertySet, its result is returned.
     * <li>Otherwise, the result of a declared public static getProperties
     * method whose return type is PropertySet is returned, else null.
     * </ul>
     *
     * @param bindClass the Class to search for an associated getProperties
     * or getPreferences method.
     *
     * @return the PropertySet found, else null.
     */
    public static PropertySet getPreferences(Class bindClass)
    {
        PropertySet pSet = null;  // The assumed preferences of the given component's class

        if (bindClass != null) try
        {
            // First, try the static method, getPreferences, if present.
            Method method = bindClass.getDeclaredMethod("getPreferences");

            if (method != null && method.getReturnType() != (propertySetClass != null ? propertySetClass : (propertySetClass = classForName("com.nokia.wap.sdk.util.PropertySet"))))
                method = null;
            if (method != null && !Modifier.isPublic(method.getModifiers()))
                method = null;
            if (method != null && !Modifier.isStatic(method.getModifiers()))
                method = null;
            if (method != null && !method.isAccessible())
            {
                try
                {
                    method.setAccessible(true);
                }
                catch (SecurityException ex)
                {
                    method = null;
                }
            }

            if (method != null)
            {
                pSet = (PropertySet)method.invoke(bindClass);
            }
            else
            {
                // If getPreferences was not found, then try the next most
                // qualified candidate method to query as an alternative source.
                pSet = getProperties(bindClass);
            }
        }
        catch (Exception ex) {pSet = getProperties(bindClass);}

        return(pSet);
    }


    /**
     * Gets the PropertySet returned by the given owner's declared public
     * getProperties method (which must be static if the owner is a Class)
     * whose return type is PropertySet.
     *
     * @param owner the object or Class declaring getProperties.
     *
     * @return the PropertySet found, else null.
     */
    private static PropertySet getProperties(Object owner)
    {
        PropertySet pSet = null;  // The assumed preferences of the given component's class

        if (owner != null)
        {
            Class bindClass = (owner instanceof Class) ? (Class)owner : (Class)owner.getClass();

            try
            {
                Method method = bindClass.getDeclaredMethod("getProperties");

                if (method != null && method.getReturnType() != (propertySetClass != null ? propertySetClass : (propertySetClass = classForName("com.nokia.wap.sdk.util.PropertySet"))))
                    method = null;
                if (method != null && !Modifier.isPublic(method.getModifiers()))
                    method = null;
                if (method != null && owner instanceof Class && !Modifier.isStatic(method.getModifiers()))
                    method = null;
                if (method != null && !method.isAccessible())
                {
                    try {method.setAccessible(true);}
                    catch (SecurityException ex)
                    {
                        method = null;
                    }
                }

                if (method != null)
                    pSet = (PropertySet)method.invoke(owner);
            }
            catch (Exception ex) {;}
        }

        return(pSet);
    }


    /**
     * Obtains the property object descriptor associated with the given name.
     *
     * @param propertyName the name of the property to find.
     *
     * @return the property found in this PropertySet whose key matched that
     * described by propertyName, else null if none was found.
     */
    PropertyDescriptor getProperty(String propertyName)
    {
        Object nemedElement = getNamedElement(propertyName, true);

        // Filter these descendants, by name, to the most relevant property
        return(nemedElement instanceof PropertyDescriptor ? (PropertyDescriptor)nemedElement : null);
    }


    /**
     * Gets the value of the named attribute of the given property's
     * descriptor.
     * @param propertyName is used only to get the descriptor to query.
     * @param attributeName is needed in order to obtain the value
     * associated with a given attribute.
     * @return the value associated with the given property name and attribute,
     * else null if either property was not found or the attribute was not set.
     */
    public Object getPropertyAttribute(String propertyName, String attributeName)
    {
        Object propertyValue = null;

        if (attributeName != null)
        {
            FeatureDescriptor pDescr = getProperty(propertyName);

            if (pDescr != null)
                propertyValue = pDescr.getValue(attributeName);
        }

        return(propertyValue);
    }


    /**
     * Gets the object owning the given property, searching nested
     * PropertySets as well.
     * @return the object that contains the given propertyName.
     * @see #getPropertySet(String)
     */
    private Object getPropertyOwner(String propertyName)
    {
        Object result = null;

        // Spot checking the current list
        if (propertyName != null && owners != null)
        {
            result = owners.get(propertyName);
        }

        // Filter these descendants, by name, until an owner is found.
        if (result == null && namedElements != null)
            for (Enumeration namedElementList = getNamedElements();
                namedElementList.hasMoreElements() && result == null;)
            {
                Object indexedElement = namedElementList.nextElement();

                if (indexedElement instanceof PropertySet)
                    result = ((PropertySet)indexedElement).getPropertyOwner(propertyName);
            }

        return(result);
    }


    /**
     * Obtains the property set associated with the given
     * name found at this or a deeper level.
     *
     * @param setName the name of the property set to find.
     *
     * @return the property set found in this PropertySet whose key matched
     * that described by setName, else null if none was found.
     */
    public PropertySet getPropertySet(String setName)
    {
        Object nemedElement = getNamedElement(setName, true);

        // Filter these descendants, by name, to the most relevant property
        return(nemedElement instanceof PropertySet ? (PropertySet)nemedElement : null);
    }


    /**
     * Gets the type of the property value associated with the given
     * property, whether writable or not.
     * @return the type of the property or indexed properties,
     * else null if the property was not found.
     */
    public Class getPropertyType(String propertyName)
    {
        Class              result = null;
        PropertyDescriptor pDescr = getProperty(propertyName);

        if (pDescr != null)
        {
            result = (Class)pDescr.getValue(Attribute.ExplicitPropertyType);

            if (result == null)
                if (pDescr instanceof IndexedPropertyDescriptor)
                    result = ((IndexedPropertyDescriptor)pDescr).getIndexedPropertyType();
                else
                    result = pDescr.getPropertyType();
        }

        return(result);
    }


    /**
     * Returns the public getter method of the given PropertyDescriptor,
     * made accessible, else null.
     */
    private static Method getReadMethod(PropertyDescriptor pDescr)
    {
        Method result = null;

        if (pDescr != null)
        {
            result = pDescr.getReadMethod();

            // Ignore non-public methods.
            if (result != null && !Modifier.isPublic(result.getModifiers())) result = null;

            // Ensure the method may be invoked reflectively.
            if (result != null && !result.isAccessible())
            {
                try {result.setAccessible(true);}
                catch (SecurityException ex) {result = null;}
            }
        }

        return(result);
    }


    /**
     * Returns the Class used for resource lookups of the given property:
     * its ResourceClass attribute, else the property owner's class.
     */
    Class getResourceClass(PropertyDescriptor propertyProxy)
    {
        Class result = (Class)propertyProxy.getValue(Attribute.ResourceClass);

        if (result == null)
        {
            Object  owner = getPropertyOwner(propertyProxy.getName());

            result = (owner instanceof Class) ? (Class)owner : owner.getClass();
        }

        return(result);
    }


    /**
     * Returns a copy of this PropertySet whose properties hold their
     * current values in new, non-archiveable proxy properties.
     * The branching structure of the properties is maintained.
     *
     * @return a copy of this PropertySet.
     */
    public synchronized PropertySet getStandaloneCopy()
    {
        PropertySet result = new PropertySet();

        // Process all the properties of this list.
        for (Enumeration propertyNames = getElementNames();
            propertyNames.hasMoreElements();)
        {
            String propertyName = (String)propertyNames.nextElement();
            Object   namedElement = getNamedElement(propertyName, false);

            // Make a copy of each property.
            if (namedElement instanceof PropertyDescriptor)
            {
                PropertyDescriptor pDescr       = (PropertyDescriptor)namedElement;
                Class              propertyType = getPropertyType(propertyName);
                Object               value        = getValue(propertyName, null);

                result.addProperty(propertyName, propertyType, value, false);
            }
            // Or recurse to deep-copy PropertySet descendants.
            else if (namedElement instanceof PropertySet)
            {
                result.addPropertySet(propertyName,
                    ((PropertySet)namedElement).getStandaloneCopy()
                );
            }
        }

        return(result);
    }
    
    
    /**
     * Follows the parent links up to the root PropertySet.
     * 
     * @return top-most hierarchical PropertySet. 
     * 
     */
    PropertySet getTopmostParent()
    {
        PropertySet nextParent = this;
        
        while (nextParent.parent != null) nextParent = nextParent.parent;
        
        return nextParent;
    }


    /**
     * Returns all the unique owners of the properties in this PropertySet
     * and its nested PropertySets.
     */
    private Enumeration getUniqueOwners()
    {
        Vector      result      = new Vector(4);
        Enumeration allOwners;

        // Spot checking the current list
        if (owners != null) for (allOwners = owners.elements();
            allOwners.hasMoreElements();)
        {
            Object nextOwner = allOwners.nextElement();
            if (!result.contains(nextOwner)) result.add(nextOwner);
        }

        // Filter these possible descendant sets to find all owners.
        if (namedElements != null)
            for (Enumeration namedPropertySets = getNamedElements();
                namedPropertySets.hasMoreElements();)
            {
                Object indexedElement = namedPropertySets.nextElement();

                if (indexedElement instanceof PropertySet)
                    for (allOwners = ((PropertySet)indexedElement).getUniqueOwners();
                        allOwners.hasMoreElements();)
                    {
                        Object  nextOwner = allOwners.nextElement();
                        if      (!result.contains(nextOwner)) result.add(nextOwner);
                    }
            }

        return(result.elements());
    }


    /**
     * Returns the value of the property with the given name,
     * or the given {@code defaultValue}, should the property not be found,
     * have no accessible getter, or its getter fail.
     */
    public Object getValue(String propertyName, Object defaultValue)
    {
        Object             result = null;
        PropertyDescriptor pDescr  = getProperty(propertyName);
        Method             method  = getReadMethod(pDescr);

        if (pDescr != null && method != null)
            try
            {
                result = method.invoke(getPropertyOwner(propertyName));
            }
            catch (Exception ex)
            {
                result = defaultValue;
            }
        else
            result = defaultValue;

        return(result);
    }


    /**
     * Returns the public setter method of the given PropertyDescriptor,
     * made accessible, else null.
     */
    private static Method getWriteMethod(PropertyDescriptor pDescr)
    {
        Method result = null;

        if (pDescr != null)
        {
            result = pDescr.getWriteMethod();

            // Ignore non-public methods.
            if (result != null && !Modifier.isPublic(result.getModifiers())) result = null;

            // Ensure the method may be invoked reflectively.
            if (result != null && !result.isAccessible())
            {
                try {result.setAccessible(true);}
                catch (SecurityException ex) {result = null;}
            }
        }

        return(result);
    }


    /**
     * Determines if the given property may be read from an archive: it
     * must be writeable, and its ArchiveReadable attribute (if set) must
     * be true.
     */
    static boolean isArchiveReadable(PropertyDescriptor pDescr)
    {
        boolean archiveReadable = false;

        if (pDescr != null)
        {
            boolean hasAttribute    = false;
            Object  explicitSetting = pDescr.getValue(Attribute.ArchiveReadable);

            if (explicitSetting instanceof Boolean)
            {
                archiveReadable = ((Boolean)explicitSetting).booleanValue();
                hasAttribute    = true;
            }

            boolean hasWriteMethod  = getWriteMethod(pDescr) != null;
            archiveReadable = hasWriteMethod ? (hasAttribute ? archiveReadable : true) : false;
        }

        return(archiveReadable);
    }


    /**
     * Determines if the given property may be written to an archive: it
     * must be readable and writeable, and its ArchiveWriteable attribute
     * (if set) must be true.
     */
    private static boolean isArchiveWriteable(PropertyDescriptor pDescr)
    {
        boolean archiveWriteable = false;

        if (pDescr != null)
        {
            boolean hasAttribute    = false;
            Object  explicitSetting = pDescr.getValue(Attribute.ArchiveWriteable);

            if (explicitSetting instanceof Boolean)
            {
                archiveWriteable = ((Boolean)explicitSetting).booleanValue();
                hasAttribute     = true;
            }

            boolean hasReadMethod  = getReadMethod(pDescr) != null;
            boolean hasWriteMethod = getWriteMethod(pDescr) != null;
            archiveWriteable = (hasReadMethod && hasWriteMethod) ?
                               (hasAttribute ? archiveWriteable : true) : false;
        }

        return(archiveWriteable);
    }


    /**
     * Determines if this PropertySet has no elements.
     *
     * @return true if this PropertySet has no elements.
     */
    private boolean isEmpty()
    {
        return(elementNames == null || elementNames.isEmpty());
    }


    /**
     * Determines whether the given value may be assigned to a property of
     * the given type, matching primitive types to their wrapper classes.
     */
    private static boolean isAssignable(Class type, Object value)
    {
        if (!type.isPrimitive()) return(type.isInstance(value));
        try {return(value != null && value.getClass().getField("TYPE").get(null) == type);}
        catch (Exception ex) {return(false);}
    }


    /**
     * Compares the two Objects for equality, treating two nulls as equal.
     */
    public static boolean isEqual(Object obj1,
                                  Object obj2)
    {
        boolean result = false;

        if (obj1 == null && obj2 == null)
            result = true;
        else if (obj1 != null)
            result = obj1.equals(obj2);
        else if (obj2 != null)
            result = obj2.equals(obj1);

        return(result);
    }


    /**
     * Determines if the given property is an indexed property.
     * @return true if the property's descriptor is an
     * IndexedPropertyDescriptor.
     */
    private boolean isIndexed(String propertyName)
    {
        return(getProperty(propertyName) instanceof IndexedPropertyDescriptor);
    }


    /**
     * Examines the underlying set-Method of the PropertyDescriptor for
     * the given property name.
     * @return true if there is an underlying public setter, else
     * false.
     */
    public boolean isMutable(String propertyName)
    {
        boolean            result = false;
        PropertyDescriptor pDescr = getProperty(propertyName);

        if (pDescr != null)
            result = getWriteMethod(pDescr) != null;

        return(result);
    }


    /**
     * Determines whether the getter of the given property is static.
     *
     * @param propertyName the name of the property to find.
     *
     * @return true if the property's public getter exists and is static,
     * else false.
     */
    public boolean isStatic(String propertyName)
    {
        Method pMethod = getReadMethod(getProperty(propertyName));

        return(pMethod != null ? Modifier.isStatic(pMethod.getModifiers()) : false);
    }


    /**
     * Obtains a new PropertySet from the given XML file.
     * A missing file or a malformed archive yields an empty or partly
     * loaded PropertySet.
     *
     * @param pFile the file containing previously saved properties.
     * @return a new preference set loaded from pFile.
     */
    public static PropertySet loadProperties(File pFile)
    throws IOException
    {
        PropertySet properties = new PropertySet();

        if (pFile != null && pFile.exists()) try
        {
            FileInputStream inStream = new FileInputStream(pFile);

            try
            {
                // Remember the file this PropertySet is archived in.
                properties.setArchiveFile(pFile);

                Archiver.loadPropertySet(properties, inStream);
            }
            finally {inStream.close();}
        }
        catch (FileNotFoundException ex) {;}

        return(properties);
    }


    /**
     * Removes the given listener from the list of ActionListeners notified
     * by {@link #fireActionCommand(String)}.
     * <p>
     * @see #addActionListener(ActionListener)
     * @see Action#BulkChange
     */
    public synchronized void removeActionListener(ActionListener actionListener)
    {
        // Forward to the listener list only when this list is non-null
        // since the add* method would have otherwise have had to have
        // been called in order to remove such a listener.
        if (listenerList != null)
            listenerList.remove(
                (actionListenerClass != null) ? actionListenerClass : (actionListenerClass = classForName("java.awt.event.ActionListener")),
                actionListener
            );
    }


    /**
     * Removes the given PropertyChange Listener from all the owners of this
     * PropertySet's properties.
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener propChangeListener)
    {
        // Process the owners of all the properties in this list.
        Enumeration propertyOwners = getUniqueOwners();

        while (propertyOwners.hasMoreElements())
        {
            Object propertyOwner = propertyOwners.nextElement();

            try
            {
                final Class clazz = (propertyOwner instanceof Class)
                                    ? (Class)propertyOwner
                                    : (Class)propertyOwner.getClass();

                // Search for the appropriate remove-listener method with the given
                // parameter class list and invoke it with the encapsulated
                // value and property change listener object.
                Method listenerMethod = clazz.getMethod(
                                           "removePropertyChangeListener",
                       (propertyChangeListenerClass != null) ? propertyChangeListenerClass : (propertyChangeListenerClass = classForName("java.beans.PropertyChangeListener"))
                                       );

                // Ignore non-public methods.
                if (!Modifier.isPublic(listenerMethod.getModifiers())) listenerMethod = null;

                // Ensure the method may be invoked reflectively.
                if (listenerMethod != null && !listenerMethod.isAccessible())
                {
                    try {listenerMethod.setAccessible(true);}
                    catch (SecurityException ex) {listenerMethod = null;}
                }

                if (listenerMethod != null)
                {
                    Object[] params = new Object[] {propChangeListener};

                    // Explicitly removed the listener to the given object.
                    listenerMethod.invoke(propertyOwner, params);
                }
            }
            catch (Exception ex) {;} // Ignore for any possible reason.
        }
    }


    /**
     * Removes the given PropertyChange Listener from the owner of a
     * single PropertySet property.  If the owner offers no per-property
     * remove-listener method, the listener is removed from the owner as
     * a whole.
     */
    public synchronized void removePropertyChangeListener(String propertyName,
                                                          PropertyChangeListener propChangeListener)
    {
        // Process the owner of all the properties in this list.
        Object propertyOwner = getPropertyOwner(propertyName);

        if (propertyOwner != null)
        {
            // Search for the appropriate remove-listener method with the given
            // parameter class list and invoke it with the encapsulated
            // value and property change listener object.
            Method listenerMethod = null;

            try
            {
                final Class clazz = (propertyOwner instanceof Class)
                                    ? (Class)propertyOwner
                                    : (Class)propertyOwner.getClass();

                listenerMethod = clazz.getMethod(
                                           "removePropertyChangeListener",
                (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
                (propertyChangeListenerClass != null) ? propertyChangeListenerClass : (propertyChangeListenerClass = classForName("java.beans.PropertyChangeListener"))
                                       );

                // Ignore non-public methods.
                if (!Modifier.isPublic(listenerMethod.getModifiers())) listenerMethod = null;

                // Ensure the method may be invoked reflectively.
                if (listenerMethod != null && !listenerMethod.isAccessible())
                {
                    try {listenerMethod.setAccessible(true);}
                    catch (SecurityException ex) {listenerMethod = null;}
                }

                if (listenerMethod != null)
                {
                    Object[] params = new Object[] {propertyName, propChangeListener};

                    // Explicitly removed the listener to the given object.
                    listenerMethod.invoke(propertyOwner, params);

                    // Successfully removed.
                    return;
                }
            }
            catch (Exception ex) {;} // Ignore for any possible reason.


            // Search for the backup remove-listener method with the given
            // parameter class list and invoke it with the encapsulated
            // value and property change listener object.
            try
            {
                final Class clazz = (propertyOwner instanceof Class)
                                    ? (Class)propertyOwner
                                    : (Class)propertyOwner.getClass();

                listenerMethod = clazz.getMethod(
                                         "removePropertyChangeListener",
                         (propertyChangeListenerClass != null) ? propertyChangeListenerClass : (propertyChangeListenerClass = classForName("java.beans.PropertyChangeListener"))
                                       );

                // Ignore non-public methods.
                if (!Modifier.isPublic(listenerMethod.getModifiers())) listenerMethod = null;

                // Ensure the method may be invoked reflectively.
                if (listenerMethod != null && !listenerMethod.isAccessible())
                {
                    try {listenerMethod.setAccessible(true);}
                    catch (SecurityException ex) {listenerMethod = null;}
                }

                if (listenerMethod != null)
                {
                    Object[] params = new Object[] {propChangeListener};

                    // Explicitly removed the listener to the given object.
                    listenerMethod.invoke(propertyOwner, params);
                }
            }
            catch (Exception ex) {;} // Ignore for any possible reason.
        }
    }


    /**
     * Archives this (assumed root) Property Set to the given file, or to
     * the current archive file if none is given.  Nothing is done if no
     * file is known or this PropertySet is not archive-enabled.
     *
     * @param specifiedFile the file to archive the properties to; if null,
     * the current archive file is used.
     * @param archiveTitle a title placed in the archive that gives a human
     * readable description of the purpose of this archive.
     *
     * @exception IOException if the write fails.
     */
    public synchronized void saveProperties(File specifiedFile, String archiveTitle)
    throws IOException
    {
        File archivename = specifiedFile != null ? specifiedFile : getArchiveFile();

        if (archivename != null)
        if (archiveEnabled)
        {
            try
            {
                FileOutputStream outStream = new FileOutputStream(archivename);

                try
                {
                    if (archiveTitle == null || archiveTitle.length() == 0)
                        archiveTitle = "Untitled Preferences";

                    setArchiveFile(archivename);

                    Archiver.savePropertySet(this, outStream,
                        archivename.getName() + ": " + archiveTitle
                    );
                }
                finally {outStream.close();}
            }
            catch (FileNotFoundException ex) {throw ex;}
        }
    }


    /**
     * Registers the File object associated with loads and saves
     * to an archive file.
     *
     * @param newFile the working file of this PropertySet.
     */
    private void setArchiveFile(File newFile)
    {
        archiveFile = newFile;
    }


    /**
     * Sets whether the given property may be read from an archive.
     *
     * @param pDescr the descriptor to mark (this can be changed at any time).
     */
    public static void setArchiveReadable(PropertyDescriptor pDescr, boolean archiveReadable)
    {
        if (pDescr != null)
        {
            pDescr.setValue(Attribute.ArchiveReadable, archiveReadable ? Boolean.TRUE : Boolean.FALSE);
        }
    }


    /**
     * Sets whether the given property may be written to an archive.
     *
     * @param pDescr the descriptor to mark (this can be changed at any time).
     */
    public static void setArchiveWriteable(PropertyDescriptor pDescr, boolean archiveWriteable)
    {
        if (pDescr != null)
        {
            pDescr.setValue(Attribute.ArchiveWriteable, archiveWriteable ? Boolean.TRUE : Boolean.FALSE);
        }
    }


    /**
     * Sets whether the given property may be read from and written to an
     * archive.
     *
     * @param pDescr the descriptor to mark (this can be changed at any time).
     */
    public static void setArchiveable(PropertyDescriptor pDescr, boolean archiveable)
    {
        if (pDescr != null)
        {
            Boolean archiveableObj = archiveable ? Boolean.TRUE : Boolean.FALSE;

            pDescr.setValue(Attribute.ArchiveReadable, archiveableObj);
            pDescr.setValue(Attribute.ArchiveWriteable, archiveableObj);
        }
    }


    /**
     * Sets the value of the named attribute of the given property's
     * descriptor.  Null attribute names or values are ignored.
     * @param propertyName the name of the property whose
     * {@link FeatureDescriptor FeatureDescriptor} will have the given value
     * set.
     * @param attributeName the name of the attribute to set.
     * @param value is the value to be set with the associated attribute.
     */
    public void setPropertyAttribute(String propertyName, String attributeName, Object value)
    {
        if (attributeName != null && value != null)
        {
            FeatureDescriptor pDescr = getProperty(propertyName);

            if (pDescr != null) pDescr.setValue(attributeName, value);
        }
    }


    /**
     * Sets the property of this PropertySet of the given name to the value
     * given.  Failures of the setter are reported to SYSERR.
     *
     * @param propertyName the name of the property to set.
     * @param propertyValue the new value to use for the given property name.
     *
     * @exception PropertyVetoException if the change is vetoed.
     */
    public void setValue(String propertyName, Object propertyValue)
    throws PropertyVetoException
    {
        PropertyDescriptor pDescr  = getProperty(propertyName);
        Method             method  = getWriteMethod(pDescr);

        if (pDescr != null && method != null)
        {
            try
            {
                method.invoke(getPropertyOwner(propertyName), propertyValue);
            }
            catch (Exception ex)
            {
                // Exceptions force this received property change to be
                // treated as either a veto or an actual failure.
                if (ex instanceof InvocationTargetException)
                {
                    Throwable target = ((InvocationTargetException)ex).getTargetException();

                    if (target instanceof PropertyVetoException)
                        throw((PropertyVetoException)target);

                    SYSERR.println(
                        "*** PropertySet.setValue(" + propertyName + ", " + propertyValue +
                        "): owner=" + getPropertyOwner(propertyName) + ", method=" + method +
                        ", accessible=" + method.isAccessible() +
                        ", type=" + getPropertyType(propertyName) + ": Exception: " + ex +
                        ": TargetException: " + ((InvocationTargetException)ex).getTargetException()
                    );

                    ex.printStackTrace(SYSERR);
                }
                else if (ex instanceof PropertyVetoException)
                {
                    throw((PropertyVetoException)ex);
                }
            }
        }
    }


    /**
     * Provides a String representation of this PropertySet.
     * @return the contents of this PropertySet as a String.
     */
    public String toString()
    {
        StringBuffer serialRep = new StringBuffer();

        serialRep.append("PropertySet[");
        File archiveFile = getArchiveFile();
        if (archiveFile != null)
            serialRep.append("archiveFile=\"" + archiveFile.getName() + "\", ");
        serialRep.append("{");
        int               i = 0;
        for (Enumeration propertyNames = getElementNames();
            propertyNames.hasMoreElements(); i++)
        {
            if (i > 0) serialRep.append(", ");

            String             propertyName = (String)propertyNames.nextElement();
            Object             nemedElement = getNamedElement(propertyName, false);

            if (nemedElement instanceof PropertyDescriptor)
            {
                serialRep.append("(");
                serialRep.append("name=\"" + propertyName + "\"");
                serialRep.append(", ");
                serialRep.append("type=" + getPropertyType(propertyName).getName());
                serialRep.append(", ");
                serialRep.append("owner=" + getPropertyOwner(propertyName));
                serialRep.append(")");
                serialRep.append("=[" + getValue(propertyName, "<undefined>") + "]");
            }
            else if (nemedElement instanceof PropertySet)
            {
                PropertySet pElement   = (PropertySet)nemedElement;

                serialRep.append("(");
                serialRep.append("name=\"" + propertyName + "\"");
                serialRep.append(", ");
                serialRep.append("type=PropertySet");
                serialRep.append(")");
                serialRep.append("=[" + pElement.toString() + "]");
            }
        }

        serialRep.append("}]");

        return(serialRep.toString());
    }


    /**
     * Returns a string representation of the given PropertyDescriptor
     * object.
     */
    private static String toString(PropertyDescriptor pDescr)
    {
        StringBuffer serialRep = new StringBuffer();

        if (pDescr != null)
        {
            serialRep.append("PropertyDescriptor[");
            serialRep.append("name=\"" + pDescr.getName() + "\"");
            serialRep.append(", ");
            serialRep.append("attrs={");

            int index = 0;
            for (Enumeration attribNames = pDescr.attributeNames();
                 attribNames.hasMoreElements(); index++)
            {
                if (index > 0) serialRep.append(", ");

                String attrib = (String)attribNames.nextElement();
                serialRep.append("(");
                serialRep.append(attrib + "=" + pDescr.getValue(attrib));
            }

            serialRep.append("}]");
        }
        else serialRep.append("null");

        return(serialRep.toString());
    }


} ///< end of PropertySet class
