/*
 * Gathers Gson TypeAdapterFactory constants, each binding one adapter to a primitive type and its
 * boxed type, so both forms of a field use the same adapter.
 */
package meltefen;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.TypeAdapters;

/**
 * The lenient adapters of JsonModel's second parse, one factory per number/boolean type.
 */
public class SelfDefinedAdapters {

    /**
     * newFactory with two classes matches both int and Integer fields.
     */
    public static final TypeAdapterFactory FIRST_FACTORY = TypeAdapters.newFactory(int.class, Integer.class, new IntegerTypeAdapter());

    public static final TypeAdapterFactory SECOND_FACTORY = TypeAdapters.newFactory(long.class, Long.class, new LongTypeAdapter());

    public static final TypeAdapterFactory THIRD_FACTORY = TypeAdapters.newFactory(short.class, Short.class, new ShortTypeAdapter());

    public static final TypeAdapterFactory FOURTH_FACTORY = TypeAdapters.newFactory(byte.class, Byte.class, new ByteTypeAdapter());

    public static final TypeAdapterFactory FIFTH_FACTORY = TypeAdapters.newFactory(double.class, Double.class, new DoubleTypeAdapter());

    public static final TypeAdapterFactory SIXTH_FACTORY = TypeAdapters.newFactory(float.class, Float.class, new FloatTypeAdapter());

    public static final TypeAdapterFactory SEVENTH_FACTORY = TypeAdapters.newFactory(boolean.class, Boolean.class, new BooleanTypeAdapter());

    /**
     * Number gets a factory keyed on Number alone, because it has no primitive form.
     */
    public static final TypeAdapterFactory EIGHTH_FACTORY = TypeAdapters.newFactory(Number.class, new LazyNumberAdapter());
}
