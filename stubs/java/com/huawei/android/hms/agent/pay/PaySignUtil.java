// Stand-in for HMS's PaySignUtil: real SHA256withRSA over an object's fields (see HMSAgent).
package com.huawei.android.hms.agent.pay;

import android.util.Base64;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

public class PaySignUtil {

    /** Signs with a Base64 PKCS#8 RSA key; null when the key is unusable. */
    public static String calculateSignString(Object request, String privateKey) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
            signature.update(content(request));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the sign field signs the other fields, under a Base64 X.509 RSA key. */
    public static boolean checkSign(Object result, String publicKey) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            signature.update(content(result));
            Field sign = result.getClass().getDeclaredField("sign");
            sign.setAccessible(true);
            return signature.verify(Base64.decode((String) sign.get(result), Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /** The non-null fields but sign, sorted, as name=value joined by &. */
    static byte[] content(Object o) throws IllegalAccessException {
        Map<String, Object> values = new TreeMap<String, Object>();
        for (Field field : o.getClass().getDeclaredFields()) {
            if (!field.isSynthetic() && !Modifier.isStatic(field.getModifiers()) && !"sign".equals(field.getName())) {
                field.setAccessible(true);
                if (field.get(o) != null) {
                    values.put(field.getName(), field.get(o));
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
