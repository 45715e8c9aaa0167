/*
 * Lets greenDAO store any Java-serializable property as a text column. convertToDatabaseValue
 * writes the object with ObjectOutputStream and Base64-encodes the bytes, and
 * convertToEntityProperty reverses that. Null maps to null in both directions.
 */
package app.data.db;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.greenrobot.greendao.converter.PropertyConverter;

public class SerializableConverter<T> implements PropertyConverter<T, String> {

    /**
     * Throws a RuntimeException when the object, or anything it references, cannot be serialized,
     * so a bad value fails the write.
     */
    public static <T> String serialize(T object) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            return new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            throw new RuntimeException("Could not serialize property value", e);
        }
    }

    @SuppressWarnings("unchecked")
    public final T deserialize(String string) {
        if (string == null) {
            return null;
        }
        byte[] bytes = Base64.decode(string.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        T result = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(bis);
            result = (T) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public T convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        } else {
            return deserialize(databaseValue);
        }
    }

    @Override
    public String convertToDatabaseValue(T entityProperty) {
        if (entityProperty == null) {
            return null;
        } else {
            return serialize(entityProperty);
        }
    }
}
