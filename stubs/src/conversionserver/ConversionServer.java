/*
 * Stand-in for the conversion server the app uploads documents to (the real
 * server is not available): takes the upload, converts it with LibreOffice
 * (soffice --headless --convert-to pdf) and serves the PDF back.
 *
 * Protocol (plain text):
 *   GET  /upload-url          -> 200 text/plain: http://<Host header>/upload/<id>
 *   POST /upload/<id>         multipart/form-data with a file part named "file"
 *                             -> 200 text/plain: "status=ok\npdf=/result/<id>/<basename>.pdf\n"
 *                                            or "status=error\nmessage=<message>\n"
 *   GET  /result/<id>/<name>  -> 200 application/pdf, or 404
 *
 * Plain JDK only (com.sun.net.httpserver), listens on the loopback address.
 */
package conversionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConversionServer {

    private static final byte[] ZIP_SIGNATURE = {'P', 'K', 3, 4};
    private static final byte[] OLE2_SIGNATURE = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0,
            (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1};
    private static final String NOT_WORD = "The uploaded file is not a valid Word document";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Path workDir;

    public ConversionServer(int port) {
        try {
            workDir = Files.createTempDirectory("conversion-server");
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }

    public int getPort() { return server.getAddress().getPort(); }

    public static void main(String[] args) {
        ConversionServer s = new ConversionServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        s.start();
        System.out.println("Conversion server listening on http://localhost:" + s.getPort() + "/ (work dir " + s.workDir + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.equals("/upload-url")) {
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) host = "localhost:" + getPort();
                String id = UUID.randomUUID().toString().replace("-", "");
                send(ex, 200, "text/plain", ("http://" + host + "/upload/" + id).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST") && path.startsWith("/upload/") && isSafe(path.substring(8))) {
                String id = path.substring(8);
                byte[] body = ex.getRequestBody().readAllBytes();
                String answer;
                try {
                    answer = "status=ok\npdf=" + upload(id, ex.getRequestHeaders().getFirst("Content-Type"), body) + "\n";
                } catch (Exception e) {
                    answer = "status=error\nmessage=" + String.valueOf(e.getMessage()).replaceAll("[\r\n]+", " ") + "\n";
                }
                send(ex, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("/result/")) {
                String[] parts = path.substring(8).split("/", -1);
                Path pdf = parts.length == 2 && isSafe(parts[0]) && isSafe(parts[1]) && parts[1].endsWith(".pdf")
                        ? workDir.resolve(parts[0]).resolve(parts[1]) : null;
                if (pdf != null && Files.isRegularFile(pdf)) {
                    send(ex, 200, "application/pdf", Files.readAllBytes(pdf));
                } else {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static boolean isSafe(String segment) {
        return !segment.isEmpty() && !segment.contains("/") && !segment.contains("\\") && !segment.contains("..");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** Saves the uploaded file, converts it and returns the path of the PDF on this server. */
    private String upload(String id, String contentType, byte[] body) throws Exception {
        Matcher b = Pattern.compile("boundary=(\"([^\"]+)\"|[^;\\s]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) throw new IOException("Malformed request: no multipart boundary");
        String boundary = b.group(2) != null ? b.group(2) : b.group(1);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);

        // Walk the parts: "--boundary\r\n<headers>\r\n\r\n<data>\r\n--boundary" ... "--boundary--"
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int pos = start + delimiter.length;
            if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-')) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int next = headersEnd < 0 ? -1 : indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
            if (next < 0) break;
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            if (name.find() && name.group(1).equals("file") && filename.find()) {
                String fileName = filename.group(1).replaceAll(".*[/\\\\]", "");
                if (!isSafe(fileName)) throw new IOException("Malformed request: bad file name");
                return convert(id, fileName, Arrays.copyOfRange(body, headersEnd + 4, next));
            }
            start = next + 2;
        }
        throw new IOException("Malformed request: no file part in the multipart body");
    }

    private synchronized String convert(String id, String fileName, byte[] data) throws Exception {
        String lower = fileName.toLowerCase();
        boolean valid = lower.endsWith(".docx") ? startsWith(data, ZIP_SIGNATURE)
                : lower.endsWith(".doc") && startsWith(data, OLE2_SIGNATURE);
        if (!valid) throw new IOException(NOT_WORD);

        Path dir = Files.createDirectories(workDir.resolve(id));
        Path file = Files.write(dir.resolve(fileName), data);
        String baseName = fileName.substring(0, fileName.lastIndexOf('.'));
        Path pdf = dir.resolve(baseName + ".pdf");
        Files.deleteIfExists(pdf);
        Path log = dir.resolve("soffice.log");

        Process p = new ProcessBuilder("soffice", "--headless", "--norestore",
                "-env:UserInstallation=file://" + workDir.resolve("profile"),
                "--convert-to", "pdf", "--outdir", dir.toString(), file.toString())
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        String failure;
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
            failure = "timed out after 120 s";
        } else {
            // first line of output, skipping soffice's harmless "Warning:" lines
            failure = Files.readString(log, StandardCharsets.ISO_8859_1).lines().map(String::strip)
                    .filter(l -> !l.isEmpty() && !l.startsWith("Warning:")).findFirst()
                    .orElse("exit code " + p.exitValue());
        }
        if (!Files.isRegularFile(pdf)) throw new IOException("Conversion failed: " + failure);
        try {
            return new URI(null, null, "/result/" + id + "/" + pdf.getFileName(), null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        return data.length >= prefix.length && Arrays.equals(data, 0, prefix.length, prefix, 0, prefix.length);
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
