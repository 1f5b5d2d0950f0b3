package cn.m4399.operate;

// One face check: whose, with which ID number; extra goes back to the caller with the result.
public class VerifyParams {
    public final String uid;
    public final String idCard;
    public String extra;

    public VerifyParams(String uid, String idCard, String extra) {
        this.uid = uid;
        this.idCard = idCard;
        this.extra = extra;
    }
}
