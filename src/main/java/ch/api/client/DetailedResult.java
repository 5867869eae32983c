/*
 * Extends BaseResult with a description, a numeric code, a count and detail text, and renders them
 * as a multi-line report. A static initializer fills an eleven-entry string table once, when the
 * class loads. toString takes its labels and framing from that table and adds the library name and
 * version from Constants. Both copy methods delegate to the inherited copy and cast the result
 * back to this class.
 */
package ch.api.client;

public final class DetailedResult
extends BaseResult {
    /**
     * Eleven label and framing strings at indexes 0 through 10; the static block fills them once
     * and only toString reads them.
     */
    private static final String[] strings;

    // Unmasks each literal with a five-character XOR key and stores it according to the current state.
    static {
        // Sized to hold exactly the eleven entries the state machine below writes.
        String[] values = new String[11];
        int index = 0;
        String encoded = "";
        // Starting at -1 sends the first finished string to the default branch, which writes index
        // 0 and moves to state 0.
        int state = -1;
        // Each pass of this loop turns one literal into one string. A pass ends with continue
        // outer for the next literal, or with break outer after the last one.
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int skipDecode;
            // Literals longer than one character start in the check branch; shorter ones start by
            // transforming the character at pos.
            if (length <= 1) {
                skipDecode = 0;
            } else {
                skipDecode = 1;
            }
            while (true) {
                // Transform branch: it handles exactly one character, then switches to the check
                // branch.
                if (skipDecode == 0) {
                    int keyIndex = pos;
                    char[] target = chars;
                    while (true) {
                        char c = target[pos];
                        int key;
                        // The key depends on the position modulo 5, so positions 0, 5 and 10 share
                        // one key, positions 1, 6 and 11 share the next, and so on.
                        switch (keyIndex % 5) {
                            case 0: {
                                key = 56;
                                break;
                            }
                            case 1: {
                                key = 44;
                                break;
                            }
                            case 2: {
                                key = 70;
                                break;
                            }
                            case 3: {
                                key = 90;
                                break;
                            }
                            default: {
                                key = 104;
                                break;
                            }
                        }
                        target[pos] = (char)(key ^ c);
                        pos = keyIndex + 1;
                        // For a non-empty array the inner loop exits after one character, leaving
                        // pos one past the character just handled.
                        if (length != 0) {
                            break;
                        }
                        target = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    skipDecode = 1;
                    continue;
                }
                // Once pos reaches the end, every character has been processed, so the string is
                // interned and stored.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // Each state stores the value at the current index, then advances index and
                    // state by one. Traced: default writes slot 0, state 0 writes 1, and so on
                    // until state 9 writes slot 10 and stops.
                    switch (state) {
                        case 0: {
                            values[index] = value;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        }
                        case 1: {
                            values[index] = value;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        }
                        case 2: {
                            values[index] = value;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        }
                        case 3: {
                            values[index] = value;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue outer;
                        }
                        case 4: {
                            values[index] = value;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue outer;
                        }
                        case 5: {
                            values[index] = value;
                            index = 7;
                            encoded = "";
                            state = 6;
                            continue outer;
                        }
                        case 6: {
                            values[index] = value;
                            index = 8;
                            encoded = "";
                            state = 7;
                            continue outer;
                        }
                        case 7: {
                            values[index] = value;
                            index = 9;
                            encoded = "";
                            state = 8;
                            continue outer;
                        }
                        case 8: {
                            values[index] = value;
                            index = 10;
                            encoded = "";
                            state = 9;
                            continue outer;
                        }
                        case 9: {
                            values[index] = value;
                            break outer;
                        }
                        default: {
                            values[index] = value;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                        }
                    }
                }
                // Characters remain, so control returns to the transform branch for the character
                // at pos.
                skipDecode = 0;
            }
        }
        // Assigned only after the loop has filled all eleven slots.
        strings = values;
    }

    /**
     * Public mutable fields; the constructor sets them and toString prints them in the order
     * description, code, count, detail.
     */
    public String description;
    public int code;
    public int count;
    public String detail;

    /**
     * Passes type and message to BaseResult and stores the four extra fields as given, without
     * validating any of them.
     */
    public DetailedResult(PaymentItem type, String message, String description, int code, int count, String detail) {
        super(type, message);
        this.description = description;
        this.code = code;
        this.count = count;
        this.detail = detail;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(strings[10]);
        // Framing comes first, then one line with the library name and version between table
        // labels. Each later line is built as strings[4], then a label, a value and a newline; for
        // example, a code of 42 produces a line ending in 42 followed by a newline.
        stringBuilder.append(strings[4]).append(strings[0]).append(Constants.libraryName).append(strings[3]).append(Constants.libraryVersion).append(strings[2]);
        // alias is inherited from BaseResult; StringBuilder.append prints a null field as the text
        // null.
        stringBuilder.append(strings[4]).append(strings[8]).append(this.alias).append("\n");
        stringBuilder.append(strings[4]).append(strings[5]).append(this.description).append("\n");
        stringBuilder.append(strings[4]).append(strings[1]).append(this.code).append("\n");
        stringBuilder.append(strings[4]).append(strings[7]).append(this.count).append("\n");
        stringBuilder.append(strings[4]).append(strings[6]).append(this.detail).append("\n");
        return stringBuilder.append(strings[9]).toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The cast assumes super.copy() returns a DetailedResult; any other runtime type raises
        // ClassCastException.
        return (DetailedResult)super.copy();
    }

    @Override
    public BaseResult copyResult() {
        // Same copy as clone, but typed as BaseResult and declaring no checked exception, so
        // callers need no try block.
        return (DetailedResult)super.copy();
    }
}
