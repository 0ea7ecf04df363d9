/*
 * Mutable bean for four account strings: email, pass, name and phone number. It has no
 * constructor, so every field stays null until its setter runs.
 */
package net.quavavo.pinManager2.dto;

public class Server_DTO {
	private String email;
	private String pass;
	private String name;
	private String phonenum;

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhonenum() {
		return phonenum;
	}
	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
}
