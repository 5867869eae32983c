/*
 * Serializable base holding a key and a title for item records.
 */
package ch.tickets.core.api.shared.model.item.data;

import java.io.Serializable;

public class BaseItem implements Serializable {

	public String key;
	public String title;

}
