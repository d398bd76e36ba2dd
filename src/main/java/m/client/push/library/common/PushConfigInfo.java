/*
 * Holds the push client's configuration as a serializable set of strings and flags. Values are
 * written and read one at a time through paired accessors, with no checking or parsing. Some
 * fields start with defaults while the rest stay null until set, so callers must handle null.
 */
package m.client.push.library.common;

import java.io.Serializable;

public class PushConfigInfo implements Serializable {

	/**
	 * A fixed serial id lets stored instances deserialize with this class while the fields stay
	 * compatible; changing field types without changing it breaks reading old data.
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * With these initializers, a fresh instance reports device type "mobile", policy "user" and
	 * version "3.6". Fields without an initializer return null until their setter runs.
	 */
	private String				mDeviceType								= "mobile";
	private String				mPushType;
	private String				mPropertyPushType;
	private String				mPage;
	private String				mPushLog;
	/**
	 * Starts as an empty string rather than null, so string methods can be called on it without a
	 * null check; the same holds for the customer code and the security indexes.
	 */
	private String				mUpnsServiceType						= "";

	private String				mReceiverServerUrl;
	private String				mReceiveConfirmType;
	private String				mLogServerUrl;

	private String				mVersion								= "3.6";

	private String				mAgentPackageName;
	private String				mUpnsClassPath;
	private String				mAgentApkName;
	private String				mUpnsServerUrl;
	private String				mGcmSenderId;
	/**
	 * Held as text and never converted here, so a non-numeric value only fails where a caller
	 * parses it; the same goes for mTimeout.
	 */
	private String				mUpnsRestartInterval;

	private String				mCustomerCode							= "";
	private String				mServerPolicy							= "user";
	private String				mTimeout;

	/**
	 * The string and the boolean flag below are independent: setting one never changes the other.
	 */
	private String				mSecurityIndexes						= "";
	private boolean				mIsSecurityIndexes						= false;
	private boolean				mUsePermission							= false;

	/**
	 * Guests are allowed unless setAllowGuest(false) is called.
	 */
	private boolean				mAllowGuest								= true;

	/**
	 * Both flags default to false and are read through getIsDataEnc and getIsFileLog.
	 */
	private boolean				mIsData_Enc                             = false;

	private boolean             mIsFileLog                              = false;

	public void setFileLog(boolean enable)
	{
		mIsFileLog = enable;
	}

	public boolean getIsFileLog()
	{
		return mIsFileLog;
	}

	public void setDataEnc(boolean enc)
	{
		mIsData_Enc = enc;
	}

	public boolean getIsDataEnc()
	{
		return mIsData_Enc;
	}

	public boolean getIsSecurityIndexes() {
		return mIsSecurityIndexes;
	}

	public void setIsSecurityIndexes(boolean isSecurityIndexes) {
		this.mIsSecurityIndexes = isSecurityIndexes;
	}

	public boolean getAllowGuest() {
		return mAllowGuest;
	}

	public void setAllowGuest(boolean allowGuest) {
		this.mAllowGuest = allowGuest;
	}

	public String getSecurityIndexes() {
		return mSecurityIndexes;
	}

	public void setSecurityIndexes(String securityIndexes) {
		this.mSecurityIndexes = securityIndexes;
	}

	public String getDeviceType() {
		return mDeviceType;
	}

	public void setDeviceType(String deviceType) {
		this.mDeviceType = deviceType;
	}

	public String getPushType() {
		return mPushType;
	}

	public void setPushType(String pushType) {
		this.mPushType = pushType;
	}

	public String getPropertyPushType() {
		return mPropertyPushType;
	}

	public void setPropertyPushType(String propertyPushType) {
		this.mPropertyPushType = propertyPushType;
	}

	public String getPushLog() {
		return mPushLog;
	}

	public void setPushLog(String pushLog) {
		this.mPushLog = pushLog;
	}

	public String getAgentPackageName() {
		return mAgentPackageName;
	}

	public void setAgentPackageName(String agentPackageName) {
		this.mAgentPackageName = agentPackageName;
	}

	public String getUpnsClassPath() {
		return mUpnsClassPath;
	}

	public void setUpnsClassPath(String upnsClassPath) {
		this.mUpnsClassPath = upnsClassPath;
	}

	public String getAgentApkName() {
		return mAgentApkName;
	}

	public void setAgentApkName(String agentApkName) {
		this.mAgentApkName = agentApkName;
	}

	public String getUpnsServiceType() {
		return mUpnsServiceType;
	}

	public void setUpnsServiceType(String upnsServiceType) {
		this.mUpnsServiceType = upnsServiceType;
	}

	public String getReceiverServerUrl() {
		return mReceiverServerUrl;
	}

	public void setReceiverServerUrl(String receiverServerUrl) {
		this.mReceiverServerUrl = receiverServerUrl;
	}

	public String getUpnsServerUrl() {
		return mUpnsServerUrl;
	}

	public void setLogServerUrl(String logServerUrl) {
		this.mLogServerUrl = logServerUrl;
	}

	public String getLogServerUrl() {
		return mLogServerUrl;
	}

	/**
	 * Writes the value that getUpnsServerUrl returns, even though it sits between the log server
	 * accessors.
	 */
	public void setUpnsServerUrl(String upnsServerUrl) {
		this.mUpnsServerUrl = upnsServerUrl;
	}

	public String getGcmSenderId() {
		return mGcmSenderId;
	}

	public void setGcmSenderId(String GcmSenderId) {
		this.mGcmSenderId = GcmSenderId;
	}

	public String getUpnsRestartInterval() {
		return mUpnsRestartInterval;
	}

	public void setUpnsRestartInterval(String restartInterval) {
		this.mUpnsRestartInterval = restartInterval;
	}

	/**
	 * The accessor is named for the push page but reads and writes mPage.
	 */
	public String getPushPage() {
		return mPage;
	}

	public void setPushPage(String page) {
		this.mPage = page;
	}

	public String getReceiveConfirmType() {
		return mReceiveConfirmType;
	}

	public void setReceiveConfirmType(String confirmType) {
		this.mReceiveConfirmType = confirmType;
	}

	public String getTimeout() {
		return mTimeout;
	}

	public void setTimeout(String timeout) {
		this.mTimeout = timeout;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		this.mVersion = version;
	}

	public String getCustomerCode() {
		return mCustomerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.mCustomerCode = customerCode;
	}

	public String getServerPolicy() {
		return mServerPolicy;
	}

	public void setServerPolicy(String serverPolicy) {
		this.mServerPolicy = serverPolicy;
	}

	/**
	 * Returns the flag set by setUsePermission, whose parameter is named allowPermission; it
	 * defaults to false.
	 */
	public boolean usePermission() {
		return mUsePermission;
	}

	public void setUsePermission(boolean allowPermission) {
		this.mUsePermission = allowPermission;
	}
}
