// Stand-in for the sprite server: /pokemon/fused/A/A.B.png is a head in A's colour over a body in
// B's; other paths and numbers outside 1..151 get 404.
package example.fusionsprites;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class SpriteServer {
    private static final String NUMBER = "([1-9]\\d?|1[0-4]\\d|15[01])";
    private static final Pattern SPRITE = Pattern.compile("/pokemon/fused/" + NUMBER + "/\\1\\." + NUMBER + "\\.png");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Matcher matcher = SPRITE.matcher(exchange.getRequestURI().getPath());
            if (!matcher.matches()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
                Graphics2D graphics = image.createGraphics();
                graphics.setColor(Color.getHSBColor(Integer.parseInt(matcher.group(2)) * 0.618f, 0.7f, 0.8f));
                graphics.fillRect(24, 44, 48, 48);
                graphics.setColor(Color.getHSBColor(Integer.parseInt(matcher.group(1)) * 0.618f, 0.7f, 0.9f));
                graphics.fillOval(24, 4, 48, 48);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                exchange.sendResponseHeaders(200, png.size());
                png.writeTo(exchange.getResponseBody());
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
