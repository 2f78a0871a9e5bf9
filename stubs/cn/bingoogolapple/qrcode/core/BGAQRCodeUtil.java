// Stand-in for BGAQRCode's BGAQRCodeUtil: only the debug switch (the stand-in logs nothing either way).
package cn.bingoogolapple.qrcode.core;

public class BGAQRCodeUtil {

    public static void setDebug(boolean debug) {
    }
}
