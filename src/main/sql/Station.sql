-- Station.db3: 站点字典，由服务器同步（按 F_AddTime 增量）；出厂带几个常用站点
-- F_StationNamePy 为大写拼音首字母，F_AddTime 为 yyyyMMddHHmmss（14位）
CREATE TABLE T_Station (
	F_StationId TEXT PRIMARY KEY,
	F_StationName TEXT,
	F_StationNamePy TEXT,
	F_StationMnemonic TEXT,
	F_AddTime TEXT
);

INSERT INTO T_Station (F_StationId, F_StationName, F_StationNamePy, F_StationMnemonic, F_AddTime) VALUES
	('1001', '南京', 'NJ', 'NJ', '20130101000000'),
	('1002', '镇江', 'ZJ', 'ZJ', '20130101000000'),
	('1003', '常州', 'CZ', 'CZ', '20130101000000'),
	('1004', '无锡', 'WX', 'WX', '20130101000000'),
	('1005', '苏州', 'SZ', 'SZ', '20130101000000'),
	('1006', '上海', 'SH', 'SH', '20130101000000'),
	('1007', '杭州', 'HZ', 'HZ', '20130101000000'),
	('1008', '合肥', 'HF', 'HF', '20130101000000');
