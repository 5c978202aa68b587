-- hpt.db3: 业务数据（乘客、班次、途经站点、随车人员、车辆），出厂时为空
-- 所有业务列都是 TEXT：编号为长数字串，不能按数字存
-- F_IsUpload: '0' 未上传, '1' 已上传；F_UploadTime: yyyyMMddHHmmss 或 ''

-- 乘客
CREATE TABLE T_Person (
	F_Id TEXT PRIMARY KEY NOT NULL,
	F_OrderId TEXT,
	F_CompanyNum TEXT,
	F_CarNum TEXT,
	F_Name TEXT,
	F_NamePY TEXT,
	F_Sex TEXT,
	F_Nation TEXT,
	F_BirthDate TEXT,
	F_CardId TEXT,
	F_Region TEXT,
	F_Region_Address TEXT,
	F_CardId_SDate TEXT,
	F_CardId_EDate TEXT,
	F_CardId_SendOrg TEXT,
	F_Station_Start TEXT,
	F_Station_Dest TEXT,
	F_Order_Date TEXT,
	F_Order_Time TEXT,
	F_Suite_Name TEXT,
	F_Suite_Tel TEXT,
	F_TimeSpan_Dest TEXT,
	F_Reg_Time TEXT,
	F_Photo_Path TEXT,
	F_IsUpload TEXT NOT NULL DEFAULT '0',
	F_UploadTime TEXT DEFAULT '',
	F_IsForeign TEXT,
	F_FirstName TEXT,
	F_SecondName TEXT,
	F_Nationality TEXT,
	F_CardType TEXT,
	F_CardNum TEXT
);

-- 班次
CREATE TABLE T_OrderInfo (
	F_OrderId TEXT PRIMARY KEY NOT NULL,
	F_Order_Start_ID TEXT,
	F_Order_Start_Name TEXT,
	F_Order_Start_PY TEXT,
	F_Order_Start_Time TEXT,
	F_Order_End_ID TEXT,
	F_Order_End_Name TEXT,
	F_Order_End_PY TEXT,
	F_RunTimeLen TEXT,
	F_IsUpload TEXT NOT NULL DEFAULT '0',
	F_UploadTime TEXT DEFAULT ''
);

-- 班次的站点：F_RouteNum '001' 始发 / '002'.. 途经 / '999' 终点
-- F_RouteType '0' 始发 / '1' 途经 / '2' 终点；始发行不存 F_RunTimeLen
CREATE TABLE T_RouteInfo (
	F_Id INTEGER PRIMARY KEY AUTOINCREMENT,
	F_OrderId TEXT NOT NULL,
	F_RouteNum TEXT,
	F_RouteId TEXT,
	F_RouteName TEXT,
	F_RouteName_PY TEXT,
	F_RunTimeLen TEXT,
	F_RouteType TEXT,
	F_IsUpload TEXT NOT NULL DEFAULT '0',
	F_UploadTime TEXT DEFAULT ''
);

-- 随车人员（F_TEL 须大写，按此名读取）
CREATE TABLE T_SuiteInfo (
	F_PersonId TEXT PRIMARY KEY NOT NULL,
	F_Name TEXT,
	F_TEL TEXT,
	F_CardId TEXT
);

-- 本车信息（F_StationId 存公司编号）
CREATE TABLE T_CarInfo (
	F_CarId TEXT PRIMARY KEY,
	F_StationId TEXT,
	F_CarCode TEXT,
	F_Car_MaxNum TEXT,
	F_Car_Host TEXT,
	F_Car_Host_Tel TEXT,
	F_Car_Brand TEXT,
	F_Car_Color TEXT,
	F_Memo TEXT,
	F_Sim TEXT,
	F_RegTime TEXT,
	F_IsUpload TEXT NOT NULL DEFAULT '0',
	F_UploadTime TEXT DEFAULT ''
);

-- 班次列表：F_StationNum 为该班次的站点总数（含始发、终点）
CREATE VIEW V_OrderInfo AS
SELECT o.F_OrderId, o.F_Order_Start_ID, o.F_Order_Start_Name, o.F_Order_Start_PY, o.F_Order_Start_Time,
	o.F_Order_End_ID, o.F_Order_End_Name, o.F_Order_End_PY, o.F_RunTimeLen, o.F_IsUpload, o.F_UploadTime,
	(SELECT COUNT(1) FROM T_RouteInfo r WHERE r.F_OrderId = o.F_OrderId) AS F_StationNum
FROM T_OrderInfo o;

-- 站点列表：始发行的 F_RunTimeLen 取班次发车时间 HHmm
-- F_RouteType 保持原列（TEXT 亲和性），以便 F_RouteType <> 0 这类比较成立
CREATE VIEW V_RouteInfo AS
SELECT r.F_Id, r.F_OrderId, r.F_RouteNum, r.F_RouteId, r.F_RouteName, r.F_RouteName_PY,
	CASE WHEN r.F_RouteType = '0' THEN o.F_Order_Start_Time ELSE r.F_RunTimeLen END AS F_RunTimeLen,
	r.F_RouteType, r.F_IsUpload, r.F_UploadTime
FROM T_RouteInfo r LEFT JOIN T_OrderInfo o ON o.F_OrderId = r.F_OrderId;
