/*
 * Demonstrates decoding 1D barcodes from one image file two ways with a single configured
 * BarcodeReader: first by passing the path to readFile, then by loading the file with ImageIO and
 * passing the BufferedImage to readBufferedImage. After each positive return, results are read by
 * asking for the count and then fetching each index, skipping null entries.
 */
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import sdt.brc.BarcodeReader;
import sdt.brc.BarcodeReaderResult;

@SuppressWarnings("unused")
public class BarcodeReaderTest {
    public static void main(String[] args) {

        BarcodeReader reader = new BarcodeReader("License Key");

        if (reader != null) {
            try {
                // The direction flags are combined with bitwise OR, so both left-to-right and
                // right-to-left scans are requested.
                reader.setReadInputDirections(BarcodeReader.SDTREADDIRECTION_LTR |
                        BarcodeReader.SDTREADDIRECTION_RTL);

                reader.setReadInputTypes(BarcodeReader.SDTBARCODE_ALL_1D);


                //READ FILE
                System.out.println("Read file.");
                int result = 0;
                String filename = "../../images/EAN13.jpg";
                result = reader.readFile(filename, 0);
                if (result > 0) {
                    // The readFile return value is overwritten with the results count, which
                    // becomes the loop bound.
                    result = reader.getResultsCount();
                    for (int idx = 0; idx < result; idx++) {
                        BarcodeReaderResult res = reader.getResultAt(idx);
                        if (res != null) {
                            String value = res.getValue();
                            System.out.println("Recognized barcode: " + value);
                        }
                    }
                }

                //READ BUFFERED IMAGE
                System.out.println("Read buffered image.");
                BufferedImage bImage = null;
                try {
                    // ImageIO.read returns null when no installed reader can decode the file,
                    // which leaves bImage null just as the catch does.
                    bImage = ImageIO.read(new File(filename));
                } catch (Exception ioex) {
                    bImage = null;
                    System.out.println("File not found");
                }
                // Resetting here keeps the earlier positive file result from triggering a second
                // print loop when the image failed to load.
                result = 0;
                if (bImage != null) {
                    result = reader.readBufferedImage(bImage);
                }
                if (result > 0) {
                    int resultsCount = reader.getResultsCount();
                    for (int idx = 0; idx < resultsCount; idx++) {
                        BarcodeReaderResult res = reader.getResultAt(idx);
                        if (res != null) {
                            String value = res.getValue();
                            System.out.println("Recognized barcode: " + value);
                        }
                    }
                }


            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }


        reader = null;

        // Both calls are only requests to the JVM.
        System.gc();
        System.runFinalization();
    }
}
