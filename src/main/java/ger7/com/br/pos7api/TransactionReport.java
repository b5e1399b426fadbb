package ger7.com.br.pos7api;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class TransactionReport {
    //Private Attributes
    private static final String apiFilePath = Environment.getExternalStorageDirectory() + File.separator + "p7api/p7_trsReport.txt";

    /**
     * @deprecated Returns the report file if it exists, otherwise null
     */
    @Deprecated
    public static File getReport() {
        Log.d("FILE", "HW_iFileDel com separador " + apiFilePath);
        File reportFile = new File(apiFilePath);

        // A missing file is reported as null, not as an exception.
        if (!reportFile.exists()) {
            return null;
        }
        return reportFile;
    }
}
