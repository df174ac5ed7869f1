/*
 * State and answers of the stand-in farm-platform server (see StubServer): users, land trees, crops, members, works,
 * batches, work records, controllers, cameras, sensors, cars and delivery plans, loaded from seed.json and kept in
 * memory. Every answer is computed from the request and this state.
 */
package com.newland.iot.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Farm {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	private final JsonObject seed;
	private final String loadedAt = now();
	/** ec_id → root land */
	private final Map<String, JsonObject> trees = new LinkedHashMap<String, JsonObject>();
	/** land id → land, its parent id and its ec_id */
	private final Map<String, JsonObject> lands = new LinkedHashMap<String, JsonObject>();
	private final Map<String, String> parentOf = new HashMap<String, String>();
	private final Map<String, String> ecOf = new HashMap<String, String>();
	private final List<JsonObject> users, crops, members, workTypes, works, batches, jobs, controllerTypes,
			controllers, cameras, sensors, cars, plans, slips = new ArrayList<JsonObject>();
	/** "groupId|controlType" → the group-wide open {create_time, setting_time} */
	private final Map<String, String[]> groupOpen = new HashMap<String, String[]>();
	/** uploaded pictures by stored name */
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private int recordSeq, pictureSeq;

	Farm(Path seedFile) throws IOException {
		seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("land_trees").entrySet()) {
			trees.put(e.getKey(), e.getValue().getAsJsonObject());
			index(e.getValue().getAsJsonObject(), "-1", e.getKey());
		}
		users = list("users");
		crops = list("crops");
		members = list("members");
		workTypes = list("work_types");
		works = list("works");
		batches = list("batches");
		jobs = list("jobs");
		controllerTypes = list("controller_types");
		controllers = list("controllers");
		cameras = list("cameras");
		sensors = list("sensors");
		cars = list("cars");
		plans = list("delivery_plans");
		recordSeq = jobs.size();
		LocalDate today = LocalDate.now();
		for (JsonObject b : batches) {
			LocalDate begin = today.plusDays(b.get("begin_day").getAsInt());
			b.addProperty("begin_time", begin + " 08:00:00");
			b.addProperty("end_time", b.has("end_day") ? today.plusDays(b.get("end_day").getAsInt()) + " 18:00:00" : "");
			b.addProperty("name", begin.format(DAY) + "_" + cropName(str(b, "crop_id")) + "_" + str(b, "label"));
		}
		for (JsonObject plan : plans) {
			plan.addProperty("batch_date", today.plusDays(plan.get("day_offset").getAsInt()).toString());
			for (JsonElement c : plan.getAsJsonArray("customers")) {
				c.getAsJsonObject().addProperty("deliver_plan_id", str(plan, "deliver_plan_id"));
				slips.add(c.getAsJsonObject());
			}
		}
		for (JsonObject c : controllers) {
			boolean on = c.get("status").getAsInt() == 1;
			c.addProperty("create_time", on ? loadedAt : "");
			c.addProperty("setting_time", "");
			c.addProperty("last_control_time", "");
		}
	}

	/** The answer to one request: a JsonObject, a JsonArray, bytes for a file, or null for an unknown path. */
	Object answer(String path, StubServer.Req r) {
		switch (path) {
		case "pda/login.forward": return login(r);
		case "pda/getCurrentDayBatch.forward": return currentDayBatch(r);
		case "pda/getFarmlandBySn.forward": return farmlandBySn(r);
		case "pda/getBatchVoucherBySn.forward": return batchBySn(r);
		case "weiXin/getCropInfoByEcIdJson.forward": return crops(r);
		case "pda/listMenuInfo.forward": return listMenuInfo(r);
		case "pda/getMemberByUserId.forward": return members(r);
		case "pda/getLandByEcId.forward": return landsByEc(r);
		case "getImage": return pictures.get(r.p("imageName"));
		case "pda/getHisJobInfo.forward": return history(r);
		case "pda/saveJob.forward": return saveJob(r);
		case "pda/getBatchByLandId.forward": return batchesByLand(r);
		case "pda/getTwoMonthBatch.forward": return growBatches(r);
		case "UploadServlet": return upload(r);
		case "pda/terminalSoftUpdate.forward": return softUpdate(r);
		case "pda/getWorksList.forward": return workTypes();
		case "pda/getWorkConfigsBywcf.forward": return worksByType(r);
		case "pda/getLandTreeByControllerType_1.forward": return landTreeByControllerType(r);
		case "pda/getControllerType.forward": return controllerTypes();
		case "pda/updateControllerAllStatus.forward": return updateGroup(r);
		case "pda/updateControllerStatusBySingle.forward": return updateSingle(r);
		case "pda/getControllLandOpenInfo.forward": return openInfo(r);
		case "pda/getLandTreeByArea.forward": return landTreeWithControllers(r);
		case "pda/updateControllStatusByLandId.forward": return updateByLand(r);
		case "pda/pageCameraCascade.forward": return cameras(r);
		case "weiXin/getEnvironmentByEcId.forward": return environment(r);
		case "pda/getControllInfoByLandId.forward": return controllersOfLand(r);
		case "pda/getCarInfoList.forward": return cars(r);
		case "pda/getBindCarCusList.forward": return boundCustomerLists(r);
		case "pda/bindCusListBySn.forward": return bindSlip(r);
		case "pda/getDispatchInfo.forward": return dispatchInfo(r);
		case "pda/updateCustomStatusByCustId.forward": return receive(r);
		case "pda/getRecentlyWeekDeliverPlanInfo.forward": return recentPlans(r);
		case "pda/bindDeliverPlanWithCar.forward": return bindPlan(r);
		default:
			JsonObject u = seed.getAsJsonObject("update");
			if (path.equals("download/" + str(u, "file"))) {
				return str(u, "file_text").getBytes(StandardCharsets.UTF_8);
			}
			return null;
		}
	}

	// ---- login, lands, crops, members, works ----

	private JsonObject login(StubServer.Req r) {
		if (r.p("name").isEmpty()) {
			return fail("请输入用户名");
		}
		JsonObject user = find(users, "name", r.p("name"));
		if (user == null) {
			return fail("用户不存在");
		}
		if (!str(user, "password").equalsIgnoreCase(r.p("password"))) {
			return fail("密码错误");
		}
		JsonObject data = copy(user, "name", "user_id", "ec_id", "user_name", "retMsg");
		return ok("登录成功", body("data", data));
	}

	private JsonObject farmlandBySn(StubServer.Req r) {
		String sn = r.p("voucher_sn");
		for (JsonObject land : lands.values()) {
			if (!sn.isEmpty() && sn.equals(str(land, "voucher_sn"))) {
				JsonObject obj = new JsonObject();
				obj.addProperty("land_id", str(land, "id"));
				obj.addProperty("land_name", str(land, "text"));
				obj.addProperty("ec_id", ecOf.get(str(land, "id")));
				JsonObject res = ok("查询成功", null);
				res.add("obj", obj);
				return res;
			}
		}
		return failMsg("未找到该二维码对应的土地");
	}

	private JsonObject batchBySn(StubServer.Req r) {
		JsonObject b = r.p("voucher_sn").isEmpty() ? null : find(batches, "voucher_sn", r.p("voucher_sn"));
		if (b == null) {
			return failMsg("未找到该二维码对应的批次");
		}
		JsonObject res = ok("查询成功", null);
		res.add("obj", copy(b, "batch_id", "name", "land_id", "crop_id", "ec_id"));
		return res;
	}

	private JsonElement landsByEc(StubServer.Req r) {
		JsonArray out = new JsonArray();
		JsonObject root = trees.get(r.p("ecId"));
		JsonObject from = r.p("landId").isEmpty() ? root : lands.get(r.p("landId"));
		if (root != null && from != null && r.p("ecId").equals(ecOf.get(str(from, "id")))) {
			out.add(landNode(from));
		}
		return out;
	}

	private JsonObject crops(StubServer.Req r) {
		if (!trees.containsKey(r.p("ecId"))) {
			return fail("企业不存在");
		}
		JsonArray data = new JsonArray();
		for (JsonObject c : crops) {
			if (r.p("ecId").equals(str(c, "ec_id"))) {
				data.add(copy(c, "id", "crop_id", "name"));
			}
		}
		return ok("查询成功", body("data", data));
	}

	private JsonObject members(StubServer.Req r) {
		JsonObject user = find(users, "user_id", r.p("user_id"));
		JsonArray data = new JsonArray();
		for (JsonObject m : members) {
			if (r.p("user_id").equals(str(m, "user_id")) && (r.p("status").isEmpty() || r.p("status").equals(str(m, "status")))) {
				data.add(copy(m, "member_id", "name", "ec_id", "group_id", "status", "user_id"));
			}
		}
		JsonObject res = user == null ? fail("用户不存在") : ok("查询成功", null);
		res.add("response_body", body("data", data));
		return res;
	}

	private JsonObject listMenuInfo(StubServer.Req r) {
		JsonObject user = find(users, "user_id", r.p("user_id"));
		if (user == null) {
			return fail("用户不存在");
		}
		JsonArray data = worksOf(str(user, "ec_id"), null, r.p("target_type"));
		JsonObject b = body("data", data);
		b.addProperty("totalRows", String.valueOf(data.size()));
		return ok("查询成功", b);
	}

	private JsonObject workTypes() {
		JsonArray list = new JsonArray();
		for (JsonObject t : workTypes) {
			list.add(t.deepCopy());
		}
		return ok("查询成功", body("smResourceList", list));
	}

	private JsonObject worksByType(StubServer.Req r) {
		if (!trees.containsKey(r.p("ecId"))) {
			return fail("企业不存在");
		}
		if (find(workTypes, "res_id", r.p("res_id")) == null) {
			return fail("作业类型不存在");
		}
		return ok("查询成功", body("fiotWorkConfigList", worksOf(r.p("ecId"), r.p("res_id"), r.p("target_type"))));
	}

	private JsonArray worksOf(String ec, String resId, String targetType) {
		JsonArray out = new JsonArray();
		for (JsonObject w : works) {
			if (ec.equals(str(w, "ec_id")) && (resId == null || resId.equals(str(w, "res_id")))
					&& (targetType.isEmpty() || targetType.equals(str(w, "target_type")))) {
				JsonObject c = w.deepCopy();
				c.remove("res_id");
				out.add(c);
			}
		}
		return out;
	}

	// ---- batches ----

	private static boolean active(JsonObject b) {
		return b.get("begin_day").getAsInt() <= 0 && (!b.has("end_day") || b.get("end_day").getAsInt() >= 0);
	}

	private JsonObject currentDayBatch(StubServer.Req r) {
		if (!trees.containsKey(r.p("ec_id"))) {
			return fail("企业不存在");
		}
		JsonArray data = new JsonArray();
		for (JsonObject b : batches) {
			if (r.p("ec_id").equals(str(b, "ec_id")) && "1".equals(str(b, "batch_type")) && active(b)) {
				data.add(copy(b, "batch_id", "name"));
			}
		}
		return ok("查询成功", body("data", data));
	}

	private JsonObject batchesByLand(StubServer.Req r) {
		if (!trees.containsKey(r.p("ec_id"))) {
			return fail("企业不存在");
		}
		if (!r.p("work_configid").isEmpty() && find(works, "work_config_id", r.p("work_configid")) == null) {
			return fail("作业不存在");
		}
		List<String> landIds = new ArrayList<String>();
		if (r.p("land_id").startsWith("[")) {
			for (JsonElement e : JsonParser.parseString(r.p("land_id")).getAsJsonArray()) {
				landIds.add(e.getAsString());
			}
		}
		for (String id : landIds) {
			if (!lands.containsKey(id)) {
				return fail("土地不存在：" + id);
			}
		}
		JsonArray data = new JsonArray();
		for (JsonObject b : batches) {
			if (r.p("ec_id").equals(str(b, "ec_id")) && active(b)
					&& (r.p("batch_type").isEmpty() || r.p("batch_type").equals(str(b, "batch_type")))
					&& (landIds.isEmpty() || underAny(str(b, "land_id"), landIds))) {
				data.add(copy(b, "batch_id", "name"));
			}
		}
		return ok("查询成功", body("data", data));
	}

	private JsonObject growBatches(StubServer.Req r) {
		if (!trees.containsKey(r.p("ec_id"))) {
			return fail("企业不存在");
		}
		JsonArray rows = new JsonArray();
		for (JsonObject b : batches) {
			if (r.p("ec_id").equals(str(b, "ec_id")) && "2".equals(str(b, "batch_type")) && b.get("begin_day").getAsInt() >= -60) {
				JsonObject g = copy(b, "batch_id", "name", "ec_id", "crop_id", "begin_time", "end_time", "batch_type", "voucher_sn");
				g.addProperty("create_time", str(b, "begin_time"));
				g.addProperty("crop_name", cropName(str(b, "crop_id")));
				rows.add(g);
			}
		}
		JsonObject res = ok("查询成功", null);
		res.add("rows", rows);
		return res;
	}

	// ---- work records and pictures ----

	private JsonObject saveJob(StubServer.Req r) {
		JsonObject job;
		try {
			job = JsonParser.parseString(r.p("param")).getAsJsonObject();
		} catch (RuntimeException e) {
			return fail("参数格式错误");
		}
		JsonObject work = find(works, "work_config_id", str(job, "work_config_id"));
		if (work == null) {
			return fail("作业不存在");
		}
		if (!str(work, "ec_id").equals(str(job, "ec_id"))) {
			return fail("企业不存在");
		}
		if (find(users, "user_id", str(job, "operator_id")) == null) {
			return fail("用户不存在");
		}
		if (strings(job, "members", "member_id").isEmpty()) {
			return fail("请选择作业人员");
		}
		List<String> landIds = strings(job, "land_id", null);
		if (landIds.isEmpty() && !"1".equals(str(work, "url_flag"))) {
			return fail("请选择土地");
		}
		for (String id : landIds) {
			if (!lands.containsKey(id)) {
				return fail("土地不存在：" + id);
			}
		}
		for (String id : strings(job, "batch_id", null)) {
			if (find(batches, "batch_id", id) == null) {
				return fail("批次不存在：" + id);
			}
		}
		try {
			if (LocalDateTime.parse(str(job, "end_time"), TIME).isBefore(LocalDateTime.parse(str(job, "begin_time"), TIME))) {
				return fail("结束时间不能早于开始时间");
			}
		} catch (DateTimeParseException e) {
			return fail("作业时间格式错误");
		}
		job.addProperty("work_record_id", String.format("R%04d", ++recordSeq));
		job.addProperty("create_time", now());
		jobs.add(job);
		return ok("保存成功", null);
	}

	private JsonObject history(StubServer.Req r) {
		if (!trees.containsKey(r.p("ec_id"))) {
			return fail("企业不存在");
		}
		String land = r.p("land_id"), workId = r.p("work_config_id");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (int i = jobs.size() - 1; i >= 0; i--) {
			JsonObject j = jobs.get(i);
			if (r.p("ec_id").equals(str(j, "ec_id"))
					&& (land.isEmpty() || strings(j, "land_id", null).contains(land) || strings(j, "batch_id", null).contains(land))
					&& (workId.isEmpty() || "null".equals(workId) || workId.equals(str(j, "work_config_id")))) {
				found.add(j);
			}
		}
		found.sort((a, b) -> str(b, "begin_time").compareTo(str(a, "begin_time")));
		int page = Math.max(1, number(r.p("page"), 1)), size = Math.max(1, number(r.p("pageSize"), 10));
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			data.add(historyRow(found.get(i)));
		}
		JsonObject b = body("data", data);
		b.addProperty("totalRows", String.valueOf(found.size()));
		return ok("查询成功", b);
	}

	private JsonObject historyRow(JsonObject j) {
		List<String> landNames = new ArrayList<String>();
		for (String id : strings(j, "land_id", null)) {
			landNames.add(str(lands.get(id), "text"));
		}
		List<String> batchIds = strings(j, "batch_id", null);
		String name = batchIds.isEmpty() ? "" : str(find(batches, "batch_id", batchIds.get(0)), "name");
		if (name.isEmpty() && !str(j, "crop_id").isEmpty()) {
			name = str(j, "begin_time").substring(0, 10).replace("-", "") + "_" + cropName(str(j, "crop_id")) + "_"
					+ String.join("，", landNames);
		}
		JsonObject row = copy(j, "work_record_id", "begin_time", "end_time");
		row.addProperty("create_operator_id", str(j, "operator_id"));
		row.addProperty("work_name", str(find(works, "work_config_id", str(j, "work_config_id")), "work_name"));
		row.addProperty("land_name", String.join("，", landNames));
		row.addProperty("name", name);
		row.addProperty("user_name", String.join("、", strings(j, "members", "name")));
		return row;
	}

	private JsonObject upload(StubServer.Req r) {
		if (!trees.containsKey(r.p("ecId"))) {
			return fail("企业不存在");
		}
		if (r.files.isEmpty()) {
			return fail("未收到图片");
		}
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
			String name = "P" + (++pictureSeq) + "_" + f.getKey();
			pictures.put(name, f.getValue());
			names.add(name);
		}
		JsonObject res = ok("上传成功", null);
		res.addProperty("response_body", String.join(",", names));
		return res;
	}

	private JsonObject softUpdate(StubServer.Req r) {
		if (r.p("version_no").isEmpty()) {
			return fail("缺少版本号");
		}
		JsonObject u = seed.getAsJsonObject("update");
		if (compareVersions(str(u, "version_no"), r.p("version_no")) <= 0) {
			return fail("当前已是最新版本");
		}
		JsonObject info = copy(u, "soft_id", "version_no", "version_info", "is_force", "terminal_model_id", "soft_desc", "soft_type");
		info.addProperty("issue_time", loadedAt);
		info.addProperty("download_uri", "http://" + r.host + "/download/" + str(u, "file"));
		info.addProperty("download_username", "");
		return ok("发现新版本", info);
	}

	// ---- controllers, cameras, sensors ----

	private JsonObject controllerTypes() {
		JsonArray list = new JsonArray();
		for (JsonObject t : controllerTypes) {
			list.add(t.deepCopy());
		}
		return ok("查询成功", list);
	}

	/** Switches off controllers whose timed open has run out, and drops group opens none of whose controllers is on. */
	private void refresh() {
		String now = now();
		for (JsonObject c : controllers) {
			String end = str(c, "setting_time");
			if (on(c) && !end.isEmpty() && end.compareTo(now) <= 0) {
				c.addProperty("status", 0);
				c.addProperty("setting_time", "");
				c.addProperty("last_control_time", end);
			}
		}
		groupOpen.keySet().removeIf(key -> {
			String[] k = key.split("\\|");
			for (JsonObject c : controllers) {
				if (on(c) && k[1].equals(str(c, "control_type")) && under(str(c, "land_id"), k[0])) {
					return false;
				}
			}
			return true;
		});
	}

	private static boolean on(JsonObject c) {
		return c.get("status").getAsInt() == 1;
	}

	private JsonObject controllerNode(JsonObject c) {
		JsonObject n = copy(c, "controll_name", "control_type", "controller_sub_id", "status", "create_time", "setting_time",
				"last_control_time");
		n.addProperty("id", str(c, "land_id"));
		n.addProperty("parent_land_id", str(c, "land_id"));
		n.addProperty("text", str(c, "controll_name"));
		n.addProperty("sys_time", now());
		n.add("children", new JsonArray());
		return n;
	}

	private List<JsonObject> controllersUnder(String landId, String type, String subId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : controllers) {
			if (under(str(c, "land_id"), landId) && (type.isEmpty() || type.equals(str(c, "control_type")))
					&& (subId.isEmpty() || subId.equals(str(c, "controller_sub_id")))) {
				out.add(c);
			}
		}
		return out;
	}

	private JsonObject landTreeByControllerType(StubServer.Req r) {
		JsonObject root = trees.get(r.p("ecId"));
		if (root == null) {
			return fail("企业不存在");
		}
		String type = r.p("controlType");
		if (find(controllerTypes, "entry_id", type) == null) {
			return fail("控制器类型不存在");
		}
		JsonObject from = r.p("landId").isEmpty() ? root : lands.get(r.p("landId"));
		if (from == null) {
			return fail("土地不存在");
		}
		refresh();
		JsonArray groups = new JsonArray();
		for (JsonElement e : from.getAsJsonArray("children")) {
			String groupId = str(e.getAsJsonObject(), "id");
			JsonArray children = new JsonArray();
			boolean anyOn = false;
			for (JsonObject c : controllersUnder(groupId, type, "")) {
				children.add(controllerNode(c));
				anyOn |= on(c);
			}
			if (children.size() == 0) {
				continue;
			}
			String[] open = groupOpen.get(groupId + "|" + type);
			JsonObject g = plainNode(e.getAsJsonObject(), str(from, "id"));
			g.addProperty("controller_sub_id", "");
			g.addProperty("parent_status", anyOn ? 1 : 2);
			g.addProperty("status", open != null ? 1 : 0);
			g.addProperty("create_time", open != null ? open[0] : "");
			g.addProperty("setting_time", open != null ? open[1] : "");
			g.addProperty("sys_time", now());
			g.add("children", children);
			groups.add(g);
		}
		JsonObject res = ok("查询成功", null);
		res.addProperty("property", now());
		if (groups.size() == 0) {
			res.add("response_body", JsonNull.INSTANCE);
		} else {
			JsonObject top = plainNode(from, parentOf.get(str(from, "id")));
			top.add("children", groups);
			res.add("response_body", top);
		}
		return res;
	}

	/** The new state of controllers: status 1 opens (timed when minutes > 0), 0 closes. */
	private void apply(List<JsonObject> targets, int status, int minutes) {
		String now = now();
		for (JsonObject c : targets) {
			c.addProperty("status", status);
			if (status == 1) {
				c.addProperty("create_time", now);
				c.addProperty("setting_time", minutes > 0 ? LocalDateTime.now().plusMinutes(minutes).format(TIME) : "");
			} else {
				c.addProperty("setting_time", "");
				c.addProperty("last_control_time", now);
			}
			groupOpen.keySet().removeIf(key -> key.endsWith("|" + str(c, "control_type"))
					&& under(str(c, "land_id"), key.substring(0, key.indexOf('|'))));
		}
	}

	/** Checks user, status and duration of an update; null when they are good. */
	private JsonObject checkUpdate(StubServer.Req r) {
		if (find(users, "user_id", r.p("userId")) == null) {
			return fail("用户不存在");
		}
		if (!r.p("status").equals("0") && !r.p("status").equals("1")) {
			return fail("状态错误");
		}
		if (!r.p("duartion").isEmpty() && number(r.p("duartion"), 0) <= 0) {
			return fail("定时时间必须大于0分钟");
		}
		return null;
	}

	private JsonObject updateGroup(StubServer.Req r) {
		JsonObject bad = checkUpdate(r);
		if (bad != null) {
			return bad;
		}
		if (!lands.containsKey(r.p("landId"))) {
			return fail("土地不存在");
		}
		List<JsonObject> targets = controllersUnder(r.p("landId"), r.p("controllType"), "");
		if (r.p("controllType").isEmpty() || targets.isEmpty()) {
			return fail("该区域没有此类控制器");
		}
		refresh();
		int status = Integer.parseInt(r.p("status"));
		apply(targets, status, number(r.p("duartion"), 0));
		if (status == 1) {
			groupOpen.put(r.p("landId") + "|" + r.p("controllType"), new String[] { now(), str(targets.get(0), "setting_time") });
		}
		return ok("操作成功", null);
	}

	private JsonObject updateSingle(StubServer.Req r) {
		JsonObject bad = checkUpdate(r);
		if (bad != null) {
			return bad;
		}
		List<JsonObject> targets = r.p("landId").isEmpty() || r.p("controller_sub_id").isEmpty() ? new ArrayList<JsonObject>()
				: controllersUnder(r.p("landId"), r.p("controllType"), r.p("controller_sub_id"));
		if (targets.size() != 1 || !r.p("landId").equals(str(targets.get(0), "land_id"))) {
			return fail("控制器不存在");
		}
		refresh();
		apply(targets, Integer.parseInt(r.p("status")), number(r.p("duartion"), 0));
		JsonObject c = targets.get(0);
		JsonObject b = copy(c, "status", "create_time", "setting_time", "controller_sub_id", "control_type");
		b.addProperty("id", str(c, "land_id"));
		b.addProperty("sys_time", now());
		return ok("操作成功", b);
	}

	private JsonObject updateByLand(StubServer.Req r) {
		JsonObject bad = checkUpdate(r);
		if (bad != null) {
			return bad;
		}
		JsonObject root = trees.get(r.p("ecId"));
		if (root == null) {
			return fail("企业不存在");
		}
		String landId = r.p("landId").isEmpty() ? str(root, "id") : r.p("landId");
		if (!r.p("ecId").equals(ecOf.get(landId))) {
			return fail("土地不存在");
		}
		List<JsonObject> targets = controllersUnder(landId, r.p("controllType"), r.p("controller_sub_id"));
		if (targets.isEmpty()) {
			return fail("没有可操作的控制器");
		}
		refresh();
		apply(targets, Integer.parseInt(r.p("status")), number(r.p("duartion"), 0));
		return ok("操作成功", null);
	}

	private JsonObject openInfo(StubServer.Req r) {
		if (!trees.containsKey(r.p("ecId"))) {
			return fail("企业不存在");
		}
		refresh();
		JsonArray ecLands = new JsonArray();
		int count = 0;
		for (JsonObject land : lands.values()) {
			String id = str(land, "id");
			JsonArray open = new JsonArray();
			for (JsonObject c : controllers) {
				if (on(c) && id.equals(str(c, "land_id"))) {
					open.add(controllerNode(c));
				}
			}
			if (open.size() > 0 && r.p("ecId").equals(ecOf.get(id))) {
				JsonObject n = plainNode(land, parentOf.get(id));
				n.add("children", open);
				ecLands.add(n);
				count += open.size();
			}
		}
		JsonObject b = new JsonObject();
		b.addProperty("landCnt", ecLands.size());
		b.addProperty("controllCnt", count);
		b.add("ecLands", ecLands);
		return ok("查询成功", b);
	}

	private JsonObject landTreeWithControllers(StubServer.Req r) {
		JsonObject root = trees.get(r.p("ecId"));
		if (root == null) {
			return fail("企业不存在");
		}
		JsonObject tree = prune(root);
		JsonObject res = ok("查询成功", null);
		res.add("response_body", tree == null ? JsonNull.INSTANCE : tree);
		return res;
	}

	/** The land with only the branches that lead to lands having controllers, or null when there are none. */
	private JsonObject prune(JsonObject land) {
		String id = str(land, "id");
		JsonArray children = new JsonArray();
		for (JsonElement e : land.getAsJsonArray("children")) {
			JsonObject kept = prune(e.getAsJsonObject());
			if (kept != null) {
				children.add(kept);
			}
		}
		boolean own = find(controllers, "land_id", id) != null;
		if (children.size() == 0 && !own) {
			return null;
		}
		JsonObject n = plainNode(land, parentOf.get(id));
		n.add("children", children);
		return n;
	}

	private JsonObject controllersOfLand(StubServer.Req r) {
		JsonObject land = lands.get(r.p("landId"));
		if (land == null || !r.p("ecId").equals(ecOf.get(r.p("landId")))) {
			return fail("土地不存在");
		}
		refresh();
		JsonArray rows = new JsonArray();
		for (JsonObject c : controllersUnder(r.p("landId"), "", "")) {
			rows.add(controllerNode(c));
		}
		JsonObject n = plainNode(land, parentOf.get(r.p("landId")));
		n.add("children", rows);
		JsonArray ecLands = new JsonArray();
		ecLands.add(n);
		return ok("查询成功", body("ecLands", ecLands));
	}

	private JsonObject cameras(StubServer.Req r) {
		JsonObject land = lands.get(r.p("land_id"));
		if (land == null) {
			return fail("土地不存在");
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject c : cameras) {
			if (under(str(c, "land_id"), r.p("land_id"))) {
				found.add(c);
			}
		}
		int from = 0, to = found.size();
		if ("1".equals(r.p("isPage"))) {
			int rows = Math.max(1, number(r.p("rows"), 10));
			from = Math.min(found.size(), (Math.max(1, number(r.p("page"), 1)) - 1) * rows);
			to = Math.min(found.size(), from + rows);
		}
		JsonArray list = new JsonArray();
		for (JsonObject c : found.subList(from, to)) {
			JsonObject cam = copy(c, "camera_id", "land_id", "model", "monitor_method", "status", "channel");
			String stream = str(c, "stream");
			cam.addProperty("memo", stream.startsWith("/") ? "http://" + r.host + stream : stream);
			cam.addProperty("land_name", str(lands.get(str(c, "land_id")), "text"));
			cam.addProperty("ec_id", ecOf.get(str(c, "land_id")));
			cam.addProperty("isWeixin", number(r.p("isWeixin"), 0));
			cam.addProperty("showChannels", r.p("showChannels"));
			list.add(cam);
		}
		JsonObject res = ok("查询成功", null);
		res.addProperty("total", found.size());
		res.add("response_body", list);
		return res;
	}

	private JsonObject environment(StubServer.Req r) {
		if (!lands.containsKey(r.p("landId")) || !r.p("ecId").equals(ecOf.get(r.p("landId")))) {
			return fail("土地不存在");
		}
		JsonArray soil = new JsonArray(), air = new JsonArray();
		for (JsonObject s : sensors) {
			if (under(str(s, "land_id"), r.p("landId"))) {
				JsonObject o = copy(s, "land_id", "sensor_id", "object_type", "sensor_name", "unit", "e_value");
				o.addProperty("insert_time", loadedAt);
				o.addProperty("ec_id", r.p("ecId"));
				("soil".equals(str(s, "object_type")) ? soil : air).add(o);
			}
		}
		JsonObject b = body("soilList", soil);
		b.add("airList", air);
		return ok("查询成功", b);
	}

	// ---- cars and deliveries ----

	private JsonObject cars(StubServer.Req r) {
		if (!trees.containsKey(r.p("ecId"))) {
			return fail("企业不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonObject c : cars) {
			if (r.p("ecId").equals(str(c, "ec_id"))) {
				list.add(copy(c, "carId", "plateNumber", "driverName", "userId", "personId"));
			}
		}
		JsonObject res = ok("查询成功", null);
		res.add("response_body", list);
		return res;
	}

	private JsonObject recentPlans(StubServer.Req r) {
		if (!trees.containsKey(r.p("ecId"))) {
			return fail("企业不存在");
		}
		String[] statusNames = { "已下单", "已确认", "配送中", "正常签收" };
		JsonArray list = new JsonArray();
		for (JsonObject p : plans) {
			int offset = p.get("day_offset").getAsInt();
			if (r.p("ecId").equals(str(p, "ec_id")) && offset >= -7 && offset <= 7) {
				JsonObject d = copy(p, "deliver_plan_id", "batch_date", "name", "status", "ec_id");
				d.addProperty("deliverPlanId", str(p, "deliver_plan_id"));
				d.addProperty("batchDate", str(p, "batch_date"));
				d.addProperty("statusName", statusNames[p.get("status").getAsInt()]);
				d.addProperty("batch_total", String.valueOf(p.getAsJsonArray("customers").size()));
				list.add(d);
			}
		}
		return ok("查询成功", body("dispatchList", list));
	}

	private JsonObject bindPlan(StubServer.Req r) {
		JsonObject plan = find(plans, "deliver_plan_id", r.p("deliverPlanId"));
		if (plan == null) {
			return fail("配送批次不存在");
		}
		if (find(cars, "carId", r.p("deliverCarId")) == null) {
			return fail("车辆不存在");
		}
		if (find(users, "user_id", r.p("bindUserId")) == null) {
			return fail("用户不存在");
		}
		plan.addProperty("car_id", r.p("deliverCarId"));
		plan.addProperty("person_id", r.p("deliverPersonId"));
		if (plan.get("status").getAsInt() < 2) {
			plan.addProperty("status", 2);
		}
		return ok("绑定成功", null);
	}

	/** The car a customer list travels on: its own binding, else its plan's. */
	private String carOf(JsonObject slip) {
		String car = str(slip, "car_id");
		return car.isEmpty() ? str(find(plans, "deliver_plan_id", str(slip, "deliver_plan_id")), "car_id") : car;
	}

	private JsonObject bindSlip(StubServer.Req r) {
		JsonObject slip = r.p("sn").isEmpty() ? null : find(slips, "voucher_sn", r.p("sn"));
		if (slip == null) {
			return fail("签收单不存在");
		}
		if (find(cars, "carId", r.p("carId")) == null) {
			return fail("车辆不存在");
		}
		if (find(users, "user_id", r.p("userId")) == null) {
			return fail("用户不存在");
		}
		if (!"1".equals(str(slip, "status"))) {
			return fail("该签收单已签收");
		}
		if (!carOf(slip).isEmpty() && !carOf(slip).equals(r.p("carId"))) {
			return fail("该签收单已绑定其他车辆");
		}
		slip.addProperty("car_id", r.p("carId"));
		slip.addProperty("person_id", r.p("personId"));
		JsonObject b = new JsonObject();
		b.addProperty("cusListId", str(slip, "deliver_cust_list_id"));
		b.addProperty("cusName", str(slip, "deliver_user_name"));
		return ok("绑定成功", b);
	}

	private JsonObject boundCustomerLists(StubServer.Req r) {
		if (find(cars, "carId", r.p("carId")) == null) {
			return fail("车辆不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonObject s : slips) {
			JsonObject plan = find(plans, "deliver_plan_id", str(s, "deliver_plan_id"));
			if (r.p("carId").equals(carOf(s)) && r.p("batchDate").equals(str(plan, "batch_date"))) {
				list.add(receipt(s));
			}
		}
		JsonObject res = ok("查询成功", null);
		res.addProperty("property", list.size() == 0 ? "1" : "0");
		res.add("response_body", list);
		return res;
	}

	private JsonObject dispatchInfo(StubServer.Req r) {
		JsonObject slip = r.p("sn").isEmpty() ? null : find(slips, "voucher_sn", r.p("sn"));
		if (slip == null) {
			return fail("签收单不存在");
		}
		return ok("查询成功", receipt(slip));
	}

	private JsonObject receipt(JsonObject slip) {
		JsonObject plan = find(plans, "deliver_plan_id", str(slip, "deliver_plan_id"));
		JsonObject car = find(cars, "carId", carOf(slip));
		JsonObject o = copy(slip, "deliver_cust_list_id", "deliver_user_name", "tel", "deliver_addr_name", "deliver_addr",
				"voucher_sn", "total_num", "default_crops", "status", "recovery_box_num", "msg", "deliver_plan_id");
		o.addProperty("name", str(plan, "name"));
		o.addProperty("batch_date", str(plan, "batch_date"));
		o.addProperty("voucher_id", str(slip, "deliver_cust_list_id"));
		o.addProperty("remain_num", String.valueOf(number(str(slip, "total_num"), 0) - number(str(slip, "recovery_box_num"), 0)));
		o.addProperty("driver_name", str(car, "driverName"));
		o.addProperty("plate_number", str(car, "plateNumber"));
		o.addProperty("msisdn", str(car, "msisdn"));
		for (String k : new String[] { "product_package_id", "goods_ids", "optional_detail", "descript1", "voucher_image" }) {
			o.addProperty(k, "");
		}
		return o;
	}

	private JsonObject receive(StubServer.Req r) {
		JsonObject slip = find(slips, "deliver_cust_list_id", r.p("custId"));
		if (slip == null) {
			return fail("订单不存在");
		}
		if (!r.p("deliver_plan_id").equals(str(slip, "deliver_plan_id"))) {
			return fail("订单不属于该配送批次");
		}
		if (find(users, "user_id", r.p("user_id")) == null) {
			return fail("用户不存在");
		}
		int cnt = number(r.p("cnt"), -1);
		if (cnt < 0) {
			return fail("回收箱数不正确");
		}
		if (!"1".equals(str(slip, "status"))) {
			return fail("该订单已签收");
		}
		slip.addProperty("recovery_box_num", String.valueOf(cnt));
		slip.addProperty("status", "3");
		return ok("签收成功", null);
	}

	// ---- helpers ----

	private void index(JsonObject land, String parent, String ec) {
		String id = str(land, "id");
		lands.put(id, land);
		parentOf.put(id, parent);
		ecOf.put(id, ec);
		for (JsonElement e : land.getAsJsonArray("children")) {
			index(e.getAsJsonObject(), id, ec);
		}
	}

	/** Whether land id is the land ancestor or lies under it. */
	private boolean under(String id, String ancestor) {
		for (String at = id; at != null; at = parentOf.get(at)) {
			if (at.equals(ancestor)) {
				return true;
			}
		}
		return false;
	}

	private boolean underAny(String id, List<String> ancestors) {
		for (String a : ancestors) {
			if (under(id, a)) {
				return true;
			}
		}
		return false;
	}

	private JsonObject plainNode(JsonObject land, String parent) {
		JsonObject n = new JsonObject();
		n.addProperty("id", str(land, "id"));
		n.addProperty("parent_land_id", parent);
		n.addProperty("text", str(land, "text"));
		n.addProperty("status", 0);
		n.add("children", new JsonArray());
		return n;
	}

	/** The land and everything under it, each node with its children array. */
	private JsonObject landNode(JsonObject land) {
		JsonObject n = plainNode(land, parentOf.get(str(land, "id")));
		JsonArray children = land.getAsJsonArray("children");
		n.addProperty("state", children.size() == 0 ? "open" : "closed");
		for (JsonElement e : children) {
			n.getAsJsonArray("children").add(landNode(e.getAsJsonObject()));
		}
		return n;
	}

	private String cropName(String cropId) {
		return str(find(crops, "crop_id", cropId), "name");
	}

	private List<JsonObject> list(String key) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray(key)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private static JsonObject find(List<JsonObject> in, String key, String value) {
		for (JsonObject o : in) {
			if (value.equals(str(o, key))) {
				return o;
			}
		}
		return null;
	}

	/** The strings of an array member, or of one key of its objects; empty when missing or null. */
	private static List<String> strings(JsonObject o, String key, String inner) {
		List<String> out = new ArrayList<String>();
		if (o.has(key) && o.get(key).isJsonArray()) {
			for (JsonElement e : o.getAsJsonArray(key)) {
				String s = inner == null ? (e.isJsonNull() ? "" : e.getAsString()) : str(e.getAsJsonObject(), inner);
				if (!s.isEmpty()) {
					out.add(s);
				}
			}
		}
		return out;
	}

	static String str(JsonObject o, String key) {
		if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
			return "";
		}
		return o.get(key).getAsString();
	}

	private static JsonObject copy(JsonObject o, String... keys) {
		JsonObject c = new JsonObject();
		for (String k : keys) {
			if (o.has(k)) {
				c.add(k, o.get(k).deepCopy());
			}
		}
		return c;
	}

	private static JsonObject body(String key, JsonElement value) {
		JsonObject b = new JsonObject();
		b.add(key, value);
		return b;
	}

	private static JsonObject ok(String message, JsonElement body) {
		JsonObject r = new JsonObject();
		r.addProperty("success", true);
		r.addProperty("message", message);
		if (body != null) {
			r.add("response_body", body);
		}
		return r;
	}

	private static JsonObject fail(String message) {
		JsonObject r = new JsonObject();
		r.addProperty("success", false);
		r.addProperty("message", message);
		return r;
	}

	/** A failure of the code scans, which the app reads from "msg". */
	private static JsonObject failMsg(String message) {
		JsonObject r = fail(message);
		r.addProperty("msg", message);
		return r;
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** Compares dotted version numbers part by part: "1.10" > "1.9", "2" > "1.5". */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? number(x[i], 0) : 0, i < y.length ? number(y[i], 0) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}
}
