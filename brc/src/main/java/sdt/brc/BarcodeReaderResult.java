/*
 * Holds one decoded barcode from getResultAt: its bytes and text, symbology name and code, read
 * direction and bounding coordinates.
 */
package sdt.brc;

public class BarcodeReaderResult {
    
    public byte[] getBinaryValue() {
        return binaryValue;
    }
    
    /**
     * Returns an empty string rather than null when no text is set; getTypeName follows the same
     * rule.
     */
    public String getValue() {
        String l_sRes = "";
        if(value!=null) {
            l_sRes = value;
        }
        return l_sRes;
    }
    
    public String getTypeName() {
        String l_sRes = "";
        if(typeName!=null){
            l_sRes = typeName;
        }
        return l_sRes;
    }
    
    private byte[] binaryValue;
    private String value;
    private String typeName;
    public long type;
    public long direction;
    public long left;
    public long top;
    public long right;
    public long bottom;
}
