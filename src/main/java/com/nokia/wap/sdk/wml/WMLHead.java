/*
 * Head element of a deck that keeps at most one access child: each new access element replaces the
 * previous one, while meta and other elements are added as ordinary children.
 */
package com.nokia.wap.sdk.wml;

public class WMLHead
  extends WMLElement {

    private WMLAccessElement access;

    WMLHead() {
        super(WML.Tag.HEAD);
    }

    public void addElement(WMLElement et) {
        if (et instanceof WMLAccessElement)
            setAccessElement((WMLAccessElement)et);
        else if (et instanceof WMLMetaElement)
            setMetaElement((WMLMetaElement)et);
        else
            super.addElement(et);
    }

    public WMLAccessElement getAccessElement() {
        return(access);
    }

    /**
     * The cast assumes the parent is a WMLDeck and fails otherwise.
     */
    public WMLDeck getDeck() {
        return ((WMLDeck)getParent());
    }

    /**
     * Passing null removes the current access element and clears the reference.
     */
    private void setAccessElement(WMLAccessElement a) {
        if (access != null)
            super.removeElement(access);

        if (a != null)
            super.addElement(a);

        access = a;
    }

    private void setMetaElement(WMLMetaElement m) {
        if (m != null)
            super.addElement(m);
    }

}
