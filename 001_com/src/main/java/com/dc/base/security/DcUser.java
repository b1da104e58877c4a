/*
 * Spring Security User extended with the user's id, organisation and area fields, free-form
 * attributes and a permission set. Role checks read the granted authorities passed to the
 * constructor, while permission checks read only the set given to setPermissions. The login
 * address and time are plain fields set from outside.
 */
package com.dc.base.security;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * The signed-in user as built by the application's UserDetailsService. Roles are its granted
 * authorities (with or without the ROLE_ prefix); permissions are the codes given to
 * setPermissions.
 */
public class DcUser extends User implements IDcUser {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String type;
	private Long orgId;
	private String orgCode;
	private String orgType;
	private String areaCode;
	private Long identityId;
	/**
	 * Returned directly by getAttrMap, so callers add or change attributes in place.
	 */
	private Map<String, Object> attrMap = new HashMap<String, Object>();
	/**
	 * Starts empty, so hasPermission is false for every code until setPermissions is called.
	 */
	private Set<String> permissions = new HashSet<String>();
	private String loginIp;
	private Date loginDate;

	public DcUser(String username, String password, Collection<? extends GrantedAuthority> authorities) {
		super(username, password, authorities);
	}

	public boolean hasPermission(String permissionCode) {
		return permissions.contains(permissionCode);
	}

	public boolean hasRole(String roleCode) {
		for (GrantedAuthority authority : getAuthorities()) {
			String a = authority.getAuthority();
			// Case-sensitive. "ADMIN" matches an authority of "ADMIN" or "ROLE_ADMIN", while
			// "ROLE_ADMIN" matches only "ROLE_ADMIN".
			if (a.equals(roleCode) || a.equals("ROLE_" + roleCode)) {
				return true;
			}
		}
		return false;
	}

	public void setPermissions(Collection<String> permissions) {
		// Copies into a new set, so later changes to the caller's collection are not seen. A null
		// argument throws NullPointerException.
		this.permissions = new HashSet<String>(permissions);
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	@Override
	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	@Override
	public String getOrgType() {
		return orgType;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	@Override
	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	@Override
	public Long getIdentityId() {
		return identityId;
	}

	public void setIdentityId(Long identityId) {
		this.identityId = identityId;
	}

	@Override
	public Map<String, Object> getAttrMap() {
		return attrMap;
	}

	public String getLoginIp() {
		return loginIp;
	}

	public void setLoginIp(String loginIp) {
		this.loginIp = loginIp;
	}

	public Date getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}

	@Override
	public String toString() {
		// Leaves out the password and the permissions.
		return "DcUser[id=" + id + ", username=" + getUsername() + ", name=" + name + ", areaCode=" + areaCode + "]";
	}
}
