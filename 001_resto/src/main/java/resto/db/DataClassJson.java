/*
 * Builds one shared Gson instance for data classes. Adapters cover Guid, Decimal and Date values.
 * A factory wraps the reflective adapter of every Entity subclass and keeps a per-thread depth
 * counter, so the outermost entity is written field by field and entities nested in it become id
 * strings. On reading, a string where an entity is expected is looked up through the EntityManager
 * from RSL, and an object is read field by field.
 */
package resto.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import resto.RSL;
import resto.utils.math.Decimal;

/**
 * The JSON form of data classes and entities: an entity inside another entity is written as its
 * id and read back from the entity manager; an entity met outside one is written whole. Guids are
 * strings, Decimals numbers and dates "yyyy-MM-dd'T'HH:mm:ss.SSS" in the server's time zone
 * ("yyyy-MM-dd'T'HH:mm:ss" and "yyyy-MM-dd" are read too).
 */
public final class DataClassJson {
    /**
     * Number of entity writes in progress on this thread; above zero, the writer is inside an
     * entity. A ThreadLocal keeps parallel serializations on different threads apart.
     */
    private static final ThreadLocal<Integer> ENTITY_DEPTH = ThreadLocal.withInitial(() -> 0);

    public static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(Guid.class, new TypeAdapter<Guid>() {
                @Override
                public void write(JsonWriter out, Guid value) throws IOException {
                    out.value(value == null ? null : value.toString());
                }

                @Override
                public Guid read(JsonReader in) throws IOException {
                    return readNull(in) ? null : Guid.parse(in.nextString());
                }
            })
            .registerTypeAdapter(Decimal.class, new TypeAdapter<Decimal>() {
                @Override
                public void write(JsonWriter out, Decimal value) throws IOException {
                    out.value(value == null ? null : value.toBigDecimal());
                }

                @Override
                public Decimal read(JsonReader in) throws IOException {
                    // JsonReader.nextString also accepts a number token and returns its text, so
                    // the value reaches BigDecimal exactly and never passes through double.
                    return readNull(in) ? null : Decimal.valueOf(new BigDecimal(in.nextString()));
                }
            })
            .registerTypeHierarchyAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date value) throws IOException {
                    // A new SimpleDateFormat per call, because that class cannot be shared between
                    // threads; it uses the JVM's default time zone.
                    out.value(value == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(value));
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    if (readNull(in)) {
                        return null;
                    }
                    String text = in.nextString();
                    // The pattern follows the text length: 10 characters or fewer read as date
                    // only, 11 to 19 as date with seconds, and anything longer with milliseconds.
                    String pattern = text.length() <= 10 ? "yyyy-MM-dd"
                            : text.length() <= 19 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd'T'HH:mm:ss.SSS";
                    try {
                        return new SimpleDateFormat(pattern).parse(text);
                    } catch (ParseException e) {
                        throw new JsonParseException("Not a date: " + text, e);
                    }
                }
            })
            .registerTypeAdapterFactory(new TypeAdapterFactory() {
                @Override
                public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                    if (!Entity.class.isAssignableFrom(type.getRawType())) {
                        return null;
                    }
                    // The delegate is the adapter Gson would choose without this factory, the
                    // reflective field-by-field one; asking gson.getAdapter for the type would
                    // return this wrapper again.
                    TypeAdapter<T> whole = gson.getDelegateAdapter(this, type);
                    return new TypeAdapter<T>() {
                        @Override
                        public void write(JsonWriter out, T value) throws IOException {
                            if (value != null && ENTITY_DEPTH.get() > 0) {
                                out.value(((Entity) value).getId().toString());
                                return;
                            }
                            // The counter rises before the delegate writes the fields, so every
                            // entity reached through them sees depth 1 or more. The finally
                            // restores it even when writing throws; without it, later top-level
                            // entities on this thread would come out as bare ids.
                            ENTITY_DEPTH.set(ENTITY_DEPTH.get() + 1);
                            try {
                                whole.write(out, value);
                            } finally {
                                ENTITY_DEPTH.set(ENTITY_DEPTH.get() - 1);
                            }
                        }

                        @Override
                        public T read(JsonReader in) throws IOException {
                            // A string here is an id and is resolved with getStrict, so an id the
                            // manager does not know fails the read; reading never touches the
                            // depth counter.
                            if (in.peek() == JsonToken.STRING) {
                                return RSL.get(EntityManager.class).getStrict((Class<T>) type.getRawType(), Guid.parse(in.nextString()));
                            }
                            return whole.read(in);
                        }
                    };
                }
            })
            .create();

    private DataClassJson() {
    }

    /**
     * Consumes a JSON null token and reports it; any other token is left for the caller.
     */
    private static boolean readNull(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return true;
        }
        return false;
    }
}
