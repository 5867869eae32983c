/*
 * Item record adding a name, a description, a quantity and a maximum quantity.
 */
package ch.tickets.core.api.shared.model.item.data;

public final class ItemDetail extends BaseItem {

	public String name;
	public String description;

	public int quantity;
	public int maxQuantity;

}
