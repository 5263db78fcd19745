/*
 * Holds the single editable bitmap with its cached size, drawing context and source file, and
 * turns each change into an undoable edit. The mutating methods (cut, paste, shape drawing, new,
 * import, load, save) wrap their change in a StateEdit, which calls storeState before and after
 * the change; undo and redo later feed those snapshots back through restoreState. After a change a
 * method posts the edit, sets or clears the dirty flag, and tells ChangeListeners either the
 * changed region or the model itself. All drawing goes through g_, which makeNewGraphics must
 * recreate whenever img_ is replaced. The selection rectangle and the fill, stroke and pen
 * settings are read from the shared EditAttributesBus.
 */
package com.nokia.wap.sdk.editor.wbmp.model;

import com.nokia.wap.sdk.editor.wbmp.codec.WbmpDecoder;
import com.nokia.wap.sdk.editor.wbmp.codec.WbmpEncoder;
import com.nokia.wap.sdk.http.FileLoader;
import com.nokia.wap.sdk.http.URLrequest;
import com.nokia.wap.sdk.http.URLresponse;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.StateEdit;
import javax.swing.undo.StateEditable;
import javax.swing.undo.UndoableEditSupport;

/**
 * <p>A class to manage the basic edit state model of the WBMP data for the
 *    WBMP Editor.
 * <p>This effectively models a WBMP data image.</p>
 */
public class EditModel implements StateEditable
{
   private static final Stroke basic__ = new BasicStroke(1f);
   
   // Keys for the state stored in StateEdit objects:
   private static final String IMAGE = "image";
   private static final String FILENAME = "filename";
   
   /**
    * Shared with the views: its public select rectangle is read directly as the current selection
    * by getArea, cutArea, drawArea and setShape.
    */
   private final EditAttributesBus attBus_ = new EditAttributesBus();

   private BufferedImage img_ = null;
   /**
    * Cached copies of img_'s dimensions, refreshed wherever img_ is replaced; they are 0 until an
    * image exists.
    */
   private int imgHeight_ = 0;
   private int imgWidth_  = 0;
   
   private Vector listeners_ = new Vector(1);
   
   // for direct write access to the img_ data:
   //
   private Graphics2D g_ = null;
   /**
    * filename_ is the save target (empty means none); save rebuilds f_ from filename_ when only
    * the name is known, as after restoreState.
    */
   private File f_ = null;
   private String filename_ = "";
   
   private UndoableEditSupport support_ = new UndoableEditSupport(this);
   private boolean dirty_ = false;
   /**
    * Constructor
    */
   public EditModel()
   {
   }

   public void addChangeListener(ChangeListener l) {
      listeners_.addElement(l);
   }
   public void addUndoableEditListener(UndoableEditListener l) {
      support_.addUndoableEditListener(l);
   }
   
   /**
    * The selection is copied up front so the cleared region and the reported region are exactly
    * the bounds that were in force when the area was copied.
    */
   public BufferedImage cutArea() {
      Rectangle oldBounds = new Rectangle(attBus_.select.x, attBus_.select.y, attBus_.select.width, attBus_.select.height);
      BufferedImage result = getArea();
   
      if((null != result) && (null != g_)) {
         StateEdit edit = new StateEdit(this, "Cut");
         // The clip is reset because setShape may have left g_ clipped, which would stop clearRect
         // from clearing the whole selection; clearRect fills with the white background set in
         // makeNewGraphics.
         g_.setClip(null);
         g_.clearRect(oldBounds.x, oldBounds.y, oldBounds.width, oldBounds.height);
         edit.end();
         support_.postEdit(edit);
         dirty_ = true;
         // Fire change message
         stateChanged(oldBounds);
      }
      return result;
   }
   /**
    * Pastes content with its top-left corner at the selection origin, using the content's own size
    * rather than the selection size, and reports that rectangle as the changed region.
    */
   public void drawArea(BufferedImage content) {
      if(null != img_) {
         StateEdit edit = new StateEdit(this, "Paste");
         g_.setClip(null);
         g_.drawImage(content, null, attBus_.select.x, attBus_.select.y);
         
   	 Rectangle newRect = new Rectangle(attBus_.select.x, attBus_.select.y, content.getWidth(), content.getHeight());
   	 // Fire change message
   	 stateChanged(newRect);         
         edit.end();
         support_.postEdit(edit);
         dirty_ = true;
      }
   }
   protected void finalize() {
      listeners_.removeAllElements();
      support_.endUpdate();
      support_ = null;
   }
   public BufferedImage getArea() {
   
      BufferedImage result = null;
      BufferedImage tmpImg_ = null;
   
      // Only a selection with positive width and height yields an area; otherwise the result is
      // null.
      if((null != img_) && (attBus_.select.getWidth() > 0.0d) && (attBus_.select.getHeight() > 0.0d)) {

         img_.getPropertyNames();

         // Clip the selection size to the image bounds
         int tmpWidth = attBus_.select.width;
         int tmpHeight = attBus_.select.height;
         
         // The selection is trimmed at the right and bottom image edges, e.g. image width 100,
         // select.x 90, width 20 gives tmpWidth 100 - 90 = 10.
         if(tmpWidth + attBus_.select.x > imgWidth_) {
            tmpWidth = imgWidth_ - attBus_.select.x;
         }
         if(tmpHeight + attBus_.select.y > imgHeight_) {
            tmpHeight = imgHeight_ - attBus_.select.y;
         }
   
         tmpImg_ = img_.getSubimage(attBus_.select.x, attBus_.select.y, tmpWidth, tmpHeight);
   
         // getSubimage shares pixels with img_, so the data is copied into a new ARGB image to
         // keep the returned area unaffected by later edits.
         result = new BufferedImage(tmpImg_.getWidth(), tmpImg_.getHeight(), BufferedImage.TYPE_INT_ARGB);
         result.setData(tmpImg_.getRaster());
      }
      return result;
   }
   /**
    * Returns the packed ARGB int that getRGB gives for the pixel, not a single 0/1 bit.
    */
   public int getBit(int x, int y) {
      return img_.getRGB(x, y);
   }
   public EditAttributesBus getEditAttributesBus() {
      return attBus_;
   }
   public BufferedImage getImage() {
      return img_;
   }
   public Dimension getSize() {
      return new Dimension(imgWidth_, imgHeight_);
   }
   public File getSourceFile() {
      return f_;
   }
   /**
    * Loads a GIF or JPEG through the AWT toolkit, reduces it to black and white, and installs the
    * result as the current image.
    */
   private void importFromFile(String name) throws IOException {
   
      BufferedImage working = null;
      BufferedImage result = null;
      Graphics2D g = null;
      int w = 0, h = 0;
      StateEdit edit = null;
   
      JLabel l = new JLabel("yuck");    // MediaTracker needs a component
   
      Image img = Toolkit.getDefaultToolkit().getImage(name);
   
      if(null == img) {
         throw new IOException("Couldn't load image " + name);
         }
      // else try loading the image
   
      MediaTracker mt = new MediaTracker(l);
      mt.addImage(img, 0);
      // An interrupted or failed wait is ignored here; a failed load shows up instead as a
      // non-positive width or height below.
      try { mt.waitForID(0); } catch(Exception e) {}
   
      h = img.getHeight(null);
      w = img.getWidth(null);
      if((w <= 0) || (h <= 0)) {
         throw new IOException("Couldn't load image " + name);
      }
   
      // Drawing onto a TYPE_BYTE_BINARY image over a white background maps every pixel to its
      // 1-bit palette, so the import becomes two-colour.
      working = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
      g = (Graphics2D)working.getGraphics();
      g.setBackground(Color.white);
      g.clearRect(0, 0, w, h);
      g.drawImage(img, null, null);
      g.dispose();
   
      result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
   
      if(g_ != null) {
         g_.dispose();
      }
      g_ = (Graphics2D)result.getGraphics();
      g_.setColor(Color.black);
      g_.setBackground(Color.white);
      g_.clearRect(0, 0, w, h);    // start from a white background
      g_.drawImage(working, null, 0, 0);
      working.flush();
   
      // Notify any listeners
      //
      edit = null;
      // An undo edit is only recorded when an image was already present; the first import cannot
      // be undone.
      if(null != img_) {
         edit = new StateEdit(this, "Import");
         img_.flush();
      }
      img_ = result;
      imgHeight_ = img_.getHeight();
      imgWidth_ = img_.getWidth();
      // The imported file is not a WBMP, so the save target is cleared and a later save needs a
      // new target.
      filename_ = "";
      f_ = null;
      g_.dispose();
      makeNewGraphics();
      if(null != edit) {
         edit.end();
         support_.postEdit(edit);
      }
      dirty_ = true;
      stateChanged(this);
   }
   public boolean isDirty() {
      return dirty_;
   }
   /**
    * The loader is chosen from the MIME type that FileLoader reports: GIF and JPEG go through
    * importFromFile, WBMP through the stream decoder, and any other type leaves the model
    * unchanged.
    */
   public void load() throws IOException {
      if(null != f_) {
         String filename = f_.getAbsolutePath();
         FileLoader loader = new FileLoader();
         URLresponse resp = null;
   
         resp = loader.load(new URLrequest(new URL("file:///" + filename)));
   
         if(resp != null) {
            String mimeType = resp.getMimeType();
            if(mimeType.equals("image/gif") || mimeType.equals("image/jpeg")) {
               //load jpg or gif from the file through the toolkit
               importFromFile(filename);
            } else if(mimeType.equals("image/vnd.wap.wbmp")) {
               //load wbmp from URL input stream
               load(resp.getDataStream());
            }
         }
      } else {
         throw new java.io.IOException("No file to load!");
      }
   }
   
   /**
    * Loads a WBMP image from the given stream.
    */
   public void load(InputStream in) throws IOException {
      // Decoding runs before any field changes, so a decoder exception leaves the current image
      // and undo history as they were.
      BufferedImage result = new WbmpDecoder(in).decodeAsRenderedImage();
      StateEdit edit = null;
   
      // Notify any listeners
      //
      if(null != img_) {
         edit = new StateEdit(this, "load");
         if(null != g_) {
            g_.dispose();
         }
         img_.flush();
      }
      img_ = result;
      imgHeight_ = img_.getHeight();
      imgWidth_ = img_.getWidth();
      makeNewGraphics();
      if(null != edit) {
         edit.end();
         support_.postEdit(edit);
      }
      // A freshly loaded image matches its source, so the model starts clean.
      dirty_ = false;
      stateChanged(this);
   }
   public void makeNew(int width, int height) {
      // Non-positive sizes are ignored without any change or notification.
      if((width <= 0) || (height <= 0)) {
         return;
      }
      // Notify any listeners
      //
      StateEdit edit = null;
      if(null != img_) {
         edit = new StateEdit(this, "New");
         if(null != g_) {
            g_.dispose();
         }
         img_.flush();
      }
      imgWidth_ = width;
      imgHeight_ = height;
      img_ = new BufferedImage(imgWidth_, imgHeight_, BufferedImage.TYPE_INT_ARGB);
   
      makeNewGraphics();
      // A new ARGB image is all-zero, which is transparent, so it is cleared to the white
      // background first.
      g_.clearRect(0, 0, width, height);
   
      filename_ = "";
      if(null != edit) {
         edit.end();
         support_.postEdit(edit);
      }
      dirty_ = true;
      stateChanged(this);
      
   }
   /**
    * Must be called after each img_ replacement; the white background it sets is what clearRect
    * paints in cutArea and makeNew.
    */
   private void makeNewGraphics() {
      if(null != img_) {
         g_ = (Graphics2D)img_.getGraphics();
         g_.setBackground(Color.white);
      } else {
         g_ = null;
      }
   }
   public void removeChangeListener(ChangeListener l) {
      listeners_.removeElement(l);
   }
   public void removeUndoableEditListener(UndoableEditListener l) {
      support_.removeUndoableEditListener(l);
   }
   /**
    * Called by StateEdit on undo and redo with a table built by storeState; the image is rebuilt
    * from the saved raster, and a restored filename clears f_ so save rebuilds the File from the
    * name.
    */
   public void restoreState(Hashtable state) {
      Raster newRaster = null;
      BufferedImage newImg = null;
      String newFilename = null;
   
      newRaster = (Raster)state.get(IMAGE);
      if(null != newRaster) {
         newImg = new BufferedImage(newRaster.getWidth(), newRaster.getHeight(), BufferedImage.TYPE_INT_ARGB);
         newImg.setData(newRaster);
         if(null != img_) {
            if(null != g_) {
               g_.dispose();
            }
            img_.flush();
         }
         img_ = newImg;
      }
      if(null != img_) {
         imgHeight_ = img_.getHeight();
         imgWidth_ = img_.getWidth();
      } else {
         imgHeight_ = 0;
         imgWidth_ = 0;
      }
      makeNewGraphics();
      newFilename = (String)state.get(FILENAME);
      if(null != newFilename) {
         filename_ = newFilename;
         f_ = null;
      }
      stateChanged(this);
   }
   public void save() throws IOException {
      // Derives the output File from filename_ when only the name is known.
      if((null == f_) && !filename_.equals("")) {
         f_ = new File(filename_);
      }
      if((null != img_) && (null != filename_) && (filename_.length() > 0)) {
         // Notify any listeners
         //
         StateEdit edit = new StateEdit(this, "Filename");
         FileOutputStream out = new FileOutputStream(f_);
         // The stream is closed in finally even if encoding fails; in that case the exception
         // propagates before the edit is posted and before dirty_ is cleared.
         try {
            WbmpEncoder wbmpEncoder = new WbmpEncoder(out);
            wbmpEncoder.encode(img_);
         } finally {
            out.close();
         }
         edit.end();
         support_.postEdit(edit);
         stateChanged(this);
         dirty_ = false;
      }
   }

   /**
    * p and st hold the fill paint and stroke that setShape last read from the attribute bus.
    */
   Rectangle r;
   Stroke st;
   Paint p;
   
   /**
    * this method applies the shape and style and applies to the image
    */
   public void setShape(Shape s) {
      if(null != g_) {
         // Notify any listeners
         //
         StateEdit edit = new StateEdit(this, "Shape");
         // The shape is clipped to the selection when it has positive width and height, otherwise
         // to the whole image; e.g. a 0x0 selection on a 100x80 image gives a clip of
         // (0,0,100,80).
         if((attBus_.select.getWidth() > 0.0) && (attBus_.select.getHeight() > 0.0)) {
            g_.setClip(attBus_.select);
         } else {
            g_.setClip(0, 0, imgWidth_, imgHeight_);
         }
         // The fill is drawn first and the outline after it, so the outline appears on top in the
         // pen colour; a null paint skips the fill and a null stroke skips the outline.
         if(null != (p = attBus_.getPaint())) {
            g_.setPaint(p);
            g_.fill(s);
         }
         if(null != (st = attBus_.getStroke())) {
            g_.setPaint(attBus_.getPenColor());
            g_.setStroke(st);
            g_.draw(s);     
         }
         edit.end();
         support_.postEdit(edit);
         dirty_ = true;
         stateChanged(s.getBounds());
      }
   }
   
   /**
    * Changing the target marks the model dirty although no pixels change.
    */
   public void setSourceFile(File f) {
      f_ = f;
      if(null == f_) {
         filename_ = "";
      } else {
         filename_ = f_.getAbsolutePath();
      }
      dirty_ = true;
   }
   /**
    * The event source is either a Rectangle of the changed region or this model for whole-image
    * changes; listeners are called in the order they were added.
    */
   private void stateChanged(Object source) {
      ChangeEvent e = new ChangeEvent(source);
      ChangeListener l = null;
      for(Enumeration e1 = listeners_.elements() ; e1.hasMoreElements() ;) {
      	l = (ChangeListener)e1.nextElement();
        l.stateChanged(e);
      }
   }
   /**
    * getData returns a copy of the pixels, so the snapshot is not altered by later drawing on
    * img_.
    */
   public void storeState(Hashtable state) {
      if(null != img_) {
         state.put(IMAGE, img_.getData());
      } else {
         state.put(IMAGE, null);
      }
      state.put(FILENAME, new String(filename_));
   }
}
