package app.fab;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import callback.ResultListener;

/**
 * A background task that loads results and delivers them to a listener on
 * the main thread.
 */
public class ListLoadTask extends AsyncTask<String, Void, ArrayList> {

    private final Context context;

    /**
     * Not final, because it is set after construction through setListener.
     */
    private ResultListener listener;

    /**
     * Creates a new task.
     *
     * @param context the context used to load the list
     */
    public ListLoadTask(Context context) {
        this.context = context;
    }

    /**
     * Any exception is printed and turned into null, so the listener must accept a null list as
     * "load failed".
     */
    protected ArrayList loadItems(String... params) {
        try {
            return ListRepository.load(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Delivers a result list to the registered listener on the main thread.
     *
     * @param result the previously loaded result list
     */
    protected void deliverResult(ArrayList result) {
        super.onPostExecute(result);
        // A listener set after the task finishes is never called. Register it before execute.
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * Registers a listener for incoming results.
     *
     * @param listener the listener to register
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList doInBackground(String... params) {
        return loadItems(params);
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        deliverResult(result);
    }
}
