/*
 * Holds a batch of cargo records in column form: the map constructor splits each of 33
 * comma-joined values into an array, so index i across all arrays describes one record.
 * getDataCount takes the row count from carordnum alone. getDataList walks that count and copies
 * element i of every array into a fresh map keyed by the same constants, the shape that
 * CargoItem's constructor reads. The map passed to the constructor is not kept in the map field;
 * that field changes only through setMap.
 */
package com.ctc.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CargoObject {
	
	/**
	 * These key strings are shared by the incoming column map, the row maps from getDataList and
	 * CargoItem; changing one string changes both the parse and the row keys.
	 */
	public static final String CARORDNUM = 	"carordnum";
	public static final String ORDERNUM = "ordernum";
	public static final String TYPE = "type";
	public static final String LOADAY = "loaday";
	/**
	 * Named LOACITYT but holds "loacity", the key under which the loading-city column is both read
	 * and written.
	 */
	public static final String LOACITYT = "loacity";
	public static final String DOWDAY = "dowday";
	public static final String DOWCITY = "dowcity";
	public static final String CARTON = "carton";
	public static final String CARTYPE = "cartype";
	public static final String CARQUANTITY = "carquantity";
	public static final String LOADTYPE = "loadtype";
	public static final String OW_NUM = "ow_num";
	public static final String OW_NAME = "ow_name";
	public static final String CW_NUM = "cw_num";
	public static final String CW_NAME = "cw_name";
	public static final String CW_PHONE = "cw_phone";
	public static final String CW_CARTYPE = "cw_cartype";
	public static final String CW_CARTON = "cw_carton";
	public static final String PAYMENT = "payment";
	public static final String PAY = "pay";
	public static final String FEE = "fee";
	public static final String INVOICE = "invoice";
	public static final String CREDITOR = "creditor";
	public static final String CARRYTRANSFORM = "carrytransform";
	public static final String INFO = "info";
	public static final String WEIGHT = "weight";
	public static final String CARRYQUANTITY = "carryquantity";
	public static final String CARRYCAPACITY = "carrycapacity";
	public static final String REGDATE = "regdate";
	public static final String STATE = "state";
	public static final String ETC = "etc";
	public static final String CHK1_DATE = "chk1_date";
	public static final String CHK2_DATE = "chk2_date";
	
	/**
	 * Only read and written through getMap and setMap; neither constructor fills it.
	 */
	private Map map;
	
	/**
	 * Package-private column arrays, where index i of each array belongs to the same record. After
	 * the map constructor they hold the split values; otherwise they stay null until a setter is
	 * called.
	 */
	String[]  carordnum;
	String[] ordernum;
	String[] type;
	String[] loaday;
	String[] loacity;
	String[] dowday;
	String[] dowcity;
	String[] carton;
	String[] cartype;
	String[] carquantity;
	String[] loadtype;
	String[] ow_num;
	String[] ow_name;
	String[] cw_num;
	String[] cw_name;
	String[] cw_phone;
	String[] cw_cartype;
	String[] cw_carton;
	String[] payment;
	String[] pay;
	String[] fee;
	String[] invoice;
	String[] creditor;
	String[] carrytransform;
	String[] info;
	String[] weight;
	String[] carryquantity;
	String[] carrycapacity;
	String[] regdate;
	String[] state;
	String[] etc;
	String[] chk1_date;
	String[] chk2_date;
	
	
	public Map getMap() {
		return map;
	}
	public void setMap(Map map) {
		this.map = map;
	}
	public String[] getCarordnum() {
		return carordnum;
	}
	/**
	 * Setters store the given array itself, so later changes to that array show up in getDataList.
	 * No length check is made against the other columns.
	 */
	public void setCarordnum(String[] carordnum) {
		this.carordnum = carordnum;
	}
	public String[] getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(String[] ordernum) {
		this.ordernum = ordernum;
	}
	public String[] getType() {
		return type;
	}
	public void setType(String[] type) {
		this.type = type;
	}
	public String[] getLoaday() {
		return loaday;
	}
	public void setLoaday(String[] loaday) {
		this.loaday = loaday;
	}
	public String[] getLoacity() {
		return loacity;
	}
	public void setLoacity(String[] loacity) {
		this.loacity = loacity;
	}
	public String[] getDowday() {
		return dowday;
	}
	public void setDowday(String[] dowday) {
		this.dowday = dowday;
	}
	public String[] getDowcity() {
		return dowcity;
	}
	public void setDowcity(String[] dowcity) {
		this.dowcity = dowcity;
	}
	public String[] getCarton() {
		return carton;
	}
	public void setCarton(String[] carton) {
		this.carton = carton;
	}
	public String[] getCartype() {
		return cartype;
	}
	public void setCartype(String[] cartype) {
		this.cartype = cartype;
	}
	public String[] getCarquantity() {
		return carquantity;
	}
	public void setCarquantity(String[] carquantity) {
		this.carquantity = carquantity;
	}
	public String[] getLoadtype() {
		return loadtype;
	}
	public void setLoadtype(String[] loadtype) {
		this.loadtype = loadtype;
	}
	public String[] getOw_num() {
		return ow_num;
	}
	public void setOw_num(String[] ow_num) {
		this.ow_num = ow_num;
	}
	public String[] getOw_name() {
		return ow_name;
	}
	public void setOw_name(String[] ow_name) {
		this.ow_name = ow_name;
	}
	public String[] getCw_num() {
		return cw_num;
	}
	public void setCw_num(String[] cw_num) {
		this.cw_num = cw_num;
	}
	public String[] getCw_name() {
		return cw_name;
	}
	public void setCw_name(String[] cw_name) {
		this.cw_name = cw_name;
	}
	public String[] getCw_phone() {
		return cw_phone;
	}
	public void setCw_phone(String[] cw_phone) {
		this.cw_phone = cw_phone;
	}
	public String[] getCw_cartype() {
		return cw_cartype;
	}
	public void setCw_cartype(String[] cw_cartype) {
		this.cw_cartype = cw_cartype;
	}
	public String[] getCw_carton() {
		return cw_carton;
	}
	public void setCw_carton(String[] cw_carton) {
		this.cw_carton = cw_carton;
	}
	public String[] getPayment() {
		return payment;
	}
	public void setPayment(String[] payment) {
		this.payment = payment;
	}
	public String[] getPay() {
		return pay;
	}
	public void setPay(String[] pay) {
		this.pay = pay;
	}
	public String[] getFee() {
		return fee;
	}
	public void setFee(String[] fee) {
		this.fee = fee;
	}
	public String[] getInvoice() {
		return invoice;
	}
	public void setInvoice(String[] invoice) {
		this.invoice = invoice;
	}
	public String[] getCreditor() {
		return creditor;
	}
	public void setCreditor(String[] creditor) {
		this.creditor = creditor;
	}
	public String[] getCarrytransform() {
		return carrytransform;
	}
	public void setCarrytransform(String[] carrytransform) {
		this.carrytransform = carrytransform;
	}
	public String[] getInfo() {
		return info;
	}
	public void setInfo(String[] info) {
		this.info = info;
	}
	public String[] getWeight() {
		return weight;
	}
	public void setWeight(String[] weight) {
		this.weight = weight;
	}
	public String[] getCarryquantity() {
		return carryquantity;
	}
	public void setCarryquantity(String[] carryquantity) {
		this.carryquantity = carryquantity;
	}
	public String[] getCarrycapacity() {
		return carrycapacity;
	}
	public void setCarrycapacity(String[] carrycapacity) {
		this.carrycapacity = carrycapacity;
	}
	public String[] getRegdate() {
		return regdate;
	}
	public void setRegdate(String[] regdate) {
		this.regdate = regdate;
	}
	public String[] getState() {
		return state;
	}
	public void setState(String[] state) {
		this.state = state;
	}
	public String[] getEtc() {
		return etc;
	}
	public void setEtc(String[] etc) {
		this.etc = etc;
	}
	
	
	public String[] getChk1_date() {
		return chk1_date;
	}
	public void setChk1_date(String[] chk1_date) {
		this.chk1_date = chk1_date;
	}
	public String[] getChk2_date() {
		return chk2_date;
	}
	public void setChk2_date(String[] chk2_date) {
		this.chk2_date = chk2_date;
	}
	/**
	 * A null map or a missing carordnum entry leaves every array null and getDataCount at 0. Once
	 * carordnum is present, all 32 other keys must be present too, since each value is read with
	 * toString. The values need not be strings; any object whose text is comma-joined works.
	 */
	public CargoObject(HashMap map){
		if(map==null) return;
		// Only carordnum gates the parse, and it is also the column that fixes the row count.
		if(map.get(CargoObject.CARORDNUM) != null){
			// The limit -1 keeps trailing empty strings: "x,," yields three elements, as ",,x" does.
			this.carordnum = map.get(CargoObject.CARORDNUM).toString().split(",", -1);
			// An empty value still gives one element, [""], so an empty column covers exactly one
			// row. If carordnum lists two or more rows, getDataList then runs past the end of that
			// column.
			this.ordernum = map.get(CargoObject.ORDERNUM).toString().split(",", -1);
			this.type = map.get(CargoObject.TYPE).toString().split(",", -1);
			//装货时间
			this.loaday = map.get(CargoObject.LOADAY).toString().split(",", -1);
			//装货地点
			this.loacity = map.get(CargoObject.LOACITYT).toString().split(",", -1);
			//卸货时间
			this.dowday = map.get(CargoObject.DOWDAY).toString().split(",", -1);
			//卸货地点
			this.dowcity = map.get(CargoObject.DOWCITY).toString().split(",", -1);
			//车长
			this.carton = map.get(CargoObject.CARTON).toString().split(",", -1);
			//车型
			this.cartype = map.get(CargoObject.CARTYPE).toString().split(",", -1);
			//用车数量
			this.carquantity = map.get(CargoObject.CARQUANTITY).toString().split(",", -1);
			this.loadtype = map.get(CargoObject.LOADTYPE).toString().split(",", -1);
			//业主编号
			this.ow_num = map.get(CargoObject.OW_NUM).toString().split(",", -1);
			//业主姓名
			this.ow_name = map.get(CargoObject.OW_NAME).toString().split(",", -1);
			//接受编号
			this.cw_num = map.get(CargoObject.CW_NUM).toString().split(",", -1);
			//接受姓名
			this.cw_name = map.get(CargoObject.CW_NAME).toString().split(",", -1);
			//接受电话
			this.cw_phone = map.get(CargoObject.CW_PHONE).toString().split(",", -1);
			//接受车型
			this.cw_cartype = map.get(CargoObject.CW_CARTYPE).toString().split(",", -1);
			//接受车长
			this.cw_carton = map.get(CargoObject.CW_CARTON).toString().split(",", -1);
			//付款
			this.payment = map.get(CargoObject.PAYMENT).toString().split(",", -1);
			// A single cell cannot hold a comma: writing "a,b" for one record shifts every later
			// entry of that column by one position.
			this.pay = map.get(CargoObject.PAY).toString().split(",", -1);
			this.fee = map.get(CargoObject.FEE).toString().split(",", -1);
			this.invoice = map.get(CargoObject.INVOICE).toString().split(",", -1);
			this.creditor = map.get(CargoObject.CREDITOR).toString().split(",", -1);
			this.carrytransform = map.get(CargoObject.CARRYTRANSFORM).toString().split(",", -1);
			//备注信息
			this.info = map.get(CargoObject.INFO).toString().split(",", -1);
			//重量
			this.weight = map.get(CargoObject.WEIGHT).toString().split(",", -1);
			this.carryquantity = map.get(CargoObject.CARRYQUANTITY).toString().split(",", -1);
			this.carrycapacity = map.get(CargoObject.CARRYCAPACITY).toString().split(",", -1);
			// Dates such as regdate are kept as text; nothing here parses or checks them.
			this.regdate = map.get(CargoObject.REGDATE).toString().split(",", -1);
			this.state = map.get(CargoObject.STATE).toString().split(",", -1);
			this.etc = map.get(CargoObject.ETC).toString().split(",", -1);
			this.chk1_date = map.get(CargoObject.CHK1_DATE).toString().split(",", -1);
			this.chk2_date = map.get(CargoObject.CHK2_DATE).toString().split(",", -1);
		
		}
		
		
	}
	/**
	 * Leaves every array null, so getDataCount returns 0 and getDataList returns an empty list
	 * until the setters fill the columns.
	 */
	public CargoObject() {
	}
	
	
	/**
	 * Counts rows from carordnum only: "A1,A2,A3" gives 3, and a null array gives 0. The other
	 * columns are not checked here, so a shorter column shows up only when getDataList indexes it.
	 */
	public int getDataCount(){
		return carordnum==null ? 0:carordnum.length;
	}
	
	/**
	 * Every array must hold at least getDataCount entries, or indexing throws
	 * ArrayIndexOutOfBoundsException. Example: carordnum "A1,A2" with etc "note," gives etc a
	 * length of 2, the last empty, so row 1 gets an empty etc. Entries beyond the count are ignored.
	 */
	public List<Map<String,String>> getDataList(){
		// Builds a new list and new row maps on each call, so editing them does not change the
		// arrays.
		List<Map<String,String>> items = new ArrayList<Map<String,String>>();
		// getDataCount is evaluated again on each pass, but nothing in the loop changes carordnum,
		// so the bound stays fixed.
		for(int i = 0;i<this.getDataCount();i++){
			Map<String,String> item = new HashMap<String,String>();
			// Each put copies element i of one column into the row under that column's key. Every
			// row ends with 33 entries because all the keys are distinct.
			item.put(CARORDNUM, this.carordnum[i]);
			item.put(ORDERNUM, this.ordernum[i]);
			item.put(TYPE, this.type[i]);
			item.put(LOADAY, this.loaday[i]);
			item.put(LOACITYT, this.loacity[i]);
			item.put(DOWDAY, this.dowday[i]);
			item.put(DOWCITY, this.dowcity[i]);
			item.put(CARTON, this.carton[i]);
			item.put(CARTYPE, this.cartype[i]);
			item.put(CARQUANTITY, this.carquantity[i]);
			item.put(LOADTYPE, this.loadtype[i]);
			item.put(OW_NUM, this.ow_num[i]);
			item.put(OW_NAME, this.ow_name[i]);
			item.put(CW_NUM, this.cw_num[i]);
			item.put(CW_NAME, this.cw_name[i]);
			item.put(CW_PHONE, this.cw_phone[i]);
			item.put(CW_CARTYPE, this.cw_cartype[i]);
			item.put(CW_CARTON, this.cw_carton[i]);
			item.put(PAYMENT, this.payment[i]);
			item.put(PAY, this.pay[i]);
			item.put(FEE, this.fee[i]);
			item.put(INVOICE, this.invoice[i]);
			item.put(CREDITOR, this.creditor[i]);
			item.put(CARRYTRANSFORM, this.carrytransform[i]);
			item.put(INFO, this.info[i]);
			item.put(WEIGHT, this.weight[i]);
			item.put(CARRYQUANTITY, this.carryquantity[i]);
			item.put(CARRYCAPACITY, this.carrycapacity[i]);
			item.put(REGDATE, this.regdate[i]);
			item.put(STATE, this.state[i]);
			item.put(ETC, this.etc[i]);
			item.put(CHK1_DATE, this.chk1_date[i]);
			item.put(CHK2_DATE, this.chk2_date[i]);
			items.add(item);
		}
		return items;
		
	}
	
	
}
