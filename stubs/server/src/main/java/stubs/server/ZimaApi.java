/*
 * Backend replacement: part of the stand-in for the app's server (real-name verification, the
 * two calls of the client's zima AuthenApi), state in memory. Written from the client's calls
 * (shared/survey/net.md §2 L #128/#129; AuthenRepository, AuthenticateActivity,
 * ZhimaVerifyEmptyActivity), not from any server source. The paths are this server's choice.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Real-name verification (net.md #128, #129):
 * - POST voiceapp/zima/identity {name, id_no}: both Base64 of UTF-8 (line breaks allowed, as
 *   Android's Base64.DEFAULT writes them). The name has 2 to 30 characters; the ID number 18, the
 *   last a check character (ISO 7064 MOD 11-2, X for 10) over the first 17 digits, which hold a
 *   real birth date of someone 18 or older; one number verifies one account. Answers ZhiMaBean
 *   {is_certify, url}: url is the verification page the client opens through the Alipay app.
 * - GET voiceapp/zima/notify: ZhiMaBean {is_certify}: 1 once verified; account security then
 *   shows the verified name and number (realNameInfo).
 * The verification itself is the identity provider's, which is not reached from here: a pending
 * verification is confirmed only by confirmCertification (a test's own call).
 */
public final class ZimaApi {
    public static final int RET_BAD_NAME = 2101;
    public static final int RET_BAD_ID = 2102;
    public static final int RET_UNDER_AGE = 2103;
    public static final int RET_ID_TAKEN = 2104;
    public static final int ADULT_AGE = 18;
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    private static final class Certification {
        final String certifyId = UserStore.randomHex(12);
        final String name;
        final String idNo;
        volatile boolean certified;

        Certification(String name, String idNo) {
            this.name = name;
            this.idNo = idNo;
        }
    }

    private final BackendServer backend;
    /** pfid -> the latest verification asked for */
    private final Map<String, Certification> certifications = new ConcurrentHashMap<>();

    ZimaApi(BackendServer backend) {
        this.backend = backend;
        HttpApi http = backend.http();
        http.route("POST", "voiceapp/zima/identity", true, this::identity);
        http.route("GET", "voiceapp/zima/notify", true, this::notifyState);
    }

    /** Confirms the user's pending verification (the identity provider's answer); false if none. */
    public boolean confirmCertification(String pfid) {
        Certification certification = certifications.get(pfid);
        if (certification == null) {
            return false;
        }
        certification.certified = true;
        return true;
    }

    public boolean isCertified(String pfid) {
        Certification certification = certifications.get(pfid);
        return certification != null && certification.certified;
    }

    /**
     * RealNameInfo {real_name, id_card_no} of the user's passed verification, masked for showing
     * (the name's first character, the number's first and last four); both empty until it passed.
     */
    public Map<String, Object> realNameInfo(String pfid) {
        Certification certification = certifications.get(pfid);
        boolean passed = certification != null && certification.certified;
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("real_name", passed ? masked(certification.name, 1, 0) : "");
        info.put("id_card_no", passed ? masked(certification.idNo, 4, 4) : "");
        return info;
    }

    /** text with all but its first head and last tail characters as '*'. */
    private static String masked(String text, int head, int tail) {
        StringBuilder masked = new StringBuilder(text);
        for (int i = head; i < text.length() - tail; i++) {
            masked.setCharAt(i, '*');
        }
        return masked.toString();
    }

    private synchronized Object identity(HttpApi.Request request) throws HttpApi.ApiException {
        String pfid = request.user.pfid;
        Map<String, Object> data = new LinkedHashMap<>();
        if (isCertified(pfid)) {
            data.put("is_certify", 1);
            data.put("url", "");
            return data;
        }
        String name = decode(request.required("name"), RET_BAD_NAME);
        String idNo = decode(request.required("id_no"), RET_BAD_ID).toUpperCase();
        int length = name.codePointCount(0, name.length());
        if (length < 2 || length > 30) {
            throw new HttpApi.ApiException(RET_BAD_NAME, "please enter your real name");
        }
        LocalDate birth = birthDate(idNo);
        if (birth.plusYears(ADULT_AGE).isAfter(ApiParams.today())) {
            throw new HttpApi.ApiException(RET_UNDER_AGE, "you must be " + ADULT_AGE + " or older");
        }
        for (Map.Entry<String, Certification> other : certifications.entrySet()) {
            if (!other.getKey().equals(pfid) && other.getValue().certified && other.getValue().idNo.equals(idNo)) {
                throw new HttpApi.ApiException(RET_ID_TAKEN, "this ID number verifies another account");
            }
        }
        Certification certification = new Certification(name, idNo);
        certifications.put(pfid, certification);
        BackendServer.log("verification " + certification.certifyId + " for " + pfid + ": pending");
        data.put("is_certify", 0);
        data.put("url", backend.httpUrl() + "/h5/zima/certify.html?certify_id=" + certification.certifyId);
        return data;
    }

    private Object notifyState(HttpApi.Request request) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_certify", isCertified(request.user.pfid) ? 1 : 0);
        return data;
    }

    private static String decode(String base64, int failure) throws HttpApi.ApiException {
        try {
            return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            throw new HttpApi.ApiException(failure, "bad encoding");
        }
    }

    /** The birth date an 18-character ID number holds, after its check character is verified. */
    private static LocalDate birthDate(String idNo) throws HttpApi.ApiException {
        if (!idNo.matches("[0-9]{17}[0-9X]")) {
            throw new HttpApi.ApiException(RET_BAD_ID, "please enter a valid ID number");
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CHARS.charAt(sum % 11) != idNo.charAt(17)) {
            throw new HttpApi.ApiException(RET_BAD_ID, "please enter a valid ID number");
        }
        try {
            return LocalDate.of(Integer.parseInt(idNo.substring(6, 10)), Integer.parseInt(idNo.substring(10, 12)),
                    Integer.parseInt(idNo.substring(12, 14)));
        } catch (DateTimeException e) {
            throw new HttpApi.ApiException(RET_BAD_ID, "please enter a valid ID number");
        }
    }
}
