/*
 * Serializable resource entry with a name, parameter map and data string, compared, hashed and
 * printed by value over all three fields.
 */
package com.albedor.android.wemlin.tickets.rest.response;

import java.io.Serializable;
import java.util.Map;

public class BackgroundResource implements Serializable {

    private final String name;
    public final Map<String, String> parameters;
    public final String data;

    public BackgroundResource(final String name, final Map<String, String> parameters, final String data) {
        this.name = name;
        this.parameters = parameters;
        this.data = data;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final BackgroundResource that = (BackgroundResource) o;
        // Each field matches when both sides are null or equals holds; the getClass check means a
        // subclass instance is never equal to this class.
        return !(name != null ? !name.equals(that.name) : that.name != null) &&
                !(parameters != null ? !parameters.equals(that.parameters) : that.parameters != null) &&
                !(data != null ? !data.equals(that.data) : that.data != null);

    }

    @Override
    public int hashCode() {
        // Combines name, parameters and data with multiplier 31, a null field counting as 0; with
        // only name "a" (hash 97) the result is 97 × 961 = 93217, and all-null fields give 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BackgroundResource{" +
                "name='" + name + '\'' +
                ", parameters=" + parameters +
                ", data='" + data + '\'' +
                '}';
    }
}
