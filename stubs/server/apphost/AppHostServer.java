// Stand-in for the app's web server (www.apphost.example): serves the files of one folder under
// /admin/ans/infosimapp/ on this machine, over http on port 80 and over https on port 443, with the
// self-signed certificate in stubs/apphost.p12; a file it lacks is answered 404.
package apphost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AppHostServer implements AutoCloseable {
    private static final String PATH = "/admin/ans/infosimapp/";
    private static final char[] PASSWORD = "apphost".toCharArray();
    private final Path folder;
    private final HttpServer http;
    private final HttpsServer https;

    public AppHostServer(Path folder) throws Exception {
        this.folder = folder;
        InetAddress here = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(here, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(here, 443), 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/apphost.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext(PATH, this::serve);
        https.createContext(PATH, this::serve);
        http.start();
        https.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(PATH.length()));
        byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    @Override
    public void close() {
        http.stop(0);
        https.stop(0);
    }
}
