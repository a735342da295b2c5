package meltefen;

/**
 * Archive path built once from CcDirectory.ROOT_PATH when this class loads.
 */
public class LogArchivePaths {
    public static final String LOG_ZIP_PATH = CcDirectory.ROOT_PATH + "/log.zip";
}
