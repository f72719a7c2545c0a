/* Stand-in for the app's backend (stubs/server, see its README): Pages. */
package stub.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Map;

import stub.server.BackendServer.Reply;

/**
 * The web pages the app shows in its WebViews, in their plainest form: a title and the taurus://
 * links the app's WebView client reads, filled from the data.
 */
public class Pages {
    private final Store store;

    Pages(Store store) {
        this.store = store;
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String esc(String s) {
        return (s == null ? "" : s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** taurus://host?k=v&... with every value percent-encoded. */
    static String taurus(String host, String... keysAndValues) {
        StringBuilder sb = new StringBuilder("taurus://").append(host);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            sb.append(i == 0 ? '?' : '&').append(keysAndValues[i]).append('=').append(enc(keysAndValues[i + 1]));
        }
        return sb.toString();
    }

    static String link(String href, String text) {
        return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>\n";
    }

    static String img(String path) {
        return "<p><img src=\"" + esc(path) + "\" width=\"240\"></p>\n";
    }

    /** The page; a page info link is followed on load so the app gets title and share data. */
    static String page(String title, ObjectNode pageInfo, String head, String body) {
        String info = "";
        if (pageInfo != null) {
            try {
                info = "<p><a id=\"page_info\" href=\"" + esc(taurus("get_page_info", "data", Store.JSON.writeValueAsString(pageInfo))) + "\">页面信息</a></p>\n";
            } catch (JsonProcessingException e) {
                throw new IllegalStateException(e);
            }
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>" + head + "</head>\n"
                + "<body" + (pageInfo != null ? " onload=\"location.href=document.getElementById('page_info').href\"" : "") + ">\n"
                + "<h1>" + esc(title) + "</h1>\n" + info + body + "</body></html>\n";
    }

    ObjectNode pageInfo(String host, String type, String title, String text, String shareUrl, String imageId) {
        ObjectNode o = Store.JSON.createObjectNode();
        o.put("pageType", type);
        o.put("pageTitle", title);
        o.put("isShareable", shareUrl != null);
        String image = imageId == null ? "" : "http://" + host + "/fqimage/" + imageId;
        o.put("shareIconUrl", image);
        o.put("shareUrl", shareUrl == null ? "" : shareUrl);
        o.put("shareImageUrl", image);
        for (String to : new String[]{"WeixinHaoyou", "WeixinPengyouquan", "SinaWeibo"}) {
            o.put("shareTitle" + to, title);
            o.put("shareText" + to, text);
        }
        return o;
    }

    String viewItem(String id) {
        JsonNode item = store.item(id);
        if (item == null) return "";
        return link(taurus("view_item", "id", id, "brand", item.path("brand").asText(), "title", item.path("title").asText(),
                "canBuy", String.valueOf(store.canBuy(item)), "price", item.path("price").asText()),
                item.path("brand").asText() + " " + item.path("title").asText() + " ￥" + item.path("price").asText());
    }

    String viewItems(JsonNode ids) {
        StringBuilder sb = new StringBuilder();
        for (JsonNode id : ids) sb.append(viewItem(id.asText()));
        return sb.toString();
    }

    Reply handle(BackendServer.Request r) {
        String p = r.path;
        String last = p.substring(p.lastIndexOf('/') + 1);
        JsonNode pages = store.pages;
        if (p.equals("/api/jump")) return jump(r);
        if (p.equals("/m/taurus_events/index.html")) {
            StringBuilder body = new StringBuilder("<h2>活动</h2>\n");
            for (JsonNode e : pages.path("events")) body.append(link(taurus("page_jump", "page", "event", "url", "/m/taurus_events/" + e.path("page").asText() + ".html"), e.path("title").asText()));
            body.append("<h2>专题</h2>\n");
            for (JsonNode t : pages.path("topics")) body.append(link(taurus("page_jump", "page", "topic", "url", "/m/taurus_events/" + t.path("page").asText() + ".html"), t.path("title").asText()));
            return html(page("活动与专题", pageInfo(r.host, "events", "活动与专题", "", null, null), "", body.toString()));
        }
        if (p.startsWith("/m/taurus_events/") && p.endsWith(".html")) {
            String token = last.substring(0, last.length() - ".html".length());
            JsonNode e = Store.find(pages.path("events"), "page", token);
            String type = "event";
            if (e == null) {
                e = Store.find(pages.path("topics"), "page", token);
                type = "topic";
            }
            if (e == null) return null;
            String share = "http://" + r.host + "/api/jump?to=" + enc("/m/taurus_events/" + token + ".html");
            return html(page(e.path("title").asText(), pageInfo(r.host, type, e.path("title").asText(), e.path("text").asText(), share, e.path("img").asText()), "",
                    img("/fqimage/" + e.path("img").asText()) + "<p>" + esc(e.path("text").asText()) + "</p>\n" + viewItems(e.path("items"))));
        }
        if (p.equals("/m/taurus/sugar_shop_index.html")) {
            StringBuilder body = new StringBuilder("<h2>品牌</h2>\n");
            for (JsonNode b : pages.path("brands")) body.append(link(taurus("page_jump", "page", "brand", "id", b.path("id").asText(), "vol", b.path("id").asText(), "pg", "1"), b.path("name").asText()));
            body.append("<h2>小铺</h2>\n");
            for (JsonNode s : pages.path("shops")) body.append(link(taurus("page_jump", "page", "shop", "id", s.path("id").asText()), s.path("title").asText()));
            return html(page("精选品牌", pageInfo(r.host, "brands", "精选品牌", "", null, null), "", body.toString()));
        }
        if (p.startsWith("/m/taurus/sugar_shop.html")) {
            JsonNode s = Store.find(pages.path("shops"), "id", p.equals("/m/taurus/sugar_shop.html") ? BackendServer.newest(pages.path("shops"), "id") : last);
            if (s == null) return null;
            return html(page(s.path("title").asText(), pageInfo(r.host, "shop", s.path("title").asText(), s.path("text").asText(), null, s.path("img").asText()), "",
                    img("/fqimage/" + s.path("img").asText()) + "<p>" + esc(s.path("text").asText()) + "</p>\n" + viewItems(s.path("items"))));
        }
        if (p.equals("/m/app_recommend.html")) {
            StringBuilder body = new StringBuilder();
            for (JsonNode a : store.site.path("apps")) body.append(link(a.path("url").asText(), a.path("name").asText() + "：" + a.path("text").asText()));
            return html(page("应用推荐", pageInfo(r.host, "apps", "应用推荐", "", null, null), "", body.toString()));
        }
        if (p.equals("/m/taurus/order_coupon.html")) return coupons(r);
        if (p.equals("/m/taurus/down_app.html")) {
            return html(page("下载应用", null, "", link(store.site.path("apk").asText(), "下载安卓版 " + store.site.path("version").asText())));
        }
        if (p.startsWith("/api/appDailyAttire/pages/item/")) return itemPage(r, last);
        if (p.startsWith("/api/appDailyAttire/pages/shopping_guide/")) {
            JsonNode g = Store.find(pages.path("guides"), "id", last);
            if (g == null) return null;
            return html(page(g.path("title").asText(), pageInfo(r.host, "guide", g.path("title").asText(), g.path("text").asText(), null, null), "",
                    "<p>" + esc(g.path("text").asText()) + "</p>\n" + viewItems(g.path("items"))));
        }
        if (p.startsWith("/api/appDailyAttire/pages/brand/")) {
            JsonNode b = Store.find(pages.path("brands"), "id", last);
            if (b == null) return null;
            ObjectNode info = pageInfo(r.host, "brand", b.path("name").asText(), b.path("text").asText(),
                    "http://" + r.host + "/api/appDailyAttire/pages/brand/" + last, b.path("img").asText());
            info.putObject("extra").put("volumn", last).put("page", "1");
            return html(page(b.path("name").asText(), info, "",
                    img("/fqimage/" + b.path("img").asText()) + "<p>" + esc(b.path("text").asText()) + "</p>\n" + viewItems(b.path("items"))
                    + link(taurus("page_jump", "page", "item", "id", b.path("items").path(0).asText()), "单品页")));
        }
        if (p.equals("/api/appDailyAttire/pages/business_coop")) {
            JsonNode b = store.site.path("business");
            return html(page(b.path("title").asText(), pageInfo(r.host, "business", b.path("title").asText(), "", null, null), "",
                    "<p>" + esc(b.path("text").asText()) + "</p>\n" + link("tel:" + b.path("tel").asText(), b.path("tel").asText())));
        }
        if (p.startsWith("/api/taurusShare/")) {
            ObjectNode share = store.shares.get(last);
            if (share == null) return null;
            JsonNode attire = Store.find(store.attires.path("attires"), "id", share.path("id").asText());
            StringBuilder body = new StringBuilder("<p>" + esc(share.path("cityStr").asText() + " " + share.path("date").asText() + " " + share.path("temp").asText()) + "</p>\n");
            if (attire != null) {
                body.append(img("/fqimage/" + attire.path("streetSnapPicUrl").asText())).append("<p>").append(esc(attire.path("tip").asText())).append("</p>\n");
                for (JsonNode id : attire.path("items")) body.append("<p>").append(esc(store.item(id.asText()).path("title").asText())).append("</p>\n");
            }
            return html(page("今天穿什么", null, "", body + link("/m/taurus/down_app.html", "下载应用")));
        }
        if (p.startsWith("/api/taurusShareKeyword/")) {
            JsonNode k = Store.find(store.keywords.path("keywords"), "_id", last);
            if (k == null) return null;
            StringBuilder body = new StringBuilder();
            for (JsonNode pg : k.path("pages")) body.append(img("/fqimage/" + pg.path("pic").asText())).append("<p>").append(esc(pg.path("text").asText())).append("</p>\n");
            return html(page(k.path("word").asText(), null, "", body + link("/m/taurus/down_app.html", "下载应用")));
        }
        if (p.startsWith("/api/taurusShareItem/")) {
            JsonNode item = store.item(last);
            if (item == null) return null;
            return html(page(item.path("title").asText(), null, "", img("/image/" + item.path("img").asText())
                    + "<p>" + esc(item.path("brand").asText() + " ￥" + item.path("price").asText()) + "</p>\n" + link("/m/taurus/down_app.html", "下载应用")));
        }
        return null;
    }

    static Reply html(String html) {
        return Reply.html(html);
    }

    /** Redirects to "to"; with m=fragment the other parameters follow as the fragment. */
    private Reply jump(BackendServer.Request r) {
        String to = r.get("to");
        if (to.isEmpty()) return null;
        StringBuilder target = new StringBuilder(to.startsWith("http://") || to.startsWith("https://") ? to : "http://" + r.host + to);
        if (r.get("m").equals("fragment")) {
            String sep = "#";
            for (Map.Entry<String, String> e : r.q.entrySet()) {
                if (e.getKey().matches("m|to|dv")) continue;
                target.append(sep).append(enc(e.getKey())).append('=').append(enc(e.getValue()));
                sep = "&";
            }
        }
        Reply reply = Reply.of(302, null, new byte[0]);
        reply.location = target.toString();
        return reply;
    }

    private Reply itemPage(BackendServer.Request r, String id) {
        JsonNode item = store.item(id);
        if (item == null) return null;
        String title = item.path("title").asText(), brand = item.path("brand").asText(), image = "/image/" + item.path("img").asText();
        StringBuilder body = new StringBuilder(img(image));
        body.append("<p>").append(esc(brand + " ￥" + item.path("price").asText() + " " + item.path("clrNm").asText() + " " + item.path("szNm").asText())).append("</p>\n");
        body.append("<p>").append(esc(item.path("desc").asText())).append("</p>\n");
        for (JsonNode d : item.path("descs")) body.append("<p>").append(esc(d.path(0).asText() + "：" + d.path(1).asText())).append("</p>\n");
        body.append(link(taurus("image_info", "url", image, "ourl", image, "action", "view"), "查看大图"));
        body.append(link(taurus("image_info", "url", image, "ourl", image, "action", "save"), "保存图片"));
        // Like and dislike call the API with the identity from the fragment, then tell the app.
        String[][] collects = {{"addFav", "1", "喜欢"}, {"addUnfav", "0", "不喜欢"}, {"delFav", "0", "取消喜欢"}};
        for (String[] c : collects) {
            body.append("<p><a href=\"").append(esc(taurus("collect_click", "id", id, "collect", c[1])))
                    .append("\" onclick=\"api('cmd=").append(c[0]).append("&amp;id=").append(enc(id)).append("')\">").append(c[2]).append("</a></p>\n");
        }
        if (!item.path("url_mobile").asText().isEmpty()) {
            body.append(link(taurus("buy_info", "id", id, "url", enc(item.path("url_mobile").asText())), "购买信息"));
        }
        if (store.canBuy(item) == 1) {
            body.append(link(taurus("order_click", "id", id, "payType", item.path("payType").asText(), "title", title, "brand", brand,
                    "clrNm", item.path("clrNm").asText(), "szNm", item.path("szNm").asText(), "price", item.path("price").asText(),
                    "mPrice", item.path("mPrice").asText(item.path("price").asText()), "img", item.path("img").asText()), "一键下单"));
        }
        for (JsonNode b : store.pages.path("brands")) {
            if (!b.path("name").asText().equals(brand)) continue;
            body.append(link(taurus("page_jump", "page", "brand", "id", b.path("id").asText()), "品牌：" + brand));
            for (JsonNode other : b.path("items")) {
                if (!other.asText().equals(id)) body.append(viewItem(other.asText()));
            }
        }
        body.append(link(taurus("page_jump", "page", "general", "url", enc("/m/taurus/sugar_shop_index.html")), "更多品牌"));
        String script = "<script>function api(q){new Image().src='/api/user?'+q+'&'+location.hash.substring(1);}</script>";
        ObjectNode info = pageInfo(r.host, "item", title, brand + " " + title, "http://" + r.host + "/api/taurusShareItem/" + id, null);
        info.put("shareImageUrl", "http://" + r.host + image);
        return html(page(title, info, script, body.toString()));
    }

    /** Coupons for the item named by iid; the fragment's iid is moved into the query first. */
    private Reply coupons(BackendServer.Request r) {
        String script = "<script>if(location.search.indexOf('iid=')<0){var m=/[#&]iid=([^&]*)/.exec(location.hash);"
                + "if(m)location.replace(location.pathname+'?iid='+m[1]+location.hash);}</script>";
        JsonNode item = store.item(r.get("iid"));
        StringBuilder body = new StringBuilder();
        if (item != null) {
            BigDecimal price = new BigDecimal(item.path("price").asText());
            body.append("<p>").append(esc(item.path("title").asText() + " ￥" + item.path("price").asText())).append("</p>\n");
            for (JsonNode c : store.site.path("coupons")) {
                if (price.compareTo(c.path("min").decimalValue()) < 0) continue;
                String cid = c.path("cid").asText();
                body.append(link(taurus("good_coupon", "cids", cid, "msg", c.path("msg").asText(),
                        "price", Store.price(store.discounted(price, cid)), "oPrice", Store.price(price)), c.path("msg").asText()));
            }
        }
        return html(page("优惠券", null, script, body.toString()));
    }
}
