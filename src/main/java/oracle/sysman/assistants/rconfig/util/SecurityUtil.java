/*
 * Decrypts Base64 text that was encrypted with DES, using a key read from a file, and also decodes
 * plain Base64 text. decryptText calls getKey, which registers a JCE provider chosen by JVM vendor
 * and then has readKey build a SecretKey from the file's bytes. The text is then deciphered with
 * DES/ECB/PKCS5Padding and returned as UTF-8. getKey and decode return null on failure, while
 * decryptText lets its exceptions propagate.
 */
package oracle.sysman.assistants.rconfig.util;

import java.io.FileInputStream;
import java.security.Key;
import java.security.Provider;
import java.security.Security;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import oracle.ops.mgmt.trace.Trace;

import java.util.Base64;

public class SecurityUtil {
    public static final String decryptText(String  text, String keyFile, String algorithm, String provider) throws Exception {
        // A null algorithm defaults to "DES"; this value selects only the SecretKeyFactory in
        // readKey, since the cipher transformation below is fixed.
        if(algorithm == null) algorithm = "DES";
        //Create Key on the fly from stored file and decrypt text
        Key key = getKey(keyFile,algorithm);
        Cipher dcipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        dcipher.init(Cipher.DECRYPT_MODE, key);
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // wrapped input still decodes.
        byte[] dec = Base64.getMimeDecoder().decode(text);
        // doFinal removes the PKCS5 padding; a mismatched key or altered input typically fails
        // here with a padding exception.
        byte[] utf8 = dcipher.doFinal(dec);
        return new String(utf8,"UTF8");
    }
    
    private static final Key getKey(String keyFile, String algorithm) {
        try {
            // If this property is absent, startsWith throws and the outer catch makes getKey
            // return null.
            String jvmVendor = System.getProperty("java.vm.vendor");
            Trace.out("jvmVendor:"+jvmVendor);
            if(jvmVendor.startsWith("IBM")){
                try{
                    Class clz = Class.forName("com.ibm.crypto.provider.IBMJCE");
                    // addProvider leaves the list unchanged when a provider with the same name is
                    // already installed, so repeated calls don't add duplicates.
                    Security.addProvider((Provider)clz.newInstance());
                }catch(ClassNotFoundException e){
                    Trace.out("Exception during encoding:"+e);
                }catch(InstantiationException e){
                    Trace.out("Exception during encoding:"+e);
                }catch(IllegalAccessException e){
                    Trace.out("Exception during encoding:"+e);
                }
            }else{
                try{
                    Class clz = Class.forName("com.sun.crypto.provider.SunJCE");
                    Security.addProvider((Provider)clz.newInstance());
                }catch(ClassNotFoundException e){
                    Trace.out("Exception during encoding:"+e);
                }catch(InstantiationException e){
                    Trace.out("Exception during encoding:"+e);
                }catch(IllegalAccessException e){
                    Trace.out("Exception during encoding:"+e);
                }
            }
            return SecurityUtil.readKey(keyFile, algorithm);
        } catch(Exception e) {
            Trace.out("Exception during encoding:"+e);
        }
        return null;
    }
    
    private static Key readKey(String keyFile, String algorithm) throws Exception {
        FileInputStream fis = new FileInputStream(keyFile);
        // The key length comes from available() and is filled by one read. DESKeySpec uses the
        // first 8 bytes and throws if fewer than 8 are present.
        int kl = fis.available();
        byte[] kb = new byte[kl];
        fis.read(kb);
        fis.close();
        KeySpec keyspec = new DESKeySpec(kb);
        SecretKeyFactory kf = SecretKeyFactory.getInstance(algorithm);
        SecretKey ky = kf.generateSecret(keyspec);
        Trace.out("KeySpec Object Info: ");
        Trace.out("Saved File = " + keyFile);
        Trace.out("Length = " + kb.length);
        Trace.out("toString = " + keyspec.toString());
        Trace.out("SecretKey Object Info: ");
        Trace.out("Algorithm = " + ky.getAlgorithm());
        Trace.out("toString = " + ky.toString());
        return ky;
    }

    /**
     * decode uses the lenient MIME Base64 decoder
     *  to decode the text.
     */
    public static final String decode(String text) {
        try {
            // Malformed Base64, such as a bad final unit, throws here and makes decode return
            // null.
            byte[] dec = Base64.getMimeDecoder().decode(text);
            String str = new String(dec,"UTF8");
            Trace.out("Decode String length="+str.length());
            return str;
        } catch(Exception e) {
            Trace.out("Exception during encoding:"+e);
        }
        return null;
    }
}
