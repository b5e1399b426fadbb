package ger7.com.br.pos7api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

public class IntercomActivity extends Activity {

    private final static String TAG = "IntercomActivity"; //$NON-NLS-1$

    /**
     * Request code that onActivityResult checks to recognise the reply to the launch made in
     * onResume.
     */
    private static final int RETORNO_CLIENTE = 1000;
    private static final String SCHEME = "pos7api";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume"); //$NON-NLS-1$
        try {

            IntercomHelper helper = IntercomHelper.getINSTANCE();

            // setPackage limits the intent to the configured app. If no matching activity exists,
            // the launch throws ActivityNotFoundException, which is reported as an invalid package
            // name.
            Intent intentOut = new Intent(Intent.ACTION_VIEW,  Uri.parse(SCHEME + "://" + "pos7")); //$NON-NLS-1$
            intentOut.setPackage(helper.getPackageName());
            intentOut.putExtra("jsonReq", helper.getRequest()); //$NON-NLS-1$

            startActivityForResult(intentOut, RETORNO_CLIENTE);

        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "onResume erro act"); //$NON-NLS-1$
            IntercomHelper.getINSTANCE().callCallbackWithError(this, Pos7apiError.POS7API_ERROR_INVALID_PACKAGE_NAME);
        }
        catch (Exception e) {
            IntercomHelper.getINSTANCE().callCallbackWithError(this, Pos7apiError.POS7API_ERROR_COM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult resultCode = " + resultCode); //$NON-NLS-1$
        try {
            // Only an OK result for this request code that carries a jsonResp extra is parsed
            // directly. A cancel, another code or a missing extra falls through and the result is
            // read from the content provider instead.
            if ((requestCode == RETORNO_CLIENTE) && (resultCode == Activity.RESULT_OK)) {
                String jsonResp = data.getStringExtra("jsonResp"); //$NON-NLS-1$
                if (jsonResp != null) {
                    Log.d(TAG, "onActivityResult fluxo resposta da intent"); //$NON-NLS-1$
                    IntercomHelper.getINSTANCE().callTrsResultIntent(this, jsonResp);
                    return;
                }
            }

            Log.d(TAG, "onActivityResult fluxo provider"); //$NON-NLS-1$
            IntercomHelper.getINSTANCE().callTrsResultProvider(this);
        }
        catch (Exception e) {
            // Any exception here, including one from a null data intent, is turned into a
            // communication error for the callback.
            Log.d(TAG, "onActivityResult exception: " + e.getMessage()); //$NON-NLS-1$
            IntercomHelper.getINSTANCE().callCallbackWithError(this, Pos7apiError.POS7API_ERROR_COM);
        }
    }
}
