/*
 * Stand-in for the app's backend (not the real service): the catalogue read from catalogue.json and
 * the answer (KEY_RESULT) of every action, computed from it and from the request.
 */
package standin.backend;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Catalogue {
    static final String[] TABLES = {"inavi", "icategory", "isubcategory", "ircategoryfilter"};
    static final String[] MASTER_FILES = {"RealLinkGetter", "ImageLogo", "ImageReboot", "ImagePause"};

    /** A request the stand-in refuses with a non-zero KEY_RESULT_ERRCODE. */
    static final class Refused extends RuntimeException {
        final int code;
        Refused(int code, String message) { super(message); this.code = code; }
    }

    static final class Module { String id, name; int type; List<String> areas, genres; }

    static final class Movie {
        String id, name, spell, area, director, actors, layout, updateTime, updatedTo;
        Module module; List<String> genres; int year, definition, episodes, total; double rate;
    }

    final String base;
    final JsonObject data;
    final Map<String, Module> modules = new LinkedHashMap<>();
    final Map<String, Movie> movies = new LinkedHashMap<>();
    final Map<String, String> names = new LinkedHashMap<>(); // area and genre id -> name
    private final Gson gson = new Gson();

    Catalogue(String base) {
        this.base = base;
        try (Reader r = new InputStreamReader(Catalogue.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("catalogue.json unreadable", e);
        }
        for (JsonElement e : arr("areas")) names.put(str(e, "id"), str(e, "name"));
        for (JsonElement e : arr("genres")) names.put(str(e, "id"), str(e, "name"));
        for (JsonElement e : arr("modules")) {
            Module m = new Module();
            m.id = str(e, "id"); m.name = str(e, "name"); m.type = num(e, "type", 0);
            m.areas = strings(e, "areas"); m.genres = strings(e, "genres");
            modules.put(m.id, m);
        }
        for (JsonElement e : arr("movies")) {
            int copies = num(e, "count", 0);
            for (int k = copies > 0 ? 1 : 0; k <= copies; k++) {
                Movie m = movie(e, k);
                movies.put(m.id, m);
            }
        }
    }

    /** Entry k of a generated run (k = 0: the entry as written). */
    private Movie movie(JsonElement e, int k) {
        Movie m = new Movie();
        m.module = modules.get(str(e, "module"));
        m.id = str(e, "id") + (k > 0 ? String.format("%02d", k) : "");
        m.name = str(e, "name") + (k > 0 ? " " + k : "");
        m.spell = str(e, "spell") + (k > 0 ? k : "");
        m.year = num(e, "year", 2015) + (k > 0 ? k % 6 : 0);
        m.area = k > 0 ? m.module.areas.get(k % m.module.areas.size()) : str(e, "area");
        m.genres = strings(e, "genres");
        m.director = str(e, "director"); m.actors = str(e, "actors"); m.layout = str(e, "layout");
        m.rate = k > 0 ? Math.round((num(e, "rate") + (k % 8) * 0.4) * 10) / 10.0 : num(e, "rate");
        m.definition = k > 0 ? (k % 2 == 0 ? 30 : 20) : num(e, "definition", 0);
        m.episodes = Math.max(1, num(e, "episodes", 1));
        m.total = num(e, "total", m.episodes);
        m.updatedTo = str(e, "updatedTo");
        m.updateTime = has(e, "updateTime") ? str(e, "updateTime") : str(data, "updateTime");
        return m;
    }

    // ---------------------------------------------------------------- URLs of this server

    String poster(Movie m) { return base + "files/img/poster/" + m.id + ".png"; }
    String tileImage(String navId) { return base + "files/img/tile/" + navId + ".png"; }
    String background(String topicId) { return base + "files/img/bg/" + topicId + ".png"; }
    String apkUrl(int versionCode) { return base + "files/apk/sstar_" + versionCode + ".apk"; }
    static String masterFile(String name, int version) {
        return name.equals("RealLinkGetter") ? "ReallinkGetter_" + version + ".apk" : name + "_" + version + ".png";
    }
    String pageUrl(int site, Movie m, int ep, int part) {
        return base + "page/" + site + "/" + m.id + "/" + subId(m, ep) + (part > 0 ? "/p" + part : "");
    }
    String mediaUrl(Movie m, int ep, String fmt, String clip) {
        return base + "files/media/" + m.id + "/" + subId(m, ep) + "/" + fmt + "/" + clip + ".mp4";
    }
    static String format(int definition) {
        return definition == 30 ? "high" : definition == 40 ? "super" : definition == 50 ? "real" : "normal";
    }

    // ---------------------------------------------------------------- episodes

    static String subId(Movie m, int ep) { return m.id + "_" + ep; }

    /** 1-based episode of a SubMovieID of m, or 0. */
    static int episode(Movie m, String subId) {
        if (m == null || subId == null || !subId.startsWith(m.id + "_")) return 0;
        try {
            int ep = Integer.parseInt(subId.substring(m.id.length() + 1));
            return ep >= 1 && ep <= m.episodes ? ep : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String label(Movie m, int ep) {
        int t = m.module.type;
        return t == 1001 ? "正片" : t == 1004 ? "第" + ep + "期" : "第" + ep + "集";
    }

    JsonObject source(int site) {
        for (JsonElement e : arr("sources")) if (num(e, "site", 0) == site) return e.getAsJsonObject();
        return null;
    }

    // ---------------------------------------------------------------- actions

    Object answer(int action, JsonObject p, BackendStandIn state) {
        switch (action) {
            case 100: return masterData(p);
            case 101: return refresh(p);
            case 103: return categoryList(p);
            case 104: return detail(p);
            case 105: return episodes(p);
            case 200: return playSources(p);
            case 201: return next(p);
            case 202: return episodeMenu(p);
            case 203: return masterFiles(state);
            case 204: return apkOffer(p, state);
            case 206: state.machineInfo(p.toString()); return map();
            case 300: return topic(p);
            case 400: return search(p);
            default: throw new Refused(2, "unknown action " + action);
        }
    }

    /** 100: the master tables the client does not have at the current version, plus iconfig. */
    private Map<String, Object> masterData(JsonObject p) {
        Map<String, Integer> have = new LinkedHashMap<>();
        if (p.has("iconfig") && p.get("iconfig").isJsonArray())
            for (JsonElement e : p.getAsJsonArray("iconfig"))
                if (e.isJsonObject()) have.put(str(e, "TableName"), num(e, "Version", -1));
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> iconfig = new ArrayList<>();
        JsonObject versions = data.getAsJsonObject("tableVersions");
        for (int i = 0; i < TABLES.length; i++) {
            String t = TABLES[i];
            int version = num(versions, t, 1);
            iconfig.add(map("ID", i + 1, "Name", str(data.getAsJsonObject("tableNames"), t), "TableName", t,
                    "Version", version, "ActionParam1", "", "ActionParam2", "", "ActionParam3", "", "ActionParam4", "",
                    "UpdateTime", str(data, "updateTime")));
            if (have.getOrDefault(t, -1) < version) out.put(t, table(t));
        }
        if (!out.isEmpty()) out.put("iconfig", map("KEY_RESULT", iconfig));
        return out;
    }

    private Map<String, Object> table(String t) {
        List<Object> rows = new ArrayList<>(), update = new ArrayList<>();
        String time = str(data, "updateTime");
        switch (t) {
            case "inavi":
                for (JsonElement g : arr("launch")) {
                    update.add(map("FieldName", "Type", "FieldValue", str(g, "type")));
                    int sort = 0;
                    for (JsonElement n : g.getAsJsonObject().getAsJsonArray("tiles")) {
                        JsonObject param = n.getAsJsonObject().getAsJsonObject("param");
                        rows.add(params(map("Type", str(g, "type"), "TypeName", str(g, "typeName"), "ID", str(n, "id"),
                                "Name", str(n, "name"), "Sort", ++sort, "LabelType", num(n, "label", 0),
                                "ImageURL", tileImage(str(n, "id")), "ImageURLFocus", "", "ActionType", num(n, "action", 0),
                                "UpdateTime", time), param.size() == 0 ? "" : param.toString()));
                    }
                }
                break;
            case "icategory":
                category(rows, "areas", 2, "地区", e -> "");
                category(rows, "genres", 3, "类型", e -> "");
                category(rows, "years", 4, "年代", e -> "");
                category(rows, "topics", 5, "专题", e -> gson.toJson(map("backgroundURL", background(str(e, "id")))));
                category(rows, "orders", 6, "排序", e -> gson.toJson(map("ConditionOrderBy", str(e, "by"))));
                return map("KEY_RESULT", rows);
            case "isubcategory":
                for (Module m : modules.values()) {
                    update.add(map("FieldName", "CategoryID", "FieldValue", m.id));
                    int sort = 0;
                    for (JsonElement s : arr("subcategories"))
                        rows.add(params(map("CategoryID", m.id, "ID", m.id + "_" + str(s, "key"), "Name", str(s, "name"),
                                "Selected", num(s, "selected", 0), "Sort", ++sort,
                                "ActionType", num(s, "actionType", m.type), "IsShow", 1, "UpdateTime", time), ""));
                }
                break;
            default: // ircategoryfilter: which areas (Type 2) and genres (Type 3) each module's filter offers
                for (Module m : modules.values()) {
                    update.add(map("FieldName", "ID", "FieldValue", m.id));
                    int sort = 0;
                    for (String a : m.areas) rows.add(params(map("ID", m.id, "CategoryID", a, "Type", 2, "Sort", ++sort, "UpdateTime", time), ""));
                    for (String g : m.genres) rows.add(params(map("ID", m.id, "CategoryID", g, "Type", 3, "Sort", ++sort, "UpdateTime", time), ""));
                }
        }
        return map("UpdateParam", update, "KEY_RESULT", rows);
    }

    private void category(List<Object> rows, String list, int type, String typeName, java.util.function.Function<JsonElement, String> param1) {
        int sort = 0;
        for (JsonElement e : arr(list))
            rows.add(params(map("ID", str(e, "id"), "Name", str(e, "name"), "Type", type, "TypeName", typeName,
                    "Sort", ++sort, "IsShow", 1, "UpdateTime", str(data, "updateTime")), param1.apply(e)));
    }

    /** ActionParam1 as given, ActionParam2..4 empty: never NULL in the client's tables. */
    private static Map<String, Object> params(Map<String, Object> row, String param1) {
        row.put("ActionParam1", param1);
        row.put("ActionParam2", ""); row.put("ActionParam3", ""); row.put("ActionParam4", "");
        return row;
    }

    /** 101: the client's history or favourite rows, refreshed, with UpdateState 1 where the client's copy is older. */
    private List<Object> refresh(JsonObject p) {
        List<Object> out = new ArrayList<>();
        if (!p.has("Selected") || !p.get("Selected").isJsonArray()) return out;
        for (JsonElement e : p.getAsJsonArray("Selected")) {
            if (!e.isJsonObject()) continue;
            Movie m = movies.get(str(e, "MovieID"));
            if (m == null) { // not in the catalogue: echoed unchanged, without nulls
                Map<String, Object> row = map("UpdateState", 0);
                for (String k : new String[]{"MovieID", "Name", "ImageURL", "ChildrenUpdatedTo", "UpdateTime"}) row.put(k, str(e, k));
                for (String k : new String[]{"Definition", "ChildrenCount", "CategoryMenuType"}) row.put(k, num(e, k, 0));
                row.put("Rate", num(e, "Rate"));
                out.add(row);
                continue;
            }
            boolean older = str(e, "UpdateTime").compareTo(m.updateTime) < 0 || !str(e, "ChildrenUpdatedTo").equals(m.updatedTo);
            Map<String, Object> row = item(m);
            row.put("UpdateState", older ? 1 : 0);
            out.add(row);
        }
        return out;
    }

    /** 103: one page of a module's titles for a sub-category, filtered and ordered. */
    private Map<String, Object> categoryList(JsonObject p) {
        String cid = str(p, "CategoryID"), sub = str(p, "SubCategoryID");
        JsonObject sc = null;
        for (JsonElement s : arr("subcategories")) if (sub.equals(cid + "_" + str(s, "key"))) sc = s.getAsJsonObject();
        String order = str(p, "ConditionOrderBy");
        if (order.isEmpty() && sc != null) order = str(sc, "order");
        int fromYear = sc == null ? 0 : num(sc, "fromYear", 0);
        double minRate = sc == null ? 0 : num(sc, "minRate");
        String area = str(p, "SELECTED_CATEGORY_AREA_ID"), genre = str(p, "SELECTED_CATEGORY_TYPE_ID");
        JsonObject year = null;
        for (JsonElement y : arr("years")) if (str(y, "id").equals(str(p, "SELECTED_CATEGORY_YEAR_ID"))) year = y.getAsJsonObject();
        List<Movie> hits = new ArrayList<>();
        for (Movie m : movies.values()) {
            if (!m.module.id.equals(cid) || m.year < fromYear || m.rate < minRate) continue;
            if (!area.isEmpty() && !area.equals(m.area)) continue;
            if (!genre.isEmpty() && !m.genres.contains(genre)) continue;
            if (year != null && (m.year < num(year, "from", 0) || m.year > num(year, "to", 9999))) continue;
            hits.add(m);
        }
        sort(hits, order);
        return map("QUERY_RESULT_MOVIES", page(hits, p, 20));
    }

    private static void sort(List<Movie> list, String order) {
        String o = order.toLowerCase(Locale.ROOT);
        Comparator<Movie> c = o.startsWith("rate") ? Comparator.comparingDouble(m -> m.rate)
                : o.startsWith("year") ? Comparator.comparingInt(m -> m.year)
                : o.startsWith("updatetime") ? Comparator.comparing(m -> m.updateTime)
                : o.startsWith("name") ? Comparator.comparing(m -> m.spell) : null;
        if (c != null) list.sort(o.endsWith("desc") ? c.reversed() : c);
    }

    private List<Object> page(List<Movie> list, JsonObject p, int defaultRows) {
        int offset = Math.max(0, num(p, "KEY_SELECTED_LIMIT_OFFSET", 0));
        int rows = num(p, "KEY_SELECTED_LIMIT_ROWS", defaultRows);
        List<Object> out = new ArrayList<>();
        for (int i = offset; i < list.size() && (rows < 0 || i < offset + rows); i++) out.add(item(list.get(i)));
        return out;
    }

    /** 104: MOVIE_INFO and POPULAR_INFO (other titles, same module first); {} for an unknown title. */
    private Map<String, Object> detail(JsonObject p) {
        Movie m = movies.get(str(p, "MovieID"));
        if (m == null) return map();
        int ep = Math.max(1, episode(m, str(p, "SubMovieID")));
        Map<String, Object> info = item(m);
        info.putAll(map("Actor", m.actors, "Area", names.getOrDefault(m.area, ""), "Director", m.director,
                "Layout", m.layout, "Year", String.valueOf(m.year), "Label", label(m, ep), "SubMovieID", subId(m, ep)));
        StringBuilder type = new StringBuilder();
        for (String g : m.genres) type.append(type.length() > 0 ? " / " : "").append(names.getOrDefault(g, g));
        info.put("Type", type.toString());
        List<Movie> related = new ArrayList<>();
        for (Movie o : movies.values()) if (o != m && o.module == m.module) related.add(o);
        for (Movie o : movies.values()) if (o.module != m.module && !o.id.matches("m61\\d\\d")) related.add(o);
        List<Object> popular = new ArrayList<>();
        for (int i = 0; i < related.size() && i < 6; i++) popular.add(item(related.get(i)));
        return map("MOVIE_INFO", info, "POPULAR_INFO", popular);
    }

    /** 105: a page of sub-movies, ascending unless orderType is true; UpdateState 1 for the newest two of an ongoing series and for those in MovieChildren (seen). */
    private Map<String, Object> episodes(JsonObject p) {
        Movie m = movies.get(str(p, "MovieID"));
        List<Object> list = new ArrayList<>();
        if (m == null) return map("MovieChildren", list, "count", 0);
        boolean reverse = str(p, "orderType").equalsIgnoreCase("true") || str(p, "orderType").equals("1");
        int offset = Math.max(0, num(p, "KEY_SELECTED_LIMIT_OFFSET", 0)), rows = num(p, "KEY_SELECTED_LIMIT_ROWS", 100);
        for (int i = offset; i < m.episodes && (rows < 0 || i < offset + rows); i++) {
            int ep = reverse ? m.episodes - i : i + 1;
            boolean fresh = !m.updatedTo.isEmpty() && ep > m.episodes - 2;
            boolean seen = str(p, "MovieChildren").contains("\"" + subId(m, ep) + "\""); // the client's seen episodes are marked too
            list.add(map("SubMovieID", subId(m, ep), "Label", label(m, ep), "UpdateState", fresh || seen ? 1 : 0));
        }
        return map("MovieChildren", list, "count", m.episodes);
    }

    /** 200: every source of one sub-movie (SubMovieID, else ID, else the first); {} for an unknown title. */
    private Map<String, Object> playSources(JsonObject p) {
        Movie m = movies.get(str(p, "MovieID"));
        if (m == null) return map();
        int ep = episode(m, str(p, "SubMovieID"));
        if (ep == 0) ep = Math.max(1, episode(m, str(p, "ID")));
        List<Object> list = new ArrayList<>();
        for (JsonElement s : arr("sources")) list.add(playSource(m, ep, s.getAsJsonObject(), true));
        return map("playsourcesls", list);
    }

    /** 201: the next sub-movie on the same site and definition, {} after the last. */
    private Map<String, Object> next(JsonObject p) {
        Movie m = movies.get(str(p, "MovieID"));
        int ep = episode(m, str(p, "SubMovieID"));
        if (ep == 0 || ep >= m.episodes) return map();
        JsonObject src = null;
        for (JsonElement s : arr("sources"))
            if (num(s, "site", 0) == num(p, "LinkFromID", -1) && (src == null || num(s, "definition", 0) == num(p, "Definition", -1)))
                src = s.getAsJsonObject();
        return playSource(m, ep + 1, src != null ? src : arr("sources").get(0).getAsJsonObject(), false);
    }

    private Map<String, Object> playSource(Movie m, int ep, JsonObject src, boolean withInfo) {
        int site = num(src, "site", 0), def = num(src, "definition", 0);
        String mode = str(src, "mode");
        Map<String, Object> s = map("MovieID", m.id, "SubMovieID", subId(m, ep), "Name", str(src, "name"),
                "Definition", def, "definition_showtxt", str(data.getAsJsonObject("definitions"), String.valueOf(def)),
                "LinkFromID", site, "Label", label(m, ep), "SeqNum", 0);
        if (mode.equals("direct")) {
            s.put("MovieURL", mediaUrl(m, ep, format(def), site + "_1"));
            s.put("IsPlayURL", 1);
        } else {
            s.put("MovieURL", pageUrl(site, m, ep, mode.equals("parts") ? 1 : 0));
            s.put("IsPlayURL", 0);
        }
        s.put("playsourcesls_haveother", mode.equals("parts") ? 1 : 0);
        if (mode.equals("parts")) {
            List<Object> other = new ArrayList<>();
            for (int k = 0; k < num(src, "parts", 2); k++)
                other.add(map("MovieURL", pageUrl(site, m, ep, k + 1), "SeqNum", k, "IsPlayURL", 0, "playclipsindex", k));
            s.put("playsourcesls_other", other);
        }
        if (withInfo) s.put("playmovieinfo", map("Name", m.name, "Label", label(m, ep), "CategoryMenuType", m.module.type,
                "ImageURL", poster(m), "Definition", m.definition, "Rate", m.rate, "ChildrenCount", m.total,
                "ChildrenUpdatedTo", m.updatedTo, "UpdateTime", m.updateTime, "MovieID", m.id));
        return s;
    }

    /** 202: the whole episode list with a blank entry at each end; the current index counts the head blank. */
    private Map<String, Object> episodeMenu(JsonObject p) {
        Movie m = movies.get(str(p, "MovieID"));
        if (m == null) throw new Refused(3, "unknown MovieID");
        List<Object> list = new ArrayList<>();
        list.add(map("Label", ""));
        for (int ep = 1; ep <= m.episodes; ep++) list.add(map("Label", label(m, ep), "SubMovieID", subId(m, ep), "MovieID", m.id));
        list.add(map("Label", ""));
        return map("episode_currentindex", Math.max(1, episode(m, str(p, "SubMovieID"))), "episode_list", list,
                "CategoryMenuType", m.module.type);
    }

    private List<Object> masterFiles(BackendStandIn state) {
        List<Object> out = new ArrayList<>();
        for (String n : MASTER_FILES) {
            int v = state.masterFileVersion(n);
            out.add(map("Name", n, "Value", base + "files/master/" + masterFile(n, v), "Version", v));
        }
        return out;
    }

    private Map<String, Object> apkOffer(JsonObject p, BackendStandIn state) {
        int v = state.apkVersionCode();
        return map("ApkDownloadVersionCode", v, "ApkDownloadUrl", apkUrl(v),
                "ApkDownloadShowMsg", "<b>SStar " + v + "</b><br/>新版本可以下载", "ApkDownloadForceUpdateFlag", state.apkForce() ? 1 : 0,
                "ApkDownloadUpdatebyUser", num(p, "ApkDownloadUpdatebyUser", 0));
    }

    /** 300: the titles of one topic (icategory Type 5) and its background; an empty list for an empty or unknown topic. */
    private Map<String, Object> topic(JsonObject p) {
        List<Object> list = new ArrayList<>();
        String bg = "";
        for (JsonElement t : arr("topics"))
            if (str(t, "id").equals(str(p, "ID"))) {
                bg = background(str(t, "id"));
                for (String id : strings(t, "movies")) if (movies.containsKey(id)) list.add(item(movies.get(id)));
            }
        return map("bmovie", list, "backgroundURL", bg);
    }

    /** 400: SearchType All|Name|Director|Actor, SearchValue "*" for all, else a part of the name, its initials or a person's. */
    private Map<String, Object> search(JsonObject p) {
        String type = str(p, "SearchType"), q = str(p, "SearchValue").trim().toUpperCase(Locale.ROOT);
        int module = num(p, "ActionType", 0);
        List<Movie> hits = new ArrayList<>();
        for (Movie m : movies.values()) {
            if (module >= 1001 && module <= 1006 && m.module.type != module) continue;
            boolean all = q.isEmpty() || q.equals("*"), name = type.equals("Name") || type.equals("All") || type.isEmpty();
            if (all || name && (m.name.toUpperCase(Locale.ROOT).contains(q) || m.spell.contains(q))
                    || (type.equals("Director") || type.equals("All")) && matches(m.director, q)
                    || (type.equals("Actor") || type.equals("All")) && matches(m.actors, q)) hits.add(m);
        }
        return map("docs", page(hits, p, 20));
    }

    /** A comma-separated list of names in pinyin: q is part of a name or of its initials. */
    private static boolean matches(String people, String q) {
        for (String person : people.split(",")) {
            StringBuilder initials = new StringBuilder();
            for (String w : person.trim().split("\\s+")) if (!w.isEmpty()) initials.append(w.charAt(0));
            if (person.toUpperCase(Locale.ROOT).replace(" ", "").contains(q) || initials.toString().toUpperCase(Locale.ROOT).contains(q)) return true;
        }
        return false;
    }

    /** A grid tile (MovieItem). */
    Map<String, Object> item(Movie m) {
        return map("MovieID", m.id, "Name", m.name, "ImageURL", poster(m), "Rate", m.rate, "Definition", m.definition,
                "CategoryMenuType", m.module.type, "ChildrenCount", m.total, "ChildrenUpdatedTo", m.updatedTo,
                "UpdateTime", m.updateTime);
    }

    // ---------------------------------------------------------------- JSON helpers

    JsonArray arr(String key) { return data.getAsJsonArray(key); }

    static boolean has(JsonElement o, String k) {
        return o != null && o.isJsonObject() && o.getAsJsonObject().has(k) && !o.getAsJsonObject().get(k).isJsonNull();
    }

    /** A value as text, "" when absent or null; objects and arrays as their JSON. */
    static String str(JsonElement o, String k) {
        if (!has(o, k)) return "";
        JsonElement v = o.getAsJsonObject().get(k);
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    /** An int sent as number or text, def when absent or not a number. */
    static int num(JsonElement o, String k, int def) {
        try {
            return new BigDecimal(str(o, k).trim()).intValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double num(JsonElement o, String k) {
        try {
            return Double.parseDouble(str(o, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<String> strings(JsonElement o, String k) {
        List<String> out = new ArrayList<>();
        if (has(o, k)) for (JsonElement e : o.getAsJsonObject().getAsJsonArray(k)) out.add(e.getAsString());
        return out;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
