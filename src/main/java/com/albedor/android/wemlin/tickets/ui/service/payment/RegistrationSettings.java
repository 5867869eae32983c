/*
 * Holds registration preferences backed by PreferenceStorage: acceptance, the receipt email,
 * whether that email is used, and monthly sending. Each getter loads its value from storage on
 * first call and caches it in a nullable field, where null means not yet loaded. Setters write
 * storage first and then the cache.
 */
package com.albedor.android.wemlin.tickets.ui.service.payment;

import com.albedor.android.girders.core.io.persistence.PreferenceStorage;

public final class RegistrationSettings {

    /**
     * Public and without a setter: assigning it directly changes only the cached value, which
     * isRegistrationAccepted then returns without touching storage.
     */
    public Boolean registrationAccepted;
    private String registrationEmail;
    private Boolean usesRegistrationEmail;
    private Boolean sendMonthly;

    public PreferenceStorage preferences = new PreferenceStorage();

    public final boolean isRegistrationAccepted() {
	    if (registrationAccepted == null) {
            // Missing keys default to false for the flags and to an empty string for the email.
            registrationAccepted = preferences.getBoolean("registrationAccept", false);
          }
	    return registrationAccepted;
	  }

	public final String getRegistrationEmail() {
	    if (registrationEmail == null) {
            registrationEmail = preferences.getString("registrationEmail", "");
          }
	    return registrationEmail;
	  }

	public final void setRegistrationEmail(String registrationEmail) {
	    preferences.putString("registrationEmail", registrationEmail);
	    this.registrationEmail = registrationEmail;
	  }

	public final boolean usesRegistrationEmailEnabled() {
	    if (usesRegistrationEmail == null) {
	        usesRegistrationEmail = preferences.getBoolean("usesRegistrationEmail", false);
	      }
	    return usesRegistrationEmail;
	  }

	public final void setUsesRegistrationEmail(boolean isSendPurchaseReceipts) {
	    preferences.putBoolean("usesRegistrationEmail", isSendPurchaseReceipts);
	    this.usesRegistrationEmail = isSendPurchaseReceipts;
	  }

	public final boolean isSendMonthly() {
	    if (sendMonthly == null) {
	        sendMonthly = preferences.getBoolean("sendMonthly", false);
	      }
	    return sendMonthly;
	  }

	public final void setSendMonthly(boolean isSendMonthlyPurchaseReceipts) {
	    this.preferences.putBoolean("sendMonthly", isSendMonthlyPurchaseReceipts);
	    this.sendMonthly = isSendMonthlyPurchaseReceipts;
	  }

}
