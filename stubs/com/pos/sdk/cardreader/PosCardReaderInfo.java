// Stand-in for the POS terminal service's card reader description (a parcelable of the device
// service), which is not served: the terminal never fills one in here.
package com.pos.sdk.cardreader;

public class PosCardReaderInfo {
}
