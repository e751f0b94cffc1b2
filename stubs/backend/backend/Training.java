/*
 * Backend stand-in, part 3: exercise plans and reviews, training results, homework (teacher combos, own
 * combos, self-chosen exercise) and its records, the wristband day data, and the message centre.
 * Times are milliseconds; a child's homework choice is kept on the child as "choice".
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.*;

import static backend.BackendServer.*;

final class Training {
    private Training() {}

    private static final String[] PLAN_FIELDS = {"defaultPlan", "isNeedTool", "itemLevelName", "itemOrientationName", "planDuration", "planId", "planName",
            "planPhoto", "planGroupNum", "playGifTime", "videoId", "videoUrl", "planGif", "planMusic"};

    static void routes(BackendServer s) {
        // ---- plans ----
        s.open("v1/exercisePlan/getExerciseConfigByItemType", r -> s.all("pickers", p -> p.path("itemType").asText().equals(r.s("itemType"))));
        s.on("v1/exercisePlan/getExercisePlanByQuery", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode p : s.all("plans", p -> match(p, "itemLevelCode", r.s("itemLevelCode")) && match(p, "itemToolCode", r.s("itemToolCode"))
                    && match(p, "itemOrientationCode", r.s("itemOrientationCode")))) l.add(plan(s, p, c, 0));
            return page(l, r.i("pageNumber", 1), r.i("theNumber", 10));
        });
        s.open("v1/exercisePlan/getAllDefaultPlan", r -> {
            ArrayNode out = arr();
            for (ObjectNode p : s.all("plans", p -> p.path("defaultPlan").asText().equals("1"))) out.add(plan(s, p, null, 0));
            return out;
        });
        s.on("v1/exercisePlan/getExercisePlanByChildrenId", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            ArrayNode out = arr();
            for (ObjectNode p : s.all("plans", p -> p.path("defaultPlan").asText().equals("1"))) out.add(plan(s, p, c, 0));
            for (ObjectNode cp : s.all("childPlans", x -> x.path("childrenId").asLong() == c.path("childrenId").asLong()))
                out.add(plan(s, planById(s, cp.path("planId").asLong()), c, 0).put("childrenPlanId", cp.path("childrenPlanId").asLong()));
            return out;
        });
        s.on("v1/exercisePlan/addChildrenExercisePlan", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            ObjectNode p = planById(s, r.l("planId"));
            if (p.path("defaultPlan").asText().equals("1") || childPlan(s, c, p) != null) throw new Fail(REFUSED, "该计划已添加");
            s.list("childPlans").addObject().put("childrenPlanId", s.id()).put("childrenId", c.path("childrenId").asLong()).put("planId", p.path("planId").asLong());
            return null;
        });
        s.on("v1/exercisePlan/deleteChildrenExercisePlan", r -> {
            ObjectNode cp = s.need(s.byId("childPlans", "childrenPlanId", r.l("childrenPlanId")), "计划");
            Children.mine(s, r, cp.path("childrenId").asLong());
            s.list("childPlans").remove(indexOf(s.list("childPlans"), cp));
            return null;
        });
        Handler details = r -> {
            ObjectNode p = planById(s, r.l("planId"));
            ObjectNode c = r.l("childrenId") == 0 || r.user == null ? null : Children.mine(s, r, "childrenId");
            ObjectNode d = p.deepCopy();
            d.remove(Arrays.asList("itemLevelCode", "itemToolCode", "itemOrientationCode", "itemName"));
            Set<Long> kids = new LinkedHashSet<>();
            for (ObjectNode e : s.all("exerciseResults", e -> e.path("planId").asLong() == p.path("planId").asLong())) kids.add(e.path("childrenId").asLong());
            ArrayNode avatars = d.putArray("avatarUrlList");
            for (long k : kids) {
                ObjectNode kid = s.byId("children", "childrenId", k);
                if (kid == null || avatars.size() >= 5) continue;
                ObjectNode acc = Accounts.byParentId(s, kid.path("parents").path(0).path("patriarchId").asLong());
                if (acc != null && !blank(acc.path("avatarUrl").asText(null))) avatars.add(acc.path("avatarUrl").asText());
            }
            d.put("participationCount", kids.size()).put("exerciseCount", c == null ? 0 : count(s, c, p, Long.MAX_VALUE))
                    .put("isHavePlan", c != null && (childPlan(s, c, p) != null || p.path("defaultPlan").asText().equals("1") || plansOf(s, c).contains(p)) ? "1" : "0");
            d.put("isHaveResult", d.path("exerciseCount").asInt() > 0 ? "1" : "0").put("isNeedTool", p.path("isNeedTool").asText("0"));
            if (c != null && p.path("sex").asText("0").equals("0")) d.put("sex", c.path("gender").asText());
            ObjectNode combo = r.l("comboId") == 0 ? null : s.byId("combos", "comboId", r.l("comboId"));
            if (combo != null) for (JsonNode i : combo.path("items"))
                if (i.path("planId").asLong() == p.path("planId").asLong()) d.put("planGroupNum", i.path("planGroupNum").asInt());
            d.put("playGifUrl", p.path("planGif").path(0).path("gifUrl").asText()).put("playMusicUrl", p.path("planMusic").path(0).path("musicUrl").asText());
            return d;
        };
        s.open("v1/exercisePlan/getExercisePlanDetail", details);
        s.open("v1/exercisePlan/getExercisePlanDetailV2", details);
        s.open("v1/exercisePlan/getPlanCommentByPlanId", r -> {
            List<ObjectNode> l = s.all("comments", x -> x.path("planId").asLong() == r.l("planId") && x.path("status").asText().equals("1"));
            l.sort((a, b) -> b.path("createTime").asText().compareTo(a.path("createTime").asText()));
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode x : l) {
                ObjectNode acc = Accounts.byParentId(s, x.path("patriarchId").asLong()), kid = s.byId("children", "childrenId", x.path("childrenId").asLong());
                out.add(obj().put("avatarUrl", acc == null ? "" : acc.path("avatarUrl").asText()).put("patriarchName", acc == null ? "" : acc.path("nickName").asText())
                        .put("childrenSchoolName", kid == null ? "" : Children.info(s, kid).path("schoolName").asText()).put("commentDetail", x.path("commentDetail").asText())
                        .put("createTime", x.path("createTime").asText()).put("exerciseCount", kid == null ? 0 : count(s, kid, planById(s, r.l("planId")), Long.MAX_VALUE)));
            }
            return page(out, r.i("pageNumber", r.i("pager", 1)), r.i("theNumber", 10));
        });
        s.on("v1/exercisePlan/addPlanComment", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            planById(s, r.l("planId"));
            String text = r.s("commentDetail", "").trim();
            if (text.isEmpty()) throw new Fail(REFUSED, "请输入评论内容");
            s.list("comments").addObject().put("planId", r.l("planId")).put("childrenId", c.path("childrenId").asLong())
                    .put("patriarchId", r.me().path("patriarchId").asLong()).put("commentDetail", text).put("createTime", now()).put("status", "0");
            return null;
        });
        s.open("v1/exercisePlan/getExercisePlanVideo", r -> planById(s, r.l("planId")).deepCopy().retain("playGifTime", "videoId", "videoUrl", "planGif", "planMusic"));

        // ---- training results ----
        s.on("v1/exercisePlan/completeChildrenExerciseResult", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            planById(s, r.l("planId"));
            if (r.l("times") <= 0) throw new Fail(REFUSED, "锻炼时长无效");
            ObjectNode e = ((ObjectNode) r.body.deepCopy()).put("childrenId", c.path("childrenId").asLong());
            if (blank(e.path("createTime").asText(null)) || parse(e.path("createTime").asText()) == 0) e.put("createTime", now());
            return store(s, e).path("exerciseResultId").asInt();
        });
        s.on("v1/exercisePlan/saveResultVideo", r -> {
            ObjectNode e = s.need(s.byId("exerciseResults", "exerciseResultId", r.l("exerciseResultId")), "锻炼结果");
            Children.mine(s, r, e.path("childrenId").asLong());
            if (blank(r.s("url"))) throw new Fail(REFUSED, "视频地址为空");
            e.put("videoUrl", r.s("url"));
            return null;
        });
        Handler resultDetail = r -> {
            ObjectNode e = s.need(s.byId("exerciseResults", "exerciseResultId", r.l("exerciseResultId")), "锻炼结果");
            ObjectNode c = Children.mine(s, r, e.path("childrenId").asLong()), p = planById(s, e.path("planId").asLong());
            int mine = count(s, c, p, e.path("exerciseResultId").asLong());
            List<Integer> counts = new ArrayList<>();
            for (ObjectNode k : s.all("children", x -> true)) { int n = count(s, k, p, Long.MAX_VALUE); if (n > 0 || k == c) counts.add(k == c ? mine : n); }
            ObjectNode out = obj().put("childrenId", c.path("childrenId").asLong()).put("childrenName", c.path("realName").asText())
                    .put("exerciseResultId", e.path("exerciseResultId").asInt()).put("exerciseCount", mine).put("planId", p.path("planId").asLong())
                    .put("planPhoto", p.path("planPhoto").asText()).put("patriarchId", r.me().path("patriarchId").asLong())
                    .put("defeatProportion", Children.defeat(counts, mine)).put("resultValue", String.format(Locale.ROOT, "%.1f", e.path("times").asLong() / 60000.0));
            Children.histogram(out, counts, "countList", "peopleNumList", 1);
            out.set("peopleCountList", out.get("peopleNumList"));
            return out.put("peopleCountTotal", counts.size()).put("peopleCountIndex", Math.min(10, mine)).put("countStepSize", 1);
        };
        s.on("v1/exercisePlan/getExerciseResultDetailV2", resultDetail);
        s.on("v1/exercisePlan/getExerciseResultDetail", resultDetail);
        s.on("v1/exercisePlan/getChildrenExerciseResultList", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            long planId = r.l("planId");
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode e : results(s, c)) if (planId == 0 || e.path("planId").asLong() == planId) {
                ObjectNode p = planById(s, e.path("planId").asLong());
                l.add(0, obj().put("planName", p.path("planName").asText()).put("timeDuration", e.path("times").asLong())
                        .put("exerciseCount", count(s, c, p, e.path("exerciseResultId").asLong())).put("notWaive", "1").put("createTime", e.path("createTime").asText()));
            }
            return page(l, r.i("pageNumber", 1), r.i("theNumber", 10));
        });

        // ---- homework and autonomous training ----
        s.on("v1/exercisecombo/getExistComboList", r -> obj().put("dataStatus", teacherCombos(s, Children.mine(s, r, "childrenId")).isEmpty() ? "0" : "1"));
        s.on("v1/exercisecombo/getExerciseComboListForApp", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            ArrayNode out = arr();
            for (ObjectNode combo : teacherCombos(s, c)) out.add(combo(s, combo, c));
            return out;
        });
        s.on("v1/exercisecombo/chooseCombo", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            ObjectNode combo = s.byId("combos", "comboId", r.l("comboId"));
            if (combo == null || !teacherCombos(s, c).contains(combo)) return obj().put("code", "2").put("msg", "该组合不可选");
            c.putObject("choice").put("type", "combo").put("comboId", combo.path("comboId").asLong());
            return obj().put("code", "1").put("msg", "选择成功");
        });
        s.on("v1/exercisecombo/getAppAllExercisePlans", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            ObjectNode own = s.find("combos", x -> x.path("childrenId").asLong() == c.path("childrenId").asLong());
            Map<String, ArrayNode> groups = new LinkedHashMap<>();
            for (JsonNode p : s.list("plans")) {
                ObjectNode item = comboItem((ObjectNode) p, 0);
                if (own != null) for (JsonNode i : own.path("items"))
                    if (i.path("planId").asLong() == p.path("planId").asLong()) item.put("planGroupNum", i.path("planGroupNum").asInt()).put("select", 1);
                groups.computeIfAbsent(p.path("itemName").asText(), k -> arr()).add(item);
            }
            ArrayNode out = arr();
            groups.forEach((k, v) -> out.addObject().put("itemName", k).set("list", v));
            return out;
        });
        s.on("v1/exercisecombo/upsertExerciseCombosForApp", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            ArrayNode items = arr();
            Map<String, Integer> perGroup = new HashMap<>();
            for (JsonNode i : r.body.path("list")) {
                ObjectNode p = s.byId("plans", "planId", i.path("planId").asLong());
                if (p == null || i.path("planGroupNum").asInt() <= 0) continue;
                if (perGroup.merge(p.path("itemName").asText(), 1, Integer::sum) > 3) return obj().put("code", "2").put("msg", "每类最多选择3个动作");
                items.addObject().put("planId", p.path("planId").asLong()).put("planGroupNum", i.path("planGroupNum").asInt());
            }
            if (items.size() == 0) return obj().put("code", "2").put("msg", "请至少选择一个动作");
            ObjectNode own = s.find("combos", x -> x.path("childrenId").asLong() == c.path("childrenId").asLong());
            if (own == null) own = s.list("combos").addObject().put("comboId", s.id()).put("childrenId", c.path("childrenId").asLong()).put("comboDescribe", "自主配置的锻炼组合");
            own.set("items", items);
            c.putObject("choice").put("type", "combo").put("comboId", own.path("comboId").asLong());
            return obj().put("code", "1").put("msg", "保存成功");
        });
        s.open("v1/exercisecombo/getExerciseItemList", r -> s.list("exerciseItems"));
        s.open("v1/exercisecombo/getExerciseTypeList", r -> s.list("exerciseTypes"));
        s.on("v1/exercisecombo/upsertSelfChooseExercise", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            ObjectNode item = s.find("exerciseItems", x -> x.path("itemId").asLong() == r.l("itemId"));
            ObjectNode type = s.find("exerciseTypes", x -> x.path("itemId").asLong() == r.l("exerciseType"));
            if (item == null) return obj().put("code", "2").put("msg", "请选择锻炼内容");
            if (type == null) return obj().put("code", "2").put("msg", "请选择锻炼方式");
            if (blank(r.s("addrDetail"))) return obj().put("code", "2").put("msg", "请选择锻炼地点");
            if (blank(r.s("startTime")) || blank(r.s("endTime")) || r.s("startTime").compareTo(r.s("endTime")) >= 0) return obj().put("code", "2").put("msg", "请选择锻炼时间");
            ObjectNode vo = c.putObject("choice").put("type", "self");
            for (String k : new String[]{"addrDetail", "startTime", "endTime", "latitude", "longitude"}) vo.put(k, r.s(k, ""));
            vo.put("itemId", item.path("itemId").asInt()).put("itemName", item.path("itemName").asText()).put("exerciseType", type.path("itemId").asInt())
                    .put("exerciseTypeName", type.path("itemName").asText()).put("childrenId", c.path("childrenId").asInt()).put("selfChooseId", s.id());
            return obj().put("code", "1").put("msg", "保存成功");
        });
        s.on("v1/exercisecombo/getChildrenComboExerciseV2", r -> homework(s, Children.mine(s, r, "childrenId"), r.s("dayTime", now())));
        s.on("v1/exercisecombo/getChildrenComboExercise", r -> homework(s, Children.mine(s, r, "childrenId"), r.s("dayTime", now())).path("list"));
        s.on("v1/exercisecombo/getTodayDescribeV2", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            ObjectNode h = homework(s, c, now());
            JsonNode choice = c.path("choice");
            String text = choice.path("type").asText().equals("self") ? "自主锻炼：" + choice.path("itemName").asText() + " " + choice.path("startTime").asText() + "-" + choice.path("endTime").asText()
                    : h.path("list").size() > 0 ? h.path("list").path(0).path("comboDescribe").asText() : "请选择今日的锻炼方式";
            int done = 0;
            for (JsonNode p : h.path("list")) if (p.path("isCompleted").asText().equals("1")) done++;
            if (choice.path("type").asText().equals("self")) done = dayResults(s, c, day(System.currentTimeMillis())).isEmpty() ? 0 : 1;
            return obj().put("exerciseDescribe", text).put("standardNum", choice.path("type").asText().equals("self") ? 1 : h.path("list").size()).put("finishNum", done);
        });
        s.on("v1/exercisecombo/getCompleteDate", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            TreeSet<String> days = new TreeSet<>();
            for (ObjectNode e : results(s, c)) days.add(e.path("createTime").asText().substring(0, 10));
            ObjectNode out = obj().put("startTime", days.isEmpty() ? day(System.currentTimeMillis()) : days.first());
            ArrayNode l = out.putArray("dateList");
            days.forEach(l::add);
            return out;
        });
        s.on("v1/exercise/family/querySchoolExerciseFamilyStandard", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            ObjectNode st = standard(s, c).deepCopy();
            for (String over : new String[]{"0", "1"}) {
                Set<String> days = new HashSet<>();
                long time = 0;
                for (ObjectNode e : results(s, c)) if (e.path("semesterOver").asText().equals(over)) { days.add(e.path("createTime").asText().substring(0, 10)); time += e.path("times").asLong(); }
                st.put(over.equals("0") ? "exerciseCount" : "overExerciseCount", days.size()).put(over.equals("0") ? "exerciseTime" : "overExerciseTime", time);
            }
            st.remove("semesterOver");
            return st;
        });
        s.on("v1/exercise/family/queryStudentExerciseComboHis", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            // The app asks with "1" for the term's records (HomeworkListFragment type 1) and "0" for the holiday's.
            String over = r.s("semesterOver", "1").equals("1") ? "0" : "1";
            TreeMap<String, long[]> days = new TreeMap<>(Comparator.reverseOrder());
            for (ObjectNode e : results(s, c)) if (e.path("semesterOver").asText().equals(over)) {
                long[] d = days.computeIfAbsent(e.path("createTime").asText().substring(0, 10), k -> new long[2]);
                d[0]++;
                d[1] += e.path("times").asLong();
            }
            List<ObjectNode> l = new ArrayList<>();
            days.forEach((k, v) -> l.add(obj().put("completeTime", k).put("completeCount", v[0]).put("exerciseTime", v[1])));
            return page(l, r.i("pageNo", 1), r.i("pageSize", 10));
        });

        // ---- wristband ----
        s.on("v1/wristband/bindingWristband", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            String code = r.s("wristbandCode", "").trim();
            // The bands sold are known by their number (the name the band advertises) and MAC.
            ObjectNode band = s.find("wristbands", w -> code.equalsIgnoreCase(w.path("wristbandDeviceId").asText()) || code.equalsIgnoreCase(w.path("mac").asText()));
            if (band == null) throw new Fail(REFUSED, "手环编号无效");
            String id = band.path("wristbandDeviceId").asText();
            if (s.find("children", x -> x != c && id.equals(x.path("wristbandDeviceId").asText())) != null) throw new Fail(REFUSED, "该手环已被其他孩子绑定");
            c.put("wristbandDeviceId", id).put("mac", band.path("mac").asText()).put("wristbandType", "2");
            return null;
        });
        s.on("v1/wristband/saveChildrenWristbandSleep", r -> { wristDay(s, r, false); return null; });
        s.on("v1/wristband/saveChildrenWristbandHeart", r -> { wristDay(s, r, true); return null; });
        s.on("v1/wristband/queryChildrenWristbandDayLast", r -> {
            ObjectNode c = wristDay(s, r, true);
            List<ObjectNode> l = wristDays(s, c, "", "9999");
            return dayView(l.get(0));
        });
        s.on("v1/wristband/queryChildrenWristbandDayList", r -> {
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode d : wristDays(s, Children.mine(s, r, "childrenId"), r.s("startDay", ""), r.s("endDay", "9999"))) l.add(dayView(d));
            return page(l, r.i("pageNo", 1), r.i("pageSize", 10));
        });
        s.on("v1/wristband/queryChildrenWristbandDayTotal", r -> {
            ObjectNode c = Children.mine(s, r, "childrenId");
            List<ObjectNode> l = wristDays(s, c, r.s("startDay", ""), r.s("endDay", "9999"));
            ObjectNode t = obj().put("childrenId", c.path("childrenId").asInt()).put("haveData", l.isEmpty() ? "0" : "1");
            int n = Math.max(1, l.size());
            long step = 0, cal = 0, km = 0, sleep = 0, deep = 0, shallow = 0, maxStep = 0, maxSleep = 0;
            for (ObjectNode d : l) {
                ObjectNode v = dayView(d);
                step += v.path("step").asLong(); cal += v.path("calorie").asLong(); km += v.path("kilometre").asLong();
                sleep += v.path("sleepTimeAll").asLong(); deep += v.path("sleepTimeDepth").asLong(); shallow += v.path("sleepTimeShallow").asLong();
                maxStep = Math.max(maxStep, v.path("step").asLong()); maxSleep = Math.max(maxSleep, v.path("sleepTimeAll").asLong());
            }
            return t.put("stepTotal", step).put("stepAverage", step / n).put("calorieTotal", cal).put("calorieAverage", cal / n).put("kilometreTotal", km)
                    .put("kilometreAverage", km / n).put("sleepTimeAllAverage", sleep / n).put("sleepTimeDepthAverage", deep / n)
                    .put("sleepTimeShallowAverage", shallow / n).put("maxStep", maxStep).put("maxSleepTimeAllTotal", maxSleep);
        });

        // ---- messages ----
        s.on("v1/push/getStudentAllMessageCount", r -> {
            ObjectNode out = obj().put("remindCount", reminders(s, r.me()).stream().filter(m -> m.path("readStatus").asInt() == 0).count());
            ArrayNode l = out.putArray("childrenMessageList");
            for (ObjectNode c : Children.of(s, r.me()))
                l.addObject().put("childrenId", c.path("childrenId").asInt()).put("messageCount", childMessages(s, c).stream().filter(m -> m.path("readStatus").asInt() == 0).count());
            return out;
        });
        s.on("v1/push/getStudentMessageList", r -> page(childMessages(s, Children.mine(s, r, "childrenId")), r.i("pageNum", 1), r.i("pageSize", 10)));
        s.on("v1/push/getStudentRemindList", r -> page(reminders(s, r.me()), r.i("pageNum", 1), r.i("pageSize", 10)));
        s.on("v1/push/getStudentWindowsMessageList", r -> {
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode m : reminders(s, r.me())) if (m.path("notifyType").asInt() == 5 && m.path("readStatus").asInt() == 0) l.add(m);
            for (ObjectNode c : Children.of(s, r.me()))
                for (ObjectNode m : childMessages(s, c)) if (m.path("notifyType").asInt() == 5 && m.path("readStatus").asInt() == 0) l.add(m);
            return l;
        });
        Handler read = r -> {
            ObjectNode m = s.need(s.byId("messages", "pushId", r.l("pushId")), "消息");
            boolean mine = m.path("patriarchId").asLong() == r.me().path("patriarchId").asLong();
            for (ObjectNode c : Children.of(s, r.me())) mine |= m.path("childrenId").asLong() == c.path("childrenId").asLong();
            if (!mine) throw new Fail(REFUSED, "消息不存在");
            m.put("readStatus", 1);
            return null;
        };
        s.on("v1/push/single/readRecord", read);
        s.on("v1/push/single/remind/readRecord", read);
    }

    // ---- plans ----

    static ObjectNode planById(BackendServer s, long id) { return s.need(s.byId("plans", "planId", id), "运动方案"); }

    private static boolean match(ObjectNode p, String field, String want) { return blank(want) || want.equals("0") || want.equals(p.path(field).asText()); }

    private static ObjectNode childPlan(BackendServer s, ObjectNode c, ObjectNode p) {
        return s.find("childPlans", x -> x.path("childrenId").asLong() == c.path("childrenId").asLong() && x.path("planId").asLong() == p.path("planId").asLong());
    }

    private static int indexOf(ArrayNode a, JsonNode n) {
        for (int i = 0; i < a.size(); i++) if (a.get(i) == n) return i;
        return -1;
    }

    /** A Plan row; isCompleted says whether the child trained it on the day of dayStart (0 = today). */
    static ObjectNode plan(BackendServer s, ObjectNode p, ObjectNode c, long dayStart) {
        ObjectNode v = p.deepCopy().retain(PLAN_FIELDS);
        v.put("isNeedTool", p.path("isNeedTool").asText("0"));
        v.put("participationCount", s.all("exerciseResults", e -> e.path("planId").asLong() == p.path("planId").asLong()).size());
        if (c != null) {
            String d = day(dayStart == 0 ? System.currentTimeMillis() : dayStart);
            boolean done = false;
            for (ObjectNode e : dayResults(s, c, d)) done |= e.path("planId").asLong() == p.path("planId").asLong();
            v.put("isCompleted", done ? "1" : "0");
            ObjectNode cp = childPlan(s, c, p);
            if (cp != null) v.put("childrenPlanId", cp.path("childrenPlanId").asLong());
        }
        return v;
    }

    /** Plans of the child's homework: those of the chosen combo, else the plans added to the child. */
    static List<ObjectNode> plansOf(BackendServer s, ObjectNode c) {
        List<ObjectNode> out = new ArrayList<>();
        ObjectNode combo = chosenCombo(s, c);
        if (combo != null) for (JsonNode i : combo.path("items")) out.add(planById(s, i.path("planId").asLong()));
        else for (ObjectNode cp : s.all("childPlans", x -> x.path("childrenId").asLong() == c.path("childrenId").asLong())) out.add(planById(s, cp.path("planId").asLong()));
        return out;
    }

    private static ObjectNode chosenCombo(BackendServer s, ObjectNode c) {
        return c.path("choice").path("type").asText().equals("combo") ? s.byId("combos", "comboId", c.path("choice").path("comboId").asLong()) : null;
    }

    private static List<ObjectNode> teacherCombos(BackendServer s, ObjectNode c) {
        return s.all("combos", x -> !x.has("childrenId") && x.path("schoolId").asLong() == c.path("schoolId").asLong() && x.path("gradeId").asInt() == c.path("grade").asInt());
    }

    private static ObjectNode comboItem(ObjectNode p, int groups) {
        ObjectNode i = p.deepCopy().retain("eachGroupNum", "eachGroupNumUnit", "itemName", "planDuration", "planId", "planName", "playGifTime", "itemOrientationCode");
        return i.put("itemLevelCodeName", p.path("itemLevelName").asText()).put("gender", p.path("sex").asText("0")).put("planGroupNum", groups)
                .put("editGroupTime", String.valueOf(p.path("playGifTime").asLong() / 1000)).put("select", 0);
    }

    private static ObjectNode combo(BackendServer s, ObjectNode combo, ObjectNode c) {
        ObjectNode v = combo.deepCopy().retain("comboId", "comboDescribe", "schoolId", "gradeId", "semesterOver", "orderIndex");
        ArrayNode l = v.putArray("list");
        long total = 0;
        for (JsonNode i : combo.path("items")) {
            ObjectNode p = planById(s, i.path("planId").asLong());
            l.add(comboItem(p, i.path("planGroupNum").asInt()));
            total += p.path("playGifTime").asLong() * i.path("planGroupNum").asInt();
        }
        int minutes = (int) (total / 60000);
        ObjectNode chosen = chosenCombo(s, c);
        return v.put("childrenId", c.path("childrenId").asInt()).put("totalTime", minutes).put("manTotalTime", minutes).put("womanTotalTime", minutes)
                .put("select", chosen == combo ? 1 : 0);
    }

    /** HomeworkList: chooseItem "1" with the combo's plans, "2" with the self-chosen exercise, or "0" when nothing is chosen yet. */
    private static ObjectNode homework(BackendServer s, ObjectNode c, String dayTime) {
        ObjectNode out = obj();
        ArrayNode list = out.putArray("list");
        ObjectNode combo = chosenCombo(s, c);
        JsonNode choice = c.path("choice");
        if (combo != null) {
            out.put("chooseItem", "1").put("comboId", combo.path("comboId").asInt());
            for (JsonNode i : combo.path("items")) {
                ObjectNode p = plan(s, planById(s, i.path("planId").asLong()), c, parse(dayTime));
                list.add(p.put("comboId", combo.path("comboId").asLong()).put("planGroupNum", i.path("planGroupNum").asInt()).put("comboDescribe", combo.path("comboDescribe").asText()));
            }
        } else if (choice.path("type").asText().equals("self")) {
            out.put("chooseItem", "2").put("chooseStatus", "1");
            out.set("chooseVO", ((ObjectNode) choice.deepCopy()).without("type"));
        } else {
            out.put("chooseItem", "0").put("chooseStatus", "0");
        }
        for (ObjectNode cp : s.all("childPlans", x -> x.path("childrenId").asLong() == c.path("childrenId").asLong()))
            list.add(plan(s, planById(s, cp.path("planId").asLong()), c, parse(dayTime)));
        return out;
    }

    private static ObjectNode standard(BackendServer s, ObjectNode c) {
        return s.need(s.find("standards", x -> x.path("schoolId").asLong() == c.path("schoolId").asLong()), "作业标准");
    }

    // ---- results ----

    /** Stores an exercise result (seed or posted) with its id and the school's current term flag. */
    static ObjectNode store(BackendServer s, ObjectNode e) {
        ObjectNode c = s.byId("children", "childrenId", e.path("childrenId").asLong());
        ObjectNode st = c == null ? null : s.find("standards", x -> x.path("schoolId").asLong() == c.path("schoolId").asLong());
        e.put("exerciseResultId", s.id()).put("semesterOver", st == null ? "0" : st.path("semesterOver").asText("0"));
        s.list("exerciseResults").add(e);
        return e;
    }

    /** A child's exercise results, oldest first. */
    static List<ObjectNode> results(BackendServer s, ObjectNode c) {
        List<ObjectNode> l = s.all("exerciseResults", e -> e.path("childrenId").asLong() == c.path("childrenId").asLong());
        l.sort(Comparator.comparing(e -> e.path("createTime").asText()));
        return l;
    }

    static boolean has(BackendServer s, String list, ObjectNode c) {
        return s.find(list, e -> e.path("childrenId").asLong() == c.path("childrenId").asLong()) != null;
    }

    private static List<ObjectNode> dayResults(BackendServer s, ObjectNode c, String day) {
        List<ObjectNode> l = new ArrayList<>();
        for (ObjectNode e : results(s, c)) if (e.path("createTime").asText().startsWith(day)) l.add(e);
        return l;
    }

    /** How many times the child trained the plan, counting results up to the given id. */
    private static int count(BackendServer s, ObjectNode c, ObjectNode p, long upToId) {
        int n = 0;
        for (ObjectNode e : results(s, c)) if (e.path("planId").asLong() == p.path("planId").asLong() && e.path("exerciseResultId").asLong() <= upToId) n++;
        return n;
    }

    // ---- wristband ----

    private static ObjectNode wristDay(BackendServer s, Req r, boolean heart) {
        ObjectNode c = Children.mine(s, r, "childrenId");
        String date = r.s("monitorDate", "");
        if (parse(date) == 0) throw new Fail(REFUSED, "监测日期无效");
        String key = date.substring(0, 10);
        ObjectNode d = s.find("wristDays", x -> x.path("childrenId").asLong() == c.path("childrenId").asLong() && x.path("monitorDate").asText().equals(key));
        if (d == null) d = s.list("wristDays").addObject().put("childrenId", c.path("childrenId").asLong()).put("monitorDate", key);
        for (String k : new String[]{"sleepTimeAll", "sleepTimeDepth", "sleepTimeShallow", "startSleepTime", "endSleepTime", "step"})
            if (r.body.has(k) && !blank(r.s(k))) d.put(k, r.s(k));
        if (heart) {
            long sum = 0, n = 0;
            for (int h = 1; h <= 24; h++) for (JsonNode v : r.body.path("heart" + h)) { long x = v.asLong(); if (x > 0) { sum += x; n++; } }
            if (n > 0) d.put("hAverage", sum / n);
        }
        d.put("createTime", now());
        return c;
    }

    private static List<ObjectNode> wristDays(BackendServer s, ObjectNode c, String from, String to) {
        List<ObjectNode> l = s.all("wristDays", x -> x.path("childrenId").asLong() == c.path("childrenId").asLong()
                && x.path("monitorDate").asText().compareTo(from) >= 0 && x.path("monitorDate").asText().compareTo(to) <= 0);
        l.sort((a, b) -> b.path("monitorDate").asText().compareTo(a.path("monitorDate").asText()));
        return l;
    }

    /** A WristbandDay: distance in whole km at 0.6 m a step, calories in cal at 0.04 kcal a step (the app shows calorie / 1000 as kcal). */
    private static ObjectNode dayView(ObjectNode d) {
        ObjectNode v = d.deepCopy();
        long step = d.path("step").asLong();
        for (String k : new String[]{"sleepTimeAll", "sleepTimeDepth", "sleepTimeShallow", "step", "hAverage"}) v.put(k, d.path(k).asInt());
        return v.put("kilometre", step * 6 / 10000).put("calorie", step * 40).put("haveData", "1").put("studentId", d.path("childrenId").asInt());
    }

    // ---- messages ----

    private static List<ObjectNode> reminders(BackendServer s, ObjectNode acc) {
        return sorted(s.all("messages", m -> (m.path("sendType").asInt() == 2 || m.path("sendType").asInt() == 4) && m.path("patriarchId").asLong() == acc.path("patriarchId").asLong()));
    }

    private static List<ObjectNode> childMessages(BackendServer s, ObjectNode c) {
        return sorted(s.all("messages", m -> m.path("sendType").asInt() != 2 && m.path("sendType").asInt() != 4 && m.path("childrenId").asLong() == c.path("childrenId").asLong()));
    }

    private static List<ObjectNode> sorted(List<ObjectNode> l) {
        l.sort((a, b) -> b.path("createTime").asText().compareTo(a.path("createTime").asText()));
        return l;
    }
}
