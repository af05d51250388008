/*
 * Keeps social login tokens in the private SharedPreferences file named com.lorlezo.dorrevex,
 * through one reader and one editor opened on that same file. Each setter commits at once, so the
 * getters see the value as soon as the setter returns. Twitter tokens are stored as two strings,
 * with -1 marking an absent value. The getFacebookAccessToken and getFacebookAccessExpires values
 * fall back to null and 0 when nothing is stored.
 */
package com.lorlezo.util;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

/**
 * Classe per gestionar el accessToken de Twitter i Facebook.
 */
public class SocialStatus {
    private SharedPreferences.Editor editor;   
    private SharedPreferences prefs;
    private Context context;

    /**
     * Constructor de la classe
     * @param cnt
     */
    public SocialStatus(Context cnt) {
        // inicialitzem les preferencies i el editor
        this.context = cnt;
        this.prefs = context.getSharedPreferences("com.lorlezo.dorrevex", Context.MODE_PRIVATE);
        this.editor = context.getSharedPreferences("com.lorlezo.dorrevex", Context.MODE_PRIVATE).edit();
    }

    /**
     * Guarda el token de twitter a {@link SharedPreferences}
     * @param accessToken twitter4j.auth.AccessToken
     */
    public void setTwitterAccessToken(AccessToken accessToken) {
        // accessToken must not be null; both parts are written before one commit, so they are
        // saved together.
        editor.putString("access-token", accessToken.getToken());
        editor.putString("access-token-secret", accessToken.getTokenSecret());
        editor.commit();
    }

    /**
     * Esborra l'accessToken de Twitter guardat a {@link SharedPreferences}
     */
    public AccessToken clearTwitterAccessToken() {
        // Writes the -1 marker rather than removing the keys, and getTwitterAccessToken reads that
        // marker as no token; this method always returns null.
        editor.putString("access-token", "-1");
        editor.putString("access-token-secret", "-1");
        editor.commit();
        return null;
    }

    /**
     * Retorna l'accessToken de Twitter
     * @return AccessToken
     */
    public AccessToken getTwitterAccessToken() {
        AccessToken accessToken = null;
        String token = prefs.getString("access-token", "-1");
        String tokensecret = prefs.getString("access-token-secret", "-1");
        // A token is rebuilt only when both keys hold something other than -1; if either part is
        // missing or cleared, the method returns null.
        if (!token.equalsIgnoreCase("-1") && !tokensecret.equalsIgnoreCase("-1")) {
            accessToken = new AccessToken(token, tokensecret);
        }
        return accessToken;
    }

    /**
     * Retorna el accessToken de Facebook guardat a {@link SharedPreferences} 
     * @return String
     */
    public String getFacebookAccessToken() {
        return prefs.getString("fb-access-token", null);
    }

    /**
     * Guardem el token de facebook
     * @param accessToken
     */
    public void setFacebookAccessToken(String accessToken) {
        editor.putString("fb-access-token", accessToken);
        editor.commit();
    }

    /**
     * Retornem el long generat per el token de facebook 
     * @return long
     */
    public long getFacebookAccessExpires() {
        return prefs.getLong("access_expires", 0);
    }

    /**
     * Guardem el long generat per el token de facebook 
     * @param expires
     */
    public void setFacebookAccessExpires(long expires) {
        editor.putLong("access_expires", expires);
        editor.commit();
    }

}
