/*
 * Carries the results and status of a transaction back to the caller as a plain mutable holder
 * with getter and setter pairs. Every field starts with a default, and a getter reports that
 * default until its setter runs. apiVersion has no setter and keeps its initial string. Two
 * accessors change data instead of passing it through: the Track 2 pair discards whatever is set,
 * and getPan returns a masked copy of the stored card number.
 */
package ger7.com.br.pos7api;

public class ParamOut {

    /**
     * Fixed value reported by getApiVersion, and nothing in the class changes it.
     */
    private String apiVersion = "1.12.0000";
    private String pos7Version = null;
    /**
     * The non-zero defaults of status, response and errorCode are what callers read when the
     * matching setter has never been called.
     */
    private int status = 1;
    private int config = 0;
    private int license = 0;
    private String terminalId = null;
    private String merchantId = null;
    private String resId = null;
    private String resType = null;
    private int resProduct = 0;
    private int response = 3;
    private String resAuthorization = null;
    private String resAmount = null;
    private int resInstallments = 0;
    private int resInstMode = 0;
    private String resStan = null;
    private String resRrn = null;
    private String resTime = null;
    private String resPrint = null;
    /**
     * Stays null for the object's whole lifetime because its setter ignores its argument.
     */
    private String resTrack2 = null;
    private String resAid = null;
    private String resCardholder = null;
    private String resPrefName = null;
    private String resDisplay = null;
    private String resLabel = null;
    private int errorCode = 10;
    private int authorizationType = 0;
    private int cardEntryMode = 0;
    /**
     * Null until setCvm runs, so callers of getCvm must handle null.
     */
    private Cvm cvm = null;
    private int acquirer = 0;
    private String pan = null;
    private String expiryDate = null;
    private String resPixId = null;
    private String resPixEndToEndId = null;

    public String getApiVersion(){
        return apiVersion;
    }
    public String getPos7Version() {
        return pos7Version;
    }

    public void setPos7Version(String pos7Version) {
        this.pos7Version = pos7Version;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getConfig() {
        return config;
    }

    public void setConfig(int config) {
        this.config = config;
    }

    public int getLicense() {
        return license;
    }

    public void setLicense(int license) {
        this.license = license;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public int getResProduct() {
        return resProduct;
    }

    public void setResProduct(int resProduct) {
        this.resProduct = resProduct;
    }

    public int getResponse() {
        return response;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public String getResAuthorization() {
        return resAuthorization;
    }

    public void setResAuthorization(String resAuthorization) {
        this.resAuthorization = resAuthorization;
    }

    public String getResAmount() {
        return resAmount;
    }

    public void setResAmount(String resAmount) {
        this.resAmount = resAmount;
    }

    public int getResInstallments() {
        return resInstallments;
    }

    public void setResInstallments(int resInstallments) {
        this.resInstallments = resInstallments;
    }

    public int getResInstMode() {
        return resInstMode;
    }

    public void setResInstMode(int resInstMode) {
        this.resInstMode = resInstMode;
    }

    public String getResStan() {
        return resStan;
    }

    public void setResStan(String resStan) {
        this.resStan = resStan;
    }

    public String getResRrn() {
        return resRrn;
    }

    public void setResRrn(String resRrn) {
        this.resRrn = resRrn;
    }

    public String getResTime() {
        return resTime;
    }

    public void setResTime(String resTime) {
        this.resTime = resTime;
    }

    public String getResPrint() {
        return resPrint;
    }

    public void setResPrint(String resPrint) {
        this.resPrint = resPrint;
    }

    // Track 2 data is never kept nor exposed
    public String getResTrack2() {
        return null;
    }

    public void setResTrack2(String resTrack2) {
        this.resTrack2 = null;
    }

    public String getResAid() {
        return resAid;
    }

    public void setResAid(String resAid) {
        this.resAid = resAid;
    }

    public String getResCardholder() {
        return resCardholder;
    }

    public void setResCardholder(String resCardholder) {
        this.resCardholder = resCardholder;
    }

    public String getResPrefName() {
        return resPrefName;
    }

    public void setResPrefName(String resPrefName) {
        this.resPrefName = resPrefName;
    }

    public String getResDisplay() {
        return resDisplay;
    }

    public void setResDisplay(String resDisplay) {
        this.resDisplay = resDisplay;
    }

    public String getResLabel() {
        return resLabel;
    }

    public void setResLabel(String resLabel) {
        this.resLabel = resLabel;
    }

    public int getResErrorCode() {
        return errorCode;
    }

    public void setResErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setAuthorizationType(int authorizationType) {
        this.authorizationType = authorizationType;
    }

    public int getAuthorizationType() {
        return authorizationType;
    }

    public void setCardEntryMode(int cardEntryMode) {
        this.cardEntryMode = cardEntryMode;
    }

    public int getCardEntryMode() {
        return cardEntryMode;
    }

    public void setCvm(int cvm) {
        // Builds a fresh Cvm from the raw int on each call and replaces any earlier one. How the
        // int is interpreted is decided by Cvm.
        this.cvm = new Cvm(cvm);
    }

    public Cvm getCvm() {
        return cvm;
    }

    public void setAcquirer(int acquirer) {
        this.acquirer = acquirer;
    }

    public int getAcquirer() {return  acquirer; }

    /**
     * Stores the full number unmasked, and only getPan applies masking.
     */
    public void setPan(String pan) { this.pan = pan; }

    public String getPan() {
        // Starts as an empty string, so a null pan yields "" rather than null.
        String panAux = "";
        if (this.pan != null) {
            // Numbers of ten characters or fewer come back whole, because masking keeps the first
            // six and last four characters and would leave nothing between them to hide.
            if (this.pan.length() <= 10) {
                panAux = this.pan;
            } else {
                // Works on a char array copy so the stored pan keeps its original digits.
                char[] charArrayAux = this.pan.toCharArray();
                // Replaces indices 6 up to length minus 4. For 1234567890123456 (16 characters),
                // indices 6 to 11 become '*', giving 123456******3456. An 11-character number gets
                // a single '*' at index 6.
                for (int i = 6; i < this.pan.length() - 4; i++) {
                    charArrayAux[i] = '*';
                }
                panAux = String.valueOf(charArrayAux);
            }
        }
        return panAux;
    }

    /**
     * The expiry date is stored and returned exactly as given, with no masking, unlike the pan.
     */
    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }

    public String getExpiryDate() { return this.expiryDate;}

    /**
     * The Pix identifiers pass through unchanged and stay null unless set.
     */
    public void setResPixId(String pixId) { this.resPixId = pixId; }

    public String getResPixId() { return this.resPixId; }

    public void setResPixEndToEndId(String pixEndToEndId) { this.resPixEndToEndId = pixEndToEndId;}

    public String getResPixEndToEndId() { return this.resPixEndToEndId;}

}
