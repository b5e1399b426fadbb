/*
 * Relays one payment request to an outside application and collects its reply. The activity reads
 * a ParamIn from its launching intent and turns it into JSON. It sends that JSON in a view intent
 * with the pos7api scheme to the package IntercomHelper names, then parses the returned JSON into
 * a static ParamOut. The static fields are shared with pollers such as Protocol, which call
 * init(), wait for saidaDisponivel() to turn true and then read obtemDados(). Failures record
 * response 3 and close the activity.
 */
package ger7.com.br.pos7api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import org.json.JSONObject;

public class Intercom extends Activity {
    /**
     * Request code checked in onActivityResult; a result arriving under any other code is recorded
     * as response 3.
     */
    private static final int RETORNO_CLIENTE = 1000;
    /**
     * Replaced with a fresh object each time onCreate starts a request, so a reference obtained
     * earlier keeps the old transaction's values.
     */
    private static ParamOut mParamOut = null;
    private static boolean trsIniciada = false;
    /**
     * Turned true only after mParamOut is complete, in finalizaErro or onActivityResult, and read
     * by pollers as the signal that the result can be fetched.
     */
    private static boolean saidaDisponivel = false;
    private static final String SCHEME = "pos7api";

    @Nullable
    private JSONObject buildJsonRequest(ParamIn in) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", Integer.toString(in.getTrsType()));
            json.put("id", in.getTrsId());
            json.put("amount", in.getTrsAmount());
            json.put("installments", Integer.toString(in.getTrsInstallments()));
            json.put("instmode", Integer.toString(in.getTrsInstMode()));
            json.put("product", Integer.toString(in.getTrsProduct()));
            json.put("receipt", in.isTrsReceipt()?"1":"0");
            json.put("refundid", in.getTrsRefundId());

            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Must run before a new request so that a poller does not mistake the previous transaction's
     * ready flag for the new result.
     */
    protected static void init() {
        saidaDisponivel = false;
    }

    protected static ParamOut obtemDados() {
        return mParamOut;
    }

    protected static boolean saidaDisponivel() {
        return saidaDisponivel;
    }

    /**
     * The response is stored before the flag is raised, so a poller that sees the flag already
     * finds the error code in mParamOut.
     */
    private void finalizaErro(int resp) {
        mParamOut.setResponse(resp);
        saidaDisponivel = true;
        trsIniciada = false;
        finish();
    }

    /**
     * If the text is not valid JSON, mParamOut is left as it was. Otherwise each key is read in
     * its own try, so a missing or mistyped key skips only its own setter and the rest are still
     * applied.
     */
    private void buildOutObject(String out) {
        JSONObject jobj;
        // The response carries card data (track2, cardholder), so its content is not logged
        Log.d("JSON", "JSON response received");

        try {
            jobj = new JSONObject(out);
        } catch (Exception e) {
            return;
        }

        try {
            mParamOut.setPos7Version(jobj.getString("version"));
        } catch (Exception e) {}
        try {
            mParamOut.setStatus(jobj.getInt("status"));
        } catch (Exception e) {}
        try {
            mParamOut.setConfig(jobj.getInt("config"));
        } catch (Exception e) {}
        try {
            mParamOut.setLicense(jobj.getInt("license"));
        } catch (Exception e) {}
        try {
            mParamOut.setTerminalId(jobj.getString("terminal"));
        } catch (Exception e) {}
        try {
            mParamOut.setMerchantId(jobj.getString("merchant"));
        } catch (Exception e) {}
        try {
            mParamOut.setResId(jobj.getString("id"));
        } catch (Exception e) {}
        try {
            mParamOut.setResType(jobj.getString("type"));
        } catch (Exception e) {}
        try {
            mParamOut.setResProduct(jobj.getInt("product"));
        } catch (Exception e) {}
        try {
            mParamOut.setResponse(jobj.getInt("response"));
        } catch (Exception e) {}
        try {
            mParamOut.setResAuthorization(jobj.getString("authorization"));
        } catch (Exception e) {}
        try {
            mParamOut.setResAmount(jobj.getString("amount"));
        } catch (Exception e) {}
        try {
            mParamOut.setResInstallments(jobj.getInt("installments"));
        } catch (Exception e) {}
        try {
            mParamOut.setResInstMode(jobj.getInt("instmode"));
        } catch (Exception e) {}
        try {
            mParamOut.setResStan(jobj.getString("stan"));
        } catch (Exception e) {}
        try {
            mParamOut.setResRrn(jobj.getString("rrn"));
        } catch (Exception e) {}
        try {
            mParamOut.setResTime(jobj.getString("time"));
        } catch (Exception e) {}
        try {
            mParamOut.setResPrint(jobj.getString("print"));
        } catch (Exception e) {}
        try {
            mParamOut.setResTrack2(jobj.getString("track2"));
        } catch (Exception e) {}
        try {
            mParamOut.setResAid(jobj.getString("aid"));
        } catch (Exception e) {}
        try {
            mParamOut.setResCardholder(jobj.getString("cardholder"));
        } catch (Exception e) {}
        try {
            mParamOut.setResPrefName(jobj.getString("prefname"));
        } catch (Exception e) {}
        try {
            mParamOut.setResLabel(jobj.getString("label"));
        } catch (Exception e) {}
        try {
            mParamOut.setResErrorCode(jobj.getInt("errcode"));
        } catch (Exception e) {}
        try {
            // errmsg takes precedence over display, so {"errmsg":"X","display":"Y"} stores X. If
            // neither key is present, getString throws and the display is not set.
            String msg = jobj.optString("errmsg", null);
            if (msg == null) {
                msg = jobj.getString("display");
            }
            mParamOut.setResDisplay(msg);
        } catch (Exception e) {}
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the ready flag before a request goes out, so pollers wait for this activity's
        // outcome.
        saidaDisponivel = false;

        Log.d("Intercom", "init");

        if (trsIniciada && saidaDisponivel) {
            finish();
        }

        if (!trsIniciada) {
            mParamOut = new ParamOut();

            Log.d("Intercom", "call trs");
            try {
                // A missing ParamIn extra or an unresolvable target raises an exception here,
                // which is caught below and recorded as response 3.
                Intent automacao = getIntent();
                ParamIn in = automacao.getParcelableExtra("ParamIn");
                JSONObject jobj = buildJsonRequest(in);

                Intent intentOut = new Intent(Intent.ACTION_VIEW, Uri.parse(SCHEME + "://pos7"));
                // Only the payment application that pos7api_ini.xml names may take the request
                new POS7API(this);
                intentOut.setPackage(IntercomHelper.getINSTANCE().getPackageName());
                // The request travels as the string extra jsonReq, and the reply is expected back
                // in the jsonResp extra.
                intentOut.putExtra("jsonReq", jobj.toString());
                startActivityForResult(intentOut, RETORNO_CLIENTE);
            } catch (Exception e) {
                Log.d("Intercom", "exception: "+e.getMessage());
                finalizaErro(3);
            }
        }
        else {
            finalizaErro(3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RETORNO_CLIENTE:
                if (resultCode == RESULT_OK) {
                    String jsonResp;

                    try {
                        // A null data intent throws here and is caught, giving response 3 instead
                        // of a parsed reply.
                        jsonResp = data.getStringExtra("jsonResp");
                        buildOutObject(jsonResp);
                    }
                    catch (Exception e) {
                        mParamOut.setResponse(3);
                    }
                }
                else {
                    // A cancelled or failed result from the payment application carries no reply
                    // to parse and is recorded as response 3.
                    mParamOut.setResponse(3);
                }
                break;
            default:
                mParamOut.setResponse(3);
                break;
        }
        // Raised only after mParamOut holds the outcome, which releases Protocol's polling loop so
        // its onPostExecute hands obtemDados() to the callback.
        saidaDisponivel = true;
        finish();
    }
}
