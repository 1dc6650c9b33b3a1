/*
 * Stand-in for the hybrid terminal's contactless card reader (not served: no terminal here). It
 * opens, finds no card (search ends with error -1) and reads nothing.
 */
package app.device.cpos.hal.card;

public class ContactlessReader {

    public static final int NO_CARD = -1;

    public interface SearchListener {
        void onSearchResult(int eventId, int errorId);
    }

    public static class CardInfo {
        public byte[] uid;
    }

    private boolean open = false;

    public int open() {
        open = true;
        return 0;
    }

    public void search(int timeoutMs, SearchListener listener) {
        listener.onSearchResult(0, NO_CARD);
    }

    public int powerOn(byte[] atr) {
        return NO_CARD;
    }

    public int getCardType() {
        return 0;
    }

    public CardInfo getCardInfo() {
        return null;
    }

    public int readBlock(int addr, int blockNo, byte[] data) {
        return NO_CARD;
    }

    public int writeBlock(int addr, int blockNo, byte[] data) {
        return NO_CARD;
    }

    public int verifyPin(int sectorNo, int keyType, byte[] key) {
        return NO_CARD;
    }

    public int getStatus() {
        return open ? 0 : 242;
    }

    public void close() {
        open = false;
    }
}
