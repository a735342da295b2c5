package meltefen;

/**
 * The live TCP server's address used when the LBS lookup gives none.
 */
public class HostConfig {
    public static String host = "link.stream.example";
    public static int port = 9190;

    public static String getHost() {
        return host;
    }
}
