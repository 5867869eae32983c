package com.albedor.android.wemlin.tickets.model2;

import java.io.Serializable;

/**
 * Represents a ticket code, made of a type and a payload.
 */
public class TicketCode implements Serializable {
	/**
	 * Type of the ticket code.
	 */
	public final String type;
    /**
     * Payload of the ticket code.
     */
    public final String payload;

	/**
	 * Constructor.
	 * @param typeArg type of the ticket code
     * @param payloadArg payload of the ticket code
	 */
	public TicketCode(final String typeArg, final String payloadArg) {
		this.type = typeArg;
		this.payload = payloadArg;
	}

	/**
	 * Constructor for inmodo codes.
     * @param payloadArg array of validation codes
	 */
	public TicketCode(final String[] payloadArg) {
		// Type is fixed for this constructor; only the payload varies.
		this.type = "inmodo";
		StringBuilder buffy = new StringBuilder();
		String[] validationStringCodeCodes = new String[payloadArg.length];
		// Codes are joined with commas and no trailing separator, so {"a","b"} gives "a,b" and an
		// empty array gives "".
		for (int i = 0; i < validationStringCodeCodes.length; i++) {
            validationStringCodeCodes[i] = payloadArg[i];
            // payload is the comma-separated list of the codes
            if (i != 0)
                buffy.append(",");
            buffy.append(validationStringCodeCodes[i]);
        }

		this.payload = buffy.toString();
	}

	@Override
	public String toString() {
		// The string has no closing bracket.
		return "["
			+ "type=" + this.type
			+ ", payload=" + this.payload;
	}

}
