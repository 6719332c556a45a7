package app.privolin.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class security {

	/**
	 * Lower-case hex SHA-256 of the text's UTF-8 bytes.
	 */
	public String sha256(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The request key sent beside the timestamp: lower-case hex HMAC-SHA256 of the timestamp,
	 * keyed with globalInfo.PASSWORD_PROTECTOR.
	 */
	public String coding(String timestamp) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(globalInfo.getPASSWORD_PROTECTOR().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return toHex(mac.doFinal(timestamp.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

}
