/*
 * Byte constants name WTLS algorithm and mode choices, and static native methods read or set those
 * choices for one connection, given as an int. Setters return a boolean from native code, and
 * getters return a byte. Nothing is kept on the Java side, so every call goes straight to the
 * native layer.
 */
package com.nokia.comm.wap.wps;

public class Wtls {

    /* PublicKeyAlgorithm values */
    public static final byte PKA_Rsa = 0;
    public static final byte PKA_DiffieHellman = 1;
    public static final byte PKA_EllipticCurve = 2;
    /* KeyExchangeAlgorithm values */
    public static final byte KEA_Rsa = 0;
    public static final byte KEA_RsaAnon = 1;
    public static final byte KEA_DhAnon = 2;
    public static final byte KEA_EcdhAnon = 3;
    /* KeyExchangeSuite values */
    public static final byte KES_Null = 0;
    public static final byte KES_SharedSecret = 1;
    public static final byte KES_DHAnon = 2;
    public static final byte KES_DHAnon512 = 3;
    public static final byte KES_DHAnon768 = 4;
    public static final byte KES_RsaAnon = 5;
    public static final byte KES_RsaAnon512 = 6;
    public static final byte KES_RsaAnon768 = 7;
    public static final byte KES_Rsa = 8;
    public static final byte KES_Rsa512 = 9;
    public static final byte KES_Rsa768 = 10;
    public static final byte KES_EcdhAnon = 11;
    public static final byte KES_EcdhAnon113 = 12;
    public static final byte KES_EcdhAnon131 = 13;
    public static final byte KES_EcdhEcdsa = 14;
    /* BulkCipherAlgorithm values */
    public static final byte BULK_Null = 0;
    public static final byte BULK_Rc5_cbc_40 = 1;
    public static final byte BULK_Rc5_cbc_56 = 2;
    public static final byte BULK_Rc5_cbc = 3;
    public static final byte BULK_Des_cbc_40 = 4;
    public static final byte BULK_Des_cbc = 5;
    public static final byte BULK_3Des_cbc_ede = 6;
    public static final byte BULK_Idea_cbc_40 = 7;
    public static final byte BULK_Idea_cbc_56 = 8;
    public static final byte BULK_Idea_cbc = 9;
    /* MacAlgorithm values */
    public static final byte MAC_Sha_0 = 10;
    public static final byte MAC_Sha_40 = 11;
    public static final byte MAC_Sha_80 = 12;
    public static final byte MAC_Sha = 13;
    public static final byte MAC_Sha_xor_40 = 14;
    public static final byte MAC_Md5_40 = 15;
    public static final byte MAC_Md5_80 = 16;
    public static final byte MAC_Md5 = 17;
    /* IdentifierType values */
    public static final byte IDT_Null = 0;
    public static final byte IDT_Text = 1;
    public static final byte IDT_Binary = 2;
    public static final byte IDT_KeyHashSha = 3;
    public static final byte IDT_X509Name = 4;
    /* SequenceNumberMode values */
    public static final byte SNM_NotUsed    = 0; // no Sequence Number
    public static final byte SNM_Implicite  = 1; // Sequence Number is counted in peers and not sent along with the record
    public static final byte SNM_Explicite  = 2; // Sequence Number is not counted but sent along with the record
    
    /**
     * Each getter takes only the connection id; the byte comes directly from native code without
     * any range check here.
     */
    public native static byte wtlsGetBulkAlgorithm(int conn);
    public native static byte wtlsGetKeyRefresh(int conn);
    public native static byte wtlsGetMacAlgorithm(int conn);
    public native static byte wtlsGetSequenceNumberMode(int conn);
    public native static boolean wtlsSetCipherSuite(int conn,byte suite[]);
    public native static boolean wtlsSetKeyRefresh(int conn,byte refresh);
    /**
     * kes, pka and kea are ints although the constants above are bytes, so a KES_, PKA_ or KEA_
     * value widens without a cast.
     */
    public native static boolean wtlsSetKeyExchangeSuite(int conn,int kes,int pka,
							 int kea, byte identifier[]);
    public native static boolean wtlsSetRecordLengthUsage(int conn,boolean use);
    public native static boolean wtlsSetSequenceNumberMode(int conn,byte mode);
    /**
     * secret is passed as given; no length or content check is made in Java.
     */
    public native static boolean wtlsSetSharedSecret(int conn,byte secret[]);
}
