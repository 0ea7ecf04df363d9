/*
 * Account bean for email, password and name, each null until set. Intent_DTO copies only the email
 * and name from it.
 */
package net.quavavo.pinManager2.dto;

public class User_DTO {
	private String email;
	private String password;
	private String name;

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
