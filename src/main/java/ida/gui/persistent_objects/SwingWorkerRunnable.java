package ida.gui.persistent_objects;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * addiert einen SwingWorker zu einem anderen Runnable Element, allerdings
 * blockiert das Runnable, bis der SwingWorker beendet wurde.
 *
 */
public class SwingWorkerRunnable implements Runnable {

    private static final Logger log = Logger.getLogger(SwingWorkerRunnable.class);

    private final SwingWorker loader;

    private final Thread toWaitFor;

    private final String name;

    /**
     * creates new instance of {@link SwingWorkerRunnable}
     *
     * @param loader {@link SwingWorker}, which shall be executed
     * @param name   name for debug purposes
     */
    public SwingWorkerRunnable(SwingWorker loader, String name) {
        this(loader, null, name);
    }

    /**
     * With toWaitFor null or already finished, the worker starts at once.
     */
    public SwingWorkerRunnable(SwingWorker loader, Thread toWaitFor, String name) {
        this.loader = loader;
        this.toWaitFor = toWaitFor;
        this.name = name;
    }

    @Override
    public void run() {
        if (toWaitFor != null && toWaitFor.isAlive()) {
            log.debug("start waiting for another swing worker to finish before executing new one");
            try {
                toWaitFor.join();
            } catch (InterruptedException e) {
                log.warn("waiting for another swing worker thread interrupted", e);
            }
        }
        loader.execute();
        try {
            // get() blocks this thread until doInBackground has finished, so successive runnables
            // on one thread execute their workers one after another.
            loader.get();
        } catch (InterruptedException e) {
            log.warn("swing worker " + name + " interrupted", e);
        } catch (ExecutionException e) {
            log.warn("ExecutionException during get on swing worker " + name, e);
        }
    }
}
