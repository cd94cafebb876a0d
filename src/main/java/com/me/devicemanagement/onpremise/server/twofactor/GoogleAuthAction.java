package com.me.devicemanagement.onpremise.server.twofactor;

import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.net.URLEncoder;
import java.security.SecureRandom;

/**
 * A user's authenticator-app (TOTP) enrolment: the shared secret (user parameter
 * GOOGLE_AUTH_SECRET, made on first use, base32), its label, and the otpauth address a QR code
 * shows.
 */
public class GoogleAuthAction
{
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private final Long userId;

    public GoogleAuthAction(Long userId)
    {
        this.userId = userId;
    }

    public synchronized String getSecret() throws Exception
    {
        String secret = SyMUtil.getUserParameter(userId, "GOOGLE_AUTH_SECRET");
        if (secret == null) {
            // 20 bytes = 160 bits, which is exactly 32 base32 characters; no padding is needed,
            // since 160 divides by 5.
            byte[] bytes = new byte[20];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length * 8; i += 5) {
                int index = 0;
                for (int b = 0; b < 5; b++) {
                    int bit = i + b;
                    // Takes bits most significant first; bits past the end count as 0, which only
                    // matters when the bit length isn't a multiple of 5.
                    index = (index << 1) | (bit < bytes.length * 8 ? (bytes[bit / 8] >> (7 - bit % 8)) & 1 : 0);
                }
                sb.append(BASE32.charAt(index));
            }
            secret = sb.toString();
            SyMUtil.updateUserParameter(userId, "GOOGLE_AUTH_SECRET", secret);
        }
        return secret;
    }

    /** "server:user", the name the authenticator app shows. */
    public String getKeyLabel()
    {
        // An unknown user name gives "server:null".
        return SyMUtil.getServerName() + ":" + TwoFactorAction.getUserName(userId);
    }

    public String getQRBarPath() throws Exception
    {
        // The label is URL-encoded (":" becomes %3A, a space "+"); the base32 secret needs no
        // encoding.
        return "otpauth://totp/" + URLEncoder.encode(getKeyLabel(), "UTF-8") + "?secret=" + getSecret();
    }
}
