/*
 * Exposes a script library named "cache" that reads string keys and values from the script
 * arguments and forwards them to the CacheManager singleton. Each case in invoke pushes its
 * results onto the arguments and returns how many it pushed. Saving goes through writeData, which
 * takes bytes from one of three sources: a byte output stream object, any other object converted
 * to bytes, or a data input stream read for a given length. Removal goes through removeCaches. The
 * order of methodNames lines up with the case numbers in invoke, from getVersion at 0 to
 * createByteDataOS at 13.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

public final class CacheLibrary extends LibFunction {
    /**
     * Index i names the script method handled by case i of invoke; for example "saveData" at index
     * 7 goes to writeData and "removeAll" at 9 goes to removeCaches.
     */
    private static final String[] methodNames = {
            "getVersion",
            "openCacheList",
            "closeCacheList",
            "hasCache",
            "loadData",
            "loadStringData",
            "loadDataIO",
            "saveData",
            "saveStringData",
            "removeAll",
            "removeData",
            "removeOldest",
            "updateDate",
            "createByteDataOS"
    };

    public static ScriptObject create(Context scope) {
        return LibFunction.createLibrary(scope, "cache", methodNames, CacheLibrary.class);
    }

    /**
     * count is the number of script arguments, and cases check it before reading any. The
     * return value is the number of results pushed.
     */
    public final int invoke(Arguments arguments, int count) {
        // Cases 1, 2, 11 and 13 neither check count nor read any argument.
        switch (getMethodIndex()) {
            case 0: {
                check(count == 1, "[getVersion]Number of Arguments Error.");
                String keyName = LibFunction.getString(arguments, 0);
                SaveRecord record = CacheManager.getInstance().getRecord(keyName);
                // Pushes only the version field of the record stored under the key.
                return push(arguments, record.version);
            }
            case 1: {
                CacheManager.getInstance().openList();
                return 0;
            }
            case 2: {
                CacheManager.getInstance().closeList();
                return 0;
            }
            case 3: {
                check(count == 1, "[hasCache]Number of Arguments Error.");
                String keyName = LibFunction.getString(arguments, 0);
                return push(arguments, CacheManager.getInstance().hasCache(keyName));
            }
            case 4: {
                check(count == 1, "[loadData]Number of Arguments Error.");
                String keyName = LibFunction.getString(arguments, 0);
                return push(arguments, CacheManager.getInstance().loadData(keyName));
            }
            case 5: {
                check(count == 1, "[loadStringData]Number of Arguments Error.");
                String keyName = LibFunction.getString(arguments, 0);
                byte[] data = CacheManager.getInstance().loadData(keyName);
                // new String(byte[]) decodes with the platform default charset, the same one
                // getBytes uses in saveStringData, so a string saved there reads back the same.
                return push(arguments, new String(data));
            }
            case 6: {
                check(count == 1, "[loadData]Number of Arguments Error.");
                String keyName = LibFunction.getString(arguments, 0);
                byte[] data = CacheManager.getInstance().loadData(keyName);
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                // Pushes the stream wrapper and then the byte length, and returns the sum of both
                // push counts so the script receives two values.
                return push(arguments, InputStreamWrapper.create(arguments.owner.context, bis)) + pushInt(arguments, data.length);
            }
            case 7: {
                return writeData(arguments, count);
            }
            case 8: {
                check(count == 3, "[saveStringData]Number of Arguments Error.");
                String keyName = LibFunction.getString(arguments, 0);
                String valueReal = LibFunction.getString(arguments, 1);
                String valueHash = LibFunction.getString(arguments, 2);
                byte[] data = valueReal.getBytes();
                // The third argument is passed through as the hash for saveData, and whatever
                // saveData returns is pushed.
                return push(arguments, CacheManager.getInstance().saveData(keyName, data, valueHash));
            }
            case 9: {
                return removeCaches(arguments, count);
            }
            case 10: {
                check(count == 1, "[hasCache]Number of Arguments Error.");
                String keyName = LibFunction.getString(arguments, 0);
                return push(arguments, CacheManager.getInstance().removeData(keyName));
            }
            case 11: {
                CacheManager.getInstance().removeOldest();
                return 0;
            }
            case 12: {
                check(count == 1, "[updateDate]Number of Arguments Error.");
                String keyName = LibFunction.getString(arguments, 0);
                SaveRecord record = CacheManager.getInstance().getRecord(keyName);
                // Only the timestamp changes; the record is modified first and then handed to
                // updateRecord so the new time is written back.
                record.timestamp = System.currentTimeMillis();
                CacheManager.getInstance().updateRecord(record);
                return 0;
            }
            case 13: {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Nothing is stored here; the empty in-memory sink only reaches the cache once the
                // script passes it to saveData.
                return push(arguments, OutputStreamWrapper.create(arguments.owner.context, bos));
            }
            default:
                break;
        }
        // Unknown indexes push nothing.
        return 0;
    }

    /**
     * Three arguments mean key, data object and hash; four mean key, stream object, byte length
     * and hash.
     */
    private static int writeData(Arguments arguments, int count) {
        check(count == 3 || count == 4, "[saveData]Number of Arguments Error.");
        String keyName = LibFunction.getString(arguments, 0);
        ScriptObject targetObj = LibFunction.getObjectArg(arguments, 1);
        Object nativeObject;
        boolean cached = false;
        switch (count) {
            case 3: {
                // Stays empty when the stream has no output, so an empty entry is saved in that
                // case.
                byte[] data = new byte[0];
                if ((nativeObject = targetObj.get("__native_instance")) instanceof ExposedDataOutputStream) {
                    ByteArrayOutputStream bos;
                    // The stream's output is cast to ByteArrayOutputStream and its whole contents
                    // become the saved bytes.
                    if ((bos = (ByteArrayOutputStream) ((ExposedDataOutputStream) nativeObject).getOutput()) != null) {
                        data = bos.toByteArray();
                    }
                } else {
                    // Any object without such a stream is turned into bytes by
                    // LibFunction.toBytes.
                    data = LibFunction.toBytes(targetObj);
                }
                String valueHash = LibFunction.getString(arguments, 2);
                cached = CacheManager.getInstance().saveData(keyName, data, valueHash);
                break;
            }
            case 4: {
                // The object must hold a DataInputStream under "__native_instance", or the cast
                // fails.
                DataInputStream dataInputStream = (DataInputStream) targetObj.get("__native_instance");
                int length = checkInt(arguments, 2);
                String valueHash = LibFunction.getString(arguments, 3);
                try {
                    byte[] data = NetworkNotifier.readBytes(dataInputStream, length, null);
                    cached = CacheManager.getInstance().saveData(keyName, data, valueHash);
                    ByteArrayInputStream bis = new ByteArrayInputStream(data);
                    // Reading consumed the original stream, so it is replaced by a fresh
                    // DataInputStream over the saved bytes and the script can still read the same
                    // data after caching.
                    targetObj.put("__native_instance", new DataInputStream(bis));
                } catch (Exception e) {
                    // Any failure while reading or saving becomes a LuaError that names the key.
                    throw new LuaError("caching data error:" + keyName + " -> " + e.toString());
                }
                break;
            }
        }
        // Pushes whether saveData reported success; it stays false only if neither branch ran.
        return push(arguments, cached);
    }

    /**
     * cacheCount is the argument count. With zero arguments every entry is removed. Otherwise
     * every argument is a key and is deleted in turn.
     */
    private static int removeCaches(Arguments arguments, int cacheCount) {
        if (cacheCount == 0) {
            CacheManager.getInstance().removeAll();
        } else {
            for (int i = 0; i < cacheCount; i++) {
                String cacheName = LibFunction.getString(arguments, i);
                // The result of each removal is ignored, and nothing is pushed.
                CacheManager.getInstance().removeData(cacheName);
            }
        }
        return 0;
    }
}
