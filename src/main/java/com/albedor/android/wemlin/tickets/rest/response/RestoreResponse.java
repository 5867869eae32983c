/*
 * Response telling whether a backup exists and whether restoring is possible, built only when the
 * base class accepts the status.
 */
package com.albedor.android.wemlin.tickets.rest.response;

public final class RestoreResponse extends BaseResponse {

    public final boolean hasBackup;
    public final boolean restorePossible;


    public RestoreResponse(final String status, final String message, final boolean hasBackup, final boolean restorePossible) {
        super(status, message);
        this.hasBackup = hasBackup;
        this.restorePossible = restorePossible;
    }

}
