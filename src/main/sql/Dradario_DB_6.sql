-- Schema and starting rows of the bundled store database src/main/assets/Dradario_DB_6, which
-- SplashScreenActivity copies into the app's databases folder. StoreDbHelper (India),
-- StoreDbHelperIndo and StoreDbHelperThai read and write these tables. India and Indonesia stores
-- come only from this file; Thailand's are fetched from the server into Store_Thai.
-- Build: rm -f src/main/assets/Dradario_DB_6 && sqlite3 src/main/assets/Dradario_DB_6 < src/main/sql/Dradario_DB_6.sql
PRAGMA user_version = 1;
BEGIN TRANSACTION;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE Store (_id INTEGER PRIMARY KEY AUTOINCREMENT, PARENTID TEXT, CUST_NAME TEXT, CUST_ADD1 TEXT,
	CUST_ADD2 TEXT, TOWN_NAME TEXT, DISTRICT_N TEXT, STATENAME TEXT, LOCATION TEXT, CUST_PHONE TEXT,
	CUST_OTH_C TEXT, PARTY_STD_ TEXT, CUST_PINCO TEXT, PARTY_FNAM TEXT, PARTY_MNAM TEXT, PARTY_LNAM TEXT,
	updated_at_milliseconds INTEGER);
CREATE TABLE Store_Indo (_id INTEGER PRIMARY KEY AUTOINCREMENT, PARENTID TEXT, CUST_NAME TEXT, CUST_ADD1 TEXT,
	CUST_ADD2 TEXT, TOWN_NAME TEXT, DISTRICT_N TEXT, STATENAME TEXT, LOCATION TEXT, CUST_PHONE TEXT,
	CUST_OTH_C TEXT, PARTY_STD_ TEXT, CUST_PINCO TEXT, PARTY_FNAM TEXT, PARTY_MNAM TEXT, PARTY_LNAM TEXT,
	updated_at_milliseconds INTEGER);
CREATE TABLE Store_Thai (_id INTEGER PRIMARY KEY AUTOINCREMENT, PARENTID TEXT, CUST_NAME TEXT, CUST_ADD1 TEXT,
	CUST_ADD2 TEXT, TOWN_NAME TEXT, DISTRICT_N TEXT, STATENAME TEXT, LOCATION TEXT, CUST_PHONE TEXT,
	CUST_OTH_C TEXT, PARTY_STD_ TEXT, CUST_PINCO TEXT, PARTY_FNAM TEXT, PARTY_MNAM TEXT, PARTY_LNAM TEXT,
	updated_at_milliseconds INTEGER);

INSERT INTO Store (PARENTID, CUST_NAME, CUST_ADD1, CUST_ADD2, TOWN_NAME, DISTRICT_N, STATENAME, LOCATION,
	CUST_PHONE, CUST_OTH_C, PARTY_STD_, CUST_PINCO, PARTY_FNAM, PARTY_MNAM, PARTY_LNAM) VALUES
	('IN0001', 'Speed Line Bike Care', '12 MG Road', 'Near City Bus Stand', 'Pune', 'Pune', 'Maharashtra', 'MG Road',
		'20000001', '', '020', '411001', 'Ramesh', 'K', 'Patil'),
	('IN0002', 'Wheel Point Service Centre', '45 Linking Road', 'Bandra West', 'Mumbai', 'Mumbai', 'Maharashtra', 'Bandra',
		'22000002', '', '022', '400050', 'Suresh', '', 'Nair'),
	('IN0003', 'Garden City Motors', '8 Residency Road', 'Ashok Nagar', 'Bengaluru', 'Bangalore', 'Karnataka', 'Residency Road',
		'80000003', '', '080', '560025', 'Anil', '', 'Rao'),
	('IN0004', 'Capital Two Wheelers', '21 Janpath', 'Connaught Place', 'New Delhi', 'New Delhi', 'Delhi', 'Connaught Place',
		'11000004', '', '011', '110001', 'Vikram', '', 'Singh'),
	('IN0005', 'Marina Auto Works', '3 Anna Salai', 'Teynampet', 'Chennai', 'Chennai', 'Tamil Nadu', 'Anna Salai',
		'44000005', '', '044', '600018', 'Karthik', '', 'Raman');

INSERT INTO Store_Indo (PARENTID, CUST_NAME, CUST_ADD1, CUST_ADD2, TOWN_NAME, DISTRICT_N, STATENAME, LOCATION,
	CUST_PHONE, CUST_OTH_C, PARTY_STD_, CUST_PINCO, PARTY_FNAM, PARTY_MNAM, PARTY_LNAM) VALUES
	('ID0001', 'Bengkel Maju Jaya', 'Jl. Sudirman No. 10', 'Tanah Abang', 'Jakarta Pusat', 'Jakarta Pusat', 'DKI Jakarta', 'Sudirman',
		'21000001', '', '021', '10220', 'Budi', '', 'Santoso'),
	('ID0002', 'Motor Sehat Service', 'Jl. Gatot Subroto No. 5', 'Kuningan', 'Jakarta Selatan', 'Jakarta Selatan', 'DKI Jakarta', 'Kuningan',
		'21000002', '', '021', '12950', 'Agus', '', 'Wijaya'),
	('ID0003', 'Bengkel Sinar Motor', 'Jl. Asia Afrika No. 20', 'Braga', 'Bandung', 'Bandung', 'Jawa Barat', 'Asia Afrika',
		'22000003', '', '022', '40111', 'Dedi', '', 'Kurniawan'),
	('ID0004', 'Surya Oli Centre', 'Jl. Pemuda No. 7', 'Genteng', 'Surabaya', 'Surabaya', 'Jawa Timur', 'Pemuda',
		'31000004', '', '031', '60271', 'Hendra', '', 'Susanto');
COMMIT;
