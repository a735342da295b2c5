/*
 * Serializes one object to a file and reads it back; streams close through try-with-resources, and
 * failures are printed, not thrown.
 */
package com.ralmevex.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableUtil {

    public static void out(Object object, File f) {
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f))) {
            oos.writeObject(object);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object in(File f) {
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f))) {
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when reading failed, though a stored null also comes back as null.
        return null;
    }
}
