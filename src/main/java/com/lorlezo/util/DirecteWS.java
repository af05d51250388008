/*
 * Sends this app's REST calls through Volley. Each public method builds one request, queues it on
 * the queue from RequestController, and reports only through the GetServerResponse listener. The
 * listener gets the parsed JSON or null, a success flag, the server status code and a Defines
 * request-type constant. Calls are asynchronous, so each method returns before its listener fires.
 * Authenticated calls read the user token or profile from the private "USER_DATA" preferences and
 * send two headers derived from one client timestamp. Every callback dereferences the listener
 * without a null check, so it must be set before a response can arrive.
 */
package com.lorlezo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import com.lorlezo.dorrevex.Defines;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirecteWS {

    private final String URL_BASE="http://api.dictation.example/services/1.0/resources/";
    private Context context;
    /**
     * Shared by all instances; only getNextProgram assigns it, while the other methods fetch the
     * queue into a local each time.
     */
    private static RequestQueue requestQueue;

    private int type;

    private GetServerResponse onGetServerResponse;

    public void setOnGetServerResponse(GetServerResponse onGetServerResponse) {
        this.onGetServerResponse = onGetServerResponse;
    }

    public interface GetServerResponse{
        /**
         * On a network or Volley error, response is null, ok is false and servidorCode is -1;
         * requestType is one of the Defines WS_TYPE constants, so one listener can tell the calls
         * apart.
         */
        void onGetServerResponse(JSONObject response, boolean ok, int servidorCode, int requestType/*0=getSystemTime, 2=registerNewUser, 3=getNextProgram, 4=sendWordPost, 5=checkIfActiveProgram */);
    }

    public DirecteWS(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void testConnection(){
    }

    /**
     * Estimates the clock offset between this device and the server as the local send time minus
     * the server time, corrected by half the round trip on the assumption that request and reply
     * take equal time.
     */
    public void getSystemTime(){
        String url ="http://api.dictation.example/services/1.0/resources/date";


        // Captured before queueing, so the round trip measured in the listener includes queue wait
        // as well as network time.
        final Date d = new Date();
        Log.d("SYNC",String.valueOf(d.getTime()));

        long nowExacte = d.getTime();

        RequestQueue queue = RequestController.getInstance(context).getRequestQueue();

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {
            try {
                Date ahora = new Date();
                int timeUsed = (int)(ahora.getTime()-d.getTime());
                Log.d("TIME USED", "Tiempo transcurrido en la petición del tiempo al servidor: "+timeUsed+" millis");

                // Worked example: the request is sent at local 1,000,000 ms, the server reports
                // 999,400 and the reply arrives at 1,000,200. timeUsed is 200, the raw difference
                // is 600, and the corrected value is 600 + 100 = 700, so the device clock is about
                // 700 ms ahead. The halving is integer division, so a 201 ms trip adds 100.
                long difference = d.getTime()-Long.parseLong(response.getString("txt"));
                Log.d("TIME USED", "Diferencia sin corrección de tiempo de petición: "+difference);
                difference = difference+ (timeUsed/2);
                Log.d("TIME USED", "Diferencia con corrección de tiempo de petición: "+difference);

                // The listener gets a new object rather than the server reply: "txt" holds the
                // corrected offset in ms and "timeUsed" the round trip, while the status comes
                // from the reply's "st".
                JSONObject resultado = new JSONObject();
                resultado.put("txt",difference);
                resultado.put("timeUsed",timeUsed);

                Log.d("SYNC",String.valueOf(difference));
                onGetServerResponse.onGetServerResponse(resultado, true, Integer.parseInt(response.getString("st")), Defines.WS_TYPE_TIMESERVER);
            } catch (JSONException e) {
                e.printStackTrace();
                onGetServerResponse.onGetServerResponse(null, false, -1, Defines.WS_TYPE_TIMESERVER);
            }
            }
        },
        new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                printError(error.toString());
                onGetServerResponse.onGetServerResponse(null, false, -1, Defines.WS_TYPE_TIMESERVER);
            }
        }
        );
        queue.add(getRequest);
    }

    /**
     * Registers the profile stored in "USER_DATA". "any" must hold a numeric year and
     * "codiPoblacio" a numeric id, otherwise Integer.parseInt throws before any request is queued.
     * A missing "sexe" is sent as -1.
     */
    public void registerNewUser(){
        final SharedPreferences prefs = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);

        String any = prefs.getString("any", "");

        final Integer sexe = prefs.getInt("sexe", -1);
        final String codiPoblacio = prefs.getString("codiPoblacio","");

        Date date = new Date();

        int year = Integer.parseInt(any);

        date.setYear(year);
        date.setDate(1);
        date.setMonth(0);
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);

        // The birth date becomes midnight on 1 January of the stored year in the device's default
        // time zone, so only the year carries information; "1980" becomes the epoch millis of that
        // local instant.
        Date dateBirth = new GregorianCalendar(year, 0, 1).getTime();

        Date date1 = new Date();
        // auth1 is built from the profile fields and date1, and auth2 carries date1 as lowercase
        // hex millis (255 would give "ff"), so both headers refer to the same instant.
        final String auth1 = TokenValidator.buildRegisterToken(codiPoblacio,sexe, dateBirth.getTime(), date1);
        final String auth2 = Long.toHexString(date1.getTime());

        String url ="http://api.dictation.example/services/1.0/resources/user";

        JSONObject params = new JSONObject();
        try {
            params.putOpt("townshipId",Integer.parseInt(codiPoblacio));
            params.putOpt("gender",sexe);
            params.putOpt("birthDate",dateBirth.getTime());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue queue = RequestController.getInstance(context).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("TEST", response);
                        // A body that is not JSON or lacks an integer "st" is reported as a
                        // failure with null and -1, the same shape as a network error.
                        try {
                            JSONObject json = new JSONObject(response);
                            onGetServerResponse.onGetServerResponse(json, true, json.getInt("st"), Defines.WS_TYPE_REGISTER);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onGetServerResponse.onGetServerResponse(null, false, -1, Defines.WS_TYPE_REGISTER);
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onGetServerResponse.onGetServerResponse(null, false, -1, Defines.WS_TYPE_REGISTER);
                    }
                }
        )
        {
            // Volley form-encodes these strings as the POST body; gender is "-1" when unset and
            // birthDate is the decimal millis.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();

                params.put("townshipId",codiPoblacio);
                params.put("gender",""+String.valueOf(sexe));
                params.put("birthDate",""+dateBirth.getTime());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", auth1);
                headers.put("Authorization2", auth2);
                return headers;
            }
        };
        queue.add(postRequest);
    }


    /**
     * Fetches the next program with a GET whose userId query parameter is the stored "userToken",
     * appended as is without URL encoding; an empty token yields "?userId=". Authorization is the
     * md5 of the token followed by the decimal millis of d, so token "abc" at 12345 ms hashes
     * "abc12345". Authorization2 is the same millis in hex.
     */
    public void getNextProgram(){
        String url ="http://api.dictation.example/services/1.0/resources/program";

        final SharedPreferences prefs = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);

        final Date d = new Date();
        final String userId = prefs.getString("userToken", "");
        final String auth1 = TokenValidator.md5(userId + d.getTime());
        final String auth2 = Long.toHexString(d.getTime());

        url = url +"?userId="+userId;

        requestQueue = RequestController.getInstance(context).getRequestQueue();

        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        int codigo = 0;

                        JSONObject programa = null;
                        try {
                            programa = new JSONObject(response);
                            // The status passed here is always 0 because the reply's "st" is not
                            // read; the whole parsed body goes to the listener.
                            onGetServerResponse.onGetServerResponse(programa, true, codigo, Defines.WS_TYPE_NEXT_PROGRAM);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onGetServerResponse.onGetServerResponse(null, false, -1, Defines.WS_TYPE_NEXT_PROGRAM);
                    }
                }
        )
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", auth1);
                headers.put("Authorization2", auth2);
                return headers;
            }
        };
        requestQueue.add(postRequest);

    }


    /*
        sendWordPostTest: conexión usando Uri.encode
     */

    public void sendWordPostTest(String word){

        byte[] b = word.getBytes();

        try {
            new String(b,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Uri.encode percent-encodes the word for the query string: "a b" becomes "a%20b", and
        // non-ASCII letters become their UTF-8 escapes.
        String value =  Uri.encode(word);
        String url ="http://api.dictation.example/services/1.0/resources/word/test?value="+value;

        RequestQueue queue = RequestController.getInstance(context).getRequestQueue();


        final String wordTempp = word;

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject programa = new JSONObject();
                try {
                    String txt = response.getString("txt");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The listener always gets an empty object, ok true and status 0, whatever the
                // reply holds; only a Volley error reports failure.
                onGetServerResponse.onGetServerResponse(programa, true, 0, Defines.WS_TYPE_SEND_WORD);
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onGetServerResponse.onGetServerResponse(null, false, -1, Defines.WS_TYPE_SEND_WORD);
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("value",wordTempp);
                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Posts one dictated word for wordID as form fields userId, value and isWinning ("true" or
     * "false"). It authenticates with the same md5-of-token-plus-millis and hex-millis pair as
     * getNextProgram, but from its own timestamp d1.
     */
    public void sendWordPost(final int wordID, final String word, final boolean isWinning){

        Log.d("SEND WORD", "Word: "+word);
        final SharedPreferences prefs = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        final String userId = prefs.getString("userToken", "");
        String url ="http://api.dictation.example/services/1.0/resources/word/"+wordID;

        final Date d1 = new Date();
        final String auth1 = TokenValidator.md5(userId + d1.getTime());
        final String auth2 = Long.toHexString(d1.getTime());

        RequestQueue queue = RequestController.getInstance(context).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // response
                            int codigo = 0;
                            JSONObject programa = new JSONObject();
                            JSONObject jsonResponse = new JSONObject(response);
                            // Fallback: if "st" is missing, the status stays 0 and content stays
                            // an empty object; if "st" parses but "content" is missing, the status
                            // is kept and an empty object is passed.
                            try {
                                codigo = Integer.parseInt(jsonResponse.getString("st"));
                                programa = jsonResponse.getJSONObject("content");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("TEST SEND WORD", "Server response: "+response.toString());
                            onGetServerResponse.onGetServerResponse(programa, true, codigo, Defines.WS_TYPE_SEND_WORD);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onGetServerResponse.onGetServerResponse(null, false, -1, Defines.WS_TYPE_SEND_WORD);
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String>();

                params.put("userId",userId);
                params.put("value",word);
                params.put("isWinning",String.valueOf(isWinning));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", auth1);
                headers.put("Authorization2", auth2);
                return headers;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Unauthenticated GET; the whole reply is passed on with its "st" as the status, or 0 if "st"
     * is missing.
     */
    public void checkIfActiveProgram(){
        String url ="http://api.dictation.example/services/1.0/resources/program/active";
        RequestQueue queue = RequestController.getInstance(context).getRequestQueue();
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {
                // response
                int codigo = 0;

                JSONObject programa = new JSONObject();
                try {
                    codigo = Integer.parseInt(response.getString("st"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onGetServerResponse.onGetServerResponse(response, true, codigo, Defines.WS_TYPE_CHECK_PROGRAM);
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onGetServerResponse.onGetServerResponse(null, false, -1, Defines.WS_TYPE_CHECK_PROGRAM);
                    }
                }
        );
        queue.add(postRequest);
    }



    /**
     * Logs under the "TEST" tag; getSystemTime's error path calls it.
     */
    private void printError(String error){
        Log.d("TEST",error);
    }


}
