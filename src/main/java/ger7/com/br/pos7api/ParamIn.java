/*
 * Holds the input parameters of one transaction request and moves them between Android components
 * as a Parcelable. The no-argument constructor fills in defaults and the setters adjust them.
 * writeToParcel flattens the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. The authorizer map travels as a count followed by
 * key and value strings, so a null map on the sending side arrives as an empty, non-null map.
 */
package ger7.com.br.pos7api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ParamIn implements Parcelable {

    //Private attributes
    private String trsId;
    private int trsType;
    private int trsProduct;
    private String trsAmount;
    private int trsInstallments;
    private int trsInstMode;
    private boolean trsReceipt;
    private String trsRefundId;
    private String trsVoidId;
    private boolean merchantPwd;
    private String trsRefundPixId;
    /**
     * Null until set when built with the no-argument constructor, but always assigned a map,
     * possibly empty, by the Parcel constructor.
     */
    private HashMap<String,String> authorizerData;

    /**
     * Transaction parameter initialization
     */
    public ParamIn(){
        // Defaults: the id and amount are the string "0", the receipt and merchant password flags
        // are on, and the refund, void and Pix refund IDs and the authorizer data stay null.
        trsId = "0";
        trsType = 0;
        trsProduct = 7;
        trsAmount = "0";
        trsInstallments = 0;
        trsInstMode = 0;
        trsRefundId = null;
        trsReceipt = true;
        trsVoidId = null;
        merchantPwd = true;
        trsRefundPixId = null;
        authorizerData = null;
    }

    /**
     * Constructor used to create the object from the Parcel
     * @param in Parcel
     */
    public ParamIn(Parcel in){

        // Reads must follow exactly the order and types used in writeToParcel: type, id, amount,
        // installments, mode, product, receipt, refund, void, password, Pix refund, then the map.
        // Any mismatch shifts every later field.
        trsType = in.readInt();
        trsId = in.readString();
        trsAmount = in.readString();
        trsInstallments = in.readInt();
        trsInstMode = in.readInt();
        trsProduct = in.readInt();
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        trsReceipt = in.readByte() != 0;
        trsRefundId = in.readString();
        trsVoidId = in.readString();
        merchantPwd = in.readByte() != 0;
        trsRefundPixId = in.readString();

        // Entry count written by writeToParcel, which is zero when the sender's map was null or
        // empty.
        final int size = in.readInt();

        // Size is only the initial capacity, and with a count of 0 the loop adds nothing, leaving
        // an empty map rather than null.
        authorizerData = new HashMap<>(size);

        for (int i = 0; i < size; i++) {

            String key = in.readString();
            String value = in.readString();

            // A repeated key would overwrite the earlier value, though a written HashMap never
            // holds duplicate keys.
            authorizerData.put(key,value);

        }

    }
    
    public String getTrsId() {
        return trsId;
    }

    public void setTrsId(String id) {
        this.trsId = id;
    }

    public int getTrsType() {
        return trsType;
    }

    public void setTrsType(int type) {
        this.trsType = type;
    }

    public String getTrsAmount() {
        return trsAmount;
    }

    public void setTrsAmount(String amount) {
        this.trsAmount = amount;
    }

    public int getTrsInstallments() {
        return trsInstallments;
    }

    public void setTrsInstallments(int installments) {
        trsInstallments = installments;
    }

    public int getTrsInstMode() {
        return trsInstMode;
    }

    public void setTrsInstMode(int instMode) {
        this.trsInstMode = instMode;
    }

    public int getTrsProduct() {
        return trsProduct;
    }

    public void setTrsProduct(int product) {
        trsProduct = product;
    }

    public boolean isTrsReceipt() {
        return trsReceipt;
    }

    public void setTrsReceipt(boolean receipt) {
        this.trsReceipt = receipt;
    }

    public String getTrsRefundId() {
        return trsRefundId;
    }

    public void setTrsRefundId(String refundId) {
        this.trsRefundId = refundId;
    }

    public String getTrsVoidId() {
        return trsVoidId;
    }

    public void setTrsVoidId(String trsVoidId) {
        this.trsVoidId = trsVoidId;
    }

    public void setMerchantPwd(boolean pwd) {
        this.merchantPwd = pwd;
    }

    public boolean getMerchantPwd() {
        return merchantPwd;
    }

    public void setTrsRefundPixId(String refundPixId) {
        this.trsRefundPixId = refundPixId;
    }

    public String getTrsRefundPixId() {
        return this.trsRefundPixId;
    }

    /**
     * Authorizer parameters, mapped as TAG=VALUE pairs
     */
    public void setTrsAuthorizerData(HashMap<String,String> params){
        // Stores the caller's map object itself, so later changes the caller makes to it show up
        // here and in what gets parceled.
        this.authorizerData = params;
    }

    /**
     * @see #setTrsAuthorizerData(HashMap)
     */
    public HashMap<String,String> getTrsAuthorizerData(){
        // Can return null on an object built with the no-argument constructor, but never on one
        // rebuilt from a Parcel.
        return this.authorizerData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order is the wire format read by the Parcel constructor, so adding or
        // reordering a field needs the same change in both places.
        out.writeInt(trsType);
        out.writeString(trsId);
        out.writeString(trsAmount);
        out.writeInt(trsInstallments);
        out.writeInt(trsInstMode);
        out.writeInt(trsProduct);
        out.writeByte((byte) (trsReceipt ? 1:0));
        out.writeString(trsRefundId);
        out.writeString(trsVoidId);
        out.writeByte((byte) (merchantPwd ? 1:0));
        out.writeString(trsRefundPixId);

        // No authorizer data is written as an empty map
        if (authorizerData == null) {
            // With a count of zero and no entries, the reader's loop runs zero times.
            out.writeInt(0);
            return;
        }

        // The count goes first so the reader knows how many key and value string pairs follow.
        // Entries come in HashMap iteration order, which the reader does not depend on.
        out.writeInt(authorizerData.size());

        for(Map.Entry<String, String> entry : authorizerData.entrySet()) {
            out.writeString(entry.getKey());
            out.writeString(entry.getValue());
        }
    }

    // this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator<ParamIn> CREATOR = new Parcelable.Creator<ParamIn>() {
        public ParamIn createFromParcel(Parcel in) {
            // Android calls this to rebuild an instance when unparceling, and it delegates to the
            // Parcel constructor.
            return new ParamIn(in);
        }

        public ParamIn[] newArray(int size) {
            return new ParamIn[size];
        }
    };
}
