/*
 * Uploads two files to Dropbox off the main thread: first the bundled asset seeLiveData.html,
 * copied through a temporary cache file to /seeLiveData.html, then the text vsebina, written to a
 * second temporary file and sent to path. Both uploads overwrite any existing file. All steps
 * share one try block, so a failure in the first upload skips the second.
 */
package tw.com.meldaria.windsmart;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class UploadFile extends AsyncTask<Object, Object, Object> {

    private Context context;
    private String path, fileType, vsebina;
    private DbxClientV2 dbxClient;

    UploadFile(Context context, DbxClientV2 dbxClient, String path, String fileType, String vsebina) {
        this.dbxClient = dbxClient;
        // Keeps the application context instead of the one passed in, so the background task holds
        // no reference to a shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
        this.path=path;
        this.fileType=fileType;
        this.vsebina=vsebina;
    }

    @Override
    protected Object doInBackground(Object... objects) {

        File cacheDir = context.getCacheDir();
        try {

            InputStream asset = context.getResources().getAssets().open("seeLiveData.html");
            String htmlString = IOUtils.toString(asset, "UTF-8");
            asset.close();
            File htmlFile = File.createTempFile("file", ".html", cacheDir);
            FileWriter writer = new FileWriter(htmlFile);
            writer.write(htmlString);
            writer.close();

            FileInputStream inputStream1 = new FileInputStream(htmlFile);
            dbxClient.files().uploadBuilder("/seeLiveData.html")
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(inputStream1);
            inputStream1.close();
            htmlFile.delete();

            // fileType only becomes the suffix of the temporary name; the remote name comes from
            // path.
            File file = File.createTempFile("file", fileType, cacheDir);
            FileWriter w = new FileWriter(file);
            w.write(vsebina);
            w.close();

            FileInputStream inputStream = new FileInputStream(file);
            dbxClient.files().uploadBuilder(path)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(inputStream);
            inputStream.close();
            file.delete();

        } catch (DbxException e) {
            // Failures are only printed; the task returns null either way, so callers get no
            // signal of success.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
