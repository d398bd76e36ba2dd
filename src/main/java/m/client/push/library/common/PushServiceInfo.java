package m.client.push.library.common;

/**
 * What a service (and user) registration sends: user id and name, app and device, the push network
 * (PNSID) and its token (PSID).
 */
public class PushServiceInfo {
	/**
	 * Every field starts null and setters store values unchecked, so readers must allow null for
	 * anything not yet set.
	 */
	private String	mCuid;
	private String	mCname;
	private String	mAppId;
	private String	mDeviceId;
	private String	mPhoneNum;
	private String	mPnsid;
	private String	mPsid;

	public String getCuid() {
		return mCuid;
	}

	public void setCuid(String cuid) {
		this.mCuid = cuid;
	}

	public String getCname() {
		return mCname;
	}

	public void setCname(String cname) {
		this.mCname = cname;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		this.mAppId = appId;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}

	public String getPhoneNum() {
		return mPhoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.mPhoneNum = phoneNum;
	}

	public String getPnsid() {
		return mPnsid;
	}

	public void setPnsid(String pnsid) {
		this.mPnsid = pnsid;
	}

	public String getPsid() {
		return mPsid;
	}

	public void setPsid(String psid) {
		this.mPsid = psid;
	}
}
