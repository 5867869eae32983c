package ch.api.client;

import java.io.Serializable;

import ch.datatrans.payment.GooglePayConfig;
import ch.melrivel.payment.sdk.MelrivelEnvironment;

/**
 * How the process runs: alias registration, auto start, the page options and the options of the
 * methods that need their own (Google Pay, the Melrivel app switch, invoice).
 */
public final class RequestOptions implements Serializable {
    public boolean registerAlias;
    public boolean autoStart;
    public boolean legacy;
    public boolean emptyResult;
    public String clientId;
    public String authHeader;
    public String locale;
    public String signature;
    public transient Callback listener;
    public transient Callback callback;
    public transient GooglePayConfig walletOptions;
    public MelrivelEnvironment appSwitchOptions = MelrivelEnvironment.PROD;
    public Serializable invoiceOptions;
}
