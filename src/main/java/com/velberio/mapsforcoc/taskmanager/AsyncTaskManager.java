package com.velberio.mapsforcoc.taskmanager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velberio.mapsforcoc.listener.OnTaskCompleteListener;
import com.velberio.mapsforcoc.model.Map;
import com.velberio.mapsforcoc.persistence.DatabaseBackend;

import java.util.List;

/**
 * This is a async task manager class which internally manage async tasks
 */
public class AsyncTaskManager {

    /**
     * Runs database reads off the UI thread and hands the results to a listener on the UI thread.
     */
    private static final String TAG = AsyncTaskManager.class.getSimpleName();

    private static AsyncTaskManager instance;

    /**
     * Not synchronized; meant to be called from one thread, normally the UI thread.
     */
    public static AsyncTaskManager getInstance() {
        if (instance == null) {
            instance = new AsyncTaskManager();
        }

        return instance;
    }

    public void performDatabaseQuery(Context context, String hall_type, int level, String maps_type, OnTaskCompleteListener listener) {
        try {
            // Level is boxed to Integer here, and DatabaseTask casts it back, so the argument
            // order must stay hall type, level, maps type.
            new DatabaseTask(context, listener).execute(hall_type, level, maps_type);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The map argument is passed along but never read by the task.
     */
    public void performDatabaseSqlQuery (Context context, DBQueryMethod method, String sql, String[] args, Map map, OnTaskCompleteListener listener) {
        try {
            new DatabaseSqlTask(context, listener).execute(method, sql, args, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only GET is handled by DatabaseSqlTask; the other values give a null result.
     */
    public enum DBQueryMethod {
        GET, INSERT, UPDATE, DELETE;
    }

    /**
     * Inner class, so each task keeps a reference to the manager instance.
     */
    public class DatabaseSqlTask extends AsyncTask<Object, Void, List<Map>> {

        private OnTaskCompleteListener mListener;

        private Context mContext;

        public DatabaseSqlTask(Context mContext, OnTaskCompleteListener listener) {
            this.mContext = mContext;
            this.mListener = listener;
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected List<Map> doInBackground(Object... params) {

            // Parameters are positional: method, sql, args, map. A different order fails the casts
            // here.
            DBQueryMethod method = (DBQueryMethod) params[0];

            switch (method) {
                case GET:
                    String sql_query = (String) params[1];
                    String[] args = (String[]) params[2];
                    List<Map> mapList = DatabaseBackend.getInstance(mContext).getAllMaps(sql_query, args);

                    return mapList;
            }

            // Listeners receive null for any method other than GET and must check for it.
            return null;
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param result The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(List<Map> result) {
            // Called with a null list when the method was not GET.
            if (mListener != null)
                mListener.onTaskCompleted(result);
        }
    }

    /**
     * Inner class, so each task keeps a reference to the manager instance.
     */
    public class DatabaseTask extends AsyncTask<Object, Void, List<Map>> {


        private OnTaskCompleteListener mListener;

        private Context mContext;

        public DatabaseTask(Context context, OnTaskCompleteListener listener) {
            this.mContext = context;
            this.mListener = listener;
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected List<Map> doInBackground(Object... params) {

            // Parameters must come in the order hall type, Integer level, maps type, as
            // performDatabaseQuery passes them.
            String hallType = (String) params[0];

            int level = (Integer) params[1];

            String mapsType = (String) params[2];
            List<Map> mapList = DatabaseBackend.getInstance(mContext).getAllMaps(hallType, level, mapsType);

            return mapList;
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param result The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(List<Map> result) {
            // The result is never null, since getAllMaps always returns a list, so size() is safe
            // to call here.
            Log.d(TAG, "onPostExecute: mapList size : " + result.size());
            if (mListener != null)
                mListener.onTaskCompleted(result);
        }
    }
}
