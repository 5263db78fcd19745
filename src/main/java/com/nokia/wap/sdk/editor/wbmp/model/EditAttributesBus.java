package com.nokia.wap.sdk.editor.wbmp.model;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Used to distribute updated image-editing attributes (Stroke, Paint object, etc)
 */
public class EditAttributesBus {
   // change of paint, stroke or color properties have their own constants
   // corresponding to the property change message being sent:
   public static final String FILL_PAINT_PROPERTY_CHANGED = "fillPaintPropertyChanged";
   public static final String STROKE_PROPERTY_CHANGED = "strokePropertyChanged";
   public static final String COLOR_PROPERTY_CHANGED = "colorPropertyChanged";

   /**
    * A null fill paint is allowed; EditModel.setShape then only draws the outline.
    */
   private Paint fillPaint_ = Color.black;
   private BasicStroke outline_ = new BasicStroke(1.0f);
   private Paint outlinePaint_ = null;
   private Color outlineColor_ = Color.black;
   /**
    * Listeners receive this bus as the event source.
    */
   private PropertyChangeSupport support_ = new PropertyChangeSupport(this);

   /**
    * Direct Access To get the selection boundary.  Modifying this also
    * modifies the selection boundary (though no events are fired).
    */
   public final Rectangle select = new Rectangle(0, 0, 0, 0);


   public EditAttributesBus() {
   }

   public void addPropertyChangelListener(PropertyChangeListener l) {
      support_.addPropertyChangeListener(l);
   }

   public Paint getPaint() {
      return fillPaint_;
   }

   /**
    * Never null, since setPenColor maps null to black.
    */
   public Color getPenColor() {
      return outlineColor_;
   }

   public BasicStroke getStroke() {
      return outline_;
   }

   public void removePropertyChangeListener(PropertyChangeListener l) {
      support_.removePropertyChangeListener(l);
   }

   public void setPaint(Paint p) {
      Paint oldValue = fillPaint_;

      fillPaint_ = p;
      // PropertyChangeSupport sends nothing when old and new values are equal and non-null, so
      // repeating a value fires no event.
      support_.firePropertyChange(FILL_PAINT_PROPERTY_CHANGED, oldValue, fillPaint_);
   }

   public void setPenColor(Color c) {
      Color oldValue = outlineColor_;

      outlineColor_ = (c == null ? Color.black : c) ;    // black is the default pen color - so it is never null.
      support_.firePropertyChange(COLOR_PROPERTY_CHANGED, oldValue, outlineColor_);
   }

   public void setStroke(BasicStroke bs) {
      BasicStroke oldValue = outline_;

      // A null stroke is allowed; EditModel.setShape then fills shapes without outlining them.
      outline_ = bs;
      support_.firePropertyChange(STROKE_PROPERTY_CHANGED, oldValue, outline_);
   }
}
