package net.quavavo.pinManager2.dto;

import java.io.Serializable;

/**
 * Carries the name and email of a User_DTO to InfoModifyActivity as the Intent extra "dto".
 */
public class Intent_DTO implements Serializable {
	private String email;
	private String name;

	public Intent_DTO(User_DTO dto) {
		this.email = dto.getEmail();
		this.name = dto.getName();
	}

	public String getEmail() {
		return email;
	}
	public String getName() {
		return name;
	}
}
