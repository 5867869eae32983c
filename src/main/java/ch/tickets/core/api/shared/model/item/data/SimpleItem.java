/*
 * Item record that adds a single code string to key and title.
 */
package ch.tickets.core.api.shared.model.item.data;

public final class SimpleItem extends BaseItem {

	public String code;

}
