/*
 * Builds and checks day-bound tokens, where a token is the hex MD5 of some user fields followed by
 * the current date formatted as yyyyMMdd. The validate methods rebuild the plain key for today,
 * hash it with md5 and compare it case-insensitively, throwing AuthorizationException on a
 * mismatch. A token is therefore accepted only on the calendar day it was made, in the default
 * time zone.
 */
package com.lorlezo.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* Classe TokenValidator per generar i validar tokens
* 
*/
public final class TokenValidator {

    private final static String format  = "yyyyMMdd";

    /**
     * Valida el token del registre
     * @param townId
     * @param gender
     * @param birthDate
     * @param token
     * @throws GranDictatException
     * @throws AuthorizationException
     */
    public static void validateRegisterToken(String townId, Integer gender , Long birthDate, String token) throws GranDictatException, AuthorizationException {
        // hem de comprovar si el token es el md5 del townId + gender + birthDate + current yyyyMMdd
        String key = buildRegisterToken(townId,gender,birthDate);
        if (!md5(key).equalsIgnoreCase(token)) throw new AuthorizationException();
    }

    /**
     * Creem el token de registre
     * @param townId
     * @param gender
     * @param birthDate
     * @return token
     */
    public static String buildRegisterToken(String townId, Integer gender, Long birthDate) {
        // Returns the unhashed key: townId T1, gender 2 and birthDate 5 give T125 followed by
        // today's yyyyMMdd text, and a null argument appears as the word null.
        return townId + gender + birthDate + new SimpleDateFormat(format).format(new Date());
    }

    /**
     * build token
     * @param townId
     * @param gender
     * @param birthDate
     * @param date
     * @return
     */
    public static String buildRegisterToken(String townId, Integer gender, Long birthDate, Date date) {
        // Unlike the three-argument version, this one appends the date's millisecond value instead
        // of the yyyyMMdd text, and it returns the hash rather than the plain key.
        String fecha = date.getTime()+"";
        return md5(townId + gender + birthDate + fecha);
    }

    /**
     * Creem el token de l'usuari
     * @param userId
     * @return
     */
    private static String buildToken(String userId) {
        return userId + new SimpleDateFormat(format).format(new Date());
    }

    /**
     * Validem el token
     * @param userId
     * @param token
     */
    public static void validateToken(String userId, String token) throws GranDictatException, AuthorizationException {
        // hem de comprovar si el token es el md5 del userId + current yyyyMMdd
        String key = buildToken(userId);
        if (!md5(key).equalsIgnoreCase(token)) throw new AuthorizationException();
    }

    /**
     * Calcula el hash MD5 en hexadecimal
     * @param token
     * @return
     */
    public static String md5(String token) {
        MessageDigest d;
        String s = null;
        try {
            d = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(TokenValidator.class.getName()).log(Level.SEVERE, null, ex);
            return s;
        }
        d.reset();
        // The bytes come from the platform default charset, so text beyond ASCII can hash
        // differently where that charset differs.
        d.update(token.getBytes());
        s = byteArrayToHexString(d.digest());
        return s;
    }

    private static String byteArrayToHexString(byte[] b) {

        int len = b.length;
        String data = new String();

        for (int i = 0; i < len; i++) {
            // Each byte becomes two hex digits, high nibble first; the & 0xf masks undo sign
            // extension, so byte -1 gives ff and 10 gives 0a, and a 16-byte digest gives 32
            // lowercase characters.
            data += Integer.toHexString((b[i] >> 4) & 0xf);
            data += Integer.toHexString(b[i] & 0xf);
        }

        return data;

    }

}
