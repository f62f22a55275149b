/*
 * Holds one cargo record as plain string fields. The fields are filled either one by one through
 * setters or all at once from a map keyed by the CargoObject constants. Those are the same keys
 * CargoObject.getDataList uses for each row it builds. Dates, counts and amounts are all kept as
 * text. Only ordernum is changed on the way out, by its getter.
 */
package com.ctc.objects;

import java.util.Map;

public class CargoItem {
	
	/**
	 * Each of the 33 fields matches one CargoObject key of the same name, except loacity, whose
	 * key constant is LOACITYT. All fields stay null until they are set.
	 */
	private String etc;
	private String carordnum;
	private String ordernum;
	private String type;
	private String loaday;
	private String loacity;
	private String dowday;
	private String dowcity;
	private String carton;
	private String cartype;
	private String carquantity;
	private String loadtype;
	private String ow_num;
	private String ow_name;
	private String cw_num;
	private String cw_name;
	private String cw_phone;
	private String cw_cartype;
	private String cw_carton;
	private String payment;
	private String pay;
	private String fee;
	private String invoice;
	private String creditor;
	private String carrytransform;
	private String info;
	private String weight;
	private String carryquantity;
	private String carrycapacity;
	private String regdate;
	private String state;
	private String chk1_date;
	private String chk2_date;
	
	/**
	 * Leaves every field null; callers fill it through the setters.
	 */
	public CargoItem(){
		
	}
	
	/**
	 * The map must not be null, since get is called on it directly. A key that is missing from the
	 * map leaves its field null, not empty. Values are stored as given, with no trimming or
	 * conversion.
	 */
	public CargoItem(Map<String,String> item){
		this.carordnum = item.get(CargoObject.CARORDNUM);
		this.ordernum = item.get(CargoObject.ORDERNUM);
		this.type =  item.get(CargoObject.TYPE);
		this.loaday =  item.get(CargoObject.LOADAY);
		// The constant for this key is spelled LOACITYT but holds "loacity", so rows from
		// CargoObject.getDataList still land in this field.
		this.loacity =  item.get(CargoObject.LOACITYT);
		this.dowday = item.get(CargoObject.DOWDAY);
		this.dowcity = item.get(CargoObject.DOWCITY);
		this.carton = item.get(CargoObject.CARTON);
		this.cartype = item.get(CargoObject.CARTYPE);
		this.carquantity = item.get(CargoObject.CARQUANTITY);
		this.loadtype = item.get(CargoObject.LOADTYPE);
		this.ow_num = item.get(CargoObject.OW_NUM);
		this.ow_name = item.get(CargoObject.OW_NAME);
		this.cw_num = item.get(CargoObject.CW_NUM);
		this.cw_name = item.get(CargoObject.CW_NAME);
		this.cw_phone = item.get(CargoObject.CW_PHONE);
		this.cw_cartype = item.get(CargoObject.CW_CARTYPE);
		this.cw_carton = item.get(CargoObject.CW_CARTON);
		this.payment = item.get(CargoObject.PAYMENT);
		this.pay = item.get(CargoObject.PAY);
		this.fee = item.get(CargoObject.FEE);
		this.invoice = item.get(CargoObject.INVOICE);
		this.creditor = item.get(CargoObject.CREDITOR);
		this.carrytransform = item.get(CargoObject.CARRYTRANSFORM);
		this.info = item.get(CargoObject.INFO);
		this.weight = item.get(CargoObject.WEIGHT);
		this.carryquantity = item.get(CargoObject.CARRYQUANTITY);
		this.carrycapacity = item.get(CargoObject.CARRYCAPACITY);
		this.regdate = item.get(CargoObject.REGDATE);
		this.state = item.get(CargoObject.STATE);
		// Goes through setEtc rather than a direct assignment; setEtc only stores the value, so
		// the effect is the same. Changing setEtc also changes how rows are loaded.
		this.setEtc(item.get(CargoObject.ETC));
		this.chk1_date = item.get(CargoObject.CHK1_DATE);
		this.chk2_date = item.get(CargoObject.CHK2_DATE);
	}

	public String getCarordnum() {
		return carordnum;
	}

	public void setCarordnum(String carordnum) {
		this.carordnum = carordnum;
	}

	/**
	 * Normalises on read and writes the result back, so later calls also return "0". Null, "" or
	 * any one-character value such as "7" becomes "0", while "12" is returned unchanged. Only the
	 * length is checked, not whether the text is numeric.
	 */
	public String getOrdernum() {
		if(ordernum == null || ordernum.length()<2)
			ordernum = "0";
		return ordernum;
	}

	/**
	 * Stores the value as given; the "0" fallback is applied only the next time getOrdernum is
	 * called.
	 */
	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLoaday() {
		return loaday;
	}

	public void setLoaday(String loaday) {
		this.loaday = loaday;
	}

	public String getLoacity() {
		return loacity;
	}

	public void setLoacity(String loacity) {
		this.loacity = loacity;
	}

	public String getDowday() {
		return dowday;
	}

	public void setDowday(String dowday) {
		this.dowday = dowday;
	}

	public String getDowcity() {
		return dowcity;
	}

	public void setDowcity(String dowcity) {
		this.dowcity = dowcity;
	}

	public String getCarton() {
		return carton;
	}

	public void setCarton(String carton) {
		this.carton = carton;
	}

	public String getCartype() {
		return cartype;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}

	public String getCarquantity() {
		return carquantity;
	}

	public void setCarquantity(String carquantity) {
		this.carquantity = carquantity;
	}

	public String getLoadtype() {
		return loadtype;
	}

	public void setLoadtype(String loadtype) {
		this.loadtype = loadtype;
	}

	public String getOw_num() {
		return ow_num;
	}

	public void setOw_num(String ow_num) {
		this.ow_num = ow_num;
	}

	public String getOw_name() {
		return ow_name;
	}

	public void setOw_name(String ow_name) {
		this.ow_name = ow_name;
	}

	public String getCw_num() {
		return cw_num;
	}
	
	
	/**
	 * The two check dates are plain text fields like the rest, filled from the CHK1_DATE and
	 * CHK2_DATE keys by the map constructor.
	 */
	public String getChk1_date() {
		return chk1_date;
	}

	public void setChk1_date(String chk1_date) {
		this.chk1_date = chk1_date;
	}

	public String getChk2_date() {
		return chk2_date;
	}

	public void setChk2_date(String chk2_date) {
		this.chk2_date = chk2_date;
	}

	public void setCw_num(String cw_num) {
		this.cw_num = cw_num;
	}

	public String getCw_name() {
		return cw_name;
	}

	public void setCw_name(String cw_name) {
		this.cw_name = cw_name;
	}

	public String getCw_phone() {
		return cw_phone;
	}

	public void setCw_phone(String cw_phone) {
		this.cw_phone = cw_phone;
	}

	public String getCw_cartype() {
		return cw_cartype;
	}

	public void setCw_cartype(String cw_cartype) {
		this.cw_cartype = cw_cartype;
	}

	public String getCw_carton() {
		return cw_carton;
	}

	public void setCw_carton(String cw_carton) {
		this.cw_carton = cw_carton;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getInvoice() {
		return invoice;
	}

	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}

	public String getCreditor() {
		return creditor;
	}

	public void setCreditor(String creditor) {
		this.creditor = creditor;
	}

	public String getCarrytransform() {
		return carrytransform;
	}

	public void setCarrytransform(String carrytransform) {
		this.carrytransform = carrytransform;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getCarryquantity() {
		return carryquantity;
	}

	public void setCarryquantity(String carryquantity) {
		this.carryquantity = carryquantity;
	}

	public String getCarrycapacity() {
		return carrycapacity;
	}

	public void setCarrycapacity(String carrycapacity) {
		this.carrycapacity = carrycapacity;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getEtc() {
		return etc;
	}

	public void setEtc(String etc) {
		this.etc = etc;
	}




}
