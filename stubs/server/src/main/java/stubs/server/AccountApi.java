/*
 * Backend replacement: stands in for the app's server (accounts: SMS codes, logins, passwords,
 * phone binding, profile, token refresh), state in memory, on 127.0.0.1 only. Written from the
 * client's calls (shared/survey/net.md §2 B; the app's ApiService, AccountViewModel and the
 * account screens), not from any server source.
 */
package stubs.server;

import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The account calls (net.md §2 B, #17–#26, and #14):
 * - voiceapp/sms/send_code {type, cell}: a random 4-digit code (the change-bind screen's code
 *   boxes take 4), printed to the log (and kept for lastSmsCode). Types: 1 log in, 2 bind a new
 *   phone, 3 reset the password (phone must be registered), 4 change the bound phone (sent to the
 *   bound phone). A cell is the country code followed by the number, as the client builds it
 *   (8613800000000).
 * - logins answer the AuthUserEntity: the user, new tokens, u_secret_key, tmp_auth_code and the
 *   flags the screens branch on: need_pwd (no password yet on a new user: the phone login then
 *   offers to set one), need_mobile (no phone bound: the WeChat login then asks to bind one),
 *   is_new_user (no avatar or sex yet: the sign-up profile screen follows).
 * - voiceapp/login/set_pwd {type, pwd, code, cell}: 1 change (code = the current password, logged
 *   in), 2 set a first password (code = the login's tmp_auth_code), 3 reset (code = an SMS code of
 *   type 3 for cell).
 * - voiceapp/sms/check_code {type 4, code} proves the bound phone and answers a tmp_auth_code,
 *   which voiceapp/user/bind_mobile {cell, code, tmp_code} needs to replace a bound phone.
 * - voiceapp/login/refresh_accesstoken {r_token, sign}: sign must be md5(r_token + u_secret_key)
 *   in lowercase hex, as the client's AuthSession computes it; then the refresh token decides.
 */
public final class AccountApi {
    public static final int RET_WRONG_CODE = 1101;
    public static final int RET_WRONG_PASSWORD = 1102;
    public static final int RET_NOT_REGISTERED = 1103;
    public static final int RET_MOBILE_TAKEN = 1104;
    public static final int RET_PASSWORD_SET = 1105;
    public static final int SMS_LOGIN = 1;
    public static final int SMS_BIND = 2;
    public static final int SMS_RESET_PASSWORD = 3;
    public static final int SMS_CHANGE_BIND = 4;
    public static final int LOGIN_WECHAT = 5;
    public static final int SET_PWD_CHANGE = 1;
    public static final int SET_PWD_FIRST = 2;
    public static final int SET_PWD_RESET = 3;
    public static final long SMS_CODE_LIFETIME_MS = TimeUnit.MINUTES.toMillis(5);
    public static final long CHANGE_BIND_LIFETIME_MS = TimeUnit.MINUTES.toMillis(10);
    public static final int PASSWORD_MIN = 6;
    public static final int PASSWORD_MAX = 32;
    public static final int NICKNAME_MAX = 16;
    public static final int DESCR_MAX = 100;

    /** The cities of the profile's city picker (system config tw_city_list): id, name. */
    static final String[][] CITIES = {
            {"1", "Taipei"}, {"2", "New Taipei"}, {"3", "Taoyuan"}, {"4", "Taichung"},
            {"5", "Tainan"}, {"6", "Kaohsiung"}, {"7", "Keelung"}, {"8", "Hsinchu"},
    };

    /**
     * The cities of the profile's province / city pickers (the app's asset city_list.json, ids as
     * in GB/T 2260): id, name.
     */
    static final String[][] APP_CITIES = {
            {"110100", "北京市"}, {"120100", "天津市"}, {"130100", "石家庄市"}, {"130200", "唐山市"}, {"130300", "秦皇岛市"},
            {"130400", "邯郸市"}, {"130500", "邢台市"}, {"130600", "保定市"}, {"130700", "张家口市"}, {"130800", "承德市"},
            {"130900", "沧州市"}, {"131000", "廊坊市"}, {"131100", "衡水市"}, {"140100", "太原市"}, {"140200", "大同市"},
            {"140300", "阳泉市"}, {"140400", "长治市"}, {"140500", "晋城市"}, {"140600", "朔州市"}, {"140700", "晋中市"},
            {"140800", "运城市"}, {"140900", "忻州市"}, {"141000", "临汾市"}, {"141100", "吕梁市"}, {"150100", "呼和浩特市"},
            {"150200", "包头市"}, {"150300", "乌海市"}, {"150400", "赤峰市"}, {"150500", "通辽市"}, {"150600", "鄂尔多斯市"},
            {"150700", "呼伦贝尔市"}, {"150800", "巴彦淖尔市"}, {"150900", "乌兰察布市"}, {"210100", "沈阳市"}, {"210200", "大连市"},
            {"210300", "鞍山市"}, {"210400", "抚顺市"}, {"210500", "本溪市"}, {"210600", "丹东市"}, {"210700", "锦州市"},
            {"210800", "营口市"}, {"210900", "阜新市"}, {"211000", "辽阳市"}, {"211100", "盘锦市"}, {"211200", "铁岭市"},
            {"211300", "朝阳市"}, {"211400", "葫芦岛市"}, {"220100", "长春市"}, {"220200", "吉林市"}, {"220300", "四平市"},
            {"220400", "辽源市"}, {"220500", "通化市"}, {"220600", "白山市"}, {"220700", "松原市"}, {"220800", "白城市"},
            {"230100", "哈尔滨市"}, {"230200", "齐齐哈尔市"}, {"230300", "鸡西市"}, {"230400", "鹤岗市"}, {"230500", "双鸭山市"},
            {"230600", "大庆市"}, {"230700", "伊春市"}, {"230800", "佳木斯市"}, {"230900", "七台河市"}, {"231000", "牡丹江市"},
            {"231100", "黑河市"}, {"231200", "绥化市"}, {"310100", "上海市"}, {"320100", "南京市"}, {"320200", "无锡市"},
            {"320300", "徐州市"}, {"320400", "常州市"}, {"320500", "苏州市"}, {"320600", "南通市"}, {"320700", "连云港市"},
            {"320800", "淮安市"}, {"320900", "盐城市"}, {"321000", "扬州市"}, {"321100", "镇江市"}, {"321200", "泰州市"},
            {"321300", "宿迁市"}, {"330100", "杭州市"}, {"330200", "宁波市"}, {"330300", "温州市"}, {"330400", "嘉兴市"},
            {"330500", "湖州市"}, {"330600", "绍兴市"}, {"330700", "金华市"}, {"330800", "衢州市"}, {"330900", "舟山市"},
            {"331000", "台州市"}, {"331100", "丽水市"}, {"340100", "合肥市"}, {"340200", "芜湖市"}, {"340300", "蚌埠市"},
            {"340400", "淮南市"}, {"340500", "马鞍山市"}, {"340600", "淮北市"}, {"340700", "铜陵市"}, {"340800", "安庆市"},
            {"341000", "黄山市"}, {"341100", "滁州市"}, {"341200", "阜阳市"}, {"341300", "宿州市"}, {"341500", "六安市"},
            {"341600", "亳州市"}, {"341700", "池州市"}, {"341800", "宣城市"}, {"350100", "福州市"}, {"350200", "厦门市"},
            {"350300", "莆田市"}, {"350400", "三明市"}, {"350500", "泉州市"}, {"350600", "漳州市"}, {"350700", "南平市"},
            {"350800", "龙岩市"}, {"350900", "宁德市"}, {"360100", "南昌市"}, {"360200", "景德镇市"}, {"360300", "萍乡市"},
            {"360400", "九江市"}, {"360500", "新余市"}, {"360600", "鹰潭市"}, {"360700", "赣州市"}, {"360800", "吉安市"},
            {"360900", "宜春市"}, {"361000", "抚州市"}, {"361100", "上饶市"}, {"370100", "济南市"}, {"370200", "青岛市"},
            {"370300", "淄博市"}, {"370400", "枣庄市"}, {"370500", "东营市"}, {"370600", "烟台市"}, {"370700", "潍坊市"},
            {"370800", "济宁市"}, {"370900", "泰安市"}, {"371000", "威海市"}, {"371100", "日照市"}, {"371300", "临沂市"},
            {"371400", "德州市"}, {"371500", "聊城市"}, {"371600", "滨州市"}, {"371700", "菏泽市"}, {"410100", "郑州市"},
            {"410200", "开封市"}, {"410300", "洛阳市"}, {"410400", "平顶山市"}, {"410500", "安阳市"}, {"410600", "鹤壁市"},
            {"410700", "新乡市"}, {"410800", "焦作市"}, {"410900", "濮阳市"}, {"411000", "许昌市"}, {"411100", "漯河市"},
            {"411200", "三门峡市"}, {"411300", "南阳市"}, {"411400", "商丘市"}, {"411500", "信阳市"}, {"411600", "周口市"},
            {"411700", "驻马店市"}, {"420100", "武汉市"}, {"420200", "黄石市"}, {"420300", "十堰市"}, {"420500", "宜昌市"},
            {"420600", "襄阳市"}, {"420700", "鄂州市"}, {"420800", "荆门市"}, {"420900", "孝感市"}, {"421000", "荆州市"},
            {"421100", "黄冈市"}, {"421200", "咸宁市"}, {"421300", "随州市"}, {"430100", "长沙市"}, {"430200", "株洲市"},
            {"430300", "湘潭市"}, {"430400", "衡阳市"}, {"430500", "邵阳市"}, {"430600", "岳阳市"}, {"430700", "常德市"},
            {"430800", "张家界市"}, {"430900", "益阳市"}, {"431000", "郴州市"}, {"431100", "永州市"}, {"431200", "怀化市"},
            {"431300", "娄底市"}, {"440100", "广州市"}, {"440200", "韶关市"}, {"440300", "深圳市"}, {"440400", "珠海市"},
            {"440500", "汕头市"}, {"440600", "佛山市"}, {"440700", "江门市"}, {"440800", "湛江市"}, {"440900", "茂名市"},
            {"441200", "肇庆市"}, {"441300", "惠州市"}, {"441400", "梅州市"}, {"441500", "汕尾市"}, {"441600", "河源市"},
            {"441700", "阳江市"}, {"441800", "清远市"}, {"441900", "东莞市"}, {"442000", "中山市"}, {"445100", "潮州市"},
            {"445200", "揭阳市"}, {"445300", "云浮市"}, {"450100", "南宁市"}, {"450200", "柳州市"}, {"450300", "桂林市"},
            {"450400", "梧州市"}, {"450500", "北海市"}, {"450600", "防城港市"}, {"450700", "钦州市"}, {"450800", "贵港市"},
            {"450900", "玉林市"}, {"451000", "百色市"}, {"451100", "贺州市"}, {"451200", "河池市"}, {"451300", "来宾市"},
            {"451400", "崇左市"}, {"460100", "海口市"}, {"460200", "三亚市"}, {"460300", "三沙市"}, {"460400", "儋州市"},
            {"500100", "重庆市"}, {"510100", "成都市"}, {"510300", "自贡市"}, {"510400", "攀枝花市"}, {"510500", "泸州市"},
            {"510600", "德阳市"}, {"510700", "绵阳市"}, {"510800", "广元市"}, {"510900", "遂宁市"}, {"511000", "内江市"},
            {"511100", "乐山市"}, {"511300", "南充市"}, {"511400", "眉山市"}, {"511500", "宜宾市"}, {"511600", "广安市"},
            {"511700", "达州市"}, {"511800", "雅安市"}, {"511900", "巴中市"}, {"512000", "资阳市"}, {"520100", "贵阳市"},
            {"520200", "六盘水市"}, {"520300", "遵义市"}, {"520400", "安顺市"}, {"520500", "毕节市"}, {"520600", "铜仁市"},
            {"530100", "昆明市"}, {"530300", "曲靖市"}, {"530400", "玉溪市"}, {"530500", "保山市"}, {"530600", "昭通市"},
            {"530700", "丽江市"}, {"530800", "普洱市"}, {"530900", "临沧市"}, {"540100", "拉萨市"}, {"540200", "日喀则市"},
            {"540300", "昌都市"}, {"540400", "林芝市"}, {"540500", "山南市"}, {"540600", "那曲市"}, {"610100", "西安市"},
            {"610200", "铜川市"}, {"610300", "宝鸡市"}, {"610400", "咸阳市"}, {"610500", "渭南市"}, {"610600", "延安市"},
            {"610700", "汉中市"}, {"610800", "榆林市"}, {"610900", "安康市"}, {"611000", "商洛市"}, {"620100", "兰州市"},
            {"620200", "嘉峪关市"}, {"620300", "金昌市"}, {"620400", "白银市"}, {"620500", "天水市"}, {"620600", "武威市"},
            {"620700", "张掖市"}, {"620800", "平凉市"}, {"620900", "酒泉市"}, {"621000", "庆阳市"}, {"621100", "定西市"},
            {"621200", "陇南市"}, {"630100", "西宁市"}, {"630200", "海东市"}, {"640100", "银川市"}, {"640200", "石嘴山市"},
            {"640300", "吴忠市"}, {"640400", "固原市"}, {"640500", "中卫市"}, {"650100", "乌鲁木齐市"}, {"650200", "克拉玛依市"},
            {"650400", "吐鲁番市"}, {"650500", "哈密市"},
    };

    private static final class Code {
        final String value;
        final String owner;
        final long expiresAt;

        Code(String value, String owner, long lifetimeMs) {
            this.value = value;
            this.owner = owner;
            this.expiresAt = System.currentTimeMillis() + lifetimeMs;
        }

        boolean live() {
            return System.currentTimeMillis() <= expiresAt;
        }
    }

    private final BackendServer backend;
    private final UserStore users;
    private final SecureRandom random = new SecureRandom();
    /** "type:cell" -> the code sent */
    private final Map<String, Code> smsCodes = new ConcurrentHashMap<>();
    /** cell -> the last code sent to it, of any type */
    private final Map<String, String> lastSms = new ConcurrentHashMap<>();
    /** tmp_auth_code of check_code -> the user it proves the bound phone of */
    private final Map<String, Code> changeBindCodes = new ConcurrentHashMap<>();

    AccountApi(BackendServer backend) {
        this.backend = backend;
        this.users = backend.users();
        HttpApi http = backend.http();
        http.route("POST", "voiceapp/sms/send_code", false, this::sendCode);
        http.route("POST", "voiceapp/login/sms", false, this::loginBySms);
        http.route("POST", "voiceapp/login/pass", false, this::loginByPassword);
        http.route("POST", "voiceapp/login/thirdparty", false, this::loginThirdParty);
        http.route("POST", "voiceapp/login/set_pwd", false, this::setPassword);
        http.route("POST", "voiceapp/sms/check_code", false, this::checkCode);
        http.route("POST", "voiceapp/user/bind_mobile", true, this::bindMobile);
        http.route("POST", "voiceapp/user/edit_info", true, this::editInfo);
        http.route("POST", "voiceapp/login/refresh_accesstoken", false, this::refresh);
        http.route("GET", "voiceapp/user/security/get_ext_info", true, this::securityInfo);
        http.route("GET", "voiceapp/user/get_db_data", true, request -> request.user.entity());
    }

    /** The last SMS code sent to the cell (country code and number), or null. */
    public String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    // ---- #17 SMS codes

    private synchronized Object sendCode(HttpApi.Request request) throws HttpApi.ApiException {
        int type = intParam(request, "type");
        String cell = cell(request);
        switch (type) {
            case SMS_LOGIN:
                break;
            case SMS_BIND:
                if (users.findByMobile(cell) != null) {
                    throw new HttpApi.ApiException(RET_MOBILE_TAKEN, "this phone number is already bound to an account");
                }
                break;
            case SMS_RESET_PASSWORD:
            case SMS_CHANGE_BIND:
                if (users.findByMobile(cell) == null) {
                    throw new HttpApi.ApiException(RET_NOT_REGISTERED, "this phone number is not registered");
                }
                break;
            default:
                throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad code type");
        }
        String code = String.format("%04d", random.nextInt(10_000));
        smsCodes.put(type + ":" + cell, new Code(code, cell, SMS_CODE_LIFETIME_MS));
        lastSms.put(cell, code);
        BackendServer.log("sms code for " + cell + " (type " + type + "): " + code);
        return new HttpApi.Reply(null, "Verification code sent", null);
    }

    /** Uses up the code of that type sent to cell; false when it is wrong or expired. */
    private boolean takeSmsCode(int type, String cell, String code) {
        String key = type + ":" + cell;
        Code sent = smsCodes.get(key);
        if (sent == null || !sent.live() || !sent.value.equals(code)) {
            return false;
        }
        smsCodes.remove(key);
        return true;
    }

    private static HttpApi.ApiException wrongCode() {
        return new HttpApi.ApiException(RET_WRONG_CODE, "wrong or expired verification code");
    }

    // ---- #18–#20 logins

    private synchronized Object loginBySms(HttpApi.Request request) throws HttpApi.ApiException {
        String cell = cell(request);
        String code = request.required("code");
        UserStore.User known = users.findByMobile(cell);
        if (!takeSmsCode(SMS_LOGIN, cell, code)) {
            throw wrongCode();
        }
        if (known != null) {
            return loginAnswer(users.login(known.pfid));
        }
        UserStore.User user = newUser();
        user.mobile = cell;
        BackendServer.log("new user " + user.pfid + " by phone " + cell);
        return loginAnswer(user);
    }

    private synchronized Object loginByPassword(HttpApi.Request request) throws HttpApi.ApiException {
        String cell = cell(request);
        String password = request.required("pwd");
        UserStore.User user = users.findByMobile(cell);
        if (user == null || !user.passwordMatches(password)) {
            throw new HttpApi.ApiException(RET_WRONG_PASSWORD, "wrong phone number or password");
        }
        return loginAnswer(users.login(user.pfid));
    }

    /**
     * WeChat (type 5): token carries the authorization code of the WeChat SDK (openid comes empty);
     * the user is found by an openid derived from the code, or by openid when one is sent.
     */
    private synchronized Object loginThirdParty(HttpApi.Request request) throws HttpApi.ApiException {
        if (intParam(request, "type") != LOGIN_WECHAT) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "unsupported login type");
        }
        String openid = request.param("openid") == null ? "" : request.param("openid").trim();
        String code = request.param("token") == null ? "" : request.param("token").trim();
        if (openid.isEmpty()) {
            if (code.isEmpty()) {
                throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "WeChat authorization failed");
            }
            // No call goes to WeChat here: any non-empty code is accepted, and the same code
            // always gives the same openid. WeChat instead exchanges a one-time code for the
            // user's fixed openid. So here two codes from one WeChat user yield different openids,
            // and the second login creates a new account.
            openid = "wx" + UserStore.sha256("wechat:" + code).substring(0, 26);
        }
        UserStore.User known = users.findByOpenid(openid);
        if (known != null) {
            return loginAnswer(users.login(known.pfid));
        }
        UserStore.User user = newUser();
        user.wechatOpenid = openid;
        BackendServer.log("new user " + user.pfid + " by WeChat " + openid);
        return loginAnswer(user);
    }

    private UserStore.User newUser() {
        UserStore.User user = users.createUser("");
        user.nickname = "User" + user.pfid;
        return user;
    }

    /** The client's AuthUserEntity for a user just logged in or refreshed. */
    static Map<String, Object> loginAnswer(UserStore.User user) {
        Map<String, Object> data = user.entity();
        data.put("access_token", user.accessToken);
        data.put("refresh_token", user.refreshToken);
        data.put("expires_in", user.expiresInSeconds());
        data.put("u_secret_key", user.secretKey);
        data.put("tmp_auth_code", user.tmpAuthCode);
        data.put("need_mobile", user.mobile.isEmpty() ? 1 : 0);
        data.put("need_pwd", !user.hasPassword() && user.isNewUser() ? 1 : 0);
        data.put("is_new_user", user.isNewUser() ? 1 : 0);
        data.put("inblacklist", 0);
        data.put("follow_status", 0);
        data.put("kick_status", 0);
        Map<String, Object> voice = new LinkedHashMap<>();
        voice.put("url", "");
        voice.put("time", 0);
        data.put("voice_info", voice);
        return data;
    }

    // ---- #21 passwords

    private synchronized Object setPassword(HttpApi.Request request) throws HttpApi.ApiException {
        int type = intParam(request, "type");
        String password = request.required("pwd");
        if (password.length() < PASSWORD_MIN || password.length() > PASSWORD_MAX) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST,
                    "the password must have " + PASSWORD_MIN + " to " + PASSWORD_MAX + " characters");
        }
        String code = request.param("code") == null ? "" : request.param("code").trim();
        UserStore.User user;
        switch (type) {
            case SET_PWD_CHANGE:
                user = backend.http().authenticate(request.headers);
                if (!user.passwordMatches(code)) {
                    throw new HttpApi.ApiException(RET_WRONG_PASSWORD, "wrong current password");
                }
                break;
            case SET_PWD_FIRST:
                user = null;
                for (UserStore.User candidate : users.all()) {
                    if (!code.isEmpty() && code.equals(candidate.tmpAuthCode)) {
                        user = candidate;
                    }
                }
                if (user == null) {
                    throw new HttpApi.ApiException(RET_WRONG_CODE, "please log in again");
                }
                if (user.hasPassword()) {
                    throw new HttpApi.ApiException(RET_PASSWORD_SET, "a password is already set");
                }
                break;
            case SET_PWD_RESET:
                String cell = cell(request);
                user = users.findByMobile(cell);
                if (user == null) {
                    throw new HttpApi.ApiException(RET_NOT_REGISTERED, "this phone number is not registered");
                }
                if (!takeSmsCode(SMS_RESET_PASSWORD, cell, code)) {
                    throw wrongCode();
                }
                break;
            default:
                throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad password type");
        }
        user.setPassword(password);
        return new HttpApi.Reply(null, "Password saved", null);
    }

    // ---- #22, #23 phone binding

    /** Proves the logged-in user's bound phone by the type-4 code sent to it. */
    private synchronized Object checkCode(HttpApi.Request request) throws HttpApi.ApiException {
        if (intParam(request, "type") != SMS_CHANGE_BIND) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad code type");
        }
        String code = request.required("code");
        UserStore.User user = backend.http().authenticate(request.headers);
        if (user.mobile.isEmpty() || !takeSmsCode(SMS_CHANGE_BIND, user.mobile, code)) {
            throw wrongCode();
        }
        String tmpCode = UserStore.randomHex(16);
        changeBindCodes.put(tmpCode, new Code(tmpCode, user.pfid, CHANGE_BIND_LIFETIME_MS));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tmp_auth_code", tmpCode);
        return data;
    }

    /**
     * Binds cell (proved by a type-2 code) to the user; a user who has a phone already also needs
     * the tmp_code of check_code.
     */
    private synchronized Object bindMobile(HttpApi.Request request) throws HttpApi.ApiException {
        UserStore.User user = request.user;
        String cell = cell(request);
        String code = request.required("code");
        if (users.findByMobile(cell) != null) {
            throw new HttpApi.ApiException(RET_MOBILE_TAKEN, "this phone number is already bound to an account");
        }
        String tmpCode = request.param("tmp_code") == null ? "" : request.param("tmp_code").trim();
        Code proof = changeBindCodes.get(tmpCode);
        boolean proved = proof != null && proof.live() && proof.owner.equals(user.pfid);
        if (!user.mobile.isEmpty() && !proved) {
            throw new HttpApi.ApiException(RET_WRONG_CODE, "please verify your bound phone number first");
        }
        if (!takeSmsCode(SMS_BIND, cell, code)) {
            throw wrongCode();
        }
        if (proved) {
            changeBindCodes.remove(tmpCode);
        }
        BackendServer.log("user " + user.pfid + " bound phone " + cell
                + (user.mobile.isEmpty() ? "" : " (was " + user.mobile + ")"));
        user.mobile = cell;
        return new HttpApi.Reply(null, "Phone number bound", null);
    }

    // ---- #24 (and the user center's single-field form) profile

    /**
     * field names the changed keys, comma-separated ("headimg,nickname,sex" from the sign-up
     * profile, one name from the user center); each value comes under its own name. All are
     * checked before any is stored.
     */
    private synchronized Object editInfo(HttpApi.Request request) throws HttpApi.ApiException {
        UserStore.User user = request.user;
        Map<String, String> changes = new LinkedHashMap<>();
        for (String name : request.required("field").split(",")) {
            name = name.trim();
            if (name.isEmpty()) {
                continue;
            }
            changes.put(name, checkedValue(name, request.required(name)));
        }
        if (changes.isEmpty()) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "missing field");
        }
        for (Map.Entry<String, String> change : changes.entrySet()) {
            String value = change.getValue();
            switch (change.getKey()) {
                case "headimg":
                    user.headimg = value;
                    break;
                case "nickname":
                    user.nickname = value;
                    break;
                case "sex":
                    user.sex = Integer.parseInt(value);
                    break;
                case "descr":
                    user.descr = value;
                    break;
                case "birthday":
                    user.birthday = value;
                    break;
                default:
                    user.cityId = value;
                    user.cityName = cityName(value);
                    break;
            }
        }
        return new HttpApi.Reply(null, "Profile saved", null);
    }

    private static String checkedValue(String name, String value) throws HttpApi.ApiException {
        switch (name) {
            case "headimg":
                if (!value.startsWith("http://") && !value.startsWith("https://")) {
                    throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad avatar address");
                }
                return value;
            case "nickname":
                if (value.codePointCount(0, value.length()) > NICKNAME_MAX) {
                    throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST,
                            "the nickname may have at most " + NICKNAME_MAX + " characters");
                }
                return value;
            case "sex":
                if (!value.equals("1") && !value.equals("2")) {
                    throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad sex");
                }
                return value;
            case "descr":
                if (value.codePointCount(0, value.length()) > DESCR_MAX) {
                    throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST,
                            "the signature may have at most " + DESCR_MAX + " characters");
                }
                return value;
            case "birthday":
                // the birthday picker sends year-month-day without padding, e.g. 1990-3-7
                String[] parts = value.split("-");
                try {
                    if (parts.length != 3 || LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                            Integer.parseInt(parts[2])).isAfter(LocalDate.now())) {
                        throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad birthday");
                    }
                } catch (NumberFormatException | DateTimeException e) {
                    throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad birthday");
                }
                return value;
            case "city":
                if (cityName(value) == null) {
                    throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "unknown city");
                }
                return value;
            default:
                throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "unknown field " + name);
        }
    }

    private static String cityName(String id) {
        for (String[][] table : new String[][][] {CITIES, APP_CITIES}) {
            for (String[] city : table) {
                if (city[0].equals(id)) {
                    return city[1];
                }
            }
        }
        return null;
    }

    // ---- #25 token refresh, #26 account security

    private synchronized Object refresh(HttpApi.Request request) throws HttpApi.ApiException {
        String rToken = request.required("r_token");
        UserStore.User holder = users.findByRefreshToken(rToken);
        if (holder != null && !UserStore.md5(rToken + holder.secretKey).equals(request.required("sign"))) {
            throw new HttpApi.ApiException(HttpApi.RET_RELOGIN, "bad sign");
        }
        UserStore.User user = users.refresh(rToken);
        if (user == null) {
            // not 600: the client would answer it with another refresh
            throw new HttpApi.ApiException(HttpApi.RET_RELOGIN, "please log in again");
        }
        return loginAnswer(user);
    }

    private Object securityInfo(HttpApi.Request request) {
        UserStore.User user = request.user;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mobile", user.mobile);
        data.put("is_secure", user.hasPassword() ? 1 : 0);
        data.put("user_info_ext", backend.zima().realNameInfo(user.pfid));
        return data;
    }

    // ---- parameters

    private static int intParam(HttpApi.Request request, String name) throws HttpApi.ApiException {
        try {
            return Integer.parseInt(request.required(name));
        } catch (NumberFormatException e) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad " + name);
        }
    }

    /** cell: the country code and the number, digits only. */
    private static String cell(HttpApi.Request request) throws HttpApi.ApiException {
        String cell = request.required("cell");
        if (!cell.matches("[0-9]{6,16}")) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad phone number");
        }
        return cell;
    }
}
