/*
 * Converts a HashMap to and from a Base64 string using Java object serialization, so a map can be
 * stored as text. serialize writes the map into memory and Base64-encodes the bytes, and
 * deserialize reverses those steps. Both are static and report failures by logging and returning
 * null.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.util.Base64;

import com.privenex.taflib.Gtaf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;

public class SerializeHelper {
    public static String TAG = "SerializeHelper";

    private Context mContext;

    private SerializeHelper(Context context) {
        mContext = context;
    }

    /**
     * Holder class: INSTANCE is built only when getInstance first touches Loader, so
     * Gtaf.getContext() runs at that moment rather than when SerializeHelper loads.
     */
    private static class Loader {
        private static final SerializeHelper INSTANCE = new SerializeHelper(Gtaf.getContext());
    }

    public static SerializeHelper getInstance() {
        return Loader.INSTANCE;
    }

    public static <K, V> HashMap<K, V> deserialize(String base64Str) {
        try {

            byte[] data = Base64.decode(base64Str, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bais);

            // The cast checks only that the object is a HashMap; key and value types are not
            // checked here, so a mismatch shows up later where entries are read.
            @SuppressWarnings("unchecked")
            HashMap<K, V> result = (HashMap<K, V>) ois.readObject();
            ois.close();
            bais.close();
            return result;

        } catch (StreamCorruptedException e) {
            LogHelper.logx(e);
        } catch (ClassNotFoundException e) {
            LogHelper.logx(e);
        } catch (IOException e) {
            LogHelper.logx(e);
        }
        return null;
    }

    public static <K, V> String serialize(HashMap<K, V> map) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // Every key and value must be Serializable; otherwise writeObject throws
            // NotSerializableException, an IOException, which is logged and gives null.
            oos.writeObject(map);

            String result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            oos.close();
            baos.close();
            return result;

        } catch (IOException e) {
            LogHelper.logx(e);
        }
        return null;
    }

}
