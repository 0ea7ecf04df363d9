/*
 * Holds one in-app product's record as plain strings, with a getter and setter for each field and
 * no checks, so any parsing of prices, dates or the buy flag is left to callers.
 */
package net.quavavo.pinManager2.dto;

/**
 * No constructor sets anything, so every field starts null until its setter is called.
 */
public class Inapp_DTO {
	private String bookcode; // 도서코드
	/**
	 * Nothing enforces the Y/N values; any string, null included, is stored as given.
	 */
	private String buy; // 구매유무. Y.N
	/**
	 * Price and both dates are kept as text with no fixed format, so comparing or adding them
	 * needs parsing by the caller.
	 */
	private String price; // 가격.
	private String purchase_date; // 구매일
	private String exprie_date; // 종료기간.
	private String email;  // 이메일.
	private String list_img_path;  // 리스트보기 이미지.
	private String detail_img_path; // 상세보기이미지.
	private String inapp_id; //구글인 앱 키값.
	private String server_id; //서버 키값. (server_id)가 같은 인앱상품들을 모음으로 구성된. 
	
	public String getBuy() {
		return buy;
	}
	public void setBuy(String buy) {
		this.buy = buy;
	}
	public String getBookcode() {
		return bookcode;
	}
	public void setBookcode(String bookcode) {
		this.bookcode = bookcode;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getPurchase_date() {
		return purchase_date;
	}
	public void setPurchase_date(String purchase_date) {
		this.purchase_date = purchase_date;
	}
	/**
	 * The accessor names follow the field's exprie_date spelling, so callers must use
	 * getExprie_date and setExprie_date.
	 */
	public String getExprie_date() {
		return exprie_date;
	}
	public void setExprie_date(String exprie_date) {
		this.exprie_date = exprie_date;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getList_img_path() {
		return list_img_path;
	}
	public void setList_img_path(String list_img_path) {
		this.list_img_path = list_img_path;
	}
	public String getDetail_img_path() {
		return detail_img_path;
	}
	public void setDetail_img_path(String detail_img_path) {
		this.detail_img_path = detail_img_path;
	}
	public String getInapp_id() {
		return inapp_id;
	}
	public void setInapp_id(String inapp_id) {
		this.inapp_id = inapp_id;
	}
	public String getServer_id() {
		return server_id;
	}
	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}
	
	
}
