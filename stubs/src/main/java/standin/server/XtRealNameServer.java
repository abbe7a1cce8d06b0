/*
 * STAND-IN: the XT channel server's real-name and anti-addiction part (getUserPi, getUserIndulgeNew)
 * cannot be had here. It checks what it is sent, stores the verified real name on the account that
 * XtServer keeps, and answers the anti-addiction check from the stored ID card's birth date.
 */
package standin.server;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public final class XtRealNameServer {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    /** The clock of the minors' play hours (Beijing time). */
    public static volatile Clock clock = Clock.system(ZoneId.of("Asia/Shanghai"));
    private static boolean installed;

    private XtRealNameServer() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        XtServer.install();
        StandInServer.get()
                .route(XtServer.API + "getUserPi", XtRealNameServer::getUserPi)
                .route(XtServer.API + "getUserIndulgeNew", XtRealNameServer::getUserIndulgeNew);
    }

    /** Real-name submit: token, idcard, realname -> data.real_status (1 = verified), data.pi. */
    private static StandInServer.Reply getUserPi(StandInServer.Call call) throws Exception {
        XtServer.Account account = XtServer.byToken(call.param("token"));
        if (account == null) {
            return XtServer.answer(0, "登录已过期，请重新登录", null);
        }
        String realName = call.param("realname", "").trim();
        String idCard = call.param("idcard", "").trim().toUpperCase();
        if (realName.isEmpty() || !isIdCard(idCard)) {
            return XtServer.answer(0, "请填写正确的姓名和身份证号码", null);
        }
        // One ID card belongs to one person: a card verified before must come with the same name
        for (XtServer.Account other : XtServer.accounts.values()) {
            if (idCard.equals(other.idCard) && !realName.equals(other.realName)) {
                return XtServer.answer(0, "姓名与身份证号码不一致", null);
            }
        }
        String pi = sha1(idCard + "|" + realName).substring(0, 38);
        account.realName = realName;
        account.idCard = idCard;
        account.pi = pi;
        return XtServer.answer(1, "认证成功", new JSONObject().put("real_status", 1).put("pi", pi));
    }

    /**
     * Anti-addiction check: token -> data.code 0 when the player may play now. Adults may always
     * play; minors only on Friday, Saturday and Sunday from 20:00 to 21:00 (Beijing time).
     */
    private static StandInServer.Reply getUserIndulgeNew(StandInServer.Call call) throws Exception {
        XtServer.Account account = XtServer.byToken(call.param("token"));
        if (account == null) {
            return XtServer.answer(0, "登录已过期，请重新登录", null);
        }
        if (account.idCard == null || account.idCard.isEmpty()) {
            return XtServer.answer(1, "未实名", new JSONObject().put("code", 1));
        }
        LocalDate birthday = LocalDate.parse(account.idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        LocalDateTime now = LocalDateTime.now(clock);
        boolean adult = !birthday.plusYears(18).isAfter(now.toLocalDate());
        DayOfWeek day = now.getDayOfWeek();
        boolean minorHour = now.getHour() == 20
                && (day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY);
        int code = adult || minorHour ? 0 : 1;
        return XtServer.answer(1, code == 0 ? "可以游戏" : "未成年人当前时段不可游戏", new JSONObject().put("code", code));
    }

    private static boolean isIdCard(String idCard) {
        if (!idCard.matches("[1-9]\\d{16}[0-9X]")) {
            return false;
        }
        try {
            LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        return idCard.charAt(17) == CHECK_CODES.charAt(sum % 11);
    }

    private static String sha1(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%040x", new BigInteger(1, digest));
    }
}
