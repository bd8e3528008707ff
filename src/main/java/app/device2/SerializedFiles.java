/*
 * Stores and loads one Java-serialized object per file. readObject returns null when the file is
 * missing, and when the content cannot be read it deletes the file and returns null. writeObject
 * deletes the file if an IOException occurs while writing and returns false. A broken file is
 * therefore removed and not read again, and callers fall back to defaults on null or false.
 */
package app.device2;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public final class SerializedFiles {

    /**
     * Close errors are ignored because by then the object has already been read or the stream
     * already closed once.
     */
    private static void closeQuietly(Closeable obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static <T> T readObject(File file) {
        T ret = null;
        ObjectInputStream objectInputStream = null;
        FileInputStream fis = null;
        if (!file.exists()) {
            return null;
        }
        try {
            fis = new FileInputStream(file);
            objectInputStream = new ObjectInputStream(fis);
            // With type erasure this cast checks nothing, so an object of another class surfaces
            // as a ClassCastException where the caller uses the result, not in this catch.
            ret = (T) objectInputStream.readObject();
        }
        catch (ClassNotFoundException | IOException | ClassCastException e) {
            e.printStackTrace();
            file.delete();  // delete corrupted file, make a fresh start,
            ret = null;
        }
        finally {
            // Closing the underlying FileInputStream releases the file handle the
            // ObjectInputStream reads through.
            closeQuietly(fis);
        }

        return ret;
    }
    public static <T> boolean writeObject(T data, File file) {
        OutputStream outputStream = null;
        boolean success = true;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            outputStream = fos;
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            // Closing oos flushes the stream header and object data and closes fos; the finally
            // block only matters when an exception is thrown before this line.
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();  // in case of corruption - remove the file, it will be used with defaults when read
            success = false;
        }
        finally {
            closeQuietly(outputStream);
        }
        return success;
    }
}
