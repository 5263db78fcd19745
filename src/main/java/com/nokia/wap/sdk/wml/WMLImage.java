/*
 * Image element that loads its picture lazily, caches it, and adds one styled content spec to the
 * render list. getImage tries the local source first, which never yields an image, then fetches
 * src through URLloader. JPEG and GIF data go straight into an ImageIcon, and other types go
 * through a per-element decoder cache. A non-OK status marks the image nonexistent, which stops
 * refetching until forceImageReload, and getRenderableContent calls that before every render.
 * Sizes and margins come from absolute or percentage attributes, falling back to the image's own
 * size or to defaults.
 */
package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.WMLVariables;
import com.nokia.wap.sdk.http.URLloader;
import com.nokia.wap.sdk.http.URLrequest;
import com.nokia.wap.sdk.http.URLresponse;
import com.nokia.wap.sdk.http.URLutil;
import com.nokia.wap.sdk.http.UnknownProtocolException;

import java.awt.Image;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class WMLImage
  extends WMLElement
  implements WMLRenderable {

    public static final Align TOP =             new Align("top");
    public static final Align MIDDLE =          new Align("middle");
    public static final Align BOTTOM =          new Align("bottom");
    public static final Align CENTER_BASELINE =      new Align("center_baseline");
    public static final Align HANGING_BASELINE =     new Align("hanging_baseline");
    public static final Align ROMAN_BASELINE =  new Align("roman_baseline");

    /**
     * Used when hspace is absent, unparsable or negative. DEFAULT_VSPACE plays the same role for
     * vspace.
     */
    private static int DEFAULT_HSPACE = 1;
    private static int DEFAULT_VSPACE = 1;

    private static BrowserContext bc = BrowserContext.sharedInstance();

    /**
     * These transient fields form the load cache. The nonexistent flag stops repeated fetches
     * after a non-OK status, while the icon stays null on any failure.
     */
    private transient ImageIcon imageicon = null;
    private transient Hashtable decoderMap = null;
    private transient boolean imageNonExistent = false;

    WMLImage() {
        super(WML.Tag.IMG);
    }

    /**
     * Clearing both fields makes the next getImage fetch and decode again.
     */
    void forceImageReload(){
        imageicon = null;
        imageNonExistent = false;
    }

    /**
     * Matching is case-insensitive. A missing or unrecognized align value gives BOTTOM.
     */
    public Align getAlignment() {
        Align a = null;
        String s = getAttribute(WML.Attribute.ALIGN);

        if (TOP.equalsTag(s))
            a = TOP;

        else if (MIDDLE.equalsTag(s))
            a = MIDDLE;

        else if (BOTTOM.equalsTag(s))
            a = BOTTOM;

        else if (CENTER_BASELINE.equalsTag(s))
            a = CENTER_BASELINE;

        else if (HANGING_BASELINE.equalsTag(s))
            a = HANGING_BASELINE;

        else if (ROMAN_BASELINE.equalsTag(s))
            a = ROMAN_BASELINE;

        else a = BOTTOM;

        return (a);
    }

    public String getAltText() {
        return(bc.getVariables().expandString(getAttribute(WML.Attribute.ALT)));
    }

    /**
     * An explicit height wins, for example "50%" with parent 200 gives 100. Otherwise the image is
     * loaded to read its natural height, and the result is 0 when no image is available.
     */
    public int getHeight(int parent) {
        int h = getLengthValue(WML.Attribute.HEIGHT, parent);
        if (h < 0) {
            ImageIcon img = getImage();
            if (img != null) {
                h = img.getIconHeight();
            } else {
                h = 0;
            }
        }
        return(h);
    }

    /**
     * For example, "10%" with parent 200 gives 20, which is halved to 10. A negative explicit
     * value such as "-5" also falls back to the default.
     */
    public int getHorizontalMargin(int parent) {
        int m = getLengthValue(WML.Attribute.HSPACE, parent);
        if (m < 0)
            m = DEFAULT_HSPACE;
        return(m);
    }

    /**
     * The load runs synchronously inside this call. Once an icon is cached, or the image is marked
     * nonexistent, later calls return at once without fetching.
     */
    public ImageIcon getImage(){
        if (imageicon == null && !imageNonExistent){
            imageicon = getLocalImage(); // Try to get local image first.
            if (imageicon == null){
                URL url = getSource(); // Then try to get remote image.
                if (url != null){
                    URLrequest req = new URLrequest(url);
                    try {
                        URLresponse resp = URLloader.getInstance().load(req);
                        // Only a non-OK status sets the nonexistent flag. Exceptions leave it
                        // false, so the next call tries again.
                        if (resp.isHttpStatusOk()){
                            String mime = resp.getMimeType();
                            byte data[] = resp.getData();
                            if ("image/jpeg".equals(mime) || "image/gif".equals(mime)){
                                // ImageIcon decodes JPEG and GIF data directly
                                imageicon = new ImageIcon(data);
                            }else{
                                // Look up a decoder for the MIME type
                                ImageDecoder decoder = getImageDecoder(mime);
                                if (decoder != null){
                                    // Try to decode the image
                                    Image decoded = decoder.decode(data, mime);
                                    if (decoded != null){
                                        imageicon = new ImageIcon(decoded);
                                    }
                                }
                            }
                        }else{
                            imageNonExistent = true;
                        }
                    } catch (UnknownProtocolException ex1) {
                        // No loader for this protocol; the image stays unset
                    } catch (Exception ex2){
                        // Image not loaded; the image stays unset
                    }
                }
            }
        }
        return imageicon;
    }

    /**
     * The map is created lazily per element. PNG and unknown types yield null, so those images
     * stay unset, and a WBMP decoder is created once and reused.
     */
    private ImageDecoder getImageDecoder(String mimetype){
        ImageDecoder decoder = null;
        if (decoderMap == null){
            decoderMap = new Hashtable();
        }
        decoder = (ImageDecoder)decoderMap.get(mimetype);
        if (decoder == null){
            if ("image/png".equals(mimetype)){
                // No decoder is available for PNG
            }else if ("image/vnd.wap.wbmp".equals(mimetype)){
                decoderMap.put("image/vnd.wap.wbmp", decoder = new WbmpDecoder());
            }
        }
        return decoder;
    }

    /**
     * Returns -1 when the attribute is absent, empty or unparsable, or when it is a percentage
     * with a non-positive reference; callers treat any negative result as "use the default". A
     * bare "%" also yields -1.
     */
    private int getLengthValue(WML.Attribute attr, int refLength){
        int value = -1;
        String valueStr = getAttribute(attr);
        if (valueStr != null && valueStr.length()>0){
            if (valueStr.endsWith("%")){
                String percentageStr = valueStr.substring(0, valueStr.length()-1);
                if (percentageStr.length()>0 && refLength > 0){
                    try {
                        // Multiplying before dividing keeps precision, though integer division
                        // still truncates. For example, "33%" of 10 gives 330/100 = 3, and for
                        // hspace or vspace that becomes 1.
                        value = (Integer.valueOf(percentageStr)).intValue() * refLength / 100;
                        if (attr == WML.Attribute.HSPACE || attr == WML.Attribute.VSPACE){
                            // HSPACE and VSPACE percentages are halved
                            value = value / 2;
                        }
                    } catch (NumberFormatException nfe){
                        value = -1;
                    }
                }
            }else{
                try {
                    value = (Integer.valueOf(valueStr)).intValue();
                } catch (NumberFormatException nfe){
                    value = -1;
                }
            }
        }
        return value;
    }

    private ImageIcon getLocalImage(){
        ImageIcon image = null;
        String localsrc = getLocalSourceID();
        if (localsrc != null && localsrc.length()>0){
            // Local image resources are not supported
        }
        return image;
    }

    public String getLocalSourceID() {
        return(bc.getVariables().expandString(getAttribute(WML.Attribute.LOCALSRC)));
    }

    /**
     * Adds nothing when there is neither an image nor non-empty alt text.
     */
    public void getRenderableContent(Applicator a) {
        // Reload image just before rendering
        forceImageReload();

        ImageIcon image = getImage();

        String alt = getAltText();
        // An empty alt is treated the same as no alt.
        if (alt != null && alt.length() == 0)
            alt = null;

        if (image != null || alt != null) {
            Vector content = (Vector)a.getValue();

            MutableAttributeSet attr = new SimpleAttributeSet();

            attr.addAttribute(StyleConstants.NameAttribute, getType());
            attr.addAttribute(StyleConstants.ModelAttribute, this);

            // Each ancestor that is a WMLTextAttribute adds its styling to the same attribute set,
            // on top of the name and model attributes.
            applyToAncestors( new Applicator(attr) {
                public boolean apply(WMLElement e) {
                    MutableAttributeSet attr = (MutableAttributeSet)getValue();
                    if (e instanceof WMLTextAttribute) {
                        ((WMLTextAttribute)e).getRenderableAttributes(attr);
                    }
                    return (true);
                }
            });

            if (image != null)
                StyleConstants.setIcon(attr, image);

            // An image without alt text still needs content to carry the icon
            String text = (alt != null) ? alt : " ";

            // One content spec covers the whole text. Its attributes carry the icon when there is
            // one, and the text is the alt or a single space.
            DefaultStyledDocument.ElementSpec img = new DefaultStyledDocument.ElementSpec(
                attr,
                DefaultStyledDocument.ElementSpec.ContentType,
                text.toString().toCharArray(),
                0,
                text.length()
            );

            content.addElement(img);
        }
    }

    /**
     * The src is expanded with escaping and made absolute against the enclosing deck's URL.
     */
    public URL getSource() {
        return URLutil.getAbsoluteUrl(
          bc.getVariables().expandString(getAttribute(WML.Attribute.SRC), WMLVariables.ESCAPE),
          WMLDeck.getDeckContaining(this).getURL());
    }

    public int getVerticalMargin(int parent) {
        int m = getLengthValue(WML.Attribute.VSPACE, parent);
        if (m < 0)
            m = DEFAULT_VSPACE;
        return(m);
    }

    /**
     * Mirrors getHeight: an explicit or percentage width wins, then the icon's width, then 0.
     */
    public int getWidth(int parent) {
        int w = getLengthValue(WML.Attribute.WIDTH, parent);
        if (w < 0) {
            ImageIcon img = getImage();
            if (img != null) {
                w = img.getIconWidth();
            } else {
                w = 0;
            }
        }
        return(w);
    }

    /**
     * Align values compare by subclass-restricted equality, and getAlignment matches attribute
     * strings case-insensitively through equalsTag.
     */
    public static class Align extends com.nokia.wap.sdk.util.Enum {
        protected Align(String id) {
            super(id);
        }
        public final boolean equals(Object o) {
            return ((o instanceof Align) ? super.equals(o) : false);
        }
        private final boolean equalsTag(String s) {
            return (getID().equalsIgnoreCase(s));
        }
    }

}
