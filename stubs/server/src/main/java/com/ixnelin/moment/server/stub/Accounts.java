/*
 * Registers the account actions on Http as lambdas over a Req, whose store tables hold all their
 * state: captchas, sms, users, tokens, devices, ws_tokens and pc_codes. Sign-up and password reset
 * need an order of calls: get_captcha hands out a key, send_sms2 spends that captcha and keeps one
 * six-digit code per phone, and register or reset_password spend the code while Store.now() is at
 * most 600 past its time. register and login both end in login(), which stores a fresh random
 * token row and returns the own() profile carrying it. view() builds the profile others see,
 * adding online state from the hub and remark and friend fields from Contacts; own() adds the
 * caller's private fields on top of it. A desktop QR code in pc_codes moves from status 0 to 1 on
 * qr_login_link, then to 2 (accepted) or 3 on qr_login_auth by the same user.
 */
package com.ixnelin.moment.server.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.server.stub.Http.Err;
import com.ixnelin.moment.server.stub.Http.Req;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

/**
 * Stands in for the account service: image captcha, SMS codes, register, login, reset password,
 * profile, log out, cancel account, push/device registration, room-socket tokens and the
 * desktop (QR) login. SMS codes are not sent anywhere: they are kept in table "sms" (see /_admin/dump).
 */
class Accounts {
    static final SecureRandom RND = new SecureRandom();

    static void register(Http h) {
        h.on("get_captcha", false, Accounts::captcha);
        h.on("send_sms2", false, r -> {
            String phone = r.need("phone");
            JSONObject cap = r.store.byField("captchas", "key", r.s("key", "-"));
            if (cap == null || !cap.getString("code").equalsIgnoreCase(r.s("img_code", "").trim())) throw new Err(400, "图形验证码错误");
            r.store.remove("captchas", c -> c == cap);
            return sms(r, phone);
        });
        h.on("send_sms", true, r -> sms(r, r.s("phone", r.user.getString("phone"))));
        h.on("check_code", true, r -> {
            checkSms(r, r.user.getString("phone"), r.need("code"));
            return null;
        });
        h.on("register", false, r -> {
            String phone = r.need("phone"), pwd = r.need("password");
            checkSms(r, phone, r.need("code"));
            if (r.store.byField("users", "phone", phone) != null) throw new Err(400, "该手机号已注册");
            JSONObject u = new JSONObject(true);
            u.put("uid", r.store.newId());
            u.put("phone", phone);
            u.put("username", "m" + u.getString("uid"));
            u.put("nickname", r.s("nickname", phone));
            u.put("password", pwd);
            u.put("avatar", "");
            u.put("sign", "");
            u.put("role", 0);
            u.put("created_at", Store.now());
            r.store.add("users", u);
            return login(r, u);
        });
        h.on("login", false, r -> {
            String name = r.need("username"), pwd = r.need("password");
            JSONObject u = r.store.one("users", x -> !x.getBooleanValue("cancelled")
                    && (name.equals(x.getString("phone")) || name.equals(x.getString("username")) || name.equals(x.getString("uid"))));
            if (u == null || !pwd.equals(u.getString("password"))) throw new Err(400, "账号或密码错误");
            u.put("reg_id", r.s("reg_id"));
            u.put("device_id", r.s("device_id", ""));
            u.put("device_info", r.s("device_info"));
            // A device new to this user: the messages already there are its history, which the history
            // sync brings (as many days as chosen); its offline fetches bring only what arrives after.
            if (r.store.one("devices", d -> u.getString("uid").equals(d.getString("uid")) && d.getString("device_id").equals(u.getString("device_id"))) == null) {
                JSONArray history = new JSONArray();
                for (JSONObject m : r.store.all("messages", m -> true)) history.add(m.getString("mid"));
                JSONObject d = new JSONObject();
                d.put("uid", u.getString("uid"));
                d.put("device_id", u.getString("device_id"));
                d.put("history", history);
                r.store.add("devices", d);
            }
            return login(r, u);
        });
        h.on("reset_password", false, r -> {
            String phone = r.need("phone");
            checkSms(r, phone, r.need("code"));
            JSONObject u = r.store.byField("users", "phone", phone);
            if (u == null) throw new Err(400, "该手机号未注册");
            u.put("password", r.need("password"));
            r.store.remove("tokens", t -> u.getString("uid").equals(t.getString("uid")));
            return null;
        });
        h.on("get_user", true, r -> own(r, r.user));
        h.on("update_user", true, r -> {
            for (String k : new String[]{"sign", "nickname", "avatar"}) if (r.s(k) != null) r.user.put(k, r.s(k));
            return own(r, r.user);
        });
        h.on("login_out", true, r -> {
            r.store.remove("tokens", t -> r.uid.equals(t.getString("uid")));
            r.user.put("logout_timestamp", Store.now());
            return null;
        });
        h.on("cancel_user", true, r -> {
            r.user.put("cancelled", true);
            r.store.remove("tokens", t -> r.uid.equals(t.getString("uid")));
            r.store.remove("friends", f -> r.uid.equals(f.getString("uid")) || r.uid.equals(f.getString("fid")));
            return null;
        });
        h.on("push_type", false, r -> {
            JSONObject d = new JSONObject();
            d.put("push_type", r.store.config.getString("push_type") == null ? "0" : r.store.config.getString("push_type"));
            return d;
        });
        h.on("set_reg_id", true, r -> {
            r.user.put("reg_id", r.s("reg_id"));
            r.user.put("push_channel", r.s("channel"));
            return null;
        });
        h.on("ws_token", true, r -> {
            JSONObject t = new JSONObject();
            t.put("t", UUID.randomUUID().toString().replace("-", ""));
            t.put("uid", r.uid);
            r.store.add("ws_tokens", t);
            JSONObject d = new JSONObject();
            d.put("t", t.getString("t"));
            return d;
        });
        // Desktop login by QR: the desktop side's codes live in table "pc_codes" {code, status}.
        h.on("qr_login_link", true, r -> {
            JSONObject c = r.store.byField("pc_codes", "code", r.need("code"));
            if (c == null) throw new Err(400, "二维码无效");
            // 2003: a code already used or cancelled (the app then offers to scan again)
            if (c.getIntValue("status") != 0) throw new Err(2003, "二维码已失效");
            c.put("uid", r.uid);
            c.put("status", 1);
            return null;
        });
        h.on("qr_login_auth", true, r -> {
            JSONObject c = r.store.byField("pc_codes", "code", r.need("code"));
            if (c == null) throw new Err(400, "二维码无效");
            if (!r.uid.equals(c.getString("uid")) || c.getIntValue("status") != 1) throw new Err(2003, "二维码已失效");
            if ("2".equals(r.s("check"))) {
                c.put("status", 2);
                r.user.put("is_pclogin", 1);
                if (r.s("auto_login") != null) r.user.put("pc_auto_login", r.i("auto_login", 0));
            } else c.put("status", 3);
            return null;
        });
        h.on("pc_loin_out", true, r -> {
            if (r.user.getIntValue("is_pclogin") != 1) throw new Err(400, "电脑端未登录");
            r.user.put("is_pclogin", 0);
            r.hub.toUser(r.uid, "pc_logout", null, new JSONObject());
            return null;
        });
        h.on("save_pc_config", true, r -> {
            r.user.put("pc_auto_login", r.i("auto_login", 0));
            r.user.put("pc_app_notice", r.i("app_notice", 0));
            return null;
        });
        h.on("get_pc_config", true, r -> {
            JSONObject d = new JSONObject();
            d.put("auto_login", r.user.getIntValue("pc_auto_login"));
            return d;
        });
    }

    private static Object captcha(Req r) throws Exception {
        String code = String.valueOf(1000 + RND.nextInt(9000));
        JSONObject c = new JSONObject();
        c.put("key", UUID.randomUUID().toString());
        c.put("code", code);
        r.store.add("captchas", c);
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        try {
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
            g.drawString(code, 22, 30);
        } catch (Throwable noFonts) {
            // a machine without fonts still gets an image; the code is in /_admin/dump
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        JSONObject d = new JSONObject();
        d.put("key", c.getString("key"));
        d.put("img", "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray()));
        return d;
    }

    private static Object sms(Req r, String phone) {
        if (phone == null || !phone.matches("\\+?\\d{5,15}")) throw new Err(400, "手机号格式错误");
        r.store.remove("sms", s -> phone.equals(s.getString("phone")));
        JSONObject s = new JSONObject();
        s.put("phone", phone);
        s.put("code", String.valueOf(100000 + RND.nextInt(900000)));
        s.put("time", Store.now());
        r.store.add("sms", s);
        return null;
    }

    private static void checkSms(Req r, String phone, String code) {
        JSONObject s = r.store.byField("sms", "phone", phone);
        if (s == null || !s.getString("code").equals(code.trim()) || Store.now() - s.getLongValue("time") > 600) throw new Err(400, "验证码错误或已过期");
        r.store.remove("sms", x -> x == s);
    }

    private static JSONObject login(Req r, JSONObject u) {
        JSONObject t = new JSONObject();
        t.put("token", UUID.randomUUID().toString().replace("-", ""));
        t.put("uid", u.getString("uid"));
        r.store.add("tokens", t);
        JSONObject d = own(r, u);
        d.put("token", t.getString("token"));
        return d;
    }

    /** The ExtUserBean shape of one user as others see it. */
    static JSONObject view(Req r, JSONObject u) {
        JSONObject d = new JSONObject(true);
        if (u == null) return d;
        for (String k : new String[]{"uid", "username", "nickname", "avatar", "sign", "role"}) d.put(k, u.get(k));
        boolean on = r.hub.online(u.getString("uid"));
        // the app tests state == "online"; client_type "2" is Android (its icon), the text goes before "在线"
        d.put("state", on ? "online" : "offline");
        d.put("isOnline", on ? 1 : 0);
        d.put("client_type", on ? "2" : "");
        d.put("client_type_text", on ? "Android" : "");
        d.put("logout_timestamp", u.getLongValue("logout_timestamp"));
        String n = u.getString("nickname");
        char c = n == null || n.isEmpty() ? '#' : Character.toUpperCase(n.charAt(0));
        d.put("letter", c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#");
        if (r.uid != null && !r.uid.equals(u.getString("uid"))) {
            JSONObject f = Contacts.friendRow(r.store, r.uid, u.getString("uid"));
            d.put("remark", f == null ? "" : f.getString("remark"));
            d.put("is_friend", f != null);
            d.put("is_disturb", f == null ? 0 : f.getIntValue("is_disturb"));
        }
        return d;
    }

    /** The caller's own profile (get_user). */
    static JSONObject own(Req r, JSONObject u) {
        JSONObject d = view(r, u);
        d.put("phone", u.getString("phone"));
        d.put("is_assistant", u.getIntValue("is_assistant"));
        d.put("country_type", u.getIntValue("country_type"));
        d.put("qiniu_url_1", "");
        d.put("qiniu_url_2", "");
        d.put("is_pclogin", u.getIntValue("is_pclogin"));
        d.put("clear_msg", u.getIntValue("clear_msg"));
        return d;
    }

    static JSONObject user(Req r, String uid) {
        JSONObject u = r.store.byField("users", "uid", uid);
        if (u == null || u.getBooleanValue("cancelled")) throw new Err(3016, "该用户不存在或已注销");
        return u;
    }
}
