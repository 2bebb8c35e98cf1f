/*
 * Keeps one process-wide ClientData in memory and mirrors it to the private SharedPreferences file
 * "PinkFloidDataFile". The first getInstance call builds the singleton and loads every stored key
 * into the shared ClientData, with defaults for missing keys. Later getters read only that
 * in-memory copy. Each save or set method updates the memory field first and then writes its key
 * with commit(), so memory and file agree as long as changes go through this class.
 */
package com.ralnelix.in.photostream.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ClientDataManager {
	/**
	 * Static, so every caller of getInstance sees the same object. It also outlives the instance
	 * field below.
	 */
	private static ClientData clientData;
	private static ClientDataManager clientDataManagerInstance = null;

	/**
	 * Creates the holder only if none exists yet, then overwrites its fields from storage. Without
	 * the creation step, every setter in readClientDataFromSystem would hit a null reference.
	 */
	private ClientDataManager(Context context) {
		if (clientData == null) {
			clientData = new ClientData();
		}

		readClientDataFromSystem(context);
	}

	/*
	 * method to read Client Data from file
	 */

	private void readClientDataFromSystem(Context context) {
		// Missing string keys load as null and missing flags as false. The two colours default to
		// "WHITE_BACKGROUND" and the usage count to 0. So after this method, numberOfTimesUsed,
		// isRated and both download flags are never null.
		SharedPreferences settings = context.getSharedPreferences(
				"PinkFloidDataFile", Context.MODE_PRIVATE);
		clientData.setAuthenticationToken(settings.getString(
				"AUTH_TOKEN", null));
		clientData.setNsid(settings.getString("USER_NSID", null));
		clientData.setUploadFolderPath(settings.getString(
				"UPLOAD_FOLDER_PATH", null));
		clientData.setUserName(settings.getString("username",
				null));
		clientData.setTermsAndConditionAcceptance(settings.getString(
				"TERMS_AND_CONDITION_ACCEPTANCE", null));
		clientData.setAllPhotosDownloaded(settings.getBoolean(
				"FIRST_TIME_LOAD_PHOTOS", false));
		clientData.setAllContactsDownloaded(settings.getBoolean(
				"FIRST_TIME_LOAD_CONTACTS", false));
		clientData
				.setRealName(settings.getString("REALNAME_FIELD", null));
		clientData.setUserLocation(settings.getString("LOCATION_FIELD",
				null));
		clientData.setMySelectedBackGroundColor(settings.getString(
				"MY_SELECTED_BACKGROUND_COLOR",
				"WHITE_BACKGROUND"));
		clientData.setContactsSelectedBackGroundColor(settings.getString(
				"CONTACTS_SELECTED_BACKGROUND_COLOR",
				"WHITE_BACKGROUND"));
		clientData.setIsRated(settings
				.getBoolean("IS_RATED", false));
		clientData.setNumberOfTimesUsed(settings.getInt(
				"NUMBER_OF_TIMES_USED", 0));

	}

	/**
	 * Lazily builds the singleton on the first call, and only that call's Context is used for
	 * reading storage. Later calls ignore their Context argument for loading.
	 */
	public static ClientDataManager getInstance(Context context) {
		if (clientDataManagerInstance == null) {
			clientDataManagerInstance = new ClientDataManager(context);
		}
		return clientDataManagerInstance;

	}

	public String getUserName() {
		return clientData.getUserName();
	}
	
	public Integer getNumberOfTimesUsed(){
		return clientData.getNumberOfTimesUsed();
	}
	
	public Boolean isRated(){
		return clientData.getIsRated();
	}

	public String getRealName() {
		return clientData.getRealName();
	}

	public String getUserLocation() {
		return clientData.getUserLocation();
	}

	public Boolean havePhotosBeenLoadedCompletely() {
		return clientData.getAllPhotosDownloaded();
	}

	public Boolean haveContactsBeenLoadedCompletely() {
		return clientData.getAllContactsDownloaded();
	}

	public String getAuthToken() {
		return clientData.getAuthenticationToken();

	}
	
	public String getMySelectedBackgroundColor(){
		return clientData.getMySelectedBackGroundColor();
	}
	
	public String getContactsSelectedBackgroundColor(){
		return clientData.getContactsSelectedBackGroundColor();
	}

	public String getUserNSID() {
		return clientData.getNsid();
	}

	public String getUploadFolderPath() {
		return clientData.getUploadFolderPath();
	}

	public String getTermsAndConditionAcceptance() {
		return clientData.getTermsAndConditionAcceptance();

	}

	/**
	 * Copies only username, token, nsid, location and real name from the given object. Its colour,
	 * flag, counter and terms fields are ignored.
	 */
	public void saveAuthenticationDetails(ClientData authClientData,
			Context context) {
		clientData.setUserName(authClientData.getUserName());
		clientData.setAuthenticationToken(authClientData
				.getAuthenticationToken());
		clientData.setNsid(authClientData.getNsid());
		clientData.setUserLocation(authClientData.getUserLocation());
		clientData.setRealName(authClientData.getRealName());
		storeClientDataToSystem(context);
	}

	/**
	 * Writes exactly the five keys that saveAuthenticationDetails copied, leaving every other key
	 * in the file as it was.
	 */
	private void storeClientDataToSystem(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"PinkFloidDataFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("username", clientData.getUserName());
		editor.putString("AUTH_TOKEN",
				clientData.getAuthenticationToken());
		editor.putString("USER_NSID", clientData.getNsid());
		editor.putString("REALNAME_FIELD", clientData.getRealName());
		editor.putString("LOCATION_FIELD",
				clientData.getUserLocation());
		// commit() writes to disk before returning, so the values are stored once this method
		// ends.
		editor.commit();
	}

	public void saveAuthToken(String authenticationToken, Context context) {
		clientData.setAuthenticationToken(authenticationToken);
		SharedPreferences settings = context.getSharedPreferences(
				"PinkFloidDataFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("AUTH_TOKEN", authenticationToken);
		editor.commit();
	}

	/**
	 * Reads the in-memory count, which loading guarantees is not null, and stores count plus one
	 * in both places. For example, 3 becomes 4 in memory and under "NUMBER_OF_TIMES_USED".
	 */
	public void incrementUsageCounter(Context context) {
		int currentUsageCount = clientData.getNumberOfTimesUsed();
		clientData.setNumberOfTimesUsed(currentUsageCount+1);
		SharedPreferences settings = context.getSharedPreferences(
				"PinkFloidDataFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("NUMBER_OF_TIMES_USED", currentUsageCount+1);
		editor.commit();
	}
	/**
	 * Only ever sets the rated flag to true; no method here clears it.
	 */
	public void setAppRatingDone(Context context) {
		clientData.setIsRated(new Boolean(true));
		SharedPreferences settings = context.getSharedPreferences(
				"PinkFloidDataFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("IS_RATED", new Boolean(true));
		editor.commit();
	}

	
	public void saveRealName(String realName, Context context) {
		clientData.setRealName(realName);
		SharedPreferences settings = context.getSharedPreferences(
				"PinkFloidDataFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("REALNAME_FIELD", realName);
		editor.commit();
	}
	
	public void saveMySelectedBackgroundColor(String backGroundColor,Context context) {
		clientData.setMySelectedBackGroundColor(backGroundColor);
		SharedPreferences settings = context.getSharedPreferences(
				"PinkFloidDataFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("MY_SELECTED_BACKGROUND_COLOR", backGroundColor);
		editor.commit();
	}
	
	public void saveContactsSelectedBackgroundColor(String backGroundColor,Context context) {
		clientData.setContactsSelectedBackGroundColor(backGroundColor);
		SharedPreferences settings = context.getSharedPreferences(
				"PinkFloidDataFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("CONTACTS_SELECTED_BACKGROUND_COLOR", backGroundColor);
		editor.commit();
	}



	public void saveUserLocation(String userLocation, Context context) {
		clientData.setUserLocation(userLocation);
		SharedPreferences settings = context.getSharedPreferences(
				"PinkFloidDataFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("LOCATION_FIELD", userLocation);
		editor.commit();
	}

	public void saveUserName(String userName, Context context) {
		clientData.setUserName(userName);
		SharedPreferences settings = context.getSharedPreferences(
				"PinkFloidDataFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("username", userName);
		editor.commit();
	}

	/**
	 * Unlike the contacts flag below, which can only become true, this flag can be set either way.
	 */
	public void setAppHasCompletedLoadingPhotos(Context context, boolean value) {
		clientData.setAllPhotosDownloaded(value);
		SharedPreferences settings = context.getSharedPreferences(
				"PinkFloidDataFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("FIRST_TIME_LOAD_PHOTOS", value);
		editor.commit();
	}

	public void setAppHasCompletedLoadingContacts(Context context) {
		clientData.setAllContactsDownloaded(true);
		SharedPreferences settings = context.getSharedPreferences(
				"PinkFloidDataFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("FIRST_TIME_LOAD_CONTACTS", true);
		editor.commit();
	}

	public void saveUserNSID(String userNSID, Context context) {
		clientData.setNsid(userNSID);
		SharedPreferences settings = context.getSharedPreferences(
				"PinkFloidDataFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("USER_NSID", userNSID);
		editor.commit();
	}

	public void saveUploadFolderPath(String uploadFolderPath, Context context) {
		clientData.setUploadFolderPath(uploadFolderPath);
		SharedPreferences settings = context.getSharedPreferences(
				"PinkFloidDataFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("UPLOAD_FOLDER_PATH", uploadFolderPath);
		editor.commit();
	}

	/**
	 * A non-null token counts as registered. The shared holder itself is returned, so a caller's
	 * setter calls change this manager's memory state without writing anything to storage.
	 */
	public ClientData getRegisteredUser() {
		if (clientData.getAuthenticationToken() != null) {
			return clientData;
		} else {
			return null;
		}
	}

	/**
	 * Stored as given, so a null argument leaves the key holding no string value.
	 */
	public void saveTermsAndConditionAcceptance(
			String termsAndConditionAcceptance, Context context) {
		clientData.setTermsAndConditionAcceptance(termsAndConditionAcceptance);
		SharedPreferences settings = context.getSharedPreferences(
				"PinkFloidDataFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("TERMS_AND_CONDITION_ACCEPTANCE",
				termsAndConditionAcceptance);
		editor.commit();

	}

}
