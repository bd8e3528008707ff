package billing;

/**
 * run never lets anything thrown by execute, even an Error, reach the caller.
 */
public abstract class SafeTask implements Runnable {
    public abstract void execute();

    @Override
    public void run() {
        try {
            execute();
        } catch (Throwable ignored) {
            // any failure of the task is deliberately swallowed
        }
    }
}
