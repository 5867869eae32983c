package ch.melrivel.payment.sdk;

/**
 * The outcome of a Melrivel app switch.
 */
public enum MelrivelPayResult {
    TW_B_SUCCESS,
    TW_B_ERROR,
    TW_B_APP_NOT_INSTALLED,
    TW_T_CODE_FORMAT_INVALID,
    TW_ANDROID_RESULT_HANDLER_IS_NULL;

    /**
     * One mutable static shared by all constants, not a value of each result.
     */
    public static int state;
}
