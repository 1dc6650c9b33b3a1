/*
 * A process-wide store that returns a random UUID key for each object put in and gives back the
 * object for that key. A single-permit semaphore makes puts and gets on the shared map run one at
 * a time.
 */
package leo.utils;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public class SafeBox {

    private static final HashMap<String, Object> safeBox = new HashMap<>();
    private static Semaphore lock = new Semaphore(1);

    public static String put(Object object) {
        String result = UUID.randomUUID().toString();

        try {
            lock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        safeBox.put(result, object);
        lock.release();

        return result;
    }

    public static Object get(String key) {
        try {
            lock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // An unknown key gives null, and a found entry stays in the map after it is read.
        if (safeBox.containsKey(key)) {
            Object result = safeBox.get(key);
            lock.release();
            return result;
        } else {
            lock.release();
            return null;
        }

    }
}
