import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SampleTest {
    @Test
    void printsBarcodeOfFileAndBufferedImage() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            BarcodeReaderTest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String line = "Recognized barcode: 5901234123457\n";
        assertEquals("Read file.\n" + line + "Read buffered image.\n" + line, printed.toString());
    }
}
