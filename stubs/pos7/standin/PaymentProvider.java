/*
 * Stand-in for the payment application's content provider (<package>.pos7apiprovider): serves
 * what PaymentActivity answered, by table and appid. Compiled with the tests only.
 */
package pos7.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONObject;

public class PaymentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    /** report: every answer; trsresult and lasttrs: the last answer to the appid in selectionArgs. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[] {"appid", "data"});
        String[] last = null;
        for (String[] answer : PaymentActivity.ANSWERS) {
            if ("report".equals(table)) {
                cursor.addRow(new Object[] {answer[0], answer[1]});
            }
            else if (answer[0].equals(selectionArgs[0])) {
                last = answer;
            }
        }
        if (last != null && "trsresult".equals(table)) {
            cursor.addRow(new Object[] {last[0], last[1]});
        }
        if (last != null && "lasttrs".equals(table)) {
            cursor.addRow(new Object[] {last[0], "{\"status\":1,\"id\":" + JSONObject.quote(last[2]) + "}"});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
