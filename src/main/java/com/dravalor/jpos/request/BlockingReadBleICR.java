/*
 * Reads one response from the shared port input stream within a time limit and copies the bytes
 * into the caller's array. readData resets startTime and starts a ReadStatusThread worker. It then
 * polls every 100 ms until the worker ends or timeOut ms pass, and interrupts the worker if it is
 * still running. The worker reads the same startTime and timeOut to set its own deadline. It hands
 * its bytes back through synchronized getters, and readData returns their count, or -1 when
 * nothing arrived.
 */
package com.dravalor.jpos.request;

import com.mimevo.jpos.request.RequestQueue;
import com.mimevo.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;

public class BlockingReadBleICR {
    private static final String TAG = "ReadICRThread RThread";

    private RequestQueue queue;
    private InputStream inputStream;
    private int timeOut;
    /**
     * Reset at the start of each read, so the worker's own deadline counts from when that read
     * began.
     */
    private long startTime = System.currentTimeMillis();

    /*
     * default timeOut : 4000 miliseconds
     */
    public BlockingReadBleICR() {
        this(4000); // 4 seconds
    }

    public BlockingReadBleICR(int timeOut) {
        this.timeOut = timeOut;
        queue = RequestQueue.getInstance();
        // The stream is taken once here, so the port must already be connected and published to
        // PortMediator before this object is built.
        inputStream = PortMediator.getInstance().getIs();
    }

    public int readData(byte[] icrResponse) throws InterruptedException {
        int rin = -1;
        startTime = System.currentTimeMillis();

        ReadStatusThread rt = new ReadStatusThread();
        Thread th = new Thread(rt);
        th.start();

        long wThreadStart = System.currentTimeMillis();
        while( th.isAlive() && ((System.currentTimeMillis() - wThreadStart) <= timeOut)) {  //wait until timeOut (ms) elapses or the thread ends
            Thread.sleep(100);
        }
        if (th.isAlive()) {
            th.interrupt();
        }

        // Only the worker's running total is read here; the bytes themselves are taken only when
        // the total is non-zero.
        rin = rt.getSize();

        // When no bytes arrived, the method pauses 100 ms more and reports -1 rather than 0.
        if (rin == 0) {
            Thread.sleep(100);
            rin = -1;
        } else {
            byte[] temp = rt.getBuffer();
            // The copy length is the worker's total, so icrResponse must hold at least that many
            // bytes or arraycopy throws.
            System.arraycopy(temp, 0, icrResponse, 0, rin);
        }

        return rin;
    }

    class ReadStatusThread implements Runnable {
        private byte[] readData;
        int totalrin = 0;
        /**
         * 2062 is 256 * 8 + 14, the same size as the worker's read buffer, so one full read fits
         * here.
         */
        byte[] finalBuffer = new byte[2062];

        @Override
        public void run() {
            final byte[] tempReadData = new byte[256 * 8 + 14];

            try {
                boolean isReading = true;

                Thread.sleep(100);

                while (isReading) {
                    // The worker reads only when bytes are already waiting, so read() is not left
                    // blocking after the caller stops waiting.
                    if (inputStream.available() > 0) {
                        int tmpreadsize = inputStream.read( tempReadData, 0,  tempReadData.length);
                        if (tmpreadsize > 0) {
                            setBuffer(tempReadData, 0, tmpreadsize);
                            totalrin += tmpreadsize;
                        }
                        // The worker returns after a single read, so bytes that arrive later stay
                        // in the stream for the next call.
                        return;
                    }else{
                        long readTime = System.currentTimeMillis();
                        // Deadline is measured from the start of the current readData call.
                        if( (readTime-startTime) > timeOut ){
                            isReading = false;
                        }
                        // Between checks the worker sleeps 125 ms, so it notices its deadline up
                        // to about 125 ms late.
                        Thread.sleep(125);
                    }
                }
            } catch (IOException ex) {
            } catch (final InterruptedException e) {

            }
        }

        public synchronized byte[] getBuffer() {
            return finalBuffer;
        }

        public synchronized int getSize() {
            return totalrin;
        }

        /**
         * The chunk is copied into finalBuffer at offset totalrin, and run() raises totalrin only
         * after this returns, so each chunk lands after the previous one.
         */
        public synchronized void setBuffer(byte[] data, int offset, int size) {
            readData = new byte[size - offset];
            System.arraycopy(data, offset, readData, 0, size);
            System.arraycopy(readData, 0, finalBuffer, totalrin, readData.length);
        }
    }

}
