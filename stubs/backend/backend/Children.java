/*
 * Backend stand-in, part 2: children (lists, details, binding, relatives), the home statistics computed from
 * stored exercise and test results, the fitness tests (projects, scoring of submitted values, history) and
 * the school test report. Heights and weights are tenths (cm, kg), BMI hundredths, as the app reads them.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.*;

import static backend.BackendServer.*;

final class Children {
    private Children() {}

    static final String[][] QUALITIES = {{"speed", "速度"}, {"endurance", "耐力"}, {"strength", "力量"}, {"sensitive", "灵敏"}, {"pliable", "柔韧"}};

    static void routes(BackendServer s) {
        s.on("v1/childreninfo/getMyChildrenInfoListV2", r -> {
            ArrayNode out = arr();
            for (ObjectNode c : of(s, Accounts.parent(s, r, "parentUserId"))) {
                ObjectNode i = info(s, c);
                out.add(i.retain("childrenId", "childrenAge", "bmi", "gender", "mac", "planCount", "realName", "score", "schoolId", "studentId", "wristbandDeviceId", "wristbandType")
                        .put("overTest", Training.has(s, "testResults", c) ? "1" : "0"));
            }
            return out;
        });
        s.on("v1/exercisePlan/getChildrenListByUserId", r -> {
            ArrayNode out = arr();
            for (ObjectNode c : of(s, Accounts.parent(s, r, "userId"))) out.add(info(s, c));
            return out;
        });
        s.on("v1/childreninfo/getChildrenBaseInfoByChildrenId", r -> info(s, mine(s, r, "childrenId")));
        s.on("v1/childreninfo/getChildrenRelationsByChildrenIdAndParentUserId", r -> {
            ObjectNode c = s.need(s.byId("children", "childrenId", r.l("childrenId")), "孩子");
            ArrayNode out = arr();
            for (JsonNode p : c.path("parents")) {
                ObjectNode acc = Accounts.byParentId(s, p.path("patriarchId").asLong());
                if (acc == null) continue;
                String phone = acc.path("phoneNum").asText();
                out.addObject().put("patriarchId", acc.path("patriarchId").asLong()).put("relationCode", p.path("relationCode").asText())
                        .put("relationName", Accounts.relationName(p.path("relationCode").asText())).put("nickName", acc.path("nickName").asText())
                        .put("phoneNo", phone.substring(0, 3) + "****" + phone.substring(7));
            }
            return out;
        });
        s.on("v1/childreninfo/upsertChildrenInfo", r -> {
            long id = r.l("childId", r.l("childrenId"));
            if (id == 0) return bind(s, r).path("code").asText().equals("1") ? "1" : "0";
            ObjectNode c = mine(s, r, id);
            int h = r.i("height", c.path("height").asInt()), w = r.i("weight", c.path("weight").asInt());
            if (h <= 0 || h > 2500 || w <= 0 || w > 2000) throw new Fail(REFUSED, "身高或体重超出范围");
            c.put("height", h).put("weight", w);
            return "1";
        });
        s.on("v1/childreninfo/bingdingChild", r -> bind(s, r));
        s.on("v1/childreninfo/getChildrenSingleInfoByIdCard", r -> {
            String name = r.s("realName", "").trim(), card = r.s("idCard", ""), birthday = r.s("birthday", "").replace("-", ""), gender = r.s("gender", "");
            if (name.isEmpty()) throw new Fail(REFUSED, "请输入孩子姓名");
            ArrayNode out = arr();
            for (ObjectNode c : s.all("children", c -> c.path("realName").asText().equals(name) && (!blank(card) ? card.equalsIgnoreCase(c.path("registerCode").asText())
                    : c.path("birthday").asText().replace("-", "").equals(birthday) && c.path("gender").asText().equals(gender)))) {
                ObjectNode i = info(s, c);
                out.add(i.retain("childrenId", "cityId", "cityName", "gender", "realName", "schoolName").put("age", age(c))
                        .put("schoolId", c.path("schoolId").asText()).put("myChild", linked(c, r.me()) ? "1" : "0"));
            }
            return out;
        });
        s.on("v1/childreninfo/bundlingRelation", r -> {
            ObjectNode c = s.need(s.byId("children", "childrenId", r.l("childrenId")), "孩子");
            ObjectNode relative = s.need(Accounts.byParentId(s, r.l("parentId")), "家长");
            if (!linked(c, relative)) throw new Fail(REFUSED, "该家长未关联此孩子");
            if (linked(c, r.me())) throw new Fail(REFUSED, "您已关联此孩子");
            s.checkSms(relative.path("phoneNum").asText(), "bind", r.s("code", ""), true);
            ((ArrayNode) c.withArray("parents")).addObject().put("patriarchId", r.me().path("patriarchId").asLong()).put("relationCode", r.me().path("relationCode").asText("03"));
            return null;
        });
        s.on("v1/childreninfo/unbundling", r -> {
            ObjectNode c = mine(s, r, "childrenId");
            ObjectNode me = Accounts.parent(s, r, "parentUserId");
            Iterator<JsonNode> it = c.withArray("parents").elements();
            while (it.hasNext()) if (it.next().path("patriarchId").asLong() == me.path("patriarchId").asLong()) it.remove();
            return null;
        });

        // ---- statistics ----
        s.on("v1/exercisePlan/getStatisticListByChildId", r -> {
            ObjectNode c = mine(s, r, "childId");
            int pageNo = Math.max(1, r.i("pageNo", 1)), size = Math.max(1, r.i("pageSize", 10));
            Map<String, Long> perDay = new TreeMap<>();
            for (ObjectNode e : Training.results(s, c)) perDay.merge(e.path("createTime").asText().substring(0, 10), e.path("times").asLong(), Long::sum);
            String first = perDay.isEmpty() ? day(System.currentTimeMillis()) : perDay.keySet().iterator().next();
            List<ObjectNode> days = new ArrayList<>();
            long max = 0;
            for (int i = (pageNo - 1) * size; i < pageNo * size; i++) {
                Calendar d = Calendar.getInstance();
                d.add(Calendar.DAY_OF_MONTH, -i);
                String key = day(d.getTimeInMillis());
                if (key.compareTo(first) < 0 && (i > 0)) break;
                long week = 0, total = 0;
                int totalDay = 0, streak = 0;
                Calendar monday = (Calendar) d.clone();
                monday.add(Calendar.DAY_OF_MONTH, -((d.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                for (Map.Entry<String, Long> e : perDay.entrySet()) if (e.getKey().compareTo(key) <= 0) {
                    total += e.getValue();
                    totalDay++;
                    if (e.getKey().compareTo(day(monday.getTimeInMillis())) >= 0) week += e.getValue();
                }
                Calendar back = (Calendar) d.clone();
                if (!perDay.containsKey(key)) back.add(Calendar.DAY_OF_MONTH, -1);
                while (perDay.containsKey(day(back.getTimeInMillis()))) { streak++; back.add(Calendar.DAY_OF_MONTH, -1); }
                long today = perDay.getOrDefault(key, 0L);
                max = Math.max(max, today);
                days.add(obj().put("childrenId", c.path("childrenId").asLong()).put("dataDay", key).put("dayTime", today).put("weekTime", week)
                        .put("totalTime", total).put("totalDay", totalDay).put("continueDay", streak).put("averageTime", totalDay == 0 ? 0 : (int) (total / totalDay)));
            }
            ArrayNode out = arr();
            for (ObjectNode d : days) out.add(d.put("maxTime", max).put("percent", String.valueOf(max == 0 ? 0 : d.path("dayTime").asLong() * 100 / max)));
            return out;
        });
        s.on("v1/corporeityTest/getTestAgeResultV3", r -> statistic(s, mine(s, r, "childrenId")));

        // ---- fitness tests ----
        s.on("v1/corporeityTest/getListByChildrenId", r -> {
            ObjectNode c = mine(s, r, "childrenId");
            List<ObjectNode> list = new ArrayList<>();
            for (ObjectNode t : suitable(s, c)) {
                ObjectNode p = t.deepCopy().retain("ageScope", "coverPhotoAddr", "materialId", "materialUrl", "musicList", "testGoal", "testId", "testName", "theoryIntroduction");
                p.put("participationCount", s.all("testResults", x -> x.path("testId").asLong() == t.path("testId").asLong()).size());
                list.add(p.put("haveTest", latest(s, c, t.path("testId").asLong()) != null ? "1" : "0"));
            }
            return page(list, r.i("pageNo", 1), r.i("pageSize", 10));
        });
        s.on("v1/corporeityTest/getTestAllInfoByTestId", r -> {
            ObjectNode t = test(s, r.l("testId"));
            ObjectNode out = t.deepCopy().without(Arrays.asList("best", "worst", "quality", "musicList", "materialId", "materialUrl"));
            out.put("tabCount", t.path("tabList").size()).put("participationCount", s.all("testResults", x -> x.path("testId").asLong() == t.path("testId").asLong()).size());
            return out;
        });
        s.on("v1/corporeityTest/getCorporeityTheoryDetail", r -> {
            ObjectNode t = test(s, r.l("testId"));
            ObjectNode out = t.deepCopy().retain("teachingVideo", "teachingVideoPhoto", "testId", "testName", "theoryDetail", "theoryIntroduction");
            ArrayNode steps = out.putArray("stepVOS");
            for (JsonNode st : t.path("stepList")) steps.add(st);
            return out;
        });
        s.on("v1/corporeityTest/addTestResult", r -> {
            ObjectNode c = mine(s, r, "childId");
            ObjectNode t = test(s, r.l("testId"));
            List<Double> values = new ArrayList<>();
            for (JsonNode v : r.body.path("list")) {
                ObjectNode tab = null;
                for (JsonNode x : t.path("tabList")) if (x.path("testTabId").asLong() == v.path("testTabId").asLong()) tab = (ObjectNode) x;
                if (tab == null) throw new Fail(REFUSED, "测试项不存在");
                double value;
                try { value = Double.parseDouble(v.path("testValue").asText()); } catch (NumberFormatException e) { throw new Fail(REFUSED, "测试值无效"); }
                if (value < tab.path("valueStart").asDouble() / 10000 || value > tab.path("valueEnd").asDouble() / 10000) throw new Fail(REFUSED, "测试值超出范围");
                values.add(value);
            }
            if (values.isEmpty()) throw new Fail(REFUSED, "请填写测试值");
            String rule = t.path("computationRule").asText("max");
            double value = rule.equals("sum") ? values.stream().mapToDouble(d -> d).sum() : rule.equals("avg") ? values.stream().mapToDouble(d -> d).average().orElse(0)
                    : rule.equals("min") ? Collections.min(values) : Collections.max(values);
            double best = t.path("best").asDouble(), worst = t.path("worst").asDouble();
            int score = (int) Math.round(Math.max(0, Math.min(100, (value - worst) * 100 / (best - worst))));
            long id = s.id();
            String shown = t.path("containOneDecimals").asText().equals("1") ? String.format(Locale.ROOT, "%.1f", value) : String.valueOf(Math.round(value));
            s.list("testResults").addObject().put("testResultId", id).put("childrenId", c.path("childrenId").asLong()).put("testId", t.path("testId").asLong())
                    .put("parentId", r.me().path("patriarchId").asLong()).put("resultValue", shown).put("score", score).put("createTime", now());
            return obj().put("testResultId", String.valueOf(id));
        });
        Handler result = r -> {
            ObjectNode res = s.need(s.byId("testResults", "testResultId", r.l("testResultId")), "测试结果");
            ObjectNode c = mine(s, r, res.path("childrenId").asLong());
            List<Integer> scores = new ArrayList<>();
            for (ObjectNode other : s.all("children", x -> true)) {
                ObjectNode l = latest(s, other, res.path("testId").asLong());
                if (l != null) scores.add(l.path("score").asInt());
            }
            int score = res.path("score").asInt();
            ObjectNode out = obj().put("testResultId", res.path("testResultId").asInt()).put("childrenId", c.path("childrenId").asInt())
                    .put("childrenName", c.path("realName").asText()).put("childrenAge", age(c)).put("resultValue", res.path("resultValue").asText())
                    .put("score", String.valueOf(score)).put("testStatisticsId", res.path("testId").asInt())
                    .put("defeatProportion", defeat(scores, score)).put("remainNum", remain(s, c));
            histogram(out, scores, "list", "peopleNumList", 10);
            return out;
        };
        s.on("v1/corporeityTest/getTestResultByTestResultIdV2", result);
        s.on("v1/corporeityTest/getTestResultByTestResultId", result);
        s.on("v1/corporeityTest/getHistoryTestResult", r -> {
            ObjectNode c = mine(s, r, "childrenId");
            ObjectNode t = test(s, r.l("testId"));
            List<ObjectNode> list = new ArrayList<>();
            for (ObjectNode x : history(s, c, t.path("testId").asLong()))
                list.add(obj().put("createTime", x.path("createTime").asText()).put("resultValue", x.path("resultValue").asText())
                        .put("valueUnit", t.path("valueUnit").asText()).put("score", x.path("score").asText()));
            return page(list, r.i("pageNo", 1), r.i("pageSize", 10));
        });
        s.on("v1/corporeityTest/getAllHistoryTestResult", r -> {
            ObjectNode c = mine(s, r, "childrenId");
            List<ObjectNode> list = new ArrayList<>();
            for (ObjectNode x : history(s, c, 0)) {
                ObjectNode t = test(s, x.path("testId").asLong());
                list.add(obj().put("testId", t.path("testId").asInt()).put("testName", t.path("testName").asText()).put("score", x.path("score").asText())
                        .put("valueUnit", t.path("valueUnit").asText()).put("createTime", x.path("createTime").asText()).put("resultValue", x.path("resultValue").asText()));
            }
            return page(list, r.i("pageNo", 1), r.i("pageSize", 10));
        });
        s.on("v1/corporeityTest/getSchoolTestResultV2", r -> {
            ObjectNode c = mine(s, r, "childrenId");
            ObjectNode rep = report(s, c, r.s("yearSemester", ""));
            ObjectNode school = s.byId("schools", "schoolId", c.path("schoolId").asLong());
            ObjectNode out = obj().put("existValue", rep == null ? "0" : "1").put("schoolMame", school == null ? "" : school.path("schoolName").asText())
                    .put("testDate", rep == null ? "" : rep.path("testDate").asText());
            out.set("schoolTestResultInfo", rep == null ? arr() : rep.path("items"));
            return out;
        });
        s.on("v1/corporeityTest/getDiagnosisInfoByChildIdV2", r -> diagnosis(s, report(s, mine(s, r, "childrenId"), r.s("yearSemester", ""))));
        s.on("v1/corporeityTest/getXmDiagnosisInfoByChildId", r -> diagnosis(s, report(s, mine(s, r, "childrenId"), "")).path("allDiagnosis").asText());
    }

    /** Children linked to a parent. */
    static List<ObjectNode> of(BackendServer s, ObjectNode acc) { return s.all("children", c -> linked(c, acc)); }

    static boolean linked(ObjectNode c, ObjectNode acc) {
        for (JsonNode p : c.path("parents")) if (p.path("patriarchId").asLong() == acc.path("patriarchId").asLong()) return true;
        return false;
    }

    /** The child named by the request field; it must be one of the caller's children. */
    static ObjectNode mine(BackendServer s, Req r, String field) { return mine(s, r, r.l(field)); }

    static ObjectNode mine(BackendServer s, Req r, long id) {
        ObjectNode c = s.need(s.byId("children", "childrenId", id), "孩子");
        if (!linked(c, r.me())) throw new Fail(REFUSED, "不是您的孩子");
        return c;
    }

    static int age(ObjectNode c) {
        Calendar b = Calendar.getInstance(), now = Calendar.getInstance();
        b.setTimeInMillis(parse(c.path("birthday").asText()));
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        return now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
    }

    static int bmi(ObjectNode c) {
        double m = c.path("height").asDouble() / 1000, kg = c.path("weight").asDouble() / 10;
        return m <= 0 ? 0 : (int) Math.round(kg / (m * m) * 100);
    }

    /** ChildrenInfo as the app reads it. */
    static ObjectNode info(BackendServer s, ObjectNode c) {
        ObjectNode i = c.deepCopy().without(Arrays.asList("parents", "choice"));
        ObjectNode school = s.byId("schools", "schoolId", c.path("schoolId").asLong());
        if (school != null) {
            i.put("schoolName", school.path("schoolName").asText()).put("schoolType", school.path("schoolType").asText()).put("cityId", school.path("cityId").asLong());
            for (JsonNode p : s.list("provinces")) for (JsonNode city : p.path("cities"))
                if (city.path("cityId").asLong() == school.path("cityId").asLong()) i.put("cityName", city.path("cityName").asText());
        }
        return i.put("childrenAge", age(c)).put("bmi", bmi(c)).put("planCount", Training.plansOf(s, c).size()).put("score", statistic(s, c).path("score").asInt());
    }

    /** Binds a new child (BindChildBody) to the caller, or links the caller to the same child registered before. */
    private static ObjectNode bind(BackendServer s, Req r) {
        ObjectNode me = Accounts.parent(s, r, "patriarchId");
        String name = r.s("childName", "").trim(), code = r.s("registerCode", "").trim();
        if (name.isEmpty() || code.isEmpty()) return obj().put("code", "2").put("msg", "请填写孩子姓名和学籍号");
        int h = r.i("height", 0), w = r.i("weight", 0);
        if (h < 500 || h > 2500 || w < 100 || w > 2000) return obj().put("code", "2").put("msg", "身高或体重超出范围");
        ObjectNode c = s.find("children", x -> code.equalsIgnoreCase(x.path("registerCode").asText()));
        if (c != null) {
            if (!c.path("realName").asText().equals(name)) return obj().put("code", "2").put("msg", "学籍号与姓名不符");
            if (linked(c, me)) return obj().put("code", "2").put("msg", "该孩子已绑定");
        } else {
            long schoolId = r.l("schoolId");
            if (schoolId == 0 && !blank(r.s("schoolName"))) {
                ObjectNode sc = s.find("schools", x -> x.path("schoolName").asText().equals(r.s("schoolName").trim()));
                if (sc == null) {
                    sc = s.list("schools").addObject().put("schoolId", s.id()).put("schoolName", r.s("schoolName").trim()).put("schoolType", r.i("schoolType", 2))
                            .put("cityId", me.path("cityId").asLong());
                }
                schoolId = sc.path("schoolId").asLong();
            }
            s.need(s.byId("schools", "schoolId", schoolId), "学校");
            c = s.list("children").addObject().put("childrenId", s.id()).put("realName", name).put("gender", r.s("gender", "1")).put("registerCode", code)
                    .put("birthday", r.s("birthday", "")).put("height", h).put("weight", w).put("schoolId", schoolId).put("grade", r.i("grade", 1))
                    .put("childrenClass", r.i("childrenClass", 1)).put("studentId", s.id()).put("wristbandType", "1").put("mac", "").put("wristbandDeviceId", "");
        }
        c.withArray("parents").addObject().put("patriarchId", me.path("patriarchId").asLong()).put("relationCode", r.s("relationCode", me.path("relationCode").asText()));
        return obj().put("code", "1").put("msg", "绑定成功");
    }

    static ObjectNode test(BackendServer s, long id) { return s.need(s.byId("tests", "testId", id), "测试项目"); }

    static List<ObjectNode> suitable(BackendServer s, ObjectNode c) {
        int age = age(c);
        return s.all("tests", t -> {
            String[] a = t.path("ageScope").asText("0-99").split("-");
            String g = t.path("gender").asText("0");
            return age >= Integer.parseInt(a[0]) && age <= Integer.parseInt(a[a.length - 1]) && (g.equals("0") || g.equals(c.path("gender").asText()));
        });
    }

    /** A child's test results, newest first; testId 0 means all tests. */
    static List<ObjectNode> history(BackendServer s, ObjectNode c, long testId) {
        List<ObjectNode> l = s.all("testResults", x -> x.path("childrenId").asLong() == c.path("childrenId").asLong() && (testId == 0 || x.path("testId").asLong() == testId));
        l.sort((a, b) -> b.path("createTime").asText().compareTo(a.path("createTime").asText()));
        return l;
    }

    static ObjectNode latest(BackendServer s, ObjectNode c, long testId) {
        List<ObjectNode> h = history(s, c, testId);
        return h.isEmpty() ? null : h.get(0);
    }

    static int remain(BackendServer s, ObjectNode c) {
        int n = 0;
        for (ObjectNode t : suitable(s, c)) if (latest(s, c, t.path("testId").asLong()) == null) n++;
        return n;
    }

    /** Percentage of the others whose score is below this one. */
    static int defeat(List<Integer> all, int score) {
        if (all.size() <= 1) return 0;
        long below = all.stream().filter(x -> x < score).count();
        return (int) (below * 100 / (all.size() - 1));
    }

    /** Buckets of 10 points (0..100): bucket starts under keys, bar heights (percent of the highest) under bars, axis lines. */
    static void histogram(ObjectNode out, List<Integer> values, String keys, String bars, int width) {
        int[] count = new int[11];
        for (int v : values) count[Math.min(10, Math.max(0, v / width))]++;
        int max = Arrays.stream(count).max().orElse(0);
        ArrayNode k = out.putArray(keys), b = out.putArray(bars);
        for (int i = 0; i <= 10; i++) { k.add(i * width); b.add(max == 0 ? 0 : count[i] * 100 / max); }
        out.put("maxCount", max).put("firstLine", (max + 2) / 3).put("secondLine", (2 * max + 2) / 3).put("thirdLine", max);
    }

    /** The home test statistic: mean of the latest test scores, qualities, peers, BMI. */
    static ObjectNode statistic(BackendServer s, ObjectNode c) {
        ObjectNode out = obj();
        Map<String, List<Integer>> q = new HashMap<>();
        int sum = 0, n = 0;
        for (ObjectNode t : s.all("tests", x -> true)) {
            ObjectNode l = latest(s, c, t.path("testId").asLong());
            if (l == null) continue;
            sum += l.path("score").asInt();
            n++;
            q.computeIfAbsent(t.path("quality").asText(), k -> new ArrayList<>()).add(l.path("score").asInt());
        }
        int score = n == 0 ? 0 : Math.round((float) sum / n);
        List<Integer> peers = new ArrayList<>();
        for (ObjectNode other : s.all("children", x -> x != c)) {
            int os = 0, on = 0;
            for (ObjectNode t : s.all("tests", x -> true)) {
                ObjectNode l = latest(s, other, t.path("testId").asLong());
                if (l != null) { os += l.path("score").asInt(); on++; }
            }
            if (on > 0) peers.add(Math.round((float) os / on));
        }
        if (n > 0) peers.add(score);
        out.put("score", score).put("remainNum", remain(s, c)).put("percent", n == 0 ? 0 : defeat(peers, score))
                .put("level", n == 0 ? 0 : score >= 90 ? 1 : score >= 80 ? 2 : score >= 60 ? 3 : 4)
                .put("studentStatus", n == 0 ? "0" : "1").put("yearSemester", s.db.path("yearSemester").asText());
        histogram(out, peers, "scoreKeys", "list", 10);
        out.remove("scoreKeys");
        ArrayNode people = out.putArray("peopleNumList");
        for (int i = 0; i <= 10; i++) { final int b = i; people.add(peers.stream().filter(x -> Math.min(10, x / 10) == b).count()); }
        ArrayNode keys = out.putArray("keyList");
        for (String[] k : QUALITIES) {
            List<Integer> l = q.getOrDefault(k[0], Collections.emptyList());
            int v = l.isEmpty() ? 0 : (int) Math.round(l.stream().mapToInt(x -> x).average().orElse(0) / 10);
            out.put(k[0] + "Value", v);
            keys.addObject().put("name", k[1]).put("pointValue", String.valueOf(v)).put("pointCode", k[0].toUpperCase());
        }
        if (q.isEmpty()) out.putArray("keyList");
        int bmi = bmi(c);
        double off = bmi < 1400 ? 1400 - bmi : bmi > 2000 ? bmi - 2000 : 0;
        int endurance = out.path("enduranceValue").asInt();
        out.put("bmi", bmi).put("bmiValue", (int) Math.max(0, 100 - off / 10) * 1000)
                .put("cardiopulmonaryFunction", endurance * 1000).put("cardiopulmonaryFunctionValue", endurance * 10000).put("harmonizeValue", 0);
        String level = n == 0 ? "" : new String[]{"", "优秀", "良好", "及格", "不及格"}[out.path("level").asInt()];
        out.put("diagnosis", n == 0 ? "暂无测试数据" : "综合成绩" + score + "分，等级" + level + "，超过了" + out.path("percent").asInt() + "%的同龄人。");
        return out;
    }

    private static ObjectNode report(BackendServer s, ObjectNode c, String yearSemester) {
        List<ObjectNode> l = s.all("schoolReports", x -> x.path("childrenId").asLong() == c.path("childrenId").asLong()
                && (blank(yearSemester) || x.path("yearSemester").asText().equals(yearSemester)));
        l.sort((a, b) -> b.path("yearSemester").asText().compareTo(a.path("yearSemester").asText()));
        return l.isEmpty() ? null : l.get(0);
    }

    /** Diagnosis texts from the levels of a school report (level 1 excellent .. 4 failed). */
    private static ObjectNode diagnosis(BackendServer s, ObjectNode rep) {
        if (rep == null) throw new Fail(NO_DATA, "暂未查到相关数据");
        String[] words = {"", "优秀", "良好", "及格", "不及格"};
        StringBuilder single = new StringBuilder(), weak = new StringBuilder();
        int sum = 0;
        for (JsonNode i : rep.path("items")) {
            int lv = Math.max(1, Math.min(4, i.path("level").asInt(4)));
            sum += lv;
            single.append(i.path("itemName").asText()).append("：").append(words[lv]).append("；");
            if (lv >= 3) weak.append(i.path("itemName").asText()).append("、");
        }
        int avg = rep.path("items").size() == 0 ? 4 : Math.round((float) sum / rep.path("items").size());
        String total = "本次体测总评：" + words[avg] + "。";
        String all = total + (weak.length() == 0 ? "各项均衡，继续保持。" : "建议加强" + weak.substring(0, weak.length() - 1) + "的练习。");
        return obj().put("singleDiagnosis", single.toString()).put("totalScoreDiagnosis", total).put("allDiagnosis", all);
    }
}
