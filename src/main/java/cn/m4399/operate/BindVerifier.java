package cn.m4399.operate;

/**
 * The quick-login step's answer: the two pages the user picks between.
 */
public class BindVerifier {
    public static class ResultPayload {
        public String firstUrl;
        public String secondUrl;
    }
}
