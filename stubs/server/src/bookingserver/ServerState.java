/*
 * Stand-in for the booking server's data store: the riders, their addresses, favorites and trips,
 * the vehicles, routes and map data that the real paratransit booking server keeps. Everything
 * lives in memory and is loaded fresh from seed.json for each server start.
 */
package bookingserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class ServerState {

    /** Pattern of every date-time the server sends (dtPickupDate, CurrentTSPServerDateTime, duetime, time suggestions). */
    static final String DATE_TIME_PATTERN = "MM/dd/yyyy hh:mm:ss a";
    /** Pattern of the requested time as the app builds it ("MMMM dd, yyyy" + " " + "hh:mm a"). */
    static final String REQUESTED_TIME_PATTERN = "MMMM dd, yyyy hh:mm a";
    private static final String[] PARSE_PATTERNS = {REQUESTED_TIME_PATTERN, DATE_TIME_PATTERN,
            "MM/dd/yyyy hh:mm a", "yyyy-MM-dd'T'HH:mm:ss", "MMMM dd, yyyy @ hh:mm a"};

    final JSONObject company;
    final List<JSONObject> riders = new ArrayList<>();
    final List<JSONObject> addresses = new ArrayList<>();
    final List<JSONObject> favorites = new ArrayList<>();
    final List<JSONObject> vehicles = new ArrayList<>();
    final List<JSONObject> trips = new ArrayList<>();
    final List<JSONObject> routes = new ArrayList<>();
    final List<JSONObject> streets = new ArrayList<>();
    final List<JSONObject> places = new ArrayList<>();
    /** Asynchronous jobs (time slots, booking, cancelling) by token. */
    final Map<String, JSONObject> jobs = new HashMap<>();
    private int nextNumber = 1000;

    ServerState(InputStream seedStream) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(seedStream.readAllBytes(), StandardCharsets.UTF_8));
        company = seed.getJSONObject("company");
        addAll(riders, seed.getJSONArray("riders"));
        addAll(addresses, seed.getJSONArray("addresses"));
        addAll(favorites, seed.getJSONArray("favorites"));
        addAll(vehicles, seed.getJSONArray("vehicles"));
        addAll(trips, seed.getJSONArray("trips"));
        addAll(routes, seed.getJSONArray("routes"));
        addAll(streets, seed.getJSONArray("streets"));
        addAll(places, seed.getJSONArray("places"));
        // Seed trips are placed relative to now, so current and historic trips stay so on every start.
        for (JSONObject trip : trips) {
            Calendar c = Calendar.getInstance();
            if (trip.has("MinutesFromNow")) {
                c.add(Calendar.MINUTE, trip.getInt("MinutesFromNow"));
                c.set(Calendar.SECOND, 0);
            } else {
                String[] hm = trip.getString("Time").split(":");
                c.add(Calendar.DATE, trip.getInt("DayOffset"));
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                c.set(Calendar.SECOND, 0);
            }
            c.set(Calendar.MILLISECOND, 0);
            trip.put("PickupTime", c.getTimeInMillis());
            trip.put("RequestedTime", c.getTimeInMillis());
        }
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    /** The next number for new trips, favorites and job tokens. */
    int next() {
        return nextNumber++;
    }

    JSONObject riderById(String riderId) {
        for (JSONObject rider : riders) {
            if (rider.optString("RiderID").equalsIgnoreCase(riderId)) {
                return rider;
            }
        }
        return null;
    }

    JSONObject riderByPhone(String phone) {
        String digits = phone.replaceAll("\\D", "");
        for (JSONObject rider : riders) {
            String stored = rider.optString("Phone");
            // The app may send the phone with a country-code prefix.
            if (!stored.isEmpty() && !digits.isEmpty() && (digits.equals(stored) || digits.endsWith(stored))) {
                return rider;
            }
        }
        return null;
    }

    JSONObject riderByUserId(String userId) {
        for (JSONObject rider : riders) {
            if (rider.optString("UserID").equals(userId)) {
                return rider;
            }
        }
        return null;
    }

    List<JSONObject> addressesOf(String riderId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject address : addresses) {
            if (address.optString("RiderID").equals(riderId)) {
                list.add(address);
            }
        }
        return list;
    }

    JSONObject address(String riderId, String addressId) {
        for (JSONObject address : addresses) {
            if (address.optString("AddressID").equalsIgnoreCase(addressId)
                    && (riderId == null || address.optString("RiderID").equals(riderId))) {
                return address;
            }
        }
        return null;
    }

    List<JSONObject> favoritesOf(String riderId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject favorite : favorites) {
            if (favorite.optString("RiderID").equals(riderId)) {
                list.add(favorite);
            }
        }
        return list;
    }

    List<JSONObject> tripsOf(String riderId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject trip : trips) {
            if (trip.optString("RiderID").equals(riderId)) {
                list.add(trip);
            }
        }
        return list;
    }

    JSONObject tripByServiceId(String serviceId) {
        for (JSONObject trip : trips) {
            if (trip.optString("ServiceID").equals(serviceId)) {
                return trip;
            }
        }
        return null;
    }

    JSONObject tripByConfirmation(String confirmationNo) {
        for (JSONObject trip : trips) {
            if (trip.optString("ConfirmationNo").equals(confirmationNo)) {
                return trip;
            }
        }
        return null;
    }

    JSONObject vehicle(String vehicleId) {
        for (JSONObject vehicle : vehicles) {
            if (vehicle.optString("VehicleID").equals(vehicleId)) {
                return vehicle;
            }
        }
        return null;
    }

    static boolean isFinished(String status) {
        return status.equalsIgnoreCase("DROPPED") || status.equalsIgnoreCase("COMPLETED")
                || status.equalsIgnoreCase("CANCELLED") || status.equalsIgnoreCase("NOSHOW");
    }

    /** A trip can be cancelled until the rider is on board. */
    static boolean isCancellable(String status) {
        return !isFinished(status) && !status.equalsIgnoreCase("PICKEDUP") && !status.equalsIgnoreCase("IRTDO")
                && !status.equalsIgnoreCase("PENDING");
    }

    static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** Parses a date-time in any of the patterns the app sends or the server writes; -1 if none fits. */
    static long parseTime(String text) {
        for (String pattern : PARSE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(text.trim()).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return -1;
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * A square black-and-white code image (base64 PNG) whose modules are drawn from the SHA-256 of
     * the text, with the three corner finder squares of a QR code. Equal texts give equal images.
     */
    static String codeImage(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            int modules = 21;
            int scale = 6;
            int size = modules * scale;
            boolean[][] dark = new boolean[modules][modules];
            int bit = 0;
            for (int y = 0; y < modules; y++) {
                for (int x = 0; x < modules; x++) {
                    int b = bit++ % (hash.length * 8);
                    dark[y][x] = ((hash[b / 8] >> (b % 8)) & 1) == 1;
                }
            }
            int[][] corners = {{0, 0}, {modules - 7, 0}, {0, modules - 7}};
            for (int[] corner : corners) {
                for (int y = 0; y < 7; y++) {
                    for (int x = 0; x < 7; x++) {
                        boolean ring = x == 0 || y == 0 || x == 6 || y == 6;
                        boolean core = x >= 2 && x <= 4 && y >= 2 && y <= 4;
                        dark[corner[1] + y][corner[0] + x] = ring || core;
                    }
                }
            }
            byte[] raw = new byte[size * (size + 1)];
            int i = 0;
            for (int y = 0; y < size; y++) {
                raw[i++] = 0;
                for (int x = 0; x < size; x++) {
                    raw[i++] = (byte) (dark[y / scale][x / scale] ? 0 : 255);
                }
            }
            return Base64.getEncoder().encodeToString(png(size, size, raw));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An 8-bit greyscale PNG from filtered scanlines. */
    private static byte[] png(int width, int height, byte[] scanlines) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[]{8, 0, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        Deflater deflater = new Deflater();
        deflater.setInput(scanlines);
        deflater.finish();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            data.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        chunk(out, "IDAT", data.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
