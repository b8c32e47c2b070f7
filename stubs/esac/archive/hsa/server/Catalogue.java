// Stand-in for the archive server (HSA): a small working replacement written from its client's calls.
package esac.archive.hsa.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The stand-in server's data: observations, users, resolver targets, instruments, quality reports
 * and on-demand requests, read from the text files beside this class. On-demand requests made
 * while the server runs are kept in memory.
 */
final class Catalogue {

    /** Name of the user that stands for anonymous public access. */
    static final String GUEST = "guest";

    /** Every product level, in archive order. */
    static final List<String> PRODUCT_LEVELS = Collections.unmodifiableList(Arrays.asList(
            "Auxiliary", "Calibration", "Level0", "Level0_5", "Level1", "Level2", "Level2_5"));

    /** Operational day 0 of the mission. */
    private static final long LAUNCH_DAY = parseTime("2009-05-14 00:00:00").getTime();

    private static final long DAY_MS = 24L * 3600L * 1000L;

    private final List<Observation> observations = new ArrayList<Observation>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final List<Target> targets = new ArrayList<Target>();
    private final Map<Integer, String> instruments = new LinkedHashMap<Integer, String>();
    private final Map<Integer, Report> reports = new LinkedHashMap<Integer, Report>();
    private final List<OnDemandRequest> onDemandRequests = new ArrayList<OnDemandRequest>();
    private int lastRequestId;

    /** Reads every data file. */
    Catalogue() throws IOException {
        for (String[] f : read("instruments.txt", 2)) {
            instruments.put(Integer.valueOf(f[0]), f[1]);
        }
        for (String[] f : read("users.txt", 3)) {
            users.put(f[0], new User(f[0], f[1], f[2].isEmpty() ? null : f[2]));
        }
        for (String[] f : read("targets.txt", 4)) {
            targets.add(new Target(f[0].split(";"), Double.parseDouble(f[1]), Double.parseDouble(f[2]), f[3]));
        }
        for (String[] f : read("observations.txt", 20)) {
            observations.add(new Observation(f));
        }
        for (String[] f : read("qcreports.txt", 7)) {
            reports.put(Integer.valueOf(f[0]), new Report(f));
        }
        for (String[] f : read("ondemand.txt", 7)) {
            OnDemandRequest r = new OnDemandRequest(f[0], f[1], Integer.parseInt(f[2]), f[3], f[4],
                    parseTime(f[5]), f[6].isEmpty() ? null : parseTime(f[6]));
            onDemandRequests.add(r);
            lastRequestId = Math.max(lastRequestId, Integer.parseInt(f[0]));
        }
    }

    /** @return all observations, in catalogue order. */
    List<Observation> getObservations() {
        return observations;
    }

    /** @return the observation with that OID, or null. */
    Observation getObservation(int oid) {
        for (Observation o : observations) {
            if (o.oid == oid) {
                return o;
            }
        }
        return null;
    }

    /** @return the observation with that observation id, or null. */
    Observation getObservationById(String observationId) {
        for (Observation o : observations) {
            if (o.observationId.equals(observationId)) {
                return o;
            }
        }
        return null;
    }

    /** @return the user of that name, or null. */
    User getUser(String name) {
        return name == null ? null : users.get(name);
    }

    /** @return the resolver targets. */
    List<Target> getTargets() {
        return targets;
    }

    /** @return instrument OID → instrument name. */
    Map<Integer, String> getInstruments() {
        return instruments;
    }

    /** @return the quality report of the observation, or null. */
    Report getReport(int oid) {
        return reports.get(oid);
    }

    /** @return a copy of the on-demand requests of that user. */
    synchronized List<OnDemandRequest> getOnDemandRequests(String userName) {
        List<OnDemandRequest> list = new ArrayList<OnDemandRequest>();
        for (OnDemandRequest r : onDemandRequests) {
            if (r.userName.equals(userName)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Adds an on-demand request. */
    synchronized void addOnDemandRequest(OnDemandRequest request) {
        onDemandRequests.add(request);
    }

    /** @return a new request id, higher than every id seen so far. */
    synchronized String nextRequestId() {
        return String.valueOf(++lastRequestId);
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" (UTC). */
    static Timestamp parseTime(String text) {
        String pattern = text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new Timestamp(format.parse(text.trim()).getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad time in catalogue: " + text, e);
        }
    }

    /** Reads a |-separated data file, skipping blank and # lines. */
    private static List<String[]> read(String resource, int fields) throws IOException {
        InputStream in = Catalogue.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("Missing server data file " + resource);
        }
        List<String[]> rows = new ArrayList<String[]>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                if (f.length != fields) {
                    throw new IOException(resource + ": expected " + fields + " fields in: " + line);
                }
                for (int i = 0; i < f.length; i++) {
                    f[i] = f[i].trim();
                }
                rows.add(f);
            }
        }
        return rows;
    }

    /** One observation of the catalogue. */
    final class Observation {
        final int oid;
        final String observationId;
        final String targetName;
        final String instrument;
        final String observingMode;
        final String searchKey;
        final double ra;
        final double dec;
        final double pa;
        final Timestamp start;
        final Timestamp end;
        final double durationMs;
        final Timestamp propEnd;
        final String observer;
        final String proposalId;
        final String aor;
        final String spgId;
        final String status;
        final int urnVersion;
        final List<String> levels;
        final int postcards;

        private Observation(String[] f) {
            oid = Integer.parseInt(f[0]);
            observationId = f[1];
            targetName = f[2];
            instrument = f[3];
            observingMode = f[4];
            searchKey = f[5];
            ra = Double.parseDouble(f[6]);
            dec = Double.parseDouble(f[7]);
            pa = Double.parseDouble(f[8]);
            start = parseTime(f[9]);
            durationMs = Double.parseDouble(f[10]) * 1000.0;
            end = new Timestamp(start.getTime() + (long) durationMs);
            propEnd = parseTime(f[11]);
            observer = f[12];
            proposalId = f[13];
            aor = f[14];
            spgId = f[15];
            status = f[16];
            urnVersion = Integer.parseInt(f[17]);
            levels = Collections.unmodifiableList(Arrays.asList(f[18].split(",")));
            postcards = Integer.parseInt(f[19]);
        }

        /** @return true while the proprietary period lasts. */
        boolean isProprietary() {
            return propEnd.getTime() > System.currentTimeMillis();
        }

        /** @return whether that user may retrieve this observation's data. */
        boolean hasAccess(String userName) {
            return !isProprietary() || observer.equals(userName);
        }

        /** @return operational day of the start. */
        long odNumber() {
            return (start.getTime() - LAUNCH_DAY) / DAY_MS;
        }

        /** @return processing level reached, from the highest product level, e.g. "LEVEL2_5_PROCESSED". */
        String obsState() {
            String highest = "Level0";
            for (String level : levels) {
                if (PRODUCT_LEVELS.indexOf(level) > PRODUCT_LEVELS.indexOf(highest)) {
                    highest = level;
                }
            }
            return highest.toUpperCase(Locale.ROOT) + "_PROCESSED";
        }

        /** @return the OID of this observation's instrument, or null. */
        Integer instrumentOid() {
            for (Map.Entry<Integer, String> e : instruments.entrySet()) {
                if (e.getValue().equals(instrument)) {
                    return e.getKey();
                }
            }
            return null;
        }

        /** @return the row as queries see it: "ENTITY.ATTRIBUTE" → value. */
        Map<String, Object> values() {
            Map<String, Object> v = new LinkedHashMap<String, Object>();
            v.put("OBSERVATION.OBSERVATION_OID", oid);
            v.put("OBSERVATION.OBSERVATION_ID", observationId);
            v.put("OBSERVATION.TARGET_NAME", targetName);
            v.put("OBSERVATION.RA", ra);
            v.put("OBSERVATION.DEC", dec);
            v.put("OBSERVATION.INSTRUMENT_NAME", instrument);
            v.put("OBSERVATION.OBSERVING_MODE_NAME", observingMode);
            v.put("OBSERVATION.OD_NUMBER", odNumber());
            v.put("OBSERVATION.PROPOSAL_ID", proposalId);
            v.put("OBSERVATION.PROP_END", propEnd);
            v.put("OBSERVATION.AOR", aor);
            v.put("OBSERVATION.SPG_ID", spgId);
            v.put("OBSERVATION.OBSSTATE", obsState());
            v.put("OBSERVATION.STATUS", status);
            v.put("OBSERVATION.START_TIME", start);
            v.put("OBSERVATION.END_TIME", end);
            v.put("OBSERVATION.DURATION", durationMs);
            v.put("OBSERVATION.OBSERVER", observer);
            v.put("OBSERVATION.URN_VERSION", urnVersion);
            v.put("INSTRUMENT.INSTRUMENT_NAME", instrument);
            v.put("INSTRUMENT.INSTRUMENT_OID", instrumentOid());
            v.put("OBSERVING_MODE.SEARCH_KEY", searchKey);
            v.put("OBSERVING_MODE.OBSERVING_MODE_NAME", observingMode);
            return v;
        }
    }

    /** A registered user. */
    static final class User {
        final String name;
        final String password;
        final String email;

        User(String name, String password, String email) {
            this.name = name;
            this.password = password;
            this.email = email;
        }
    }

    /** A name the resolver knows. */
    static final class Target {
        final String[] names;
        final double raHours;
        final double decDegrees;
        final String services;

        Target(String[] names, double raHours, double decDegrees, String services) {
            this.names = names;
            this.raHours = raHours;
            this.decDegrees = decDegrees;
            this.services = services;
        }
    }

    /** The quality-control report of an observation. */
    static final class Report {
        final String level;
        final String creator;
        final String state;
        final String action;
        final String comments;
        final Map<String, String> flags = new LinkedHashMap<String, String>();

        private Report(String[] f) {
            level = f[1];
            creator = f[2];
            state = f[3];
            action = f[4];
            comments = f[5];
            for (String pair : f[6].split(";")) {
                int eq = pair.indexOf('=');
                flags.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    /** An on-demand reprocessing request of one observation. */
    static final class OnDemandRequest {
        final String requestId;
        final String userName;
        final int oid;
        final String profile;
        final String status;
        final Timestamp start;
        final Timestamp end;

        OnDemandRequest(String requestId, String userName, int oid, String profile, String status,
                Timestamp start, Timestamp end) {
            this.requestId = requestId;
            this.userName = userName;
            this.oid = oid;
            this.profile = profile;
            this.status = status;
            this.start = start;
            this.end = end;
        }
    }
}
