/*
 * Wraps a native barcode-recognition library: loading the class loads the jsdtbarcode library, the
 * constructor creates a native instance from a license key, and finalization releases it. Callers
 * set the scan rectangle, the symbology mask and the read directions, then call one read method on
 * an RGB buffer, a BufferedImage or a file. They then fetch results by index below
 * getResultsCount(). The native side keeps its instance handle in m_nRF.
 */
package sdt.brc;

import java.awt.image.BufferedImage;

public class BarcodeReader {
    
    static {
        // Runs once at class initialization; if the library cannot be found, loading the class
        // fails with UnsatisfiedLinkError, so no instance can be built.
        System.loadLibrary("jsdtbarcode");
    }
    
    public BarcodeReader(String licenseKey){
        initInstance(licenseKey);
    }
    
    @Override
    public void finalize() {
        // The garbage collector calls this at most once before reclaiming the object, and it is
        // the only place here that releases the native instance.
        destroyInstance();
    }
    
    private native void initInstance(String licenseKey);
    private native void destroyInstance();
    
    public native void setActiveScanRectangle(int nLeft, int nTop, int nRight, int nBottom);
    public native void setReadInputTypes(long nInputTypes);
    public native void setReadInputDirections(long nInputDirections);
    public native int readRGBImageBuffer(byte[] pucImage, int nWidth, int nHeight, int nStride);
    public native int readBufferedImage(BufferedImage image);
    public native int readFile(String strFileName, int nInputFileType);
    public native int getResultsCount();
    public native BarcodeReaderResult getResultAt(int nIndex);
    
    // Native instance handle, accessed by the native library
    private long m_nRF;
    
    /**
     * Symbology flags are distinct powers of two, so they can be ORed into the mask for
     * setReadInputTypes. ALL_1D (7405567) is CODABAR through UPCB (65535) plus MSI, UPCE and
     * PHARMACODE, and ALL_2D (917504) is DATAMATRIX + PDF417 + QRCODE.
     */
    public static int SDTBARCODE_UNKNOWN = 0;
    public static int SDTBARCODE_CODABAR = 1;
    public static int SDTBARCODE_CODE128 = 2;
    public static int SDTBARCODE_CODE32 = 4;
    public static int SDTBARCODE_CODE39 = 8;
    public static int SDTBARCODE_CODE93 = 16;
    public static int SDTBARCODE_CODE11 = 32;
    public static int SDTBARCODE_EAN13 = 64;
    public static int SDTBARCODE_EAN8 = 128;
    public static int SDTBARCODE_EAN5 = 256;
    public static int SDTBARCODE_I2OF5 = 512;
    public static int SDTBARCODE_PATCH_CODE = 1024;
    public static int SDTBARCODE_POSTNET = 2048;
    public static int SDTBARCODE_PLUS2 = 4096;
    public static int SDTBARCODE_PLUS5 = 8192;
    public static int SDTBARCODE_UPCA = 16384;
    public static int SDTBARCODE_UPCB = 32768;
    public static int SDTBARCODE_MSI = 1048576;
    public static int SDTBARCODE_UPCE = 2097152;
    public static int SDTBARCODE_PHARMACODE = 4194304;
    public static int SDTBARCODE_ALL_1D = 7405567;
    public static int SDTBARCODE_INTELLIMAIL = 65536;
    public static int SDTBARCODE_DATAMATRIX = 131072;
    public static int SDTBARCODE_PDF417 = 262144;
    public static int SDTBARCODE_QRCODE = 524288;
    public static int SDTBARCODE_ALL_2D = 917504;
    
    /**
     * File-type codes are sequential values, not bits, so pass exactly one to readFile.
     */
    public static int SDTINPUT_FILETYPE_BMP = 1;
    public static int SDTINPUT_FILETYPE_JPEG = 2;
    public static int SDTINPUT_FILETYPE_PNG = 3;
    public static int SDTINPUT_FILETYPE_TIFF = 4;
    public static int SDTINPUT_FILETYPE_PDF = 5;
    
    /**
     * Direction bits combine like the symbology flags; ALL is 0xF, that is 1|2|4|8.
     */
    public static int SDTREADDIRECTION_LTR = 1;
    public static int SDTREADDIRECTION_RTL = 2;
    public static int SDTREADDIRECTION_TTB = 4;
    public static int SDTREADDIRECTION_BTT = 8;
    public static int SDTREADDIRECTION_ALL= 0xF;
    
}
