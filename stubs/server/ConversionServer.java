/*
 * Stand-in for the conversion server that the app talks to (no such server can be had here):
 * speaks the app's protocol on 127.0.0.1, keeps its own job state, and converts for real with
 * LibreOffice (soffice --headless).
 *
 * Run:   java stubs/server/ConversionServer.java [port] [workDir]   (defaults: 8089, a fresh temp dir)
 * Tests: ConversionServer s = new ConversionServer(0, dir); s.start(); int p = s.getPort(); ... s.stop();
 * soffice is found on PATH; override with -Dsoffice=/path or env SOFFICE. Time limit per
 * conversion: -Dsoffice.timeout=seconds (default 120).
 */

package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConversionServer {
    enum State { RUNNING, DONE, FAILED }

    /** One uploaded job; state is written by the worker thread and read by request threads. */
    static final class Job {
        final String id, conversion;
        volatile State state = State.RUNNING;
        volatile String outputName; // "file.pdf" etc., set when DONE
        Job(String id, String conversion) { this.id = id; this.conversion = conversion; }
    }

    private static final Pattern JOB_ID = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9._-]{0,199}");
    private static final Pattern SOAP_JOB = Pattern.compile("<(?:[\\w.-]+:)?jobID\\d+>([^<]*)</");
    private static final long TIMEOUT_SECONDS = Long.getLong("soffice.timeout", 120);

    private final int requestedPort;
    private final File workDir;
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService requestPool, worker;

    public ConversionServer(int port, File workDir) {
        this.requestedPort = port;
        this.workDir = workDir.getAbsoluteFile();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("conversion-server").toFile();
        ConversionServer s = new ConversionServer(port, dir);
        s.start();
        System.out.println("Conversion server on http://127.0.0.1:" + s.getPort() + "/ , workDir " + s.workDir
                + " , soffice " + soffice());
    }

    public synchronized void start() throws IOException {
        workDir.mkdirs();
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        server = HttpServer.create(new InetSocketAddress(loopback, requestedPort), 0);
        requestPool = Executors.newFixedThreadPool(4, daemon("conversion-http"));
        worker = Executors.newSingleThreadExecutor(daemon("conversion-worker"));
        server.setExecutor(requestPool);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        worker.shutdownNow(); // interrupts a running conversion, which then kills soffice
        requestPool.shutdownNow();
        try { worker.awaitTermination(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
        server = null;
    }

    public int getPort() { return server.getAddress().getPort(); }

    public File getWorkDir() { return workDir; }

    /** How many requests (any method) reached this path, e.g. "/videoWatched.htm". */
    public int requestCount(String path) {
        AtomicInteger n = counts.get(path);
        return n == null ? 0 : n.get();
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return r -> { Thread t = new Thread(r, name); t.setDaemon(true); return t; };
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            counts.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("POST") && path.equals("/mobile/v3/upload.php")) {
                upload(ex, body);
            } else if (method.equals("POST") && path.equals("/MasterService/MasterService.svc")) {
                status(ex, new String(body, StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("/Conversions/Output/")) {
                download(ex, path.substring("/Conversions/Output/".length()));
            } else if (method.equals("POST") && (path.equals("/videoWatched.htm") || path.equals("/uploadinfo.htm"))) {
                send(ex, 200, "text/plain", "OK");
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "Error: " + e);
        } finally {
            ex.close();
        }
    }

    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String boundary = boundary(ex.getRequestHeaders().getFirst("Content-Type"));
        if (boundary != null) parseMultipart(body, boundary, fields, files);
        String jobId = fields.get("jobID"), conversion = fields.get("conversion");
        byte[] data = files.get("filedata");
        if (jobId == null || conversion == null || data == null
                || !JOB_ID.matcher(jobId).matches() || jobId.equals("lo-profile")) {
            send(ex, 400, "text/plain", "Need jobID, conversion and filedata");
            return;
        }
        String ext = extension(fields.get("filedata.filename"));
        Path inDir = workDir.toPath().resolve(jobId).resolve("in");
        Files.createDirectories(inDir);
        Path input = inDir.resolve(ext.isEmpty() ? "file" : "file." + ext);
        Files.write(input, data);
        Job job = new Job(jobId, conversion.trim());
        jobs.put(jobId, job);
        worker.submit(() -> convert(job, input, ext));
        send(ex, 200, "text/plain", "OK");
    }

    private void status(HttpExchange ex, String soap) throws IOException {
        List<String> words = new ArrayList<>();
        Matcher m = SOAP_JOB.matcher(soap);
        while (m.find()) {
            Job job = jobs.get(unescapeXml(m.group(1)).trim());
            State st = job == null ? State.FAILED : job.state;
            if (st == State.DONE) {
                words.add((job.outputName.endsWith(".zip") ? "ZIP " : "DONE ") + "127.0.0.1:" + getPort());
            } else {
                words.add(st.name());
            }
        }
        send(ex, 200, "text/xml; charset=utf-8",
                "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<CheckMobileStatusesResponse xmlns=\"http://tempuri.org/\">"
                + "<CheckMobileStatusesResult xmlns:a=\"http://schemas.datacontract.org/2004/07/x\">"
                + "<a:retVal>" + String.join(" ", words) + "</a:retVal>"
                + "</CheckMobileStatusesResult></CheckMobileStatusesResponse></s:Body></s:Envelope>");
    }

    private void download(HttpExchange ex, String rest) throws IOException {
        int slash = rest.indexOf('/');
        Job job = slash < 0 ? null : jobs.get(rest.substring(0, slash));
        Path out = job == null || job.state != State.DONE || !rest.substring(slash + 1).equals(job.outputName)
                ? null : workDir.toPath().resolve(job.id).resolve(job.outputName);
        if (out == null || !Files.isRegularFile(out)) {
            send(ex, 404, "text/plain", "No such output");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, Files.size(out));
        try (OutputStream os = ex.getResponseBody()) { Files.copy(out, os); }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    // ---------------------------------------------------------------- multipart

    private static String boundary(String contentType) {
        if (contentType == null) return null;
        Matcher m = Pattern.compile("boundary=(\"([^\"]+)\"|[^;\\s]+)").matcher(contentType);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
    }

    /** Splits a multipart body byte-exactly; file parts go to files, their filename to fields as name.filename. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') return; // closing delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headersEnd < 0) return;
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            int start = headersEnd + 4, end = indexOf(body, nextDelim, start);
            if (end < 0) end = body.length; // tolerate a missing closing delimiter
            Matcher name = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("(?i)\\bfilename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] content = java.util.Arrays.copyOfRange(body, start, end);
                if (filename.find()) {
                    files.put(name.group(1), content);
                    fields.put(name.group(1) + ".filename", filename.group(1));
                } else {
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = end < body.length ? end + 2 : -1; // skip the CRLF before the next delimiter
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String extension(String filename) {
        if (filename == null) return "";
        int dot = filename.lastIndexOf('.');
        String ext = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase();
        return ext.matches("[a-z0-9]{1,10}") ? ext : "";
    }

    // ---------------------------------------------------------------- conversion

    private void convert(Job job, Path input, String inExt) {
        String code = job.conversion.toUpperCase();
        boolean pdfIn = inExt.equals("pdf");
        List<String> args = new ArrayList<>();
        String outExt, producedName;
        if (code.endsWith("2PDF")) {
            outExt = ".pdf"; producedName = "file.pdf";
            args.add("--convert-to"); args.add("pdf");
        } else if (code.equals("PDF2DOC")) {
            outExt = ".docx"; producedName = "file.docx";
            if (pdfIn) args.add("--infilter=writer_pdf_import");
            args.add("--convert-to"); args.add("docx:MS Word 2007 XML");
        } else if (code.equals("PDF2TXT")) {
            // Writer's Text export leaves out text frames, and the PDF import puts all text in
            // frames, so txt:Text gives an empty file; go through XHTML and take its text instead.
            outExt = ".txt"; producedName = "file.html";
            if (pdfIn) args.add("--infilter=writer_pdf_import");
            args.add("--convert-to"); args.add("html:XHTML Writer File:UTF8");
        } else {
            job.state = State.FAILED;
            return;
        }
        Path jobDir = input.getParent().getParent(), outDir = jobDir.resolve("out");
        try {
            Files.createDirectories(outDir);
            Files.deleteIfExists(outDir.resolve(producedName));
            List<String> cmd = new ArrayList<>(List.of(soffice(),
                    "-env:UserInstallation=" + workDir.toPath().resolve("lo-profile").toUri(),
                    "--headless", "--norestore", "--nolockcheck"));
            cmd.addAll(args);
            cmd.add("--outdir"); // must directly follow --convert-to's value
            cmd.add(outDir.toString());
            cmd.add(input.toString());
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectOutput(jobDir.resolve("soffice.log").toFile()).start();
            boolean finished;
            try {
                finished = p.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } finally {
                if (p.isAlive()) { p.descendants().forEach(ProcessHandle::destroyForcibly); p.destroyForcibly(); }
            }
            Path produced = outDir.resolve(producedName);
            if (!finished || p.exitValue() != 0 || !Files.isRegularFile(produced) || Files.size(produced) == 0) {
                job.state = State.FAILED;
                return;
            }
            Path output = jobDir.resolve("file" + outExt);
            if (outExt.equals(".txt")) {
                String text = htmlToText(Files.readString(produced, StandardCharsets.UTF_8));
                if (text.isBlank()) { job.state = State.FAILED; return; }
                Files.writeString(output, text, StandardCharsets.UTF_8);
            } else {
                Files.move(produced, output, StandardCopyOption.REPLACE_EXISTING);
            }
            job.outputName = output.getFileName().toString();
            job.state = State.DONE;
        } catch (IOException | InterruptedException | RuntimeException e) {
            job.state = State.FAILED;
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
        }
    }

    static String soffice() {
        String s = System.getProperty("soffice");
        if (s == null || s.isEmpty()) s = System.getenv("SOFFICE");
        return s == null || s.isEmpty() ? "soffice" : s;
    }

    /** The text of LibreOffice's XHTML export: one line per paragraph, tags dropped. */
    static String htmlToText(String html) {
        int body = html.indexOf("<body");
        String s = body < 0 ? html : html.substring(body);
        s = s.replaceAll("(?s)<!--.*?-->", "")
             .replaceAll("(?i)<br\\s*/?>|</(p|h[1-6]|li|tr|div)>", "\n")
             .replaceAll("<[^>]*>", "");
        StringBuilder out = new StringBuilder();
        for (String line : unescapeXml(s).split("\n")) {
            String t = line.replace('\u00a0', ' ').strip();
            if (!t.isEmpty()) out.append(t).append('\n');
        }
        return out.toString();
    }

    static String unescapeXml(String s) {
        Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos|nbsp);").matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String e = m.group(1);
            String r = switch (e) {
                case "amp" -> "&"; case "lt" -> "<"; case "gt" -> ">"; case "quot" -> "\"";
                case "apos" -> "'"; case "nbsp" -> " ";
                default -> new String(Character.toChars(e.startsWith("#x")
                        ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
            };
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        return m.appendTail(sb).toString();
    }
}
