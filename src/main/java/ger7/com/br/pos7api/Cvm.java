/*
 * Holds one verification byte and turns its top four bits into flags that the getters read. The
 * low four bits appear only in the raw value from getValue.
 */
package ger7.com.br.pos7api;

public class Cvm {

    private boolean isSignature;
    private boolean isPinOnline;
    private boolean isPinOffline;
    private boolean isCDCVM;
    private int cvmByte;

    /**
     * Each flag tests a single bit. For example, 0xA0 sets bits 7 and 5, so isSignature and
     * isPinOnline are true and isPinOffline and isCDCVM are false.
     */
    public Cvm(int cvm) {
        this.cvmByte = cvm;
        this.isSignature = ((cvm >> 7) & 0x1) == 0x1;
        this.isPinOffline = ((cvm >> 6) & 0x1) == 0x1;
        this.isPinOnline = ((cvm >> 5) & 0x1) == 0x1;
        this.isCDCVM = ((cvm >> 4) & 0x1) == 0x1;
    }

    public boolean isSignature() {
        return isSignature;
    }

    public boolean isPinOnline() {
        return isPinOnline;
    }

    public boolean isPinOffline() {
        return isPinOffline;
    }

    public boolean isCDCVM() {
        return isCDCVM;
    }

    public int getValue() {
        return cvmByte;
    }
}
