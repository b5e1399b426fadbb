/*
 * Checked exception built only from a Pos7apiError, keeping that error's message as its text and
 * its numeric code for getErrorCode.
 */
package ger7.com.br.pos7api;

public class Pos7apiException extends Exception {
    private int errorCode;

    public Pos7apiException(Pos7apiError error) {
        super(error.getMessage());
        this.errorCode = error.getCode();
    }

    public int getErrorCode() {
        return errorCode;
    }
}
