package cn.m4399.operate;

/**
 * Maps the carrier sign-in's result codes onto the SDK's: 0 is success, a negative code is not a
 * carrier answer and gives the default; other codes are kept.
 */
final class ResultCodeMapper {
    static int map(int code, int defaultCode) {
        return code < 0 ? defaultCode : code;
    }
}
