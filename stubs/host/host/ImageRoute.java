// Part of the Robolectric host: the picture host of the VK replacement. The image loader downloads over
// HttpURLConnection, so the host sets a URL handler once for http and https: a picture on
// img.vk.example is a small generated PNG, one colour per picture; any other host is not found.
package host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ImageRoute extends URLStreamHandler {

    static void install() {
        if (System.getProperty("host.images") != null) return;
        System.setProperty("host.images", "set");
        URL.setURLStreamHandlerFactory(p -> "http".equals(p) || "https".equals(p) ? new ImageRoute() : null);
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // An unknown host fails here already, at openConnection; with the JDK's handler no lookup
        // happens until connect.
        if (!url.getHost().equals("img.vk.example")) throw new UnknownHostException(url.getHost());
        final byte[] png = png(url.getFile().hashCode() & 0xffffff);
        return new HttpURLConnection(url) {
            @Override
            public void connect() { connected = true; }

            @Override
            public void disconnect() { }

            @Override
            public boolean usingProxy() { return false; }

            // Always 200, where a real connection reads the status line from the server.
            @Override
            public int getResponseCode() { return HTTP_OK; }

            @Override
            public int getContentLength() { return png.length; }

            @Override
            public String getContentType() { return "image/png"; }

            @Override
            public InputStream getInputStream() { return new ByteArrayInputStream(png); }
        };
    }

    /** A 32x32 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        int size = 32;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] z = java.util.Arrays.copyOf(buf, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        chunk(out, "IDAT", z);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
