/*
 * Runs the Dropbox current-account request off the UI thread in doInBackground, then reports on
 * the UI thread in onPostExecute, where a null account selects the error branch. The error field
 * carries the caught exception from the first step to the second. The client and the delegate are
 * fixed at construction.
 */
package tw.com.meldaria.windsmart;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

/**
 * Fetches the signed-in Dropbox account in the background and hands it, or the error, to the
 * delegate on the UI thread.
 */
public class UserAccountTask extends AsyncTask<Void, Void, FullAccount> {

    public interface TaskDelegate {
        void onAccountReceived(FullAccount account);

        void onError(Exception error);
    }

    private final DbxClientV2 dbxClient;
    private final TaskDelegate delegate;
    private Exception error;

    UserAccountTask(DbxClientV2 dbxClient, TaskDelegate delegate) {
        this.dbxClient = dbxClient;
        this.delegate = delegate;
    }

    @Override
    protected FullAccount doInBackground(Void... params) {
        try {
            return dbxClient.users().getCurrentAccount();
        } catch (DbxException e) {
            // Kept for onPostExecute, which passes it to onError once the result has come back
            // null.
            error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(FullAccount account) {
        super.onPostExecute(account);
        if (account != null) {
            delegate.onAccountReceived(account);
        } else {
            delegate.onError(error);
        }
    }
}
