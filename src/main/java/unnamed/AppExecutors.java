package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background threads: network requests, disk work, start-up loading and the library
 * filter each have their own executor, so one kind of work does not wait behind another.
 */
public class AppExecutors {
    private static AppExecutors instance;

    private final ExecutorService networkExecutor = Executors.newFixedThreadPool(3);
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService searchExecutor = Executors.newSingleThreadExecutor();

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor getNetworkExecutor() {
        return networkExecutor;
    }

    public Executor getIoExecutor() {
        return ioExecutor;
    }

    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public Executor getSearchExecutor() {
        return searchExecutor;
    }
}
