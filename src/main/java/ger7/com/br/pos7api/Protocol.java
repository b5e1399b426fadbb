package ger7.com.br.pos7api;

import android.os.AsyncTask;

public class Protocol extends AsyncTask<Void,Void,Void> {

    private POS7API.Pos7apiCallback callback;

    public Protocol(POS7API.Pos7apiCallback callback) {
        this.callback = callback;
        // A previous transaction's result is no longer available to this one
        Intercom.init();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Poll until Intercom has published the transaction result or the task is cancelled
        while (!Intercom.saidaDisponivel() && !isCancelled()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.interrupted();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void res) {
        super.onPostExecute(res);

        callback.onResult(Intercom.obtemDados());
    }
}
