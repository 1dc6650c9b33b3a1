package com.mimevo.jpos.printer;

import static org.junit.Assert.assertArrayEquals;

import com.mimevo.jpos.request.RequestQueue;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;

public class ESCPOSPrinterTest {

    private RequestQueue queue;

    @Before
    public void setUp() {
        queue = RequestQueue.getInstance();
        queue.clearQueue();
    }

    private byte[] drain() throws InterruptedException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (!queue.isEmpty()) {
            byte[] data = queue.dequeue().getRequestData();
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    @Test
    public void printTextCentredBoldThenCut() throws Exception {
        ESCPOSPrinter printer = new ESCPOSPrinter();
        printer.printText("Total 120\n", 1, 0x08, 0x11);
        printer.lineFeed(2);
        printer.cutPaper(false);

        assertArrayEquals(new byte[]{
                0x1B, 'X', 0x00,                 // UTF-8 mode off for ISO-8859-1
                0x1B, 'a', 1,                    // centre
                0x1D, '!', 0x11,                 // double width and height
                0x1B, 'E', 1,                    // bold
                'T', 'o', 't', 'a', 'l', ' ', '1', '2', '0', '\n',
                0x1B, '!', 0, 0x1B, 'E', 0, 0x1D, 'B', 0, 0x1B, '-', 0, 0x1B, 'a', 0,
                0x0A, 0x0A,
                0x1B, 0x6D                       // ESC m, the full cut of cutPaper(false)
        }, drain());
    }

    @Test
    public void printNormalTurnsJposEscapesIntoEscPos() throws Exception {
        ESCPOSPrinter printer = new ESCPOSPrinter();
        drain();
        printer.printNormal("\u001b|cA\u001b|bCHi\u001b|N\n");

        assertArrayEquals(new byte[]{
                0x1B, 'a', 1,
                0x1B, 'E', 1,
                'H', 'i',
                0x1B, '!', 0, 0x1D, '!', 0, 0x1B, 'E', 0, 0x1B, '-', 0, 0x1D, 'B', 0,
                '\n'
        }, drain());
    }
}
