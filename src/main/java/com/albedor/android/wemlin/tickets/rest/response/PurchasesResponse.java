/*
 * Response to a purchase query holding the list of purchases; a failed or invalid status throws in
 * the base constructor before the list is set.
 */
package com.albedor.android.wemlin.tickets.rest.response;

import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;

import java.util.List;

/**
 * Rest response on purchase query.
 */
public final class PurchasesResponse extends BaseResponse {

    public final List<Purchase> purchases;

    public PurchasesResponse(final String status, final String message, final List<Purchase> purchases) {
        super(status, message);
        this.purchases = purchases;
    }

}
