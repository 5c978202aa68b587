/*
 * Stand-in for the HPT web service (HPTService.asmx), for tests and local runs: not the real server.
 * It answers the app's SOAP 1.1 calls on 127.0.0.1 from the data it is given, and keeps what it receives.
 *
 * 数据目录 dataDir：
 *   devices.json   已注册设备 {deviceId: ActiveInfo}（registerDevice 写入；未注册的设备激活、校时、更新字典、上传得到 1）
 *   stations.json  站点字典 [UpdateStationDicInfo]（addStation 写入）
 *   upgrade/       升级地址下提供的文件：HPT.txt（最新版本 JSON）、HPT.apk（setUpgrade 写入）
 *   received/      收到的上传数据（Base64 解码后的 src JSON），UploadOrder-0001.json 等
 *   photos/        收到的乘客照片 P<乘客编号>.jpg
 *
 * 单独运行：mvn -o -q compile exec:java -Dexec.mainClass=com.braroria.stub.HptServiceStub -Dexec.arguments=7013,/tmp/hpt-stub
 */
package com.braroria.stub;

import com.braroria.hpt.model.ActiveInfo;
import com.braroria.hpt.model.UpdateStationDicInfo;
import com.braroria.hpt.model.UploadCollection;
import com.braroria.hpt.model.UploadPassengerInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class HptServiceStub {
	private static final String NAME_SPACE = "HDTY.Phone.Android.HPT.WebService";

	private final File dataDir;
	private final Gson gson = new Gson();
	// deviceId -> 激活信息
	private Map<String, ActiveInfo> devices = new LinkedHashMap<String, ActiveInfo>();
	private final List<UpdateStationDicInfo> stations = new ArrayList<UpdateStationDicInfo>();
	private final List<UploadCollection> orderUploads = new ArrayList<UploadCollection>();
	private final List<UploadCollection> passengerUploads = new ArrayList<UploadCollection>();
	// 站点字典每次返回的条数
	private int partSize = 100;
	private HttpServer server;

	public HptServiceStub(File dataDir) throws IOException {
		this.dataDir = dataDir;
		dataDir.mkdirs();
		File file = new File(dataDir, "devices.json");
		if (file.isFile()) {
			devices = gson.fromJson(Files.readString(file.toPath()),
					new TypeToken<LinkedHashMap<String, ActiveInfo>>() {
					}.getType());
		}
		file = new File(dataDir, "stations.json");
		if (file.isFile()) {
			stations.addAll(Arrays.asList(gson.fromJson(Files.readString(file.toPath()), UpdateStationDicInfo[].class)));
		}
	}

	/** 在 127.0.0.1 上启动，port 为 0 时取空闲端口；返回实际端口 */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/HPTService.asmx", this::handleSoap);
		server.createContext("/upgrade", this::handleUpgrade);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** 注册设备：ActiveDevice 对该 deviceId 返回这些信息，上传须来自该设备与终端 */
	public synchronized void registerDevice(String deviceId, String companyId, String companyName,
			String terminalId, String deviceSEQ) throws IOException {
		ActiveInfo info = new ActiveInfo();
		info.companyId = companyId;
		info.companyName = companyName;
		info.terminalId = terminalId;
		info.deviceSEQ = deviceSEQ;
		devices.put(deviceId, info);
		Files.writeString(new File(dataDir, "devices.json").toPath(), gson.toJson(devices));
	}

	/** 新增（或替换同编号的）站点，addTime 为 yyyyMMddHHmmss */
	public synchronized void addStation(String stationId, String stationName, String stationNamePy,
			String stationMnemonic, String addTime) throws IOException {
		stations.removeIf(s -> s.StationId.equals(stationId));
		UpdateStationDicInfo info = new UpdateStationDicInfo();
		info.StationId = stationId;
		info.StationName = stationName;
		info.StationNamePy = stationNamePy;
		info.StationMnemonic = stationMnemonic;
		info.AddTime = addTime;
		stations.add(info);
		Files.writeString(new File(dataDir, "stations.json").toPath(), gson.toJson(stations));
	}

	public synchronized void setPartSize(int partSize) {
		this.partSize = partSize;
	}

	/** 升级地址下提供 HPT.txt（versionJson）与 HPT.apk（packageBytes） */
	public synchronized void setUpgrade(String versionJson, byte[] packageBytes) throws IOException {
		File dir = new File(dataDir, "upgrade");
		dir.mkdirs();
		Files.writeString(new File(dir, "HPT.txt").toPath(), versionJson);
		Files.write(new File(dir, "HPT.apk").toPath(), packageBytes);
	}

	/** 收到的 UploadOrder 数据，按收到顺序 */
	public synchronized List<UploadCollection> getOrderUploads() {
		return new ArrayList<UploadCollection>(orderUploads);
	}

	/** 收到的 UploadPassenger 数据，按收到顺序 */
	public synchronized List<UploadCollection> getPassengerUploads() {
		return new ArrayList<UploadCollection>(passengerUploads);
	}

	/** 收到的乘客照片，没有时返回 null */
	public byte[] getPhoto(String passengerId) throws IOException {
		File file = new File(dataDir, "photos/P" + passengerId + ".jpg");
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	// SOAP 1.1：头中各字段、Body 下的操作元素及其参数
	private void handleSoap(HttpExchange ex) throws IOException {
		int status = 200;
		String reply;
		try {
			Element envelope = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
					.parse(ex.getRequestBody()).getDocumentElement();
			Map<String, String> header = new HashMap<String, String>();
			Element body = null;
			for (Element part : children(envelope)) {
				if ("Header".equals(part.getLocalName())) {
					for (Element group : children(part)) {
						for (Element field : children(group)) {
							header.put(field.getLocalName(), field.getTextContent());
						}
					}
				} else if ("Body".equals(part.getLocalName())) {
					body = children(part).get(0);
				}
			}
			Map<String, String> params = new HashMap<String, String>();
			for (Element param : children(body)) {
				params.put(param.getLocalName(), param.getTextContent());
			}
			String action = ex.getRequestHeaders().getFirst("SOAPAction");
			action = action == null ? body.getLocalName() : action.replace("\"", "");
			action = action.substring(action.lastIndexOf('/') + 1);
			String result = call(action, header, params);
			reply = "<soap:Body><" + action + "Response xmlns=\"" + NAME_SPACE + "\"><" + action + "Result>"
					+ escape(result) + "</" + action + "Result></" + action + "Response></soap:Body>";
		} catch (Exception e) {
			status = 500;
			reply = "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring></soap:Fault></soap:Body>";
		}
		reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ reply + "</soap:Envelope>";
		send(ex, status, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	private synchronized String call(String action, Map<String, String> header, Map<String, String> params)
			throws IOException {
		switch (action) {
		case "ActiveDevice":
			ActiveInfo info = devices.get(header.get("deviceId"));
			return info == null ? "1+软件未注册" : "102+" + encode(gson.toJson(info));
		case "SyncTime":
			if (!registered(header)) {
				return "1+软件未注册";
			}
			return "102+" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		case "UploadOrder":
			return upload(action, header, params.get("src"), orderUploads);
		case "UploadPassenger":
			return upload(action, header, params.get("src"), passengerUploads);
		case "UpdateStationDic":
			if (!registered(header)) {
				return "1+软件未注册";
			}
			return updateStationDic(params.get("date"), params.get("rowNum"));
		case "GetUpgradeUrl":
			return "http://127.0.0.1:" + server.getAddress().getPort() + "/upgrade";
		default:
			throw new IllegalArgumentException("未知的操作：" + action);
		}
	}

	// 已激活的设备：头中 deviceId 已注册，且 terminalId 与注册的终端一致（校时、更新字典、上传要求；
	// GetUpgradeUrl 不查：客户端把其回复直接当作升级地址）
	private boolean registered(Map<String, String> header) {
		ActiveInfo device = devices.get(header.get("deviceId"));
		return device != null && device.terminalId.equals(header.get("terminalId"));
	}

	// 上传：src 为 Base64 的 UploadCollection JSON
	private String upload(String action, Map<String, String> header, String src, List<UploadCollection> kept)
			throws IOException {
		if (!registered(header)) {
			return "1+软件未注册";
		}
		String json;
		UploadCollection collection;
		try {
			json = new String(Base64.getMimeDecoder().decode(src), StandardCharsets.UTF_8);
			collection = gson.fromJson(json, UploadCollection.class);
		} catch (RuntimeException e) {
			return "103+格式错误";
		}
		if (collection == null
				|| ("UploadOrder".equals(action) ? collection.Orders : collection.Passengers).isEmpty()) {
			return "103+格式错误";
		}
		kept.add(collection);
		File dir = new File(dataDir, "received");
		dir.mkdirs();
		Files.writeString(new File(dir, String.format("%s-%04d.json", action, kept.size())).toPath(), json);
		for (UploadPassengerInfo p : collection.Passengers) {
			if (p.PhotoBase64 != null && !p.PhotoBase64.isEmpty()) {
				dir = new File(dataDir, "photos");
				dir.mkdirs();
				Files.write(new File(dir, "P" + p.Id + ".jpg").toPath(), Base64.getMimeDecoder().decode(p.PhotoBase64));
			}
		}
		return "102";
	}

	// 站点字典：date(Base64) 之后新增的站点，按 AddTime 排序，第 rowNum 部分；没有新增站点时回空列表，翻过末部分时回 "102"
	private String updateStationDic(String date, String rowNum) {
		try {
			String since = new String(Base64.getMimeDecoder().decode(date), StandardCharsets.UTF_8);
			List<UpdateStationDicInfo> newer = new ArrayList<UpdateStationDicInfo>();
			for (UpdateStationDicInfo s : stations) {
				if (s.AddTime.compareTo(since) > 0) {
					newer.add(s);
				}
			}
			newer.sort(Comparator.comparing((UpdateStationDicInfo s) -> s.AddTime).thenComparing(s -> s.StationId));
			int from = (Integer.parseInt(rowNum) - 1) * partSize;
			if (from >= newer.size()) {
				return newer.isEmpty() ? "102+" + encode("[]") : "102";
			}
			return "102+" + encode(gson.toJson(newer.subList(from, Math.min(from + partSize, newer.size()))));
		} catch (RuntimeException e) {
			return "103+格式错误";
		}
	}

	// 升级文件：/upgrade/<文件名>
	private void handleUpgrade(HttpExchange ex) throws IOException {
		File file = new File(new File(dataDir, "upgrade"), new File(ex.getRequestURI().getPath()).getName());
		if (file.isFile()) {
			send(ex, 200, file.getName().endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream",
					Files.readAllBytes(file.toPath()));
		} else {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	private static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** 参数：端口（默认 7013） 数据目录（默认 hpt-stub） */
	public static void main(String[] args) throws IOException {
		HptServiceStub stub = new HptServiceStub(new File(args.length > 1 ? args[1] : "hpt-stub"));
		int port = stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 7013);
		System.out.println("HPT service stand-in: http://127.0.0.1:" + port + "/HPTService.asmx, data "
				+ stub.dataDir.getAbsolutePath());
	}
}
