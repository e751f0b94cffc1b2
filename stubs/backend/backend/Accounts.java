/*
 * Backend stand-in, part 1: accounts (login, registration, SMS, passwords, the parent's profile) and the
 * common endpoints (regions, schools, service phone, agreements, version check, share texts, uploads).
 * Passwords are kept as the MD5 hex that the app sends (compared without regard to case).
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import static backend.BackendServer.*;

final class Accounts {
    private Accounts() {}

    static void routes(BackendServer s) {
        s.on("v1/auth/login/token", r -> user(s, r.me(), r.token));
        s.open("v1/auth/login/password", r -> {
            ObjectNode acc = account(s, r.s("userPhone"));
            if (acc == null) throw new Fail(REFUSED, "该手机号未注册");
            if (!acc.path("pwdMd5").asText().equalsIgnoreCase(r.s("password", ""))) throw new Fail(REFUSED, "密码错误");
            device(acc, r);
            return user(s, acc, s.session(acc));
        });
        s.open("v1/auth/login/getUserAvatarUrl", r -> {
            ObjectNode acc = account(s, r.s("phoneNum"));
            if (acc == null || blank(acc.path("avatarUrl").asText(null))) throw new Fail(NO_DATA, "暂无头像");
            return acc.path("avatarUrl").asText();
        });
        s.open("v1/auth/sendSmsForNewPatriarch", r -> {
            String phone = phone(r.s("phoneNum"));
            if (account(s, phone) != null) throw new Fail(REFUSED, "该手机号已注册，请直接登录");
            s.sms(phone, "register", "【家长端】" + r.s("name", "") + "您好，您的注册验证码是{code}，10分钟内有效。");
            return null;
        });
        s.open("v1/auth/sendSmsForRegister", r -> {
            String phone = phone(r.s("phoneNum"));
            if (account(s, phone) != null) throw new Fail(REFUSED, "该手机号已注册，请直接登录");
            s.sms(phone, "register", "【家长端】您的注册验证码是{code}，10分钟内有效。");
            return null;
        });
        Handler register = r -> {
            String phone = phone(first(r, "phoneNum", "userPhone", "phone"));
            String pwd = first(r, "password", "pwdMd5", "passWord"), again = first(r, "passwordRes", "rePwdMd5", "rePassword");
            String nick = first(r, "nickName", "name");
            if (blank(nick)) throw new Fail(REFUSED, "请输入昵称");
            if (blank(pwd)) throw new Fail(REFUSED, "请输入密码");
            if (again != null && !pwd.equalsIgnoreCase(again)) throw new Fail(REFUSED, "两次输入的密码不一致");
            if (account(s, phone) != null) throw new Fail(REFUSED, "该手机号已注册，请直接登录");
            s.checkSms(phone, "register", r.s("code", ""), true);
            ObjectNode acc = s.list("accounts").addObject();
            long id = s.id();
            acc.put("userId", id).put("patriarchId", id + 500000).put("phoneNum", phone).put("pwdMd5", pwd.toLowerCase())
                    .put("nickName", nick).put("relationCode", "02").put("avatarUrl", "").put("guideStatus", "0");
            device(acc, r);
            return user(s, acc, s.session(acc));
        };
        s.open("v1/auth/userBundlintRegister", register);
        s.open("v1/auth/userRegister", register);
        s.open("v1/auth/sendSmsForPassWord", r -> {
            String phone = phone(r.s("phoneNum"));
            if (account(s, phone) == null) throw new Fail(REFUSED, "该手机号未注册");
            s.sms(phone, "password", "【家长端】您正在找回密码，验证码是{code}，10分钟内有效。");
            return null;
        });
        s.open("v1/auth/checkSmsForPassWord", r -> {
            s.checkSms(phone(r.s("phoneNum")), "password", r.s("code", ""), false);
            return null;
        });
        s.open("v1/auth/updateUserPassWord", r -> {
            String phone = phone(r.s("phoneNum"));
            ObjectNode acc = account(s, phone);
            if (acc == null) throw new Fail(REFUSED, "该手机号未注册");
            String pwd = r.s("password", ""), again = r.s("passwordRes");
            if (blank(pwd)) throw new Fail(REFUSED, "请输入密码");
            if (again != null && !pwd.equalsIgnoreCase(again)) throw new Fail(REFUSED, "两次输入的密码不一致");
            s.checkSms(phone, "password", r.s("code", ""), true);
            acc.put("pwdMd5", pwd.toLowerCase());
            s.sessions.values().removeIf(a -> a == acc);
            return null;
        });
        s.on("v1/auth/check/oldpassword", r -> {
            if (!parent(s, r, "patriarchId").path("pwdMd5").asText().equalsIgnoreCase(r.s("oldPassWord", ""))) throw new Fail(REFUSED, "原密码错误");
            return null;
        });
        s.on("v1/auth/update/password", r -> {
            ObjectNode acc = parent(s, r, "patriarchId");
            if (!acc.path("pwdMd5").asText().equalsIgnoreCase(r.s("oldPassWord", ""))) throw new Fail(REFUSED, "原密码错误");
            if (blank(r.s("newPassWord"))) throw new Fail(REFUSED, "请输入新密码");
            acc.put("pwdMd5", r.s("newPassWord").toLowerCase());
            return null;
        });
        s.on("v1/auth/sendSmsForUpdatePhone", r -> {
            String phone = phone(r.s("phoneNum"));
            if (account(s, phone) != null) throw new Fail(REFUSED, "该手机号已被使用");
            s.sms(phone, "phone", "【家长端】您正在更换绑定手机，验证码是{code}，10分钟内有效。");
            return null;
        });
        s.on("v1/auth/update/phone", r -> {
            ObjectNode acc = parent(s, r, "patriarchId");
            String phone = phone(r.s("phoneNum"));
            if (!acc.path("pwdMd5").asText().equalsIgnoreCase(r.s("passWord", ""))) throw new Fail(REFUSED, "密码错误");
            if (account(s, phone) != null) throw new Fail(REFUSED, "该手机号已被使用");
            s.checkSms(phone, "phone", r.s("code", ""), true);
            acc.put("phoneNum", phone);
            return null;
        });
        s.on("v1/auth/updatGuideStatus", r -> { r.me().put("guideStatus", "1"); return null; });
        s.open("v1/push/updateDeviceToken", r -> {
            if (r.user != null) device(r.user, r);
            return null;
        });
        s.on("v1/patriarch/getPatriarchInfo", r -> profile(s, parent(s, r, "patriarchId")));
        s.on("v1/patriarch/updatePatriarchAvatarUrl", r -> {
            if (blank(r.s("avatarUrl"))) throw new Fail(REFUSED, "头像地址为空");
            parent(s, r, "patriarchId").put("avatarUrl", r.s("avatarUrl").replace(s.baseUrl(), ""));
            return null;
        });
        s.on("v1/patriarch/updatePatriarchRelation", r -> {
            String code = r.s("relationCode", "");
            if (relationName(code) == null) throw new Fail(REFUSED, "关系不存在");
            parent(s, r, "patriarchId").put("relationCode", code);
            return null;
        });
        s.on("v1/patriarch/updatePatriarchAddr", r -> {
            ObjectNode p = s.need(s.byId("provinces", "provinceId", r.l("provinceId")), "省份");
            ObjectNode city = null;
            for (JsonNode c : p.path("cities")) if (c.path("cityId").asLong() == r.l("cityId")) city = (ObjectNode) c;
            s.need(city, "城市");
            parent(s, r, "patriarchId").put("provinceId", r.l("provinceId")).put("cityId", r.l("cityId"));
            return null;
        });
        s.on("v1/patriarch/updatePatriarchNickName", r -> {
            if (blank(r.s("nickName"))) throw new Fail(REFUSED, "请输入昵称");
            parent(s, r, "patriarchId").put("nickName", r.s("nickName").trim());
            return null;
        });
        s.on("v1/common/bundlingSendSMS", r -> {
            ObjectNode relative = s.need(byParentId(s, r.l("patriarchId")), "家长");
            s.sms(relative.path("phoneNum").asText(), "bind", "【家长端】" + r.me().path("nickName").asText() + "申请关联您的孩子，验证码是{code}，10分钟内有效。");
            return null;
        });

        // ---- common ----
        s.open("v1/help/get/xiaoma/phone", r -> s.db.path("servicePhone").asText());
        s.open("v1/help/get/commonInformation", r -> {
            ArrayNode out = arr();
            for (JsonNode code : r.body.path("codes"))
                for (JsonNode a : s.list("agreements")) if (a.path("code").asText().equals(code.asText())) out.add(a);
            return out;
        });
        s.open("v1/version/getVersionInfo", r -> {
            JsonNode v = s.db.path("version");
            String have = r.s("version", "0");
            ObjectNode out = obj().put("version", v.path("latest").asText()).put("description", v.path("description").asText())
                    .put("downloadUrl", v.path("downloadUrl").asText());
            out.put("upgradeStatus", older(have, v.path("minimum").asText()) ? 1 : older(have, v.path("latest").asText()) ? 2 : 0);
            return out;
        });
        s.open("v1/regionInfo/get/allProvinceInfo", r -> {
            ArrayNode out = arr();
            for (JsonNode p : s.list("provinces")) out.add(((ObjectNode) p.deepCopy()).without("cities"));
            return out;
        });
        s.open("v1/regionInfo/get/allCityInfoByProvinceId", r -> {
            ArrayNode out = arr();
            ObjectNode p = s.byId("provinces", "provinceId", r.l("provinceId"));
            if (p != null) for (JsonNode c : p.path("cities")) out.add(((ObjectNode) c.deepCopy()).put("provinceId", r.l("provinceId")).put("status", "1"));
            return out;
        });
        s.open("v1/school/getSchoolSingleInfoList", r -> {
            String name = r.s("schoolName", "");
            long city = r.l("cityId"), type = r.l("schoolType");
            return s.all("schools", sc -> (city == 0 || sc.path("cityId").asLong() == city) && (type == 0 || sc.path("schoolType").asLong() == type)
                    && sc.path("schoolName").asText().contains(name.trim()));
        });
        s.open("v1/common/getShareByShareType", r -> s.need(s.find("shares", x -> x.path("shareType").asText().equals(r.s("shareType"))), "分享"));
        s.open("v1/common/getHomeAd", r -> s.need(s.db.has("ad") ? (ObjectNode) s.db.get("ad") : null, "广告"));
        s.on("v1/file/upload", r -> {
            if (r.parts.isEmpty()) throw new Fail(REFUSED, "请选择文件");
            ArrayNode out = arr();
            for (java.util.Map.Entry<String, byte[]> e : r.parts.entrySet()) {
                String ext = e.getKey().contains(".") ? e.getKey().substring(e.getKey().lastIndexOf('.')) : "";
                String name = r.s("type", "file") + "_" + s.id() + ext;
                s.files.put(name, e.getValue());
                out.add("files/" + name);
            }
            return out;
        });
    }

    static ObjectNode account(BackendServer s, String phone) {
        return phone == null ? null : s.find("accounts", a -> phone.trim().equals(a.path("phoneNum").asText()));
    }

    /** A parent by patriarchId or userId (the app sends either under parent-id names). */
    static ObjectNode byParentId(BackendServer s, long id) {
        return s.find("accounts", a -> a.path("patriarchId").asLong() == id || a.path("userId").asLong() == id);
    }

    /** The parent named by the request's id field, which must be the caller; the caller if the field is absent. */
    static ObjectNode parent(BackendServer s, Req r, String field) {
        ObjectNode me = r.me();
        long id = r.l(field);
        if (id != 0 && byParentId(s, id) != me) throw new Fail(REFUSED, "无权操作其他家长的信息");
        return me;
    }

    private static String first(Req r, String... keys) {
        for (String k : keys) if (r.s(k) != null) return r.s(k);
        return null;
    }

    private static String phone(String p) {
        if (p == null || !p.trim().matches("1\\d{10}")) throw new Fail(REFUSED, "请输入正确的手机号");
        return p.trim();
    }

    private static void device(ObjectNode acc, Req r) {
        for (String k : new String[]{"deviceToken", "brand", "mobileType", "appVersions", "sysVersions"}) if (r.s(k) != null) acc.put(k, r.s(k));
    }

    static String relationName(String code) {
        switch (code == null ? "" : code.replaceFirst("^0", "")) {
            case "1": return "本人";
            case "2": return "妈妈";
            case "3": return "爸爸";
            default: return null;
        }
    }

    private static boolean older(String have, String than) {
        String[] a = have.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private static int num(String s) { try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; } }

    static ObjectNode profile(BackendServer s, ObjectNode acc) {
        ObjectNode u = acc.deepCopy();
        u.remove(java.util.Arrays.asList("pwdMd5", "refreshToken", "deviceToken", "brand", "mobileType", "appVersions", "sysVersions"));
        ObjectNode p = s.byId("provinces", "provinceId", acc.path("provinceId").asLong());
        if (p != null) {
            u.put("provinceName", p.path("provinceName").asText());
            for (JsonNode c : p.path("cities")) if (c.path("cityId").asLong() == acc.path("cityId").asLong()) u.put("cityName", c.path("cityName").asText());
        }
        return u;
    }

    /** The User the app keeps: profile, token pair and the children. */
    static ObjectNode user(BackendServer s, ObjectNode acc, String token) {
        ObjectNode u = profile(s, acc);
        u.putObject("oauthToken").put("token", token).put("refreshToken", acc.path("refreshToken").asText());
        ArrayNode kids = u.putArray("childrenes");
        for (ObjectNode c : Children.of(s, acc)) kids.add(Children.info(s, c));
        return u;
    }
}
