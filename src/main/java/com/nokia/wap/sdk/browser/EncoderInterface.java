package com.nokia.wap.sdk.browser;

import java.net.URL;

/** The EncoderInterface is used as a common entry point into serveral encoders,
 * WML, WMLScript */
public interface EncoderInterface {
    /**
     * Converts the given source data into its binary form.
     * @param url the location of the source
     * @param charEnc the character encoding of the source
     * @param data the source data
     * @return the binary form of the data
     * @throws Exception on conversion errors
     */
    public byte[] convertToBinary(URL url, String charEnc, byte[] data)
        throws Exception;

    /**
     * Initializes the encoder.
     * @throws Exception on initialization errors
     */
    public void init() throws Exception;
}
