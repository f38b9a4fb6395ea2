/*
 * Runs the sample's main twice while capturing System.out, the second time after removing the JPEG
 * reader from ImageIO's default registry, then compares all the printed text; the finally block
 * restores the real stream.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;

import org.junit.jupiter.api.Test;

class SampleTest {
    @Test
    void printsBarcodeOfFileAndBufferedImage() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            BarcodeReaderTest.main(new String[0]);
            // Without a JPEG reader the buffered image lists nothing.
            IIORegistry.getDefaultInstance().deregisterServiceProvider(
                    ImageIO.getImageReadersByFormatName("jpeg").next().getOriginatingProvider());
            BarcodeReaderTest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The second run still decodes by file, but ImageIO.read yields null, so nothing follows
        // its last heading.
        String line = "Recognized barcode: 5901234123457\n", read = "Read file.\n" + line + "Read buffered image.\n";
        assertEquals(read + line + read, printed.toString());
    }
}
