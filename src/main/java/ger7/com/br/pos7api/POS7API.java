/*
 * Public entry point. The constructor reads the payment app's package name from the
 * pos7api_ini.xml asset and stores it in IntercomHelper. processTransaction then records the
 * callback, input and app id there and starts IntercomActivity, which delivers the result
 * asynchronously. The other methods query the same app's content provider synchronously, keyed by
 * the hex hash of the caller's package name, for the last transaction, its full result or report
 * rows. The last transaction falls back to a JSON file on external storage.
 */
package ger7.com.br.pos7api;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class POS7API {

    /**
     * Status codes read from the last-transaction JSON. getLastTransaction folds these seven codes
     * into the five LastTransaction states.
     */
    private final int API_STATUS_NOT_FOUND = 0;
    private final int API_STATUS_APPROVED = 1;
    private final int API_STATUS_NEW = 2;
    private final int API_STATUS_SENT = 3;
    private final int API_STATUS_RECEIVED = 4;
    private final int API_STATUS_DENIED = 5;
    private final int API_STATUS_ERROR = 6;

    private Context mContexto;
    private String mPackageName = null;
    private static final String TABLE_LASTTRS = "lasttrs";
    public static final String TABLE_TRS_RESULT = "trsresult";
    private static final String TABLE_REPORT = "report";
    private static final String COLUMN_APPID = "appid";
    private static final String COLUMN_DATA = "data";
    private static final String PARAM_FILE_NAME = "pos7api_ini.xml";

    public static final String AUT_DATA_SOURCE_CODE =  "047";
    public static final String AUT_DATA_SOURCE_DESCRIPTION = "048";

    /**
     * Returns the text that follows the first start tag named param, or null if no such tag
     * exists. FileNotFoundException from opening the asset propagates, so the constructor can tell
     * a missing file from a missing parameter.
     */
    private String getParameter (Context ctx, String param) throws Exception {

        InputStream fis = null;
        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
            XmlPullParser xpp = xmlPullParserFactory.newPullParser();
            fis = ctx.getResources().getAssets().open(PARAM_FILE_NAME);
            xpp.setInput(fis, null);

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = xpp.getName();

                        if (name.equals(param)) {

                            // Moves from the start tag to its content. For
                            // <package_name>x</package_name> the returned text is "x".
                            xpp.next();
                            return xpp.getText();
                        }
                }
                eventType = xpp.next();
            }
        }
        finally {
            try {
                if (fis != null)
                    fis.close();
            }
            catch (Exception e) {}
        }

        return null;
    }

    /**
     * A missing ini file throws INI_FILE_NOT_FOUND. Any other read or parse error is only printed
     * and leaves the name null, which then throws INVALID_INI_PARAM. An instance must be created
     * before processTransaction, because the helper needs the package name.
     */
    public POS7API(Context contexto) throws Pos7apiException {
        mContexto = contexto;

        try {
            mPackageName = getParameter(mContexto, "package_name");
        }
        catch (FileNotFoundException e) {
            throw new Pos7apiException(Pos7apiError.POS7API_ERROR_INI_FILE_NOT_FOUND);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (mPackageName == null) {
            throw new Pos7apiException(Pos7apiError.POS7API_ERROR_INVALID_INI_PARAM);
        }

        IntercomHelper.getINSTANCE().setPackageName(mPackageName);
    }

    /**
     * Overwrites any pending callback and input in the shared helper, so only the latest call is
     * answered. FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. Any
     * exception while starting the activity is rethrown as a communication error.
     */
    public void processTransaction(ParamIn in, Pos7apiCallback callback) throws Pos7apiException {
        try {
            IntercomHelper helper = IntercomHelper.getINSTANCE();

            helper.setPOS7APICallback(callback);
            helper.setParamIn(in);
            helper.setHashCode(Integer.toHexString(mContexto.getPackageName().hashCode()));

            Intent intent = new Intent(mContexto, IntercomActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContexto.startActivity(intent);
        }
        catch (Exception e) {
            throw new Pos7apiException(Pos7apiError.POS7API_ERROR_COM);
        }

    }

    private String getUriProvider() {
        StringBuilder builder = new StringBuilder("content://"); //$NON-NLS-1$
        builder.append(mPackageName);
        builder.append(".pos7apiprovider/"); //$NON-NLS-1$
        return builder.toString();
    }

    /**
     * Computed the same way as the app id set in processTransaction, so these queries select the
     * rows written for that request.
     */
    private String getHashCodeFromPackageName() {
        return Integer.toHexString(mContexto.getPackageName().hashCode());
    }

    /**
     * Throws ACCESS_DATA unless exactly one row matches, even when no exception occurred. That
     * throw is what makes getLastTransaction fall back to the file.
     */
    private String getLastTrsFromProvider() throws Pos7apiException {

        Cursor cursor = null;

        try {
            String[] projection = new String []{COLUMN_APPID, COLUMN_DATA};

            String selection = COLUMN_APPID + " = ?"; //$NON-NLS-1$
            String[] selectionArgs = new String[] {getHashCodeFromPackageName()};

            cursor = mContexto.getContentResolver().query(Uri.parse(getUriProvider() + TABLE_LASTTRS), projection, selection, selectionArgs, null);

            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();

                int colum = cursor.getColumnIndex(COLUMN_DATA);
                return cursor.getString(colum);
            }
        }
        catch (Exception e ) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }


        throw new Pos7apiException(Pos7apiError.POS7API_ERROR_ACCESS_DATA);
    }

    private String getLastTrsFromFile() {
        InputStream is = null;
        InputStreamReader isr = null;

        // Relative to external storage, giving p7api/<hex package hash>/lastTrs.json.
        String filePath = "p7api" + File.separator + Integer.toHexString(mContexto.getPackageName().hashCode()) + File.separator + "lastTrs.json";

        try {
            File lastTrsFile = new File(Environment.getExternalStorageDirectory() + File.separator + filePath);

            is = new FileInputStream(lastTrsFile);
            isr = new InputStreamReader(is);

            BufferedReader bReader = new BufferedReader(isr);
            StringBuffer  sBuffer = new StringBuffer();
            String str = null;

            // readLine drops line breaks, so the lines are joined with nothing between them. This
            // is harmless for JSON.
            while ((str = bReader.readLine()) != null)
                sBuffer.append(str);

            return sBuffer.toString();
        }
        catch (Exception ex) {
            // Any failure, such as a missing file, gives null, which getLastTransaction turns into
            // ACCESS_DATA.
            return null;
        }
        finally {
            try {
                if (is != null)
                    is.close();
            }
            catch (Exception e) {}

            try {
                if (isr != null)
                    isr.close();
            }
            catch (Exception e) {}
        }
    }

    /**
     * Tries the provider first and the file second. Invalid JSON or a missing status or id key is
     * also reported as ACCESS_DATA. For example, status 4 maps to NO_ANSWER, and 2 and 6 both map
     * to ERROR.
     */
    public LastTransaction getLastTransaction() throws Pos7apiException {
        LastTransaction lastTrs = new LastTransaction();

        try {
            String strJson = null;

            try {
                strJson = getLastTrsFromProvider();
            }
            catch (Pos7apiException e) {
                strJson = getLastTrsFromFile();
            }

            if (strJson == null) {
                throw new Pos7apiException(Pos7apiError.POS7API_ERROR_ACCESS_DATA);
            }

            JSONObject jobj = new JSONObject(strJson);

            int idStatusAPI = jobj.getInt("status");
            String idTransaction = jobj.getString("id");

            switch (idStatusAPI) {
                case API_STATUS_NOT_FOUND:
                    lastTrs.setTrsStatus(LastTransaction.TransactionStatus.NOT_FOUND);
                    break;
                case API_STATUS_APPROVED:
                    lastTrs.setTrsStatus(LastTransaction.TransactionStatus.APPROVED);
                    break;
                case API_STATUS_DENIED:
                    lastTrs.setTrsStatus(LastTransaction.TransactionStatus.DENIED);
                    break;
                case API_STATUS_NEW:
                case API_STATUS_ERROR:
                    lastTrs.setTrsStatus(LastTransaction.TransactionStatus.ERROR);
                    break;
                case API_STATUS_SENT:
                case API_STATUS_RECEIVED:
                    lastTrs.setTrsStatus(LastTransaction.TransactionStatus.NO_ANSWER);
            }

            lastTrs.setTrsId(idTransaction);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw  new Pos7apiException(Pos7apiError.POS7API_ERROR_ACCESS_DATA);
        }

        return lastTrs;
    }

    /**
     * Returns every row of the report table, with no app id filter, in cursor order. Returns null
     * when the cursor is null or has no rows, and throws ACCESS_DATA on a query error.
     */
    public List<String> getReportData() throws Pos7apiException  {
        Cursor cursor = null;

        try {
            String[] projection = new String []{COLUMN_APPID, COLUMN_DATA};

            cursor = mContexto.getContentResolver().query(Uri.parse(getUriProvider() + TABLE_REPORT), projection, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                List<String> list = new ArrayList<String>();

                while (!cursor.isAfterLast()) {
                    int colum = cursor.getColumnIndex(COLUMN_DATA);
                    list.add(cursor.getString(colum));
                    cursor.moveToNext();
                }

                return list;
            }
        }
        catch (Exception e ) {
            e.printStackTrace();
            throw  new Pos7apiException(Pos7apiError.POS7API_ERROR_ACCESS_DATA);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * Unlike the activity flow, the result id is not checked against a request here. Returns null
     * unless exactly one row matches this app's id, and returns null as well when the stored text
     * is not valid JSON.
     */
    public ParamOut getLastTransactionResult() throws Pos7apiException {
        Cursor cursor = null;

        try {
            String[] projection = new String []{COLUMN_APPID, COLUMN_DATA};
            String selection = COLUMN_APPID + " = ?"; //$NON-NLS-1$
            String[] selectionArgs = new String[] {getHashCodeFromPackageName()};

            cursor = mContexto.getContentResolver().query(Uri.parse(getUriProvider() + TABLE_TRS_RESULT), projection, selection, selectionArgs, null);

            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();

                int colum = cursor.getColumnIndex(COLUMN_DATA);
                String strJson = cursor.getString(colum);

                return IntercomHelper.getINSTANCE().buildOutObject(strJson);
            }
        }
        catch (Exception e ) {
            e.printStackTrace();
            throw  new Pos7apiException(Pos7apiError.POS7API_ERROR_ACCESS_DATA);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }


        return null;
    }

    /**
     * Called once per processTransaction, on success or with an error result, after which the
     * helper clears it.
     */
    public interface Pos7apiCallback {
        void onResult (ParamOut paramOut);
    }

}
