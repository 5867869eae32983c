/*
 * Declares an empty final class with no members.
 */
package com.albedor.android.wemlin.tickets.ui.service.device;

public final class ServicePlaceholder {
}
