/*
 * Stores a Java-serializable property of type T in a Base64 text column for greenDAO. On save the
 * object goes through ObjectOutputStream and the bytes are Base64-encoded. On load the text is
 * decoded and read back. Null maps to null in both directions, and an exception inside either try
 * block is printed and gives a null result.
 */
package com.ixnelin.moment.db;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.greenrobot.greendao.converter.PropertyConverter;

public class BaseDaoConvert<T> implements PropertyConverter<T, String> {
    @Override
    public T convertToEntityProperty(String str) {
        if (str == null) {
            return null;
        }
        T list = base64Str2Object(str);
        return list;
    }

    @Override
    public String convertToDatabaseValue(T object) {
        if (object == null) {
            return null;
        }
        String str = object2Base64Str(object);
        return str;
    }

    public static <T> String object2Base64Str(T t) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(bos);
            objectOutputStream.writeObject(t);
            // Base64.DEFAULT wraps long output across lines; base64Str2Object decodes with the
            // same flag, so text written here reads back there.
            String res = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private T base64Str2Object(String str) {
        if (str == null) {
            return null;
        }
        // Decoding sits outside the try, so malformed Base64 text throws to the caller instead of
        // yielding null.
        byte[] base64Bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bis = new ByteArrayInputStream(base64Bytes);
        T t = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(bis);
            // The cast is unchecked: a stored object of another class passes here and fails only
            // where the caller uses it as T.
            t = (T) objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
