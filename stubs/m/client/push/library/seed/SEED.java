// Stand-in for the UPNS push client's SEED: SEED-128 (Bouncy Castle SEEDEngine), CBC, PKCS7 padding; key = UTF-8 bytes 0-15 of the key string, IV = bytes 16-31 (zero-filled when shorter).
package m.client.push.library.seed;

import android.util.Base64;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SEED {
	public static byte[] decryptFromBase64(String data, String key) throws Exception {
		byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32);
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SEEDEngine()));
		cipher.init(false, new ParametersWithIV(new KeyParameter(k, 0, 16), k, 16, 16));
		byte[] in = Base64.decode(data, Base64.DEFAULT);
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int len = cipher.processBytes(in, 0, in.length, out, 0);
		len += cipher.doFinal(out, len);
		return Arrays.copyOf(out, len);
	}
}
