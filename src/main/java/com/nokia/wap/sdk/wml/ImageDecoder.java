package com.nokia.wap.sdk.wml;

import java.awt.Image;

/**
 * Interface to allow support for delayed decoding of images.
 */
public interface ImageDecoder {

    /**
     * Decode the given image data of the given MIME type.
     */
    public Image decode (byte[] data, String mimeType);
}
