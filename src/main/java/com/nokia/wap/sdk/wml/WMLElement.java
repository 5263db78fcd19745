package com.nokia.wap.sdk.wml;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A node of the WML document tree: its type, attributes, parent and children. Elements compare
 * by identity.
 */
public class WMLElement implements java.io.Serializable {

    private final WML.Tag type;
    private WMLElement parent = null;
    private final Vector children = new Vector();
    /** Attribute values by attribute, in the order they were put. */
    private final LinkedHashMap attributes = new LinkedHashMap();

    WMLElement(WML.Tag type) {
        this.type = type;
    }

    public WML.Tag getType() {
        return type;
    }

    public boolean isType(WML.Tag t) {
        return type.equals(t);
    }

    public WMLElement getParent() {
        return parent;
    }

    /**
     * Sets the parent without adding this element to the parent's children.
     */
    void setParent(WMLElement p) {
        parent = p;
    }

    /**
     * Appends a child and makes this element its parent.
     */
    public void addElement(WMLElement child) {
        if (child != null) {
            children.addElement(child);
            child.setParent(this);
        }
    }

    public void removeElement(WMLElement child) {
        if (children.removeElement(child) && child.getParent() == this) {
            child.setParent(null);
        }
    }

    public boolean containsElement(WMLElement e) {
        return children.contains(e);
    }

    public int getElementCount() {
        return children.size();
    }

    public WMLElement getElementAt(int i) {
        return (WMLElement) children.elementAt(i);
    }

    /**
     * Return the index of this element among its parent's children, or -1 if it is not a child.
     */
    public int getElementIndex() {
        return parent != null ? parent.children.indexOf(this) : -1;
    }

    public Enumeration elements() {
        return children.elements();
    }

    /**
     * Return the value of the attribute, or null if it is not set.
     */
    public String getAttribute(WML.Attribute a) {
        return (String) attributes.get(a);
    }

    public void putAttribute(WML.Attribute a, String v) {
        attributes.put(a, v);
    }

    public boolean containsAttribute(WML.Attribute a) {
        return attributes.containsKey(a);
    }

    /**
     * Return the first child that is a task (go, prev, noop or refresh), or null.
     */
    public WMLTask getTask() {
        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            WMLElement child = (WMLElement) e.nextElement();
            if (child.isType(WML.Tag.GO) || child.isType(WML.Tag.PREV)
                    || child.isType(WML.Tag.NOOP) || child.isType(WML.Tag.REFRESH)) {
                return (WMLTask) child;
            }
        }
        return null;
    }

    /**
     * Return the first child text that is not only whitespace, else the first child text, or
     * null if there is none.
     */
    public WMLContent getInlineContent() {
        WMLContent first = null;
        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            Object child = e.nextElement();
            if (child instanceof WMLContent) {
                WMLContent content = (WMLContent) child;
                if (!WMLContent.isWhitespace(content.getRawContent())) {
                    return content;
                }
                if (first == null) {
                    first = content;
                }
            }
        }
        return first;
    }

    /**
     * Applies the applicator to the descendants in pre-order; the children of a node are visited
     * only if the applicator returns true for it. Stops once the applicator's break is set.
     *
     * @return the applicator's value.
     */
    public Object applyToDescendents(Applicator a) {
        for (Enumeration e = children.elements(); e.hasMoreElements() && !a.isBreak();) {
            WMLElement child = (WMLElement) e.nextElement();
            if (a.apply(child)) {
                child.applyToDescendents(a);
            }
        }
        return a.getValue();
    }

    /**
     * Applies the applicator to the parent, the grandparent and so on, while it returns true and
     * no break is set.
     *
     * @return the applicator's value.
     */
    public Object applyToAncestors(Applicator a) {
        return parent != null ? parent.applyToSelfAndAncestors(a) : a.getValue();
    }

    /**
     * Like {@link #applyToAncestors}, starting with this element.
     */
    public Object applyToSelfAndAncestors(Applicator a) {
        for (WMLElement e = this; e != null && !a.isBreak(); e = e.parent) {
            if (!a.apply(e)) {
                break;
            }
        }
        return a.getValue();
    }

    /**
     * Applies the applicator to this element and, if it returns true, to the descendants.
     *
     * @return the applicator's value.
     */
    public Object apply(Applicator a) {
        if (a.apply(this)) {
            applyToDescendents(a);
        }
        return a.getValue();
    }

    /**
     * Writes this subtree as WML source. Elements holding text are written on one line, so their
     * text is kept as it is; other elements put each child on its own indented line.
     */
    public void dumpElement(PrintWriter out) {
        dump(out, "");
        out.println();
        out.flush();
    }

    private void dump(PrintWriter out, String indent) {
        dumpElementTag(out);
        if (this instanceof WMLContent || children.isEmpty()) {
            return;
        }
        boolean mixed = false;
        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            mixed |= e.nextElement() instanceof WMLContent;
        }
        String childIndent = indent + "  ";
        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            if (!mixed) {
                out.println();
                out.print(childIndent);
            }
            ((WMLElement) e.nextElement()).dump(out, childIndent);
        }
        if (!mixed) {
            out.println();
            out.print(indent);
        }
        out.print("</" + type + ">");
    }

    /**
     * Writes this element's own tag: a start tag, or an empty-element tag if it has no children.
     */
    public void dumpElementTag(PrintWriter out) {
        out.print(startTag(children.isEmpty()));
    }

    /**
     * A hook for extra debug information in {@link #toString()}.
     */
    protected void dumpElementExtraInfo(PrintWriter w) {
    }

    /**
     * Return the start tag of this element on one line, e.g. <code>&lt;card id="c1"&gt;</code>.
     */
    public String getAsText() {
        return startTag(false);
    }

    private String startTag(boolean empty) {
        StringBuffer sb = new StringBuffer("<").append(type);
        for (Iterator i = attributes.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            sb.append(' ').append(entry.getKey()).append("=\"")
              .append(WMLStringEncoder.encodeEntities((String) entry.getValue())).append('"');
        }
        return sb.append(empty ? "/>" : ">").toString();
    }

    public String toString() {
        StringWriter w = new StringWriter();
        PrintWriter pw = new PrintWriter(w);
        pw.print(getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1));
        pw.print("[" + type + ", " + attributes);
        dumpElementExtraInfo(pw);
        pw.print("]");
        pw.flush();
        return w.toString();
    }

    /**
     * A visitor for the tree traversals. It carries a value and a break flag that stops the
     * traversal.
     */
    public static abstract class Applicator {

        private Object value;
        private boolean brk = false;

        public Applicator() {
            this(null);
        }

        public Applicator(Object initialValue) {
            value = initialValue;
        }

        /**
         * @return true to go on (into the children, or to the next ancestor).
         */
        public abstract boolean apply(WMLElement e);

        public Object getValue() {
            return value;
        }

        public void putValue(Object v) {
            value = v;
        }

        public void setBreak(boolean b) {
            brk = b;
        }

        boolean isBreak() {
            return brk;
        }
    }
}
