/*
 * Holds the shared retry limits and periods; RetrySecheduledTask reads the retry period and
 * maximum count from here.
 */
package com.dalbelix.saffron.Helper;

public class RetryUtils {
    public static final int MAX_ALLOWED_FAILED_VALIDATION_COUNT = 3;
    public static int RETRY_PERIOD_IN_MINUTES = 2;
    public static double RETRY_PERIOD_FOR_CHECK_INBOX_IN_MINUTES = 2;
    public static int MAX_RETRY_COUNT = 10;
}
