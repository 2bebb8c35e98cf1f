/*
 * Holds one user's session details and display preferences as plain mutable fields, each with a
 * getter and setter and no logic of its own. ClientDataManager fills one shared instance from
 * stored preferences and writes fields back key by key. In saveAuthenticationDetails it also reads
 * five fields from a caller-built instance.
 */
package com.ralnelix.in.photostream.util;

public class ClientData {
	
	/**
	 * Every field starts as null on a new instance, the Boolean and Integer ones included, until a
	 * setter runs.
	 */
	private String authenticationToken;
	private String nsid;
	private Boolean allPhotosDownloaded;
	private Boolean allContactsDownloaded;
	private String uploadFolderPath;
	private String userName;
	/**
	 * Kept as a String rather than a Boolean; ClientDataManager stores whatever text it is given
	 * under its own key.
	 */
	private String termsAndConditionAcceptance;
	private String userLocation;
	private String realName;
	/**
	 * When ClientDataManager loads this and the contacts colour below, a missing stored value
	 * becomes "WHITE_BACKGROUND", so neither is null after loading.
	 */
	private String mySelectedBackGroundColor;
	private String contactsSelectedBackGroundColor;
	/**
	 * Boxed, so incrementUsageCounter unboxes it and needs it set first. Loading supplies 0 when
	 * nothing is stored.
	 */
	private Integer numberOfTimesUsed;
	private Boolean isRated;

	/**
	 * Null on an instance built directly; false or true once ClientDataManager has loaded it.
	 */
	public Boolean getIsRated() {
		return isRated;
	}

	public void setIsRated(Boolean isRated) {
		this.isRated = isRated;
	}

	public Integer getNumberOfTimesUsed() {
		return numberOfTimesUsed;
	}

	public void setNumberOfTimesUsed(Integer appHasBeenUsed) {
		this.numberOfTimesUsed = appHasBeenUsed;
	}

	public String getContactsSelectedBackGroundColor() {
		return contactsSelectedBackGroundColor;
	}

	public void setContactsSelectedBackGroundColor(
			String contactsSelectedBackGroundColor) {
		this.contactsSelectedBackGroundColor = contactsSelectedBackGroundColor;
	}

	public String getMySelectedBackGroundColor() {
		return mySelectedBackGroundColor;
	}

	public void setMySelectedBackGroundColor(String selectedBackGroundColor) {
		this.mySelectedBackGroundColor = selectedBackGroundColor;
	}

	public String getUploadFolderPath() {
		return uploadFolderPath;
	}

	public void setUploadFolderPath(String uploadFolderPath) {
		this.uploadFolderPath = uploadFolderPath;
	}

	public String getUserLocation() {
		return userLocation;
	}

	public void setUserLocation(String userLocation) {
		this.userLocation = userLocation;
	}


	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	
	public Boolean getAllContactsDownloaded() {
		return allContactsDownloaded;
	}

	public void setAllContactsDownloaded(Boolean allContactsDownloaded) {
		this.allContactsDownloaded = allContactsDownloaded;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAuthenticationToken() {
		return authenticationToken;
	}

	public void setAuthenticationToken(String authenticationToken) {
		this.authenticationToken = authenticationToken;
	}

	public String getTermsAndConditionAcceptance() {
		return termsAndConditionAcceptance;
	}

	public void setTermsAndConditionAcceptance(
			String termsAndConditionAcceptance) {
		this.termsAndConditionAcceptance = termsAndConditionAcceptance;
	}

	public String getNsid() {
		return nsid;
	}

	public void setNsid(String nsid) {
		this.nsid = nsid;
	}

	public Boolean getAllPhotosDownloaded() {
		return allPhotosDownloaded;
	}

	public void setAllPhotosDownloaded(Boolean allPhotosDownloaded) {
		this.allPhotosDownloaded = allPhotosDownloaded;
	}

}
