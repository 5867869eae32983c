package com.albedor.android.wemlin.tickets.migration.convert;

/**
 * Converts a {@code T}, a {@code K} or an object of their subclasses to a {@code V}.
 */
public abstract class DataConverter<T, K, V> {
    /**
     * Performs the conversion from the old data to a {@code V}.
     *
     * @param object a {@code T}, {@code K} or subclass object
     * @return new object as a result of the conversion of the {@code T} or {@code K} object.
     * @throws ConversionException Thrown when object cannot be converted.
     */
    public V convert(Object object) throws ConversionException {
        // Null is returned only if an overriding reportObjectCanNotBeHandledByThisConverter
        // returns instead of throwing.
        V result = null;
        // The first family is tested first, so an object matching both predicates always goes to
        // convert1. A null object matches neither and fails in the report method with a
        // NullPointerException.
        if (shouldConvert1(object)) {
            result = convert1((T) object);
        } else if (shouldConvert2(object)) {
            result = convert2((K) object);
        } else {
            reportObjectCanNotBeHandledByThisConverter(object);
        }

        return result;
    }

    public abstract boolean shouldConvert1(Object ticket);

    public abstract boolean shouldConvert2(Object ticket);

    public abstract V convert1(T old) throws ConversionException;

    public abstract V convert2(K old) throws ConversionException;

    public void reportObjectCanNotBeHandledByThisConverter(Object object) {
        // An input of the wrong type is a programming error, so it throws an unchecked exception
        // rather than ConversionException.
        throw new IllegalArgumentException("Class " + object.getClass() + " can not be handled with this converter: " + this.getClass().getName());
    }
}
