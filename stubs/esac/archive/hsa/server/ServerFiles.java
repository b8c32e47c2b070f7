// Stand-in for the archive server (HSA): a small working replacement written from its client's calls.
package esac.archive.hsa.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * The files the stand-in server hands out, served over HTTP under {@code /hsa/data/}: product
 * archives prepared by retrievals, postcards (plain light-grey PNGs made on request) and VOTables of an
 * observation's products (made on request). Paths under {@code /hsa/data/pub/} are public and need
 * no credentials; any other path needs HTTP basic credentials of a user with access. VOTables list an
 * observation's metadata and product names, no data, so all are public: a tool they are sent to
 * has no credentials.
 */
final class ServerFiles implements HttpHandler {

    /** HTTP context of the files. */
    static final String CONTEXT = "/hsa/data/";

    private static final Logger logger = Logger.getLogger(ServerFiles.class);

    private static final String PUBLIC = "pub/";

    private final Catalogue catalogue;
    private final Path directory;
    private final String baseUrl;
    private final AtomicInteger archiveCounter = new AtomicInteger();
    /** Archive file name → owner (null for a public archive). */
    private final Map<String, String> archiveOwners = new ConcurrentHashMap<String, String>();
    private final Map<String, Boolean> archivePublic = new ConcurrentHashMap<String, Boolean>();

    /**
     * @param catalogue the data
     * @param directory where archives are written
     * @param baseUrl server address, e.g. "http://localhost:8090"
     */
    ServerFiles(Catalogue catalogue, Path directory, String baseUrl) {
        this.catalogue = catalogue;
        this.directory = directory;
        this.baseUrl = baseUrl;
    }

    /** @return the URL of a postcard (1-based number) of the observation. */
    String postcardUrl(Catalogue.Observation o, int number) {
        return url(!o.isProprietary(), "postcards/" + o.observationId + "_postcard" + number + ".png");
    }

    /** @return the public URL of the VOTable of the observation's products at that level ("All" = every level). */
    String votableUrl(Catalogue.Observation o, String level) {
        return url(true, "votable/" + o.observationId + "_" + level + ".xml");
    }

    /**
     * Writes an archive holding one small file per observation and product level.
     *
     * @param products observation → its product levels
     * @param format "TARGZ" for a gzipped tar, anything else a plain tar
     * @param owner user allowed to fetch it, or null for a public archive
     * @return the archive's URL
     */
    String createArchive(Map<Catalogue.Observation, List<String>> products, String format, String owner)
            throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        for (Map.Entry<Catalogue.Observation, List<String>> e : products.entrySet()) {
            for (String level : e.getValue()) {
                Catalogue.Observation o = e.getKey();
                entries.put(o.observationId + "/" + level + "/" + o.observationId + "_" + level + ".txt",
                        productText(o, level).getBytes(StandardCharsets.UTF_8));
            }
        }
        boolean gzip = "TARGZ".equalsIgnoreCase(format);
        String name = "hsa_retrieval_" + archiveCounter.incrementAndGet() + (gzip ? ".tar.gz" : ".tar");
        try (OutputStream out = gzip ? new GZIPOutputStream(Files.newOutputStream(directory.resolve(name)))
                : Files.newOutputStream(directory.resolve(name))) {
            writeTar(out, entries);
        }
        archivePublic.put(name, owner == null);
        if (owner != null) {
            archiveOwners.put(name, owner);
        }
        logger.info("Archive " + name + " written with " + entries.size() + " files");
        return url(owner == null, "retrieval/" + name);
    }

    /**
     * Removes an archive.
     *
     * @return false when the URL names no archive of this server
     */
    boolean deleteArchive(String url) throws IOException {
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (archivePublic.remove(name) == null) {
            return false;
        }
        archiveOwners.remove(name);
        Files.deleteIfExists(directory.resolve(name));
        logger.info("Archive " + name + " deleted");
        return true;
    }

    /** Serves GET/HEAD of a file. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String relative = path.startsWith(CONTEXT) ? path.substring(CONTEXT.length()) : "";
            boolean isPublic = relative.startsWith(PUBLIC);
            if (isPublic) {
                relative = relative.substring(PUBLIC.length());
            }
            String user = null;
            if (!isPublic) {
                user = authenticate(exchange);
                if (user == null) {
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"HSA\"");
                    send(exchange, 401, "text/plain", "Credentials required".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            if (relative.startsWith("retrieval/")) {
                String name = relative.substring("retrieval/".length());
                Boolean archiveIsPublic = archivePublic.get(name);
                if (archiveIsPublic == null || archiveIsPublic != isPublic) {
                    notFound(exchange);
                } else if (!isPublic && !user.equals(archiveOwners.get(name))) {
                    forbidden(exchange);
                } else {
                    send(exchange, 200, name.endsWith(".gz") ? "application/gzip" : "application/x-tar",
                            Files.readAllBytes(directory.resolve(name)));
                }
                return;
            }
            String kind = relative.contains("/") ? relative.substring(0, relative.indexOf('/')) : "";
            String file = relative.substring(kind.length() + (kind.isEmpty() ? 0 : 1));
            int sep = file.indexOf('_');
            int dot = file.lastIndexOf('.');
            Catalogue.Observation o = sep < 0 || dot < sep ? null : catalogue.getObservationById(file.substring(0, sep));
            if (o == null || isPublic != (kind.equals("votable") || !o.isProprietary())) {
                notFound(exchange);
                return;
            }
            if (!isPublic && !o.hasAccess(user)) {
                forbidden(exchange);
                return;
            }
            String detail = file.substring(sep + 1, dot);
            if (kind.equals("postcards") && detail.startsWith("postcard") && file.endsWith(".png")
                    && isPostcard(o, detail.substring("postcard".length()))) {
                send(exchange, 200, "image/png", blankPng(400, 300));
            } else if (kind.equals("votable") && file.endsWith(".xml")
                    && ("All".equals(detail) || o.levels.contains(detail))) {
                send(exchange, 200, "application/x-votable+xml", votable(o, detail).getBytes(StandardCharsets.UTF_8));
            } else {
                notFound(exchange);
            }
        } catch (RuntimeException e) {
            logger.error("Serving " + exchange.getRequestURI() + " failed", e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** @return a plain light-grey PNG of that size. */
    static byte[] blankPng(int width, int height) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int[] grey = new int[width * height];
            Arrays.fill(grey, 0xD3D3D3);
            image.setRGB(0, 0, width, height, grey, 0, width);
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String url(boolean isPublic, String relative) {
        return baseUrl + CONTEXT + (isPublic ? PUBLIC : "") + relative;
    }

    private static boolean isPostcard(Catalogue.Observation o, String number) {
        try {
            int n = Integer.parseInt(number);
            return n >= 1 && n <= o.postcards;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** @return the name of the user whose basic credentials the request carries, or null. */
    private String authenticate(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return null;
        }
        Catalogue.User user = catalogue.getUser(decoded.substring(0, colon));
        return user != null && user.password.equals(decoded.substring(colon + 1)) ? user.name : null;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void forbidden(HttpExchange exchange) throws IOException {
        send(exchange, 403, "text/plain", "Not authorized".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            exchange.getResponseBody().write(body);
        }
    }

    /** Text of the stand-in product file of an observation at a level. */
    private static String productText(Catalogue.Observation o, String level) {
        return "HSA archive product (stand-in)\n"
                + "observationId = " + o.observationId + "\n"
                + "target = " + o.targetName + "\n"
                + "instrument = " + o.instrument + "\n"
                + "observingMode = " + o.observingMode + "\n"
                + "level = " + level + "\n"
                + "spgVersion = " + o.spgId + "\n";
    }

    /** A VOTable listing the observation's products at that level ("All" = every level). */
    private static String votable(Catalogue.Observation o, String level) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<VOTABLE version=\"1.2\" xmlns=\"http://www.ivoa.net/xml/VOTable/v1.2\">\n");
        sb.append(" <RESOURCE name=\"HSA products\">\n");
        sb.append("  <TABLE name=\"products_").append(o.observationId).append("_").append(xml(level)).append("\">\n");
        String[] chars = {"observation_id", "target_name", "instrument", "observing_mode", "product_level", "file_name"};
        for (String field : chars) {
            sb.append("   <FIELD name=\"").append(field).append("\" datatype=\"char\" arraysize=\"*\"/>\n");
        }
        sb.append("   <FIELD name=\"ra\" datatype=\"double\" unit=\"deg\" ucd=\"pos.eq.ra;meta.main\"/>\n");
        sb.append("   <FIELD name=\"dec\" datatype=\"double\" unit=\"deg\" ucd=\"pos.eq.dec;meta.main\"/>\n");
        sb.append("   <DATA><TABLEDATA>\n");
        for (String l : o.levels) {
            if ("All".equals(level) || l.equals(level)) {
                sb.append("    <TR><TD>").append(o.observationId).append("</TD><TD>").append(xml(o.targetName))
                        .append("</TD><TD>").append(o.instrument).append("</TD><TD>").append(xml(o.observingMode))
                        .append("</TD><TD>").append(l).append("</TD><TD>").append(o.observationId).append('_')
                        .append(l).append(".txt</TD><TD>").append(o.ra).append("</TD><TD>").append(o.dec)
                        .append("</TD></TR>\n");
            }
        }
        sb.append("   </TABLEDATA></DATA>\n  </TABLE>\n </RESOURCE>\n</VOTABLE>\n");
        return sb.toString();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Writes entries (name → content) as a POSIX ustar archive. */
    private static void writeTar(OutputStream out, Map<String, byte[]> entries) throws IOException {
        long now = System.currentTimeMillis() / 1000L;
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            byte[] header = new byte[512];
            put(header, 0, 100, e.getKey());
            put(header, 100, 8, octal(0644, 7));
            put(header, 108, 8, octal(0, 7));
            put(header, 116, 8, octal(0, 7));
            put(header, 124, 12, octal(e.getValue().length, 11));
            put(header, 136, 12, octal(now, 11));
            header[156] = '0';
            put(header, 257, 6, "ustar");
            put(header, 263, 2, "00");
            put(header, 265, 32, "hsa");
            put(header, 297, 32, "hsa");
            for (int i = 148; i < 156; i++) {
                header[i] = ' ';
            }
            long sum = 0;
            for (byte b : header) {
                sum += b & 0xff;
            }
            put(header, 148, 8, octal(sum, 6) + "\0 ");
            out.write(header);
            out.write(e.getValue());
            int pad = (512 - e.getValue().length % 512) % 512;
            out.write(new byte[pad]);
        }
        out.write(new byte[1024]);
    }

    private static String octal(long value, int digits) {
        StringBuilder s = new StringBuilder(Long.toOctalString(value));
        while (s.length() < digits) {
            s.insert(0, '0');
        }
        return s.toString();
    }

    private static void put(byte[] header, int offset, int length, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, header, offset, Math.min(length, bytes.length));
    }
}
