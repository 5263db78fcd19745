package com.nokia.wap.sdk.wml.render;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.device.WAPTerminalUI;
import com.nokia.wap.sdk.device.nwtk.Phone;
import com.nokia.wap.sdk.device.nwtk.ScreenBuffer;
import com.nokia.wap.sdk.util.MessageLog;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.wml.WML;
import com.nokia.wap.sdk.wml.WMLCard;
import com.nokia.wap.sdk.wml.WMLElement;
import com.nokia.wap.sdk.wml.WMLImage;
import com.nokia.wap.sdk.wml.WMLRenderable;
import com.nokia.wap.sdk.wml.WMLTask;
import com.nokia.wap.sdk.wml.WMLTextAttribute;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JTextPane;
import javax.swing.SizeRequirements;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.Highlighter;
import javax.swing.text.ParagraphView;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * A Swing extension of DefaultStyledDocument that can render a WMLCard.
 */


public class WMLCardModel extends DefaultStyledDocument implements MessageWriters {
	/**
	 * Key of the attribute through which each element records its own class name, shown in the
	 * dumps.
	 */
	private static final String ClassName               = "class-name";
	private static final String ImpliedParagraphElementName  = "implied-paragraph";
	private static final String ImpliedBreakElementName  = "implied-break";
	private static BrowserContext bc = BrowserContext.sharedInstance();

	static private EditorKit defaultEditorKit;
	static private ViewFactory defaultFactory;

	/**
	 *  Creates an empty model whose root holds a single implied paragraph
	 *  with an implied break in it.
	 */
	public WMLCardModel() {
		super(new StyleContext());
	}

	/**
	 *  Creates a model and loads the given element into it.
	 */
	public WMLCardModel(WMLElement root) {
		this();
		load(root);
	}

	protected Element createBranchElement(Element parent, AttributeSet attributes) {
	    	return new BlockElement(this, parent, attributes);
	}

	/**
	 * Creates the base structure of the document without content: a card
	 * root element holding an implied paragraph, which holds an implied break.
	 */
	protected AbstractElement createDefaultRoot() {
		// addAttribute on an AbstractElement is only allowed while the document's write lock is
		// held, so the whole structure is built inside the lock. This runs while the superclass
		// constructor is still running.
		writeLock();
		SimpleAttributeSet attributes = new SimpleAttributeSet();

		attributes.addAttribute(StyleConstants.NameAttribute, WML.Tag.CARD);
		BlockElement cardElement = new BlockElement(this, null, attributes.copyAttributes());
		cardElement.addAttribute(ClassName, cardElement.getClass().getName());

		// Removing a set's own attributes empties it. Each element already received its own copy,
		// so clearing here does not change the previous element's attributes.
		attributes.removeAttributes(attributes);
		attributes.addAttribute(StyleConstants.NameAttribute, ImpliedParagraphElementName);
		BlockElement paragraphElement = new BlockElement(this, cardElement, attributes.copyAttributes());
		paragraphElement.addAttribute(ClassName, paragraphElement.getClass().getName());

		attributes.removeAttributes(attributes);
		attributes.addAttribute(StyleConstants.NameAttribute, ImpliedBreakElementName);
		// The leaf covers offsets 0 to 1, the implied newline an empty document always holds, so
		// an empty card still has one paragraph with one character.
		AbstractElement breakElement = new NodeElement(this, paragraphElement, attributes.copyAttributes(), 0, 1);
		breakElement.addAttribute(ClassName, breakElement.getClass().getName());

		Element[] linkChain = new Element[1];
		linkChain[0] = breakElement;
		// The break goes into the paragraph before the paragraph goes into the card; the one-slot
		// array is refilled between the two calls.
		paragraphElement.replace(0, 0, linkChain);

		linkChain[0] = paragraphElement;
		cardElement.replace(0, 0, linkChain);
		writeUnlock();

		return cardElement;
	}

	protected Element createLeafElement(Element parent, AttributeSet attributes, int propertiesStart, int propertiesEnd) {
	   return new NodeElement(this, parent, attributes, propertiesStart, propertiesEnd);
	}

	public Viewer createViewer(ScreenBuffer gb) {
		return new Viewer(this, gb);
	}

	/**
	 * Dumps the element structure of the model, indented by depth, with
	 * the attributes of each element.
	 */
	public void dumpElementHierarchy(PrintWriter out) {
		MessageLog.createPrintStream(out);
		AbstractElement rootElement = (AbstractElement)getDefaultRootElement();
		DocumentDumper.dump(out, this);
	}
	
	private ActionTarget[] gatherActionTargets() {

		Vector constructedTargets = new Vector();

		ElementIterator elementIterator = new ElementIterator(this);
		ActionTarget actionTarget;
		ActionTarget currentTarget;
		Element element = elementIterator.first();
		
		while (element != null) {
			// Elements whose action is the same task, compared by equals, fold into one target
			// even when other text lies between them. ElementIterator walks depth first, so
			// targets keep the order in which each task first appears.
			if (element instanceof AbstractElement && ActionTarget.isAction((AbstractElement) element)) {
				actionTarget = null;
				Enumeration targetEnum = constructedTargets.elements();
				while (targetEnum.hasMoreElements()) {
					currentTarget = (ActionTarget) targetEnum.nextElement();
					if (currentTarget.hasAction( (AbstractElement) element) ) {
						actionTarget = currentTarget;
						break;
					}
				}
				if (actionTarget != null) {
					actionTarget.includeRange(element.getStartOffset(), element.getEndOffset());
				} else {
					constructedTargets.addElement(new ActionTarget((AbstractElement) element, element.getStartOffset(), element.getEndOffset()));
				}

			}
			element = elementIterator.next();
		}

		// A card without actions gives a zero-length array, never null, so Viewer can always read
		// its length.
		ActionTarget[] targets = new ActionTarget[constructedTargets.size()];
		if (constructedTargets.size() > 0) {
			constructedTargets.copyInto(targets);
		}

		return targets;
	}

	/**
	 * Takes the background color from the StyleContext.
	 */
	public Color getBackground(AttributeSet attribute) {
		return ((StyleContext)getAttributeContext()).getBackground(attribute);
	}

	public static EditorKit getEditorKit() {
		// Created on first call and shared by every caller afterward.
		if (defaultEditorKit == null) {
			defaultEditorKit = new StyledEditorKit();
		}
		return defaultEditorKit;
	}

	/**
	 * Picks the nearest font of the current phone. Without a current device
	 * the default lookup is used; with a device that is not a phone, null is returned.
	 */
	public Font getFont(AttributeSet attribute) {
		Font font = null;
		WAPTerminal currentDevice = DeviceManager.getCurrentDevice();
		if (currentDevice != null) {

			WAPTerminalUI ui = currentDevice.getDeviceUI();
			if (ui instanceof Phone) {
				Phone phone = (Phone)ui;
				phone.getDefaultDisplayFont();

				// Without a TEXTSIZE attribute, the size 4 is passed to the font match.
				Integer textSizeAttr = (Integer)attribute.getAttribute(WMLTextAttribute.TEXTSIZE);
				int pixelSize;
				if (textSizeAttr != null) {
					pixelSize = textSizeAttr.intValue();
				} else {
					pixelSize = 4;
				}
				boolean isBold = StyleConstants.isBold(attribute);
				boolean isItalic = StyleConstants.isItalic(attribute);
				font = (phone.getNearestFontMatch(StyleConstants.getFontFamily(attribute), pixelSize, isBold, isItalic));
			}
		} else {
			font = super.getFont(attribute);
		}

		return font;
	}

	/**
	 * Takes the foreground color from the StyleContext.
	 */
	public Color getForeground(AttributeSet attribute) {
		return ((StyleContext)getAttributeContext()).getForeground(attribute);
	}

	/**
	 * Returns the WMLElement stored as the model attribute of the root element.
	 */
	public WMLElement getRootWMLElement() {
		AbstractElement rootElement = (AbstractElement)getDefaultRootElement();
		WMLElement rootWMLElement = (WMLElement) rootElement.getAttribute(StyleConstants.ModelAttribute);

		return rootWMLElement;
	}
	
	/**
	 * Returns the title of the loaded card, if it has one.
	 */
	public String getTitle() {
		return (String)getProperty(Document.TitleProperty);
	}

	/**
	 * Maintains a single shared view factory for building swing text views.
	 */
	public static ViewFactory getViewFactory() {
		// Created on first call and shared by every editor kit afterward.
		if (defaultFactory == null) {
			defaultFactory = new StyledViewFactory();
		}
		return defaultFactory;
	}

	public void load(WMLElement root) {
		// Earlier content is removed first. A failing removal is only printed, and loading goes
		// on.
		int length = getLength();
		if (length > 0) {
			try {
				remove(0, length);
			} catch (Exception error) {
				System.out.println("WMLCardModel.load: Reload Exception: " + error);
			}
		}

		try {
			// A null root, or one that is not a WMLCard, leaves the document empty. Exceptions
			// from loading are printed, not thrown.
			if (root instanceof WMLCard) {
				loadCard((WMLCard)root);
			}

		} catch (Exception ex) {
			System.err.println("WMLCardModel: root=[" + root + "]: " + ex);
			ex.printStackTrace(System.err);
		}
	}

	private void loadCard(WMLCard root) {
		// load only passes a WMLCard here, so this check guards direct calls.
		if (root == null) {
			throw new IllegalArgumentException("WMLPresentation: card is null");
		}

		String title = root.getTitle();
		// getTitle returns null while no non-empty title has been stored.
		if (title != null && title.length() > 0) {
			putProperty(TitleProperty, title);
		} 

		// The card is stored on the root element as its model attribute.
		AbstractElement rootElement = (AbstractElement)getDefaultRootElement();
		if (!rootElement.isDefined(StyleConstants.ModelAttribute)) {
			// addAttribute needs the write lock. The lock is taken only around these two additions
			// and released before insert below, which takes the lock itself.
			writeLock();
			rootElement.addAttribute(StyleConstants.ModelAttribute, root);
			rootElement.addAttribute(ClassName, rootElement.getClass().getName());
			writeUnlock();
		}

		// Get all the element specs from the card's renderable descendants.
		Vector vector = new Vector();
		// Each renderable descendant adds its element specs to the applicator's vector, which the
		// call returns. The applicator returns false for renderables and true for other
		// descendants.
		vector = (Vector)root.applyToDescendents(new WMLElement.Applicator(vector) {
		    public boolean apply(WMLElement descendent) {       
				if (descendent instanceof WMLRenderable) {
					((WMLRenderable)descendent).getRenderableContent(this);
					return false;
				}
				return true;
		     }
		});

		try {
			// Add them to the model.
			ElementSpec[] dynamicSpec = new ElementSpec[vector.size()];
			vector.copyInto(dynamicSpec);
			// Both failures are logged through ErrorMsg and not rethrown.
			insert(0, dynamicSpec);
		} catch (BadLocationException ex) {
			ErrorMsg.println("WMLCardModel.loadCard: " + ex);
		} catch (Exception ex) {
			ErrorMsg.println("WMLCardModel.loadCard: " + ex);
		}
	}


	/**
	 *  Branch element of the card model.
	 */
    static class BlockElement extends AbstractDocument.BranchElement {
		private final WMLCardModel owner;

		public BlockElement(WMLCardModel wcm, Element parent, AttributeSet a) {
		    // BranchElement is an inner class of AbstractDocument, so its constructor needs the
		    // owning document as enclosing instance; the qualified super call binds the element to
		    // the model.
		    wcm.super(parent, a);
			owner = wcm;
			addAttribute(ClassName, getClass().getName());
		}
		/**
		 * Attributes are not resolved through a parent.
		 */
		public AttributeSet getResolveParent() {
			return null;
		}
		/**
		 * Uses the NameAttribute as the element name when it is present.
		 */
		public String getName() {
			Object displayElementName = getAttribute(StyleConstants.NameAttribute);
			return displayElementName != null ? displayElementName.toString() : super.getName();
		}
	}

	/**
	 * Leaf element of the card model.
	 */
	public static class NodeElement extends AbstractDocument.LeafElement {
		private final WMLCardModel owner;


		public NodeElement(WMLCardModel wcm, Element owner, AttributeSet a, int range0, int range1) {
			// LeafElement is an inner class of AbstractDocument, so the qualified super call binds
			// it to the model. The parameter named owner is the parent element, while the field
			// keeps the model.
			wcm.super(owner, a, range0, range1);
			this.owner = wcm;
			addAttribute(ClassName, getClass().getName());
		}
		
		/**
		 * Attributes are not resolved through a parent.
		 */
		public AttributeSet getResolveParent() {
			return null;
		}
		/**
		 * Uses the NameAttribute as the element name when it is present.
		 */
		public String getName() {
			Object displayElementName = getAttribute(StyleConstants.NameAttribute);
			return displayElementName != null ? displayElementName.toString() : super.getName();
		}
	}

	private static class DocumentDumper {
		DocumentDumper() {
		}

		static void dump(PrintWriter pw, Document doc) {
			Element el = doc.getDefaultRootElement();
			pw.println(expandElement(doc, el, 0));
		}

		private static String expandAttributes(AttributeSet as) {
			StringBuffer buff = new StringBuffer();
			int index = 0;

			if (as != null) {
				Enumeration names = as.getAttributeNames();
				if (names != null) {
					while (names.hasMoreElements()) {
						Object name = names.nextElement();
						// The name attribute is already printed as the tag, so it is skipped here.
						if (StyleConstants.NameAttribute.equals(name)) {
							index++;
							continue;
						}
						
						Object value = as.getAttribute(name);
						buff.append(" " + name + "=");
						if (value instanceof AttributeSet) {
							buff.append("AttributeSet{" + expandAttributes((AttributeSet)value) + "}");
						} else {
							buff.append("[" + value + "]");
						}

						index++;
					}
				}
			}
			return buff.toString();
		}

		private static String expandElement(Document doc, Element el, int level) {
			StringWriter writer = new StringWriter();
			PrintWriter pw = new PrintWriter(writer);
			StringBuffer result = new StringBuffer();

			String indentString = getIndentString("  ", level);

			pw.print(indentString + "<" + el.getName() + " class=" + el.getClass().getName());
			pw.print(expandAttributes(el.getAttributes()));

			int startOffset = el.getStartOffset();
			int endOffset = el.getEndOffset();
			pw.print(" start=" + startOffset + ", end=" + endOffset);
			
			if (!el.isLeaf()) {
				pw.println(">");
				for (int i = 0, count = el.getElementCount(); i < count; i++) {
					Element child = el.getElement(i);
					pw.println(expandElement(doc, child, level + 1));
				}
				pw.print(indentString + "</" + el.getName() + ">");
			} else {
				int length = endOffset - startOffset;
				// Zero-length elements print no text, and a BadLocationException drops the text
				// silently.
				if (length > 0) {
					try {
						String content = doc.getText(startOffset, length);
						int cr = -1;
						// Newlines are written as \n so each element's text stays on one line of
						// the dump.
						while ((cr = content.indexOf('\n')) >= 0) {
							content = new StringBuffer(content).replace(cr, cr+1, "\\n").toString();
						}
						pw.print(" text[" + startOffset + ".." + endOffset + "] = \"" + content + "\"");
					} catch (BadLocationException ble) {}
				}
				pw.print(">");
			}

			return writer.toString();
		}

		private static String getIndentString(String indent, int level) {
			if (indent == null) {
				indent = "  ";
			}
			StringBuffer result = new StringBuffer();
			for (int i = 0, ii = level; i < ii; i++) {
				result.append(indent);
			}
			return result.toString();
		}
	}

	private static class StyledEditorKit extends javax.swing.text.StyledEditorKit {
	    StyledEditorKit() {
	    }
	    /**
	     * Each clone is a new kit; no state is carried over.
	     */
	    public Object clone() {return new StyledEditorKit();}
	    /**
	     * Creates a WMLCardModel as the default document.
	     */
	    public Document createDefaultDocument() {
			   return new WMLCardModel();
		}
	    /**
	     * The content type handled by this kit, 'text/wml'.
	     */
	    public String getContentType() {
		    return "text/wml";
		}
	    public ViewFactory getViewFactory() {return WMLCardModel.getViewFactory();}

	}

	/**
	 * Creates the views for the elements of a card model, chosen by the
	 * element's WML tag or implied element name.
	 */
	private static class StyledViewFactory implements ViewFactory {
	    /**
		 * Obtain a view for an element. Throws an Error when no view
		 * can be created for it.
	         */
	    public View create(Element elem) {
			View retval = null;
	
			Object tagAttribute = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
			// Elements loaded from a card carry a WML.Tag as name; only the two implied elements
			// made by createDefaultRoot carry a String name.
			if (tagAttribute instanceof WML.Tag) {
				WML.Tag tag = (WML.Tag)tagAttribute;
				WMLElement wmlElement = (WMLElement)elem.getAttributes().getAttribute(StyleConstants.ModelAttribute);

				if (tag.equals(WML.Tag.CONTENT)) {
					retval = new WMLInlineView(elem);
				} else if (tag.equals(WML.Tag.WS_IMPLIED)) {
					retval = new WMLInlineView(elem);
				} else if (tag.equals(WML.Tag.ANCHOR) || tag.equals(WML.Tag.A)) {
					retval = new WMLInlineView(elem);
				} else if (tag.equals(WML.Tag.OPTION) || tag.equals(WML.Tag.OPTGROUP)) {
					retval = new WMLOptionView(elem);
				} else if (tag.equals(WML.Tag.BR)) {
					retval = new WMLBreakView(elem);
				} else if (tag.equals(WML.Tag.BR_IMPLIED)) {
					retval = new WMLBreakView(elem);
				} else if (tag.equals(WML.Tag.PRE)) {
					retval = new WMLPreformattedView(elem);
				} else if (tag.equals(WML.Tag.P)) {
					retval = new WMLParagraphView(elem);
				} else if (tag.equals(WML.Tag.P_IMPLIED)) {
					retval = new WMLParagraphView(elem);
				} else if (tag.equals(WML.Tag.CARD)) {
					retval = new ParagraphView(elem);
				} else if (tag.equals(WML.Tag.INPUT) || tag.equals(WML.Tag.SELECT)) {
					retval = new WMLEditFieldView(elem);
				} else if (tag.equals(WML.Tag.IMG)) {
					// An image element without an available image falls back to an inline view.
					if (((WMLImage)wmlElement).getImage() != null) {
						retval = new WMLImageView(elem);
					} else {
						retval = new WMLInlineView(elem);
					}
				} else if (tag.equals(WML.Tag.TABLE)) {
					retval = new WMLTableView(elem);
				} else {
					System.err.println("WMLCardModel.StyledViewFactory.create(" + elem + "): Can't create view for " + wmlElement);
					// Thrown as an Error, which catch (Exception) blocks do not intercept. Any tag
					// without a case above ends here.
					throw new Error("WMLCardModel: Can't create view for " + wmlElement);
				}
			} else if (tagAttribute instanceof String) {
				String attributeName = elem.getName();
				if (ImpliedBreakElementName.equals(attributeName)) {
					retval = new WMLBreakView(elem);
				} else if (ImpliedParagraphElementName.equals(attributeName)) { 
					retval = new ParagraphView(elem);
				}
			}
			// Reached for a String name other than the two implied names, or for a name attribute
			// of any other type.
			if (retval == null) {
				System.err.println("WMLCardModel.StyledViewFactory.create(" + elem + "): Can't create view.");
				throw new Error("WMLCardModel: Can't create view for " + elem);
			}
			return retval;
		}
	}

	/**
	 * Relates a range of character indices in the document to the WMLTask
	 * that acts as its action, and keeps the screen bounds of that range.
	 */
	private static class ActionTarget {
		// The WMLElement which is acting as the target of the action.
		private WMLElement target;
		private Action actionWithLongLabel;
		private Action actionWithShortLabel;

		/** Character index of the start of the elements that we are about. */
		private int beginIndex;
		/** Character index of the end of the elements that we are about.  */
		private int endIndex;

		/** Screen area covered by the characters of this action.  */
		private Rectangle bounds;

		/**
		 * Construct an ActionTarget for the action of the given element
		 * covering the given character range.
		 */
		private ActionTarget(AbstractElement startingElement, int startOffset, int endOffset) {
			this.target = (WMLElement)startingElement.getAttribute(WMLTextAttribute.ACTION);
			beginIndex = startOffset;
			endIndex = endOffset;
		}
		/**
		 * Find the screen areas that this guy corresponds to.
		 */
		private void computeBounds(Viewer textView) {
			// Reset first, so a range that yields no rectangles ends with null bounds; isVisible
			// then returns false.
			bounds = null;

			Rectangle viewRect = new Rectangle(textView.getRenderLimits());
			Rectangle modelRect;
			
			// Just bound each section.
			View rootView = textView.getRootView();

			// The loop includes endIndex itself, so the position just after the last character is
			// measured too. A BadLocationException at one offset is printed and that offset is
			// skipped.
			for (int index = getBeginIndex(); index <= getEndIndex(); index++) {
				try {
					modelRect = (Rectangle)rootView.modelToView(index, viewRect, Position.Bias.Forward);
					includeBounds(modelRect, viewRect);
				} catch (BadLocationException ble) {
					System.err.println("WMLCardModel.ActionTarget.computeBounds(" + index + "): " + ble);
				}
			}
		}
		private WMLTask getActionTask() {
			return (WMLTask)getTarget();
		}
		public int getBeginIndex() {
			return beginIndex;
		}
		/**
		 * Returns the screen bounds computed by computeBounds, or null.
		 */
		public final Rectangle getBounds() {
			return bounds;
		}
		public int getEndIndex() {
			return endIndex;
		}
		public WMLElement getTarget() {
			return target;
		}
		private boolean hasAction(AbstractElement other) {
			WMLElement otherElement = other != null ? (WMLElement)other.getAttribute(WMLTextAttribute.ACTION) : null;
			return target.equals(otherElement);
		}
		/**
		 * When we're calculating the extent of an action, we want to clip
		 * each element within the ViewableArea and then union that with
		 * our growing bounds.
		 */
		private void includeBounds(Rectangle modelRect, Rectangle viewRect) {
			if (modelRect != null) {
				// Self-correct empty rectangles.
				if (modelRect.width == 0) {
					modelRect.width = 1;
				}

				// Each offset's rectangle is clipped to the render area before it is merged into
				// bounds.
				Rectangle visibleRect = viewRect.intersection(modelRect);
				if (bounds != null) {
					bounds = bounds.union(visibleRect);
				} else {
					bounds = visibleRect;
				}
			}
		}
		/**
		 * Widens the character range of this action to include the given range.
		 */
		private void includeRange(int startOffset, int endOffset) {
			// Example: a task on 10..14 seen again on 30..35 gives one target spanning 10..35,
			// including the text between.
			if (startOffset < beginIndex) {
				beginIndex = startOffset;
			}
			if (endOffset > endIndex) {
				endIndex = endOffset;
			}
		}
		private static boolean isAction(AbstractElement element) {
			return element.getAttribute(WMLTextAttribute.ACTION) instanceof WMLTask;
		}
		/**
		 * Visible when fully inside the pane, or when the bounds intersect the
		 * pane shrunk vertically by a margin at the top and bottom.
		 */
		public boolean isVisible(Rectangle paneBounds, int borderMargin) {
			if (paneBounds != null && bounds != null) {
				if (paneBounds.intersects(bounds)) {
					if (paneBounds.contains(bounds)) {
						return true;
					} else {
						if (borderMargin <= 0) {
							// Without a positive margin, the margin becomes the pane's smaller
							// side, so the contraction is the smaller of that and the bounds'
							// smaller side.
							borderMargin = Math.min(paneBounds.width, paneBounds.height);
						}
						// Let's contract the working area of the viewPort to account for
						//  the edges.
						int horizontalContractValue = Math.min(borderMargin, Math.min(bounds.width, bounds.height));

						// The contraction is applied to y and height only. Example: pane
						// (0,0,96,64), margin 8, bounds (0,58,40,10). They intersect but are not
						// contained. The contraction is min(8, 10) = 8, so the contracted pane
						// spans y 8..56. The bounds at y 58 no longer intersect, and the action
						// counts as not visible.
						Rectangle contractedPaneBounds = new Rectangle(paneBounds.x, 
																					 paneBounds.y + horizontalContractValue, 
																					 paneBounds.width, 
																					 paneBounds.height - horizontalContractValue * 2);
						return (contractedPaneBounds.intersects(bounds));
					}
				} else {
					return paneBounds.intersects(bounds);
				}
			} else {
				return false;
			}
		}
		public String toString() {
			return "{" + target.toString() + ", beginIndex=" + beginIndex + ", endIndex=" + endIndex + ", bounds=" + bounds + "}";
		}
	}

	/**
	 * Text pane that renders a WMLCardModel into a ScreenBuffer and tracks
	 * the actions of the card.
	 */
	public static class Viewer extends JTextPane {
		// The viewable size of the screen.
		private Dimension viewLimits;
		// The extent of the output when rendered to a buffer.
		private Dimension renderLimits;
		// Off screen buffer that the actual display should copy from to render.
		private ScreenBuffer buffer;

		private Object highlightTag;

		// All the actions we have in this card.
		private ActionTarget[] actionTargets;

		// Index of the current action, or -1 for none.
		private int currentActionTarget;

		private Viewer(WMLCardModel model, ScreenBuffer gb) {
			// The buffer must be set first: setViewableSize reads its scroll size and writes its
			// scroll region and extent.
			buffer = gb;
			this.setEditable(false);
			this.setMargin(new Insets(0, 0, 0, 0));
			this.setSelectionColor(Color.black);
			this.setSelectedTextColor(Color.white);
			// Sets viewLimits, which every size getter reads. actionTargets is still null here, so
			// no bounds are computed yet.
			setViewableSize(buffer.getScroll().width, buffer.getScroll().height);
			setEditorKit(WMLCardModel.getEditorKit());
			this.setVisible(true);

			// Must be set before setModel, which reads it to decide whether to clear and restore a
			// highlight.
			currentActionTarget = -1;
			// Replaces the default document created by the editor kit, and gathers the card's
			// actions.
			this.setModel(model);
		}

		/**
		 * Walk through the entire view hierarchy and add all the terminal rectangles
		 * that are not zero to a list of rectangles. When building them, take the allocation
		 * of this view and add it to that rectangle.
		 */
		private static void collectViewRects(View view, Rectangle allocation, Vector rectangles) {
			if (view.getViewCount() > 0) {
				for (int i = 0, viewCount = view.getViewCount(); i < viewCount; i++) {
					View child = view.getView(i);
					Rectangle childAllocation = view.getChildAllocation(i, allocation).getBounds();
					collectViewRects(child, childAllocation, rectangles);
				}
			} else if (allocation.width > 0 && allocation.height > 0) {
				rectangles.addElement(allocation);
			}
		}

		/**
		 * Returns scroll positions spaced a third of the viewable height apart,
		 * covering the scrollable height of the rendered content.
		 */
		public Point[] computeScrollPositions() {
			Dimension size  = getRenderLimits();
			Dimension scrollLimit = new Dimension(Math.max(size.width - viewLimits.width, 0), Math.max(size.height - viewLimits.height, 0));

			Vector rectangles = new Vector();

			// The viewable height must be at least 3, or sectionHeight is 0 and the division below
			// throws. Example: viewable height 60 and rendered height 150 give sectionHeight 20,
			// scroll limit 90 and maxSteps (90 + 20) / 20 = 5. That yields six positions at y 0,
			// 20, ..., 100.
			int sectionHeight = viewLimits.height / 3;
			int maxSteps = (scrollLimit.height + sectionHeight) / sectionHeight;
			// The loop includes maxSteps, so the last position may lie past the scroll limit; x is
			// always 0.
			for (int i = 0; i <= maxSteps; i++) {
				rectangles.addElement(new Rectangle(0, i * sectionHeight, 0, 0));
			}

			int minimumXScrollDelta = 10;
			sectionHeight = viewLimits.height;
			maxSteps = rectangles.size();

			Point[] scrollPositions = new Point[rectangles.size()];
			for (int i = 0; i < rectangles.size(); i++) {
					Rectangle r = (Rectangle)rectangles.elementAt(i);
					scrollPositions[i] = new Point(0, r.y);
			}
			return scrollPositions;
		}
		/**
		 * Dumps the view hierarchy below the root view.
		 */
		public void dumpViewHierarchy(PrintWriter out) {
			ViewDumper.dump(out, getRootView().getView(0), new Rectangle(getRenderLimits()));
		}
		/**
		 * Returns the screen bounds of the action at the given index, or null.
		 */
		public Rectangle getActionBounds(int actionIndex) {
			ActionTarget anActionTarget = getActionTargetAt(actionIndex);
			return anActionTarget != null ? anActionTarget.getBounds() : null;
		}
		/**
		 * Gets the number of actions for the current model.
		 */
		public int getActionCount() {
			return actionTargets.length;
		}
		/**
		 * Returns the action at the given index, or null if the index is out of range.
		 */
		private ActionTarget getActionTargetAt(int actionIndex) {
			ActionTarget anActionTarget = null;
			if (actionTargets.length > 0) {
				if (actionIndex >= 0 && actionIndex < actionTargets.length) {
					anActionTarget = actionTargets[actionIndex];
				}
			}
			return anActionTarget;
		}
		private ActionTarget[] getActionTargets() {
			return actionTargets;
		}
		/**
		 * Returns the task of the action at the given index, or null.
		 */
		public WMLTask getActionTaskAt(int actionIndex) {
			ActionTarget anActionTarget = getActionTargetAt(actionIndex);
			return anActionTarget != null ? anActionTarget.getActionTask() : null;
		}
		public int getCurrentAction() {
			return currentActionTarget;
		}
		/**
		 * Draws into the graphics of the screen buffer.
		 */
		public Graphics getGraphics() {
			// Painting that asks this component for graphics draws into the screen buffer.
			return buffer.getGraphics();
		}
		/**
		 * Limits the width to the viewable width when one is set.
		 */
		public Dimension getMaximumSize() {
			Dimension sizeValue = super.getMaximumSize();
			// The width follows the viewable width whenever that is positive; viewLimits must be
			// set before any size query.
			if (viewLimits.width > 0) {
				sizeValue.width = viewLimits.width;
			} 

			return sizeValue;
		}
		/**
		 * Limits the width to the viewable width when one is set.
		 */
		public Dimension getMinimumSize() {
			Dimension sizeValue = super.getMinimumSize();
		
			if (viewLimits.width > 0) {
				sizeValue.width = viewLimits.width;
			} 
			
			return sizeValue;
		}
		public WMLCardModel getModel() {
			return (WMLCardModel)getDocument();
		}
		/**
		 * The result will be in the range {0, 1, 2, ...|actionTargets.length - 1, -1}
		 */
		public int getNextAction() {
			// Example with 3 actions: 0 gives 1, 1 gives 2, 2 gives -1, and -1 gives -1. With no
			// actions, the current index is returned unchanged.
			int viewIndex = currentActionTarget;
			if (actionTargets.length > 0) {
				if (viewIndex < 0 || viewIndex >= actionTargets.length - 1) {
					viewIndex = -1;
				} else {
					viewIndex++;
				}
			}
			return viewIndex;
		}
		/**
		 * Limits the width to the viewable width when one is set.
		 */
		public Dimension getPreferredSize() {
			Dimension sizeValue = super.getPreferredSize();

			if (viewLimits.width > 0) {
				sizeValue.width = viewLimits.width;
			} 
			
			return sizeValue;
		}
		/**
		 * The result will be in the range {0, 1, 2, ...|actionTargets.length - 1, -1}
		 */
		public int getPreviousAction() {
			// Example with 3 actions: 2 gives 1, 1 gives 0, 0 gives -1, and -1 gives -1.
			int viewIndex = currentActionTarget;
			if (actionTargets.length > 0) {
				if (viewIndex <= 0) {
					viewIndex = -1;
				} else {
					viewIndex--;
				}
			}
			return viewIndex;
		}
		/**
		 * The viewable width and the preferred height of the rendered content.
		 */
		public Dimension getRenderLimits() {
			// The same Dimension is reused and updated on each call, so a caller holding an
			// earlier result sees it change.
			if (renderLimits == null) {
				renderLimits = new Dimension(viewLimits.width, getPreferredSize().height);
			} else {
				renderLimits.width = viewLimits.width;
				renderLimits.height = getPreferredSize().height;
			}
			
			return renderLimits;
		}
		private View getRootView() {
			return getUI().getRootView(this);
		}
		
		/**
		 * Returns the task of the current action, or null.
		 */
		public WMLTask getSelectedActionTask() {
			ActionTarget anActionTarget = getActionTargetAt(getCurrentAction());
			return anActionTarget != null ? anActionTarget.getActionTask() : null;
		}

		/**
		 * Removes the highlight of the current action and highlights the
		 * action at the given index, if there is one.
		 */
		private void highlightAction(int actionIndex) {
			// Runs while getCurrentAction still returns the previous index.
			ActionTarget currentTarget = getActionTargetAt(getCurrentAction());
			if (currentTarget != null) {
				setHighlight(currentTarget.getBeginIndex(), currentTarget.getEndIndex(), false);
			}
			ActionTarget newTarget = actionIndex >= 0 ? getActionTargetAt(actionIndex) : null;
			if (newTarget != null) {
				setHighlight(newTarget.getBeginIndex(), newTarget.getEndIndex(), true);
			}
		}
		/**
		 * Tells whether the action at the given index is visible within the given bounds.
		 */
		public boolean isActionVisible(int viewIndex, Rectangle physicalBounds, int borderMargin) {
			ActionTarget anActionTarget = getActionTargetAt(viewIndex);
			return anActionTarget != null ? anActionTarget.isVisible(physicalBounds, borderMargin) : false;
		}
		/**
		 * Recomputes the screen bounds of all actions.
		 */
		private void recomputeActionBounds() {
			try {
				// A failure stops the loop; targets after the failing one keep their earlier
				// bounds.
				for (int i = 0; i < actionTargets.length; i++) {
					(actionTargets[i]).computeBounds(this);
				}
			} catch (Exception ex) {
				System.err.println("WMLCardModel.Viewer.recomputeActionBounds: " + ex + ", actionTargets=" + actionTargets);
				ex.printStackTrace(System.err);
			}
		}
		/**
		 * Paints the root view, shifted left by the given offset.
		 */
		public void renderViews(Graphics g, int xOffset) {
			// The negative x shifts the content left by xOffset; the allocation size is the render
			// limits.
			getRootView().paint(g, new Rectangle(new Point(-xOffset, 0), getRenderLimits()));
		}
		/**
		 * Sets the current action, highlighting it if asked; an index out of
		 * range clears the current action.
		 */
		public void setCurrentAction(int actionIndex, boolean highlight)    {
			// highlightAction reads the old current index, so it runs before currentActionTarget
			// is updated. An index out of range, or a card with no actions, clears both the
			// highlight and the selection.
			if (actionTargets.length > 0 && actionIndex >= 0 && actionIndex < actionTargets.length) {
				if (highlight) {
					highlightAction(actionIndex);
				} else {
					highlightAction(-1);
				}
				currentActionTarget = actionIndex;
			} else {
				highlightAction(-1);
				currentActionTarget = -1;
			}
		}
		/**
		 * Highlights or unhighlights the given character range.
		 */
		private void setHighlight(int start, int end, boolean selected)   {
						
			SimpleAttributeSet attributes = new SimpleAttributeSet();

			// Text in the range is recolored with the selected text color when selected, and black
			// otherwise. The attributes are merged with, not replacing, the other character
			// attributes.
			StyleConstants.setForeground(attributes, (selected) ? getSelectedTextColor() : Color.black);
			Highlighter highlighter = getHighlighter();

			try {
				// Only the tag of the last added highlight is kept, so unselecting removes that
				// one. Without a tag, every highlight is removed.
				if (selected) {
					Color selectionColor = getSelectionColor();
					highlightTag = highlighter.addHighlight(start, end, new DefaultHighlighter.DefaultHighlightPainter(selectionColor));
				} else if (highlightTag != null) {
					highlighter.removeHighlight(highlightTag);
					highlightTag = null;
				} else {
					highlighter.removeAllHighlights();
				}
				// Re-style the text color of the range.
				getModel().setCharacterAttributes(start, end - start, attributes, false);
			} catch (BadLocationException ble) {
				System.err.println("Viewer.setHighlight: BadLocationException: p0=" + start + ", p1=" + end);
			}
		}
		/**
		 * This sets the model and redoes the action indices.
		 */
		public void setModel(WMLCardModel newCard) {
			// The old target is unhighlighted before the document changes, since its range refers
			// to the old text.
			if (currentActionTarget >= 0) {
				ActionTarget currentTarget = getActionTargetAt(currentActionTarget);
				setHighlight(currentTarget.getBeginIndex(), currentTarget.getEndIndex(), false);
			}
			
			// Reloading the same model in place needs only a new layout; a different model is
			// installed as the document.
			if (getDocument() != newCard) {
				setDocument(newCard);
			} else {
				revalidate();
			}
			actionTargets = newCard.gatherActionTargets();

			// Bounds depend on the laid-out views, so they are computed after the document is set.
			// The current index is kept across the switch and highlighted again in the new card.
			recomputeActionBounds();
			// Restore highlighted text.
			if (currentActionTarget >= 0) {
				ActionTarget currentTarget = getActionTargetAt(currentActionTarget);
				setHighlight(currentTarget.getBeginIndex(), currentTarget.getEndIndex(), true);
			}
		}
		/**
		 * Sets the viewable size of the screen and updates the buffer extent.
		 */
		public void setViewableSize(int bufferWidth, int bufferHeight) { 
			if (viewLimits != null) {
				viewLimits.width = bufferWidth;
				viewLimits.height = bufferHeight;
			} else {
				viewLimits = new Dimension(bufferWidth, bufferHeight);
			}

			buffer.setScrollRegion(viewLimits);

			setSize(bufferWidth, bufferHeight);
			// Updates the views to the correct layout.
			revalidate();
			// The extent is taken after the resize and relayout request, so it covers the rendered
			// height at the new width.
			buffer.setBufferExtent(getMaximumSize().width, getRenderLimits().height);
			// Null only during construction, before setModel has gathered the actions.
			if (actionTargets != null) {
				recomputeActionBounds();
			}
		}
	}


	/**
	 * Outputs a detailed presentation of the document view hierarchy.
	 */
	private static class ViewDumper {
		ViewDumper() {
		}
		/**
		 * Dumps the view hierarchy starting at the given view.
		 */
		static void dump(PrintWriter pw, View view, Rectangle viewRect) {
			pw.println(expandView(view, 0, viewRect));
		}
		/**
		 * Returns the attributes as a string.
		 */
		private static String expandAttributes(AttributeSet attributes) {
			StringBuffer buff = new StringBuffer();
			int  index = 0;
		
			if  (attributes != null) {
				Enumeration aEnum = attributes.getAttributeNames();
				if (aEnum != null) {
					while (aEnum.hasMoreElements()) { 
						Object name = aEnum.nextElement();
						Object value = attributes.getAttribute(name);
		
						buff.append(" " + name + "=");
						if (value instanceof AttributeSet) {
							buff.append("AttributeSet{" + expandAttributes((AttributeSet) value) + "}");
						} else {
							buff.append("\"" + value + "\"");
						}
						
						index++;
					}
				}
			}
			return buff.toString();
		}
		/**
		 * Recursively describes the view and its children as a string.
		 */
		private static String expandView(View view, int level, Rectangle viewRect) {
			StringWriter writer = new StringWriter();
			PrintWriter pw = new PrintWriter(writer);
			StringBuffer result = new StringBuffer();

			String indentString = getIndentString("  ", level);
			Element element = view.getElement();

			// dump information about this view into result
			pw.print(indentString + "<" + element.getName() + " view=" + view.getClass().getName());
			pw.print(expandAttributes(view.getAttributes()));

			if (view.isVisible()) {
				pw.print(" span={" + view.getMinimumSpan(View.X_AXIS) + "~" + view.getMaximumSpan(View.X_AXIS) + ", " + 
								   view.getMinimumSpan(View.Y_AXIS) + "~" + view.getMaximumSpan(View.Y_AXIS) + "}");
			} else {
				pw.print(" invisible");
			}

			pw.print(" startOffset=" + view.getStartOffset());
			pw.print(" endOffset=" + view.getEndOffset());

			// Text is read only for visible leaf views, and a BadLocationException drops it
			// silently.
			if (view.isVisible() && element.isLeaf()) {
				try {
					String content = view.getDocument().getText(view.getStartOffset(), view.getEndOffset() - view.getStartOffset());
					int cr = -1;
					while ((cr = content.indexOf('\n')) >= 0) {
						content = new StringBuffer(content).replace(cr, cr+1, "\\n").toString();
					}
					pw.print(" content = \"" + content + "\"");
				} catch (BadLocationException ble) {}
			}

			SizeRequirements hReq = new SizeRequirements((int)view.getMinimumSpan(View.X_AXIS), (int)view.getPreferredSpan(View.X_AXIS),	(int)view.getMaximumSpan(View.X_AXIS), view.getAlignment(View.X_AXIS));
			SizeRequirements vReq = new SizeRequirements((int)view.getMinimumSpan(View.Y_AXIS), (int)view.getPreferredSpan(View.Y_AXIS),	(int)view.getMaximumSpan(View.Y_AXIS), view.getAlignment(View.Y_AXIS));
			pw.print(", hReq=" + hReq + ", vReq=" + vReq);
			pw.print(", #childViews=" + view.getViewCount());

			if (view.getViewCount() != 0) {
				pw.println(">");
				for (int i = 0, viewCount = view.getViewCount(); i < viewCount; i++) {
					View child = view.getView(i);
					Rectangle childAllocation = view.getChildAllocation(i, viewRect).getBounds();
					String childDump = expandView(child, level + 1, childAllocation);
					pw.println(childDump);
				}
				pw.print(indentString + "</" + element.getName() + ">");
			} else {
				pw.print(">");
			}

			result.append(writer.toString());
			result.append(", viewRect=" + viewRect);

			return result.toString();
		}
		private static String getIndentString(String indent, int level) {
			if (indent == null) {
				indent = "  ";
			}
			StringBuffer result = new StringBuffer();
			for (int i = 0, ii = level; i < ii; i++) {
				result.append(indent);
			}
			return result.toString();
		}
	}
}
