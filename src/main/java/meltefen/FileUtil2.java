/*
 * Small file helpers: one creates a file along with any missing parent folders and returns null
 * when that fails, and one checks whether a path exists without throwing.
 */
package meltefen;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public class FileUtil2 {

    static {
        // Loading the class looks up both charsets and discards the results, so an unsupported
        // name would make class initialization fail.
        Charset.forName("US-ASCII");
        Charset.forName("UTF-8");
    }

    /**
     * 确保文件指定路径以及指定文件存在，建立路径与文件时若中间空缺路径则补齐
     */
    public static File ensureFile(String dirPath, String fileName) {
        File dir = new File(dirPath);
        File file = new File(dirPath + "/" + fileName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An existing path is returned as is, even if it is a directory.
        if (file.exists()) {
            return file;
        } else {
            // The result of the earlier mkdirs call is ignored, so a failed folder creation is
            // caught here and yields null.
            if (!file.getParentFile().isDirectory()) {
                if (!file.getParentFile().mkdirs()) {
                    return null;
                }
            }
            try {
                // An IOException here yields null.
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
            return file;
        }
    }

    /**
     * Any exception, such as the NullPointerException from a null path, is turned into false.
     */
    public static boolean fileExists(final String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                return true;
            }
            return false;
        }catch (Exception e){
            return false;
        }
    }
}
