// Stand-in for the backend's generated content: captcha images, payment QR codes and the partner web page.
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

final class Pictures {

    private static final Random RANDOM = new Random();
    private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    private Pictures() {
    }

    static String randomCode(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return sb.toString();
    }

    static String digits(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    /** A PNG showing the code over a few noise lines. */
    static byte[] captcha(String code) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 44);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200)));
            g.drawLine(RANDOM.nextInt(120), RANDOM.nextInt(44), RANDOM.nextInt(120), RANDOM.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), 8 + i * 27, 32 + RANDOM.nextInt(6) - 3);
        }
        g.dispose();
        return png(img);
    }

    /** A QR code PNG of the text. */
    static byte[] qr(String text) {
        System.setProperty("java.awt.headless", "true");
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            return png(img);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The web pages under web_prefix (partner page, bind page): buttons calling the app's JS bridge "keloop". */
    static String webPage() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>合伙人</title></head>"
                + "<body style=\"font-family:sans-serif;padding:16px\">"
                + "<h3 id=\"title\">合伙人中心</h3><p id=\"route\"></p>"
                + "<button id=\"back\" onclick=\"window.keloop.popViewController()\">返回</button> "
                + "<button id=\"download\" onclick=\"window.keloop.downloadImage(location.origin + '/paycode/1.png')\">保存推广码</button> "
                + "<button id=\"copy\" onclick=\"window.keloop.copyUrlLink(location.href)\">复制链接</button>"
                + "<script>document.getElementById('route').textContent = location.hash;</script>"
                + "</body></html>";
    }
}
