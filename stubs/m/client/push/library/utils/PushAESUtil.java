// Stand-in for the UPNS push client's PushAESUtil: keeps the push key (for "PBK" messages) AES-encrypted in push storage.
package m.client.push.library.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PushAESUtil {
	/** Push storage key of the encrypted push key. */
	public static final String		KEY_NAME	= "PUSH_PBK";
	private static PushAESUtil		sInstance;
	private final Context			mContext;
	private final SecretKeySpec		mKey;

	private PushAESUtil(Context context) throws Exception {
		mContext = context.getApplicationContext();
		byte[] digest = MessageDigest.getInstance("MD5").digest(mContext.getPackageName().getBytes(StandardCharsets.UTF_8));
		mKey = new SecretKeySpec(digest, "AES");
	}

	public static synchronized PushAESUtil getInstance(Context context) throws Exception {
		if (sInstance == null)
			sInstance = new PushAESUtil(context);
		return sInstance;
	}

	/** The stored key, encrypted (give it to decrypt). */
	public String getkey() {
		return PushUtils.getStringFromStorage(KEY_NAME, mContext);
	}

	public void setkey(String key) throws Exception {
		PushUtils.setStringToStorage(KEY_NAME, encrypt(key), mContext);
	}

	public String encrypt(String text) throws Exception {
		return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public String decrypt(String base64) throws Exception {
		return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
	}

	private byte[] crypt(int mode, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, mKey);
		return cipher.doFinal(data);
	}
}
