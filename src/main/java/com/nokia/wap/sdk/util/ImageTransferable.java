package com.nokia.wap.sdk.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

/**
 * Carries an image through the clipboard, in the standard image flavor so other programs can
 * take it too.
 */
public class ImageTransferable implements Transferable
{
    /** The flavor of the image; getTransferData returns the BufferedImage itself. */
    public static final DataFlavor BufferedImageFlavor = DataFlavor.imageFlavor;

    private final BufferedImage image;

    public ImageTransferable(BufferedImage image)
    {
        this.image = image;
    }

    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException
    {
        if (!isDataFlavorSupported(flavor))
        {
            throw new UnsupportedFlavorException(flavor);
        }
        return image;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] { BufferedImageFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return BufferedImageFlavor.equals(flavor);
    }
}
