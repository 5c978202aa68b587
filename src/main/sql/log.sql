-- log.db3: 运行日志(V)与错误日志(E)
-- Time 为 yyyy-MM-dd HH:mm:ss，日志查询用 DATETIME(Time) 比较
CREATE TABLE Log (
	LogId INTEGER PRIMARY KEY AUTOINCREMENT,
	Level TEXT,
	Content TEXT,
	Time TEXT,
	UserId TEXT,
	UserName TEXT
);
