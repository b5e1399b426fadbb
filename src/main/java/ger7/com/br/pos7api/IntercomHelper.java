/*
 * Keeps the state of one pending transaction in a process-wide singleton: the caller's callback,
 * the input, the app id used as the provider key, and the target package. IntercomActivity asks it
 * for the JSON request, then passes back the reply JSON or asks it to read the result row from the
 * payment app's content provider. Either way the JSON is parsed into a ParamOut and its id is
 * checked against the request id. The callback is then called once, cleared, and the activity's
 * task is finished. Errors go through the same path with status 3.
 */
package ger7.com.br.pos7api;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import org.json.JSONObject;

public class IntercomHelper {

    private final static String TAG = "[POS7API]"; //$NON-NLS-1$

    private static IntercomHelper INSTANCE = null;

    //Resultado
    private static final String TABLE_TRS_RESULT = "trsresult"; //$NON-NLS-1$
    private static final String COLUMN_APPID = "appid"; //$NON-NLS-1$
    private static final String COLUMN_DATA = "data"; //$NON-NLS-1$

    /**
     * Set by processTransaction and cleared after each delivery, so later results or errors for
     * the same transaction are dropped.
     */
    private POS7API.Pos7apiCallback mCallback = null;

    /**
     * App id, the hex hash of the caller's package name. It is sent as "appid" and used to select
     * this caller's rows in the provider.
     */
    private String hashCode = null;

    private ParamIn paramIn;

    private String packageName;

    private IntercomHelper() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances that each hold separate
     * transaction state.
     */
    public synchronized static IntercomHelper getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new IntercomHelper();
        }
        return INSTANCE;
    }

    @Nullable
    private JSONObject buildJsonRequest(ParamIn in, String appID) {
        JSONObject json = new JSONObject();
        try {
            //Campos preenchidos sempre
            json.put("appid", appID); //$NON-NLS-1$
            json.put("apiversion", 12); //$NON-NLS-1$
            json.put("type", Integer.toString(in.getTrsType())); //$NON-NLS-1$
            json.put("id", in.getTrsId()); //$NON-NLS-1$
            json.put("amount", in.getTrsAmount()); //$NON-NLS-1$

            json.put("installments", Integer.toString(in.getTrsInstallments())); //$NON-NLS-1$
            json.put("instmode", Integer.toString(in.getTrsInstMode())); //$NON-NLS-1$
            json.put("product", Integer.toString(in.getTrsProduct())); //$NON-NLS-1$
            json.put("receipt", in.isTrsReceipt() ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
            json.put("refundid", in.getTrsRefundId()); //$NON-NLS-1$
            json.put("voidid", in.getTrsVoidId()); //$NON-NLS-1$
            json.put("merchantpwd", in.getMerchantPwd() ? "1" : "0");
            json.put("refundpixid", in.getTrsRefundPixId()); //$NON-NLS-1$

            if (in.getTrsAuthorizerData() != null && in.getTrsAuthorizerData().size() > 0) {
                JSONObject jsonPropParams = new JSONObject(in.getTrsAuthorizerData());
                json.put("authorizerData", jsonPropParams);
            }

            return json;
        }
        catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public ParamOut buildOutObject(String out)
    {
        // The response carries card data (track2, pan, cardholder), so its content is not logged
        Log.d("JSON", "JSON response received");

        ParamOut paramOut = new ParamOut();
        JSONObject jobj;

        try {
            jobj = new JSONObject(out);
        }
        catch (Exception e) {
            return null;
        }

        try {
            paramOut.setPos7Version(jobj.getString("version"));
        }
        catch (Exception e) {
        }

        try {
            paramOut.setStatus(jobj.getInt("status"));
        }
        catch (Exception e) {
        }

        try {
            paramOut.setConfig(jobj.getInt("config")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setLicense(jobj.getInt("license")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setTerminalId(jobj.getString("terminal")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setMerchantId(jobj.getString("merchant")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResId(jobj.getString("id")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResType(jobj.getString("type")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResProduct(jobj.getInt("product")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResponse(jobj.getInt("response")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResAuthorization(jobj.getString("authorization")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResAmount(jobj.getString("amount")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResInstallments(jobj.getInt("installments")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResInstMode(jobj.getInt("instmode")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResStan(jobj.getString("stan")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResRrn(jobj.getString("rrn")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResTime(jobj.getString("time")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResPrint(jobj.getString("print")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResTrack2(jobj.getString("track2")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResAid(jobj.getString("aid")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResCardholder(jobj.getString("cardholder")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResPrefName(jobj.getString("prefname")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResLabel(jobj.getString("label")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResErrorCode(jobj.getInt("errcode")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setAuthorizationType(jobj.getInt("authorizationType")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setCardEntryMode(jobj.getInt("cardEntry")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setCvm(jobj.getInt("cvm")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setAcquirer(jobj.getInt("acquirer")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setPan(jobj.getString("pan")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setExpiryDate(jobj.getString("expiryDate")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResPixId(jobj.getString("pixid")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            paramOut.setResPixEndToEndId(jobj.getString("pixEndToEndId")); //$NON-NLS-1$
        }
        catch (Exception e) {
        }

        try {
            // Falls back to "display" when there is no "errmsg"
            String msg = jobj.optString("errmsg", null);
            if (msg == null) {
                msg = jobj.getString("display");
            }
            paramOut.setResDisplay(msg);
        }
        catch (Exception e) {
        }

        return paramOut;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPOS7APICallback (POS7API.Pos7apiCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Does nothing when no callback is pending, so an error that arrives after a result has been
     * delivered is ignored. Otherwise it delivers status 3 with the error's code and message, then
     * clears the callback before closing the task.
     */
    public void callCallbackWithError(Activity act, Pos7apiError error) {
        if (mCallback != null) {
            ParamOut paramOut = new ParamOut();
            paramOut.setStatus(3); /*Transação não enviada*/
            paramOut.setResErrorCode(error.getCode());
            paramOut.setResDisplay(error.getMessage());
            mCallback.onResult(paramOut);
            mCallback = null;
            act.finishAndRemoveTask();
        }
    }

    /**
     * Reads the result the payment app stored for this app id. A result whose id differs from the
     * request's id is replaced by an invalid-transaction-id error, so the caller never receives
     * another transaction's data.
     */
    public void callTrsResultProvider(Activity act) {

        if (mCallback != null) {
            ParamOut paramOut = buildOutObject(getTransactionResult(act));

            Log.d(TAG, "id out = " + paramOut.getResId() + "/ id in = " + paramIn.getTrsId());

            if (!paramOut.getResId().equals(paramIn.getTrsId())) {
                callCallbackWithError(act, Pos7apiError.POS7API_ERROR_INVALID_TRS_ID);
                return;
            }

            mCallback.onResult(paramOut);

            mCallback = null;
            act.finishAndRemoveTask();
        }
    }

    /**
     * Same checks and single delivery as callTrsResultProvider, but takes the JSON from the reply
     * intent instead of querying the provider.
     */
    public void callTrsResultIntent(Activity act, String json) {
        if (mCallback != null) {
            ParamOut paramOut = buildOutObject(json);

            Log.d(TAG, "id out = " + paramOut.getResId() + "/ id in = " + paramIn.getTrsId());

            if (!paramOut.getResId().equals(paramIn.getTrsId())) {
                callCallbackWithError(act, Pos7apiError.POS7API_ERROR_INVALID_TRS_ID);
                return;
            }

            mCallback.onResult(paramOut);

            mCallback = null;
            act.finishAndRemoveTask();
        }
    }

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    public ParamIn getParamIn() {
        return paramIn;
    }

    public void setParamIn(ParamIn paramIn) {
        this.paramIn = paramIn;
    }

    /**
     * Builds from the current paramIn and hashCode, so setParamIn and setHashCode must have been
     * called first.
     */
    public String getRequest() {
        JSONObject json = buildJsonRequest(this.paramIn, this.hashCode);
        return json.toString();
    }

    private String getUriProvider() {
        StringBuilder builder = new StringBuilder("content://"); //$NON-NLS-1$
        builder.append(packageName);
        builder.append(".pos7apiprovider/"); //$NON-NLS-1$
        return builder.toString();
    }

    /**
     * Returns the data column only when exactly one row matches this app id. No rows, several rows
     * or a query exception all give null.
     */
    public String getTransactionResult(Activity act) {

        Cursor cursor = null;

        try {
            String[] projection = new String []{COLUMN_APPID, COLUMN_DATA};
            String selection = COLUMN_APPID + " = ?"; //$NON-NLS-1$
            String[] selectionArgs = new String[] {hashCode};

            cursor = act.getContentResolver().query(Uri.parse(getUriProvider() + TABLE_TRS_RESULT), projection, selection, selectionArgs, null);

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

        return null;
    }
}
