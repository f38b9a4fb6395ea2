/*
 * Checks BarcodeReader on classpath fixtures: result counts, decoded values, result bounds, and
 * filtering by type, direction and scan rectangle. Each read replaces the reader's results, which
 * values() and getResultAt then inspect. JUnit makes a new test instance, and so a new reader, for
 * each test method, so settings do not carry between tests.
 */
package sdt.brc;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

// composed.png: CODE128 "ABC-123" upright, QRCODE "HELLO", CODE39 "TURN" turned a quarter clockwise.
class BarcodeReaderTest {
    BarcodeReader reader = new BarcodeReader("License Key");

    /**
     * getResource returns null for a missing fixture, so this throws NullPointerException instead
     * of returning a path.
     */
    static String path(String name) {
        return BarcodeReaderTest.class.getResource("/" + name).getPath();
    }

    /**
     * Joins the values in result index order with single spaces; trim drops the trailing space,
     * and no results give an empty string.
     */
    String values() {
        String values = "";
        for (int idx = 0; idx < reader.getResultsCount(); idx++) {
            values += reader.getResultAt(idx).getValue() + " ";
        }
        return values.trim();
    }

    @Test
    void readsFileOfEachLoader() {
        assertEquals(3, reader.readFile(path("composed.png"), 0));
        reader.readFile(path("ean8.tif"), 0);
        assertEquals("12345670", values());
        reader.readFile(path("dm.pdf"), 0);
        assertEquals("PDF-PAGE", values());
    }

    @Test
    void readsBufferedImage() throws Exception {
        assertEquals(3, reader.readBufferedImage(ImageIO.read(new File(path("composed.png")))));
        assertEquals("ABC-123 HELLO TURN", values());
        BarcodeReaderResult qr = reader.getResultAt(1);
        assertEquals(BarcodeReader.SDTBARCODE_QRCODE, qr.type);
        assertEquals("QRCODE", qr.getTypeName());
        assertArrayEquals("HELLO".getBytes(), qr.getBinaryValue());
        // Bounds are left, top, right, bottom, here an 84 by 84 square (374 - 290, 94 - 10).
        assertArrayEquals(new long[] {290, 10, 374, 94}, new long[] {qr.left, qr.top, qr.right, qr.bottom});
    }

    @Test
    void readsRgbBufferWithWideStride() throws Exception {
        BufferedImage image = ImageIO.read(new File(path("composed.png")));
        // Seven padding bytes end each row, so the reader must step rows by stride rather than by
        // 3 * width.
        int width = image.getWidth(), height = image.getHeight(), stride = 3 * width + 7;
        byte[] buffer = new byte[stride * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < 3 * width; x++) {
                // Byte x of a row is channel x % 3 of pixel x / 3, and shifts of 16, 8 and 0 pick
                // red, green and blue; x = 4 is pixel 1 shifted by 8, its green.
                buffer[y * stride + x] = (byte) (image.getRGB(x / 3, y) >> (16 - 8 * (x % 3)));
            }
        }
        assertEquals(3, reader.readRGBImageBuffer(buffer, width, height, stride));
    }

    @Test
    void readsOnlyChosenTypes() {
        reader.setReadInputTypes(BarcodeReader.SDTBARCODE_ALL_1D);
        reader.readFile(path("composed.png"), 0);
        assertEquals("ABC-123 TURN", values());
        reader.setReadInputTypes(BarcodeReader.SDTBARCODE_ALL_2D);
        reader.readFile(path("composed.png"), 0);
        assertEquals("HELLO", values());
    }

    @Test
    void readsOnlyChosenDirections() {
        reader.setReadInputDirections(BarcodeReader.SDTREADDIRECTION_LTR);
        reader.readFile(path("composed.png"), 0);
        assertEquals("ABC-123 HELLO", values());
        reader.setReadInputDirections(BarcodeReader.SDTREADDIRECTION_TTB);
        reader.readFile(path("composed.png"), 0);
        assertEquals("TURN", values());
        assertEquals(BarcodeReader.SDTREADDIRECTION_TTB, reader.getResultAt(0).direction);
    }

    @Test
    void readsOnlyInsideScanRectangle() {
        reader.setActiveScanRectangle(280, 100, 420, 270);
        reader.readFile(path("composed.png"), 0);
        assertEquals("TURN", values());
        assertEquals(316, reader.getResultAt(0).left);
        assertEquals(110, reader.getResultAt(0).top);
    }

    @Test
    void failedReadsReturnNegativeAndNoResults() {
        reader.readFile(path("composed.png"), 0);
        // Index 3 equals the count of three results, so both it and -1 are out of range.
        assertNull(reader.getResultAt(3));
        assertNull(reader.getResultAt(-1));
        // A failed read returns a negative value and also discards the results of the earlier
        // successful read.
        assertTrue(reader.readFile("missing.png", 0) < 0);
        assertEquals(0, reader.getResultsCount());
        reader.readFile(path("composed.png"), 0);
        // Ten bytes cannot hold ten rows of stride 30.
        assertTrue(reader.readRGBImageBuffer(new byte[10], 10, 10, 30) < 0);
        assertEquals(0, reader.getResultsCount());
    }
}
