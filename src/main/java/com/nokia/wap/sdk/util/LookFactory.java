/*
 * Hands out one shared instance each of the borders, fonts and code-view colors, and offers static
 * helpers for layout and display. convertByteCodeToString renders bytes as a hex dump, while
 * equalizeSize and getSmallestHeight derive sizes from components' minimum sizes. A private
 * viewport layout keeps a view's width through relayout. No method keeps state beyond the
 * constants created when the class loads.
 */
package com.nokia.wap.sdk.util;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.ViewportLayout;
import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;

public class LookFactory
{
  private static final CodeColorSet   codeColorSet   = new CodeColorSet();
  private static final SoftBevelBorder loweredBorder = new SoftBevelBorder(SoftBevelBorder.LOWERED);
  private static final SoftBevelBorder raisedBorder  = new SoftBevelBorder(SoftBevelBorder.RAISED);
  private static final Border          emptyBorder   = BorderFactory.createEmptyBorder(1, 1, 1, 1);
  private static final Border          wideBorder    = BorderFactory.createEmptyBorder(9, 9, 8, 8);
  private static final Font            boldFont      = new Font("sansserif", Font.BOLD, 12);
  private static final Font            codeFont      = new Font("monospaced", Font.PLAIN, 12);


  /**
   * Builds a hex dump with one line per 16 bytes: an 8-digit uppercase hex offset, the bytes as
   * two-digit hex with a '-' instead of a space before the ninth byte, then two spaces and the
   * bytes as characters. Null or empty input gives an empty string.
   */
  public static String convertByteCodeToString(byte[] in_code)
  {
    StringBuffer sb = new StringBuffer();

    if (in_code != null && in_code.length > 0)
    {
      // i runs one row ahead of the offset (i - 16 is the row start) and k counts rows, rounded
      // up. For example, 20 bytes give k = 2, and the second row, at offset 00000010, holds four
      // bytes and twelve three-space blanks, so its character column starts at the same place as
      // the first row's.
      for (int i = 16, j = 16, k = (in_code.length + 16 - 1)/16; 0 < k; k--, i += 16)
      {
        String s = Integer.toString(i-16, 16).toUpperCase();
        for ( int l = 8 - s.length(); l > 0; l--)
        {
          sb.append("0");
        }
        sb.append(s).append(" ");
        StringBuffer sb_return = new StringBuffer();

        for ( int l = 0; l < j; l++)
        {
          int i3 = i - 16 + l;
          if (i3 < in_code.length)
          {
            if (l > 0 && l %8 == 0)
            {
              sb.append("-");
            }
            else
            {
              sb.append(" ");
            }
            s = Integer.toString( in_code[i3]&0xff, 16).toUpperCase();
            if ( (in_code[i3]&0xff) < 16)
            {
              sb.append("0");
            }
            sb.append(s);
            char ch = (char) (in_code[i3]&0xff);
            // ISO control characters, 0x00-0x1F and 0x7F-0x9F, print as '.'. Other bytes print as
            // the char with the same value.
            if (Character.isISOControl(ch))
            {
              sb_return.append(".");
            }
            else
            {
              sb_return.append(ch);
            }
          }
          else
          {
            sb.append("   ");
          }
        }
        sb.append("  ").append( sb_return.toString() ).append("\n");
      }
    }

    return sb.toString();
  }


  public static final Border emptyBorder()
  {
    return emptyBorder;
  }


  /**
   * When in_width is not -1, both components get the larger of their two minimum widths plus
   * in_width; for example, minimums of 80 and 100 with in_width 10 give both 110. Otherwise each
   * keeps its own minimum width. Either way the preferred height becomes in_height.
   */
  public static final void equalizeSize(JComponent in_comp1, JComponent in_comp2, int in_width, int in_height)
  {
    Dimension dimMin1 = in_comp1.getMinimumSize();
    Dimension dimMin2 = in_comp2.getMinimumSize();

    if ( in_width != -1 )
    {
      Dimension dim = new Dimension();

      if ( dimMin1.width > dimMin2.width )
      {
        dim.width = dimMin1.width +in_width;
      }
      else
      {
        dim.width = dimMin2.width +in_width;
      }
      dim.height = in_height;
      in_comp1.setPreferredSize(dim);
      in_comp2.setPreferredSize(dim);
    }
    else
    {
      in_comp1.setPreferredSize(new Dimension(dimMin1.width, in_height));
      in_comp2.setPreferredSize(new Dimension(dimMin2.width, in_height));
    }
  }


  public static final CodeColorSet getCodeColorSet()
  {
    return codeColorSet;
  }


  /**
   * Returns the least minimum height among the non-null components, or -1 if all three are null.
   * While comparing, -1 also marks that no height has been taken yet.
   */
  public static final int getSmallestHeight(JComponent in_comp1, JComponent in_comp2, JComponent in_comp3)
  {
    Dimension dim1 = null;
    Dimension dim2 = null;
    Dimension dim3 = null;
    int height = -1;

    if (in_comp1 != null)
    {
      dim1 = in_comp1.getMinimumSize();
    }
    if (in_comp2 != null)
    {
      dim2 = in_comp2.getMinimumSize();
    }
    if (in_comp3 != null)
    {
      dim3 = in_comp3.getMinimumSize();
    }
    if (dim1 != null)
    {
      height = dim1.height;
    }
    if (dim2 != null && (height == -1 || dim2.height < height))
    {
      height = dim2.height;
    }
    if (dim3 != null && (height == -1 || dim3.height < height))
    {
      height = dim3.height;
    }

    return height;
  }


  public static final Font getStandardBoldFont()
  {
    return boldFont;
  }


  public static final Font getStandardCodeFont()
  {
    return codeFont;
  }


  public static final Border loweredBorder()
  {
    return loweredBorder;
  }


  public static final Border raisedBorder()
  {
    return raisedBorder;
  }


  public static class CodeColorSet
  {
    public final Color backgroundColor            = Color.white;
    public final Color foregroundColor            = Color.black;
    public final Color backgroundNonEditableColor = new Color(255, 255, 224);
    public final Color selectionColor             = Color.green.darker().darker();
    public final Color selectedTextColor          = Color.white;
  }


  /** A ViewportLayout that pretends a scrollable text area has
   *  WrapStyleWord=false
   */
  private static class ViewportLayoutNoWrap extends ViewportLayout
  {
    ViewportLayoutNoWrap()
    {
      super();
    }


    /**
     * Records the view width before the standard layout and restores it afterwards, so only the
     * view height the superclass computed is kept.
     */
    public void layoutContainer(Container parent)
    {
      JViewport view = (JViewport) parent;
      int width = view.getViewSize().width;
      super.layoutContainer(parent);
      view.setViewSize(new Dimension(width, view.getViewSize().height));
    }
  }


  public static final Border wideBorder()
  {
    return wideBorder;
  }
}
