/*
 * STAND-IN: the union server's update part, which cannot be had here: the update check
 * (UnionUrl.UPDATE_URL2) and the package file it names (pkg_url), served with Range support.
 * The released package is kept in memory (publish); the check answers from the version the
 * client sends, the package route from the Range header it sends.
 */
package standin.server;

import com.evdelix.union.dl_common.common.UnionUrl;

import org.json.JSONObject;

import java.net.URI;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UpdateServer {

    public static final String PKG_PATH = "/update/pkg/";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private static boolean installed;
    private static volatile Release release;
    /** Whether the package route honours Range headers (a server that ignores them answers 200 in full). */
    public static volatile boolean rangeSupported = true;
    /** The Range headers the package route received, in order ("" for none). */
    public static final List<String> rangeRequests = new CopyOnWriteArrayList<>();

    private static final class Release {
        final int versionCode;
        final String versionName;
        final String info;
        final int updateLevel;
        final byte[] pkg;
        final String md5;

        Release(int versionCode, String versionName, String info, int updateLevel, byte[] pkg) throws Exception {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.info = info;
            this.updateLevel = updateLevel;
            this.pkg = pkg;
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(pkg)) {
                sb.append(String.format("%02x", b));
            }
            this.md5 = sb.toString();
        }
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        StandInServer.get()
                .route(URI.create(UnionUrl.UPDATE_URL2).getPath(), UpdateServer::check)
                .route(PKG_PATH, UpdateServer::pkg);
    }

    /** Releases a package: later checks from clients with a lower version code are offered it. An empty package is offered without a package URL. Returns its md5. */
    public static String publish(int versionCode, String versionName, String info, int updateLevel, byte[] pkg) throws Exception {
        release = new Release(versionCode, versionName, info, updateLevel, pkg);
        rangeRequests.clear();
        rangeSupported = true;
        return release.md5;
    }

    /** Withdraws the release: checks are answered with update_level 0 again. */
    public static void withdraw() {
        release = null;
        rangeRequests.clear();
        rangeSupported = true;
    }

    private static StandInServer.Reply check(StandInServer.Call call) throws Exception {
        Release r = release;
        int clientCode;
        try {
            clientCode = Integer.parseInt(call.param("package_version_code", "0"));
        } catch (NumberFormatException e) {
            return envelope(0, "package_version_code", null);
        }
        JSONObject data = new JSONObject();
        if (r == null || r.versionCode <= clientCode) {
            data.put("update_level", 0);
        } else {
            data.put("update_level", r.updateLevel)
                    .put("version_code", String.valueOf(r.versionCode))
                    .put("version_name", r.versionName)
                    .put("pkg_url", r.pkg.length == 0 ? "" : StandInServer.BASE_URL + PKG_PATH + r.md5 + ".apk")
                    .put("file_md5", r.md5)
                    .put("user_update_info", r.info);
        }
        return envelope(1, "", data);
    }

    /** The union server's answer: {"ret":1,"msg":"","content":{...}}, ret 1 = success. */
    private static StandInServer.Reply envelope(int ret, String msg, JSONObject content) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("ret", ret).put("msg", msg).putOpt("content", content));
    }

    private static StandInServer.Reply pkg(StandInServer.Call call) {
        Release r = release;
        if (r == null || !call.path.equals(PKG_PATH + r.md5 + ".apk")) {
            return StandInServer.Reply.status(404, "no package " + call.path);
        }
        String range = call.header("Range");
        rangeRequests.add(range == null ? "" : range);
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (!rangeSupported || m == null || !m.matches()) {
            return new StandInServer.Reply(200, "application/vnd.android.package-archive", r.pkg);
        }
        int start = Integer.parseInt(m.group(1));
        int end = m.group(2).isEmpty() ? r.pkg.length - 1 : Math.min(Integer.parseInt(m.group(2)), r.pkg.length - 1);
        if (start > end) {
            return StandInServer.Reply.status(416, "range").header("Content-Range", "bytes */" + r.pkg.length);
        }
        return new StandInServer.Reply(206, "application/vnd.android.package-archive", Arrays.copyOfRange(r.pkg, start, end + 1))
                .header("Content-Range", "bytes " + start + "-" + end + "/" + r.pkg.length)
                .header("Accept-Ranges", "bytes");
    }
}
