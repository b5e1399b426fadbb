/*
 * Plain holder for the id and mapped status of the last transaction. A new instance starts with an
 * empty id and NOT_FOUND, and getLastTransaction leaves that status unchanged for codes it does
 * not map.
 */
package ger7.com.br.pos7api;

public class LastTransaction {
    public enum TransactionStatus {
        APPROVED,
        DENIED,
        NO_ANSWER,
        ERROR,
        NOT_FOUND;
    }

    public void setTrsId(String idTransaction) {
        this.idTransaction = idTransaction;
    }

    public void setTrsStatus(TransactionStatus status) {
        this.status = status;
    }

    public String getTrsId() {
        return this.idTransaction;
    }

    public TransactionStatus getTrsStatus() {
        return this.status;
    }

    private String idTransaction = "";
    private TransactionStatus status = TransactionStatus.NOT_FOUND;
}
