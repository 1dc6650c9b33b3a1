/*
 * Wraps the device's contactless reader for the SDK facade as a lazily created singleton. init
 * takes the reader from SDKManager, opens it and starts an asynchronous card search. When a card
 * is found it powers the card on, logs its ATR and type, records the UID and fires
 * successCallback. Otherwise failureCallback receives the error code. The block read/write and PIN
 * methods forward to the same reader and return -999 until init has assigned it, so init must run
 * first.
 */
package com.lanmedor.sdk.hybrid.api;

import android.util.Log;

import app.common.sdk.core.util.HexUtils;
import app.device.cpos.hal.card.ContactlessReader;

class ContactlessCardManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile ContactlessCardManager instance = null;

    static ContactlessCardManager getInstance() {
        if (instance == null) {
            synchronized (ContactlessCardManager.class) {
                if (instance == null) {
                    instance = new ContactlessCardManager();
                }
            }
        }

        return instance;
    }

    /**
     * Stays "" until a detected card returns card info, and is not reset on a new search, so it
     * keeps the last card's UID.
     */
    private String cardUid = "";
    private ContactlessReader reader;

    int readBlock(int addr, int blockNo, byte[] data) {
        if (reader != null) {
            return reader.readBlock(addr, blockNo, data);
        }
        return -999;
    }

    /**
     * The reader is not closed while getStatus reports 242; the same check appears in
     * SDKManager.closeContactlessCardReader.
     */
    void close() {
        if (reader != null) {
            int status = reader.getStatus();
            if (status != 242)
                reader.close();
        }
    }

    /**
     * Requires SDKManager's core to be initialised, since the reader comes from it, and replaces
     * any earlier reader on each call. If open returns a negative value, failureCallback gets
     * -2000 and no search starts. detectCallback fires right after a successful open, before any
     * card is found.
     */
    void init(DataCallback detectCallback, DataCallback successCallback, DataCallback failureCallback) {

        reader = SDKManager.getContactlessReader();

        int status = reader.open();
        if (status >= 0) {

            detectCallback.onDataInserted();
            // search returns at once; every later step runs inside onSearchResult when the reader
            // reports.
            reader.search(60000, new ContactlessReader.SearchListener() {
                @Override
                public void onSearchResult(int eventId, int errorId) {
                    // errorId 0 means a card was found; any other value is forwarded unchanged to
                    // failureCallback.
                    if (errorId == 0) {
                        byte[] atr = new byte[256];
                        // powerOn fills a 256-byte buffer and returns the ATR length; only the
                        // first len bytes are logged, and nothing is logged when len is 0 or
                        // negative.
                        int len = reader.powerOn(atr);
                        Log.d("ContactlessCard",
                                "Power On ATR:" + ((len > 0) ? HexUtils.toHex(atr, len) : ""));
                        int cardType = reader.getCardType();

                        // card type codes as reported by the reader
                        switch (cardType) {
                            case 1:
                                Log.d("ContactlessCard", "Get Card Type: CLASSIC_MINI");
                                break;
                            case 2:
                                Log.d("ContactlessCard", "Get Card Type: CLASSIC_1K");
                                break;
                            case 3:
                                Log.d("ContactlessCard", "Get Card Type: CLASSIC_4K");
                                break;
                            case 4:
                                Log.d("ContactlessCard", "Get Card Type: UL_64");
                                break;
                            case 5:
                                Log.d("ContactlessCard", "Get Card Type: UL_192");
                                break;
                            case 6:
                                Log.d("ContactlessCard", "Get Card Type: MP_2K_SL1");
                                break;
                            case 7:
                                Log.d("ContactlessCard", "Get Card Type: MP_4K_SL1");
                                break;
                            case 8:
                                Log.d("ContactlessCard", "Get Card Type: MP_2K_SL2");
                                break;
                            case 9:
                                Log.d("ContactlessCard", "Get Card Type: MP_4K_SL2");
                                break;
                            case 256:
                                Log.d("ContactlessCard", "Get Card Type: B_CPU");
                                break;
                            default:
                                Log.d("ContactlessCard", "Get Card Type: A_CPU");
                                break;
                        }
                        ContactlessReader.CardInfo cardInfo = reader.getCardInfo();
                        // cardUid is updated only when getCardInfo returns non-null; otherwise the
                        // previous UID stays.
                        if (cardInfo != null) cardUid = HexUtils.toHexString(cardInfo.uid);

                        // This classification only logs. successCallback fires for every card
                        // type, and type 0 logs A_CPU in the switch above but takes the APDU
                        // branch here.
                        if ((cardType == 256)
                                || (cardType == 0)) {
                            Log.d("ContactlessCard", "It is ContactlessCardReaderIOApdu");
                        } else if ((cardType == 2)
                                || (cardType == 3)) {
                            Log.d("ContactlessCard", "It is ContactlessCardReaderIO_M1");
                        } else {
                            Log.d("ContactlessCard", "It is non defined ContactlessCardReaderIOApdu");
                        }
                        successCallback.onDataInserted();

                    } else
                        failureCallback.onDataInserted(errorId);

                }
            });

        } else
            failureCallback.onDataInserted(-2000);
    }

    /**
     * Returns -999 without a reader; otherwise returns the reader's own result code.
     */
    int verifyPin(int sectorNo, int keyType, byte[] key) {
        if (reader != null) {
            return reader.verifyPin(sectorNo, keyType, key);
        }

        return -999;
    }

    String getCardUid() {
        return cardUid;
    }

    /**
     * -1 matches SDKManager.STATUS_UNKNOWN, the value the facade returns when this manager itself
     * is missing.
     */
    int getStatus() {
        if (reader != null)
            return reader.getStatus();
        return -1;
    }

    int writeBlock(int addr, int blockNo, byte[] data) {
        if (reader != null) {
            return reader.writeBlock(addr, blockNo, data);
        }

        return -999;
    }

}
