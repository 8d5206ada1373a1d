package unnamed;

/**
 * The server environment as the Koin graph hands it on: online or test. {@link ServerConfig} is it.
 */
public interface NetProvider {
    boolean isOnline();

    void setOnline(boolean online);
}
