/*
 * Sends one HTTP call through a Volley queue held by AppController and reports the outcome to an
 * INetworkGUI. request strips token and file-path keys from the caller's map into fields, then
 * picks a path by tag. Four tags build a multipart POST with one file part; any other tag builds a
 * form-encoded StringRequest with the given method. Both paths attach a Bearer header from the
 * stored token, use the same retry policy and deliver results through netowrkCallback or
 * netowrkErrorCallback.
 */
package co.quavidor.app.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class NetworkCommunicator implements INetworkCommunicator {

    private static final int requestTimeout = 60000;
    private INetworkGUI mINetworkGUIt;
    private int requestCode;
    /**
     * Passed to every success callback; nothing in this class assigns it, so callers receive 0
     * there.
     */
    private int statusCode=0;
    /**
     * Instance state kept between calls: a later request on the same object without accessToken or
     * a file key reuses the earlier value.
     */
    String access_Token="",picture="";

    /**
     * The requestCode is fixed per instance and echoed in success callbacks so the INetworkGUI can
     * tell its calls apart.
     */
    public NetworkCommunicator(INetworkGUI mINetworkGUIt, int requestCode) {
        this.mINetworkGUIt = mINetworkGUIt;
        this.requestCode = requestCode;
    }


    @Override
    public void request(String url, int method, String tag, final HashMap<String, String> params) {

        Log.i("voucher", "Request: url"+url);

        if(params!=null) {
            // only the keys are logged, the values may hold tokens or passwords
            Log.i("voucher", "Request: postvalues" + params.keySet().toString());
        }

        // The key is removed from the caller's own map, so the token travels only as a header and
        // never as a form field.
        if(params!=null && params.containsKey("accessToken")){
            access_Token = params.get("accessToken");
            params.remove("accessToken");
        }

        if(params!=null && params.containsKey("picture"))  {
            picture =  params.get("picture");
            params.remove("picture");
        }

        // receipt and signature also write into picture, so when several file keys are present the
        // last one checked, signature, is the one kept.
        if(params!=null && params.containsKey("receipt"))  {
            picture =  params.get("receipt");
            params.remove("receipt");
        }

        if(params!=null && params.containsKey("signature"))  {
            picture =  params.get("signature");
            params.remove("signature");
        }


        // Tags match ignoring case and tag must not be null; these four go multipart and always
        // use POST, whatever method was passed in.
        if(tag.equalsIgnoreCase("updatePODstatus")||tag.equalsIgnoreCase("updateProfileImage") || tag.equalsIgnoreCase("createprealert") || tag.equalsIgnoreCase("uploadReceipts")){

            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                    url, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    // The bytes are decoded with the platform default charset.
                    String resultResponse = new String(response.data);
                    Log.i("voucher", "Request: response"+response);
                    mINetworkGUIt.netowrkCallback(resultResponse,requestCode,statusCode);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Errors with no HTTP reply, such as a timeout, carry no networkResponse, so
                    // 500 is reported in their place.
                    int errorCode = error.networkResponse != null ? error.networkResponse.statusCode : 500;
                    Log.d("error", "onErrorResponse: "+errorCode);
                    mINetworkGUIt.netowrkErrorCallback(error.getMessage(),errorCode);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> files = new HashMap<>();
                    // Every branch but the last takes a substring from the last dot, so picture
                    // must contain a dot or StringIndexOutOfBoundsException is thrown;
                    // updateProfileImage falls through to the avatar part.
                    if(tag.equalsIgnoreCase("updatePODstatus")){
                        String extension = picture.substring(picture.lastIndexOf("."));
                        files.put("signature", new DataPart("file_" + System.currentTimeMillis() + ".jpg",AppController.getImagetoUpload(""+picture)));

                    }else if(tag.equalsIgnoreCase("createprealert")){
                        // extension already starts with the dot
                        String extension = picture.substring(picture.lastIndexOf("."));
                        // For a picture path ending in bill.pdf the part is named file_attachment
                        // followed by the current millis and .pdf.
                        files.put("receipt", new DataPart("file_attachment"+System.currentTimeMillis() + extension , AppController.getInstance().getByteArrayForUploading(""+picture)));
                    }else if(tag.equalsIgnoreCase("uploadReceipts")){
                        String extension = picture.substring(picture.lastIndexOf("."));
                        files.put("file", new DataPart("file_attachment"+System.currentTimeMillis() + extension , AppController.getInstance().getByteArrayForUploading(""+picture)));
                    }
                    else{
                        files.put("avatar", new DataPart("Profile_" + System.currentTimeMillis() + ".jpg",
                                AppController.getImagetoUpload(""+picture)
                        ));
                    }
                    return files;
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    return createBearercAuthHeader(access_Token);
                }
            };

            // Volley's DefaultRetryPolicy allows one retry and grows the timeout by timeout times
            // the multiplier, so the first try waits 60000 ms and the retry 120000 ms.
            multipartRequest.setRetryPolicy(
                    new DefaultRetryPolicy(requestTimeout, 1, 1.0f));

            // The tag is stored with the request so cancelRequest can later cancel it by the same
            // string.
            AppController.getInstance().addToRequestQueue(multipartRequest,tag);

        }else{

            StringRequest stringRequest = new StringRequest(method, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i("voucher", "Request: response"+response);
                            mINetworkGUIt.netowrkCallback(response,requestCode,statusCode);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Same fallback as the multipart path: 500 when no HTTP response came
                            // back.
                            if(error!=null&&error.networkResponse!=null){
                                mINetworkGUIt.netowrkErrorCallback(error.getMessage(),error.networkResponse.statusCode);
                            }else
                                mINetworkGUIt.netowrkErrorCallback(error.getMessage(),500);
                        }
                    }
            )
            {
                @Override
                protected Map<String,String> getParams(){
                    Log.d("netdebug2", "getParams");
                    // The map is returned as it stands at send time, minus the keys removed above.
                    return params;
                }


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    return createBearercAuthHeader(access_Token);
                }
                @Override
                public String getBodyContentType()
                {
                    // Volley encodes the getParams map into the body in this form-encoded format.
                    return "application/x-www-form-urlencoded";
                }

            };

            stringRequest.setRetryPolicy(
                    new DefaultRetryPolicy(requestTimeout, 1, 1.0f));

            AppController.getInstance().addToRequestQueue(stringRequest,tag);
        }




    }



    @Override
    public void cancelRequest(String requestTag) {
        AppController.getInstance().cancelPendingRequests(requestTag);
    }

    /**
     * A new map per call; an empty token gives an empty map, so the request goes out with neither
     * Authorization nor Accept.
     */
    Map<String, String> createBearercAuthHeader(String accessToken) {
        Map<String, String> headers = new HashMap<String, String>();
        if(!accessToken.equalsIgnoreCase("")) {
            headers.put("Authorization", "Bearer "+accessToken);
            headers.put("Accept", "application/json");
        }
        return headers;
    }
}
