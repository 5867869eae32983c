/*
 * Response carrying a background's name, animation type, parameter map and resource list, after
 * BaseResponse has validated status and message. equals, hashCode and toString work over these
 * four fields, and toString also puts the inherited status and message first.
 */
package com.albedor.android.wemlin.tickets.rest.response;

import java.util.List;
import java.util.Map;

public class BackgroundDetailsResponse extends BaseResponse {

    public final String name;
    private final String animationType;
    private final Map<String, String> parameters;
    public final List<BackgroundResource> resources;

    public BackgroundDetailsResponse(final String status, final String message, final String name, final String animationType, final Map<String, String> parameters,
                                     final List<BackgroundResource> resources) {
        super(status, message);
        this.name = name;
        this.animationType = animationType;
        this.parameters = parameters;
        this.resources = resources;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final BackgroundDetailsResponse that = (BackgroundDetailsResponse) o;
        // Two responses are equal when name, animationType, parameters and resources each match,
        // with two nulls counting as a match; status and message are not compared, and the
        // getClass check rules out subclass instances.
        return !(name != null ? !name.equals(that.name) : that.name != null) &&
                !(animationType != null ? !animationType.equals(that.animationType) : that.animationType != null) &&
                !(parameters != null ? !parameters.equals(that.parameters) : that.parameters != null) &&
                !(resources != null ? !resources.equals(that.resources) : that.resources != null);
    }

    @Override
    public int hashCode() {
        // Folds the same four fields with multiplier 31, a null field counting as 0; with only
        // name "a" (hash 97) set, the result is 97 × 31³ = 2889727.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (animationType != null ? animationType.hashCode() : 0);
        result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
        result = 31 * result + (resources != null ? resources.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BackgroundDetailsResponse{" +
                super.toString() +
                ", name='" + name + '\'' +
                ", animationType='" + animationType + '\'' +
                ", parameters=" + parameters +
                ", resources=" + resources +
                '}';
    }
}
