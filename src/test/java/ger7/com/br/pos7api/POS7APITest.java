/*
 * Drives POS7API through Robolectric, with the test playing the operating system's part between
 * the library and PaymentActivity/PaymentProvider in package pos7.standin. startTransaction calls
 * processTransaction and brings up the IntercomActivity it started. answer or closeWithoutAnswer
 * then takes the request that activity started for a result and routes a result back to it. Each
 * ParamOut reaches the callback in results, so index i belongs to the i-th transaction of a test.
 * installPaymentApp must run before a transaction can reach PaymentActivity.
 * PaymentActivity.ANSWERS is static state shared with PaymentProvider, so setUp clears it.
 */
package ger7.com.br.pos7api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import pos7.standin.PaymentActivity;
import pos7.standin.PaymentProvider;

/** The integrating app's calls; the test code does the operating system's part. */
@RunWith(RobolectricTestRunner.class)
public class POS7APITest {

    /**
     * Used as the component's package and as the provider authority's prefix, and answer asserts
     * that the library's request names it.
     */
    private static final String PAYMENT_APP = "pos7.standin";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ParamOut> results = new ArrayList<>();

    @Before
    public void setUp() {
        // With activity checking on, starting an intent that no registered activity matches fails,
        // which is how the first transaction in transactionErrorsReachCallback runs with nothing
        // to answer it.
        shadowOf(app).checkActivities(true);
        // ANSWERS outlives each test, so without this the report in
        // recordsOfTransactionsThroughThePaymentApp would count rows from earlier tests.
        PaymentActivity.ANSWERS.clear();
    }

    /** Installs the stand-in payment application: its activity for pos7api://pos7 and its provider. */
    private void installPaymentApp() {
        ComponentName activity = new ComponentName(PAYMENT_APP, PaymentActivity.class.getName());
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("pos7api");
        packageManager.addIntentFilterForActivity(activity, filter);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = PAYMENT_APP + ".pos7apiprovider";
        // Creating the provider with this ProviderInfo registers it under that authority, so
        // content queries for it reach PaymentProvider.query.
        Robolectric.buildContentProvider(PaymentProvider.class).create(provider);
    }

    private IntercomActivity startTransaction(String id, String amount) throws Pos7apiException {
        ParamIn in = new ParamIn();
        in.setTrsId(id);
        in.setTrsAmount(amount);
        new POS7API(app).processTransaction(in, results::add);
        // getNextStartedActivity pops the intent that processTransaction started, and setup runs
        // create, start and resume so the library activity sends its request before this returns.
        return Robolectric.buildActivity(IntercomActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Hands the request that the library sent to the stand-in, and its result back. */
    private void answer(Activity library) {
        Intent sent = shadowOf(library).getNextStartedActivityForResult().intent;
        assertEquals(PAYMENT_APP, sent.getPackage());
        // Copying the intent gives PaymentActivity its own extras, and create alone is enough
        // because its onCreate sets the result and finishes.
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, new Intent(sent)).create().get();
        // receiveResult hands the code and data to the library activity as the answer to the
        // request it started for a result.
        shadowOf(library).receiveResult(sent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    private void closeWithoutAnswer(Activity library) {
        Intent sent = shadowOf(library).getNextStartedActivityForResult().intent;
        // A cancelled result with no data, as when the payment screen is left without an answer.
        shadowOf(library).receiveResult(sent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void missingIniFileGivesError2() throws Exception {
        Context withoutIni = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                // System resources lack the app's own resources, so the constructor must throw
                // with error code 2.
                return Resources.getSystem();
            }
        };
        try {
            new POS7API(withoutIni);
            fail();
        }
        catch (Pos7apiException e) {
            assertEquals(2, e.getErrorCode());
        }
    }

    @Test
    public void saleReachesCallback() throws Exception {
        installPaymentApp();
        answer(startTransaction("1001", "1500"));

        ParamOut out = results.get(0);
        assertEquals("1001", out.getResId());
        assertEquals("1500", out.getResAmount());
        assertEquals(0, out.getStatus());
        assertEquals(0, out.getResponse());
        assertEquals("APPROVED", out.getResDisplay());
    }

    @Test
    public void transactionErrorsReachCallback() throws Exception {
        startTransaction("1", "100");
        // No app is installed yet, so the request finds no activity and the callback still gets a
        // result, with code 3500.
        assertEquals(3500, results.get(0).getResErrorCode());

        installPaymentApp();
        closeWithoutAnswer(startTransaction("2", "200"));
        // Once installed, a request closed without data gives 3502.
        assertEquals(3502, results.get(1).getResErrorCode());

        answer(startTransaction("3", "300"));
        closeWithoutAnswer(startTransaction("4", "400"));
        assertEquals("3", results.get(2).getResId());
        // A cancel after an answered transaction is expected to give 3501 and status 3, not 3502
        // as for transaction 2.
        assertEquals(3501, results.get(3).getResErrorCode());
        assertEquals(3, results.get(3).getStatus());
    }

    @Test
    public void recordsOfTransactionsThroughThePaymentApp() throws Exception {
        installPaymentApp();
        answer(startTransaction("11", "1100"));
        answer(startTransaction("12", "1200"));
        // A fresh instance reads through PaymentProvider, which serves ANSWERS: trsresult and
        // lasttrs give the last answer for the appid, and report gives every answer in order.
        POS7API api = new POS7API(app);

        ParamOut result = api.getLastTransactionResult();
        assertEquals("12", result.getResId());
        assertEquals("1200", result.getResAmount());

        LastTransaction last = api.getLastTransaction();
        assertEquals("12", last.getTrsId());
        // PaymentProvider's lasttrs row carries status 1, which is expected to map to APPROVED.
        assertEquals(LastTransaction.TransactionStatus.APPROVED, last.getTrsStatus());

        List<String> report = api.getReportData();
        assertEquals(2, report.size());
        assertTrue(report.get(0).contains("\"id\":\"11\""));
        assertTrue(report.get(1).contains("\"id\":\"12\""));
    }

    @Test
    public void lastTransactionFromFileWithoutProvider() throws Exception {
        POS7API api = new POS7API(app);
        // The file sits under p7api/ in a folder named by the hex hash code of this app's package
        // name.
        File file = new File(Environment.getExternalStorageDirectory(),
                "p7api/" + Integer.toHexString(app.getPackageName().hashCode()) + "/lastTrs.json");
        try {
            api.getLastTransaction();
            fail();
        }
        catch (Pos7apiException e) {
            // With neither a provider nor the file, the call throws code 3.
            assertEquals(3, e.getErrorCode());
        }

        file.getParentFile().mkdirs();
        writeFile(file, "{\"status\":5,\"id\":\"21\"}");
        assertEquals(LastTransaction.TransactionStatus.DENIED, api.getLastTransaction().getTrsStatus());
        assertEquals("21", api.getLastTransaction().getTrsId());

        // Rewriting the file between calls changes the answer, so every call reads the file again.
        writeFile(file, "{\"status\":3,\"id\":\"22\"}");
        assertEquals(LastTransaction.TransactionStatus.NO_ANSWER, api.getLastTransaction().getTrsStatus());
    }

    @Test
    public void reportFile() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "p7api/p7_trsReport.txt");
        // Null while no report file exists, then the file at p7api/p7_trsReport.txt.
        assertNull(TransactionReport.getReport());

        file.getParentFile().mkdirs();
        writeFile(file, "report");
        assertEquals(file.getAbsolutePath(), TransactionReport.getReport().getAbsolutePath());
    }

    @Test
    public void olderFlowDeliversAnswerThroughProtocol() throws Exception {
        installPaymentApp();
        ParamIn in = new ParamIn();
        in.setTrsId("31");
        in.setTrsAmount("3100");
        app.startActivity(new Intent(app, Intercom.class).putExtra("ParamIn", in).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Protocol protocol = new Protocol(results::add);
        // Starting Intercom directly with the ParamIn extra, and then running Protocol with the
        // callback, is the flow this test covers.
        protocol.execute();

        answer(Robolectric.buildActivity(Intercom.class, shadowOf(app).getNextStartedActivity()).create().get());
        // get waits up to five seconds for Protocol's work, and idling the main looper then runs
        // what it posted to the main thread, so results is filled before it is read.
        protocol.get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        ParamOut out = results.get(0);
        assertEquals("31", out.getResId());
        assertEquals("3100", out.getResAmount());
        assertEquals(0, out.getResponse());
        assertEquals("APPROVED", out.getResDisplay());
    }

    @Test
    public void paramInParcelKeepsEveryField() {
        ParamIn in = new ParamIn();
        in.setTrsType(2);
        in.setTrsId("41");
        in.setTrsAmount("4100");
        in.setTrsInstallments(3);
        in.setTrsInstMode(1);
        in.setTrsProduct(5);
        in.setTrsReceipt(false);
        in.setTrsRefundId("r");
        in.setTrsVoidId("v");
        in.setTrsRefundPixId("p");
        HashMap<String, String> authorizerData = new HashMap<>();
        authorizerData.put(POS7API.AUT_DATA_SOURCE_CODE, "9");
        authorizerData.put(POS7API.AUT_DATA_SOURCE_DESCRIPTION, "desc");
        in.setTrsAuthorizerData(authorizerData);

        Parcel parcel = Parcel.obtain();
        in.writeToParcel(parcel, 0);
        // The position must go back to zero, or createFromParcel reads from the end of what was
        // written.
        parcel.setDataPosition(0);
        ParamIn out = ParamIn.CREATOR.createFromParcel(parcel);

        // merchantPwd is never set yet is expected true, so its default must survive the parcel;
        // the expected order follows the getters below.
        assertArrayEquals(new Object[] {2, "41", "4100", 3, 1, 5, false, "r", "v", true, "p", authorizerData},
                new Object[] {out.getTrsType(), out.getTrsId(), out.getTrsAmount(), out.getTrsInstallments(),
                        out.getTrsInstMode(), out.getTrsProduct(), out.isTrsReceipt(), out.getTrsRefundId(),
                        out.getTrsVoidId(), out.getMerchantPwd(), out.getTrsRefundPixId(), out.getTrsAuthorizerData()});
    }

    @Test
    public void resultRules() {
        ParamOut out = IntercomHelper.getINSTANCE().buildOutObject(
                "{\"pan\":\"4111111111111111\",\"cvm\":160,\"track2\":\"4111111111111111=2512\",\"display\":\"TEXT\"}");
        // The pan keeps its first six and last four digits. The track2 value is dropped, and no
        // log line may hold the full number.
        assertEquals("411111******1111", out.getPan());
        assertTrue(out.getCvm().isSignature());
        assertTrue(out.getCvm().isPinOnline());
        assertFalse(out.getCvm().isPinOffline());
        assertFalse(out.getCvm().isCDCVM());
        assertNull(out.getResTrack2());
        assertEquals("TEXT", out.getResDisplay());
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg.contains("4111111111111111"));
        }

        out.setPan("4111111111");
        // setPan stores its value as given, with no masking.
        assertEquals("4111111111", out.getPan());
    }

    private static void writeFile(File file, String text) throws Exception {
        // FileWriter truncates an existing file, so each call replaces its text, and closing
        // flushes it before the library reads it.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
