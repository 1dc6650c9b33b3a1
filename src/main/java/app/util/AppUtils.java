/*
 * Static Android helpers that render a view into a bitmap, hash a package's signing certificates
 * or a string with SHA-256 into Base64, and show a dialog that fires a callback if it is still
 * open after a delay. Three mod-11 check-digit validators share one weighting loop and differ only
 * in which characters form the payload and the check digit.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.lanmedor.sdk.irankish.rahyab.api.DataCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public
class AppUtils {
    static {
        char[] persianNumbers =
                new char[]{'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
        char[] englishNumbers =
                new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };
    }

    public static Bitmap captureView(View v) {
        // UNSPECIFIED lets the view report its natural size, and layout must follow before draw; a
        // zero measured width or height makes createBitmap throw.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(),
                v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(c);
        return b;
    }

    @SuppressLint("PackageManagerGetSignatures")
    public static String getSignatureHash(String packageName, PackageManager pm) {
        String key = "";
        try {
            String getPackageName = packageName;

            // Retriving package info
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName,
                    PackageManager.GET_SIGNATURES);

            Signature[] signatures = packageInfo.signatures;
            // Each signature overwrites key, so with several signers only the last one's hash is
            // returned; on any caught exception, key keeps its initial value.
            for (Signature signature : signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                messageDigest.update(signature.toByteArray());

                // Flag 0 is Base64.DEFAULT, so the result ends with a newline.
                key = new String(android.util.Base64.encode(messageDigest.digest(), 0));
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
        return key;
    }

    public static void showDialogWithTimeout(Activity activity, Dialog dialog,
            DataCallback cb) {
        try {
            if (!dialog.isShowing()) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();

                    }
                });
                // The no-argument Handler binds to the calling thread's Looper, so this method
                // must be called from a thread that has one; the callback fires only if the dialog
                // is still showing after 15 seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null && dialog.isShowing()) {
                            cb.onDataInserted();

                        }
                    }

                }, 15000);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Mod-11 check: last digit against weights 2..7 applied from the right
    public static boolean isValidNationalCode(String str) {
        int intRet;
        String sub;
        long sum;
        int i, rem, mod, pos;

        // A non-digit throws NumberFormatException and an empty string throws
        // StringIndexOutOfBoundsException; a single digit leaves an empty payload with sum 0, so
        // only 0 passes.
        intRet = Integer.parseInt(str.substring(str.length() - 1, str.length()));
        sub = str.substring(0, str.length() - 1);
        sum = pos = 0;

        for (i = sub.length() - 1; i >= 0; i--) {
            pos++;
            // Weights cycle 2 to 7 starting from the rightmost payload digit. For 0000000019,
            // payload digit 1 gets weight 2, giving sum 2 and remainder 2, so the expected check
            // digit is 11 - 2 = 9 and the code passes.
            sum = sum + Integer.parseInt(sub.substring(i, i + 1)) * ((pos - 1) % 6 + 2);
        }
        rem = (int) (sum % 11);
        // Remainders 0 and 1 both require check digit 0.
        mod = (rem > 1) ? (byte) (11 - rem) : 0;

        return intRet == mod;
    }

    // Same mod-11 check applied to the two parts joined together
    public static boolean isValidJoinedCode(String str1, String str2) {
        // Validation runs on the concatenation, so the check digit is the last character of str2,
        // or of str1 when str2 is empty.
        String str = str1 + str2;
        int intRet;
        String sub;
        long sum;
        int i, rem, mod, pos;

        intRet = Integer.parseInt(str.substring(str.length() - 1, str.length()));
        sub = str.substring(0, str.length() - 1);
        sum = pos = 0;

        for (i = sub.length() - 1; i >= 0; i--) {
            pos++;
            sum = sum + Integer.parseInt(sub.substring(i, i + 1)) * ((pos - 1) % 6 + 2);
        }
        rem = (int) (sum % 11);
        mod = (rem > 1) ? (byte) (11 - rem) : 0;

        return intRet == mod;
    }

    // Mod-11 check where the check digit is second to last and the last character is ignored
    public static boolean isValidTwoDigitCheck(String str) {
        int intRet;
        String sub;
        long sum;
        int i, rem, mod, pos;

        // The check digit is the second-to-last character and the payload is everything before it,
        // so the string needs at least two characters.
        intRet = Integer.parseInt(str.substring(str.length() - 2, str.length() - 1));
        sub = str.substring(0, str.length() - 2);
        sum = pos = 0;

        for (i = sub.length() - 1; i >= 0; i--) {
            pos++;
            sum = sum + Integer.parseInt(sub.substring(i, i + 1)) * ((pos - 1) % 6 + 2);
        }
        rem = (int) (sum % 11);
        mod = (rem > 1) ? (byte) (11 - rem) : 0;

        return intRet == mod;
    }

    public static String sha256Base64(String toHash) throws NoSuchAlgorithmException {

        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // getBytes uses the platform default charset, and Base64.DEFAULT output ends with a
        // newline.
        md.update(toHash.getBytes());

        String base64 = Base64.encodeToString(md.digest(), Base64.DEFAULT);

        return base64;
    }

}
