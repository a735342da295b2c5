package meltefen;

/**
 * Archive path built once from CcDirectory.rootDir when this class loads.
 */
public class LogArchivePaths {
    public static final String LOG_ZIP_PATH = CcDirectory.rootDir + "/log.zip";
}
