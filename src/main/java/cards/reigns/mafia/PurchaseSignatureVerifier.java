package cards.reigns.mafia;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Play purchase: the signature (Base64) must be a SHA1withRSA signature of the purchase's
 * original JSON under the publisher's X.509 RSA public key (Base64).
 */
public class PurchaseSignatureVerifier {

    /**
     * @return true only when the signature verifies; false for an empty key, data or signature,
     * or for a signature that does not verify.
     * @throws IOException when the key can't be decoded.
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) throws IOException {
        // Empty input is answered false before any decoding, so an empty key gives false rather
        // than the IOException a malformed key raises.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }

        PublicKey key;
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            // The decoded bytes must be a DER X.509 public key; anything else throws
            // InvalidKeySpecException, a GeneralSecurityException.
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // A bad key is an error for the caller, while a bad signature below is only a false
            // result.
            throw new IOException("Invalid key specification: " + e);
        }

        try {
            // Malformed Base64 throws IllegalArgumentException here, which ends in false.
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(key);
            // The check runs over these exact UTF-8 bytes, so the JSON must reach this method
            // unchanged; reformatting it makes the signature fail.
            signatureAlgorithm.update(signedData.getBytes(StandardCharsets.UTF_8));
            return signatureAlgorithm.verify(signatureBytes);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return false;
        }
    }
}
