// Stand-in for the app's report server: records each form POSTed to /report and answers 200 "OK".
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportServer {
    private final HttpServer server;
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private volatile PrintStream log;

    private ReportServer(HttpServer server) {
        this.server = server;
    }

    public static ReportServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final ReportServer rs = new ReportServer(http);
        http.createContext("/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                if (!"POST".equals(ex.getRequestMethod())) {
                    ex.sendResponseHeaders(405, -1);
                    ex.close();
                    return;
                }
                String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
                String report = URLDecoder.decode(body, "UTF-8");
                rs.reports.add(report);
                if (rs.log != null)
                    rs.log.println(report);
                byte[] ok = "OK".getBytes("UTF-8");
                ex.sendResponseHeaders(200, ok.length);
                OutputStream out = ex.getResponseBody();
                out.write(ok);
                out.close();
            }
        });
        http.start();
        return rs;
    }

    public void stop() {
        server.stop(0);
    }

    /** Decoded bodies, oldest first, e.g. "kind=missing&word=apple". */
    public List<String> getReports() {
        synchronized (reports) {
            return new ArrayList<String>(reports);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        ReportServer rs = start(port);
        rs.log = System.out;
        System.out.println("report server on 127.0.0.1:" + port + "/report");
    }
}
