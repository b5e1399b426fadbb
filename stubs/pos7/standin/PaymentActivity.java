/*
 * Stand-in for the payment application, a host program that is not rebuilt here (card reader,
 * acquirer and all). It answers the pos7api://pos7 request as a transaction that went through,
 * made from what the request holds, and keeps the answer for PaymentProvider.
 * Compiled with the tests only.
 */
package pos7.standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PaymentActivity extends Activity {

    private static final String[] ECHOED = {"id", "type", "amount", "installments", "instmode", "product"};

    /** Every answer given, in order: appid, answer, transaction id. */
    public static final List<String[]> ANSWERS = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject request = new JSONObject(getIntent().getStringExtra("jsonReq"));
            JSONObject answer = new JSONObject();
            for (String field : ECHOED) {
                answer.put(field, request.opt(field));
            }
            answer.put("status", 0).put("response", 0).put("errcode", 0).put("display", "APPROVED");
            ANSWERS.add(new String[] {request.optString("appid"), answer.toString(), request.optString("id")});
            setResult(RESULT_OK, new Intent().putExtra("jsonResp", answer.toString()));
        }
        catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
