/*
 * Builds a Volley POST whose body is the FCDData singleton, cut down to its fcdstatus, fcd and
 * REPORT entries and then gzipped. Volley calls getHeaders and getBody when sending. It hands the
 * response to parseNetworkResponse and then to deliverResponse, or routes failures to
 * deliverError. Success is judged by a status field inside the JSON reply rather than by the HTTP
 * code alone.
 */
package de.lordetor.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import de.lordetor.application.LordetorApplication;
import de.lordetor.requests.fcd.FCDData;
import de.lordetor.util.Common;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The POST of the FCD data (gzipped JSON) to FCD_URL of the settings, on Volley's request queue.
 * A response without a Volley error clears the FCD buffer; on an error the data is kept for the
 * next post.
 */
public final class FCDGarvidexPostRequest extends Request<String> {

   /**
    * Fixed to POST, so getCacheKey always takes its second branch.
    */
   public final int mMethod = Method.POST;

   public final int mDefaultTrafficStatsTag;
   public final Gson gson;

   /**
    * Copied from getUrl() at construction and used for every log entry and the cache key.
    */
   private String httpRequestUrl;

   public FCDGarvidexPostRequest() {
	   // fcdUrl is static because it must run before super. The error listener is null because
	   // deliverError is overridden and never forwards to a listener.
	   super(Method.POST, fcdUrl(), null);
	   this.httpRequestUrl = getUrl();
	   this.gson = new Gson();
	   mDefaultTrafficStatsTag = getTrafficStatsTag();
	   setShouldCache(false);
	   // one attempt, no retries
	   setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
   }

   private static String fcdUrl() {
      return Common.getProperties(LordetorApplication.getInstance().getResources()).getProperty("FCD_URL");
   }

   @Override
   public String getBodyContentType() {
      // Declares the JSON inside the body; the Content-Encoding header tells the receiver it is
      // gzipped.
      return "application/json; charset=utf-8";
   }

   /** The body is gzipped JSON. */
   @Override
   public Map<String, String> getHeaders() throws AuthFailureError {
      final Map<String, String> headers = new HashMap<>();
      headers.put("Content-Encoding", "gzip");
      return headers;
   }

   @Override
   public final byte[] getBody() {
      String requestData = "";
      try {

         // Gson output is reparsed so that only the three keys below are copied into a new object,
         // and any other field of FCDData is dropped.
         requestData = gson.toJson(FCDData.getInstance());
         JSONObject jObjectPart = new JSONObject(requestData);

         // A missing REPORT, fcd or fcdstatus key throws JSONException, which leads to a null
         // body.
         String mREPORT_POINTS = jObjectPart.getString("REPORT");
         JSONArray jArray = jObjectPart.getJSONArray("fcd");
         JSONObject jObjectPartStatus = jObjectPart.getJSONObject("fcdstatus");
         JSONObject jObjectPartNew = new JSONObject();
         jObjectPartNew.put("fcdstatus", jObjectPartStatus);
         jObjectPartNew.put("fcd", jArray);
         jObjectPartNew.put("REPORT", mREPORT_POINTS);
         // The log shows the full Gson output, not the trimmed object that is actually sent.
         Common.logGeneral("FCD-Data sent to server: " + requestData);
         return Common.gzip( jObjectPartNew.toString().getBytes("utf-8") );
      } catch (final JSONException je) {
         VolleyLog.e("FCDGarvidexPostRequest" + " - JSONException: ", je);
      } catch (final UnsupportedEncodingException e) {
         VolleyLog.e("FCDGarvidexPostRequest" + " - UnsupportedEncodingException: ", e);
      } catch (final IOException e) {
         VolleyLog.e("FCDGarvidexPostRequest" + " - IOException: ", e);
      }
      // Reached only after an exception was logged; the request then has no body.
      return null;
   } // end getBody()

   @Override
   public final String getCacheKey() {
      if (mMethod == Method.GET || mMethod == Method.DEPRECATED_GET_OR_POST) {
         // GET requests use the URL alone as cache key.
         return httpRequestUrl;
      }

      // For other methods the method is prefixed to the URL.
      return Integer.toString(mMethod) + "-" + httpRequestUrl;
   } // end getCacheKey()

   @Override
   public final Response<String> parseNetworkResponse(final NetworkResponse response) {
      try {
         // Decoded as UTF-8 whatever charset the response headers name.
         final String parsed = new String(response.data, "utf-8");
         return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
      }
      catch ( final UnsupportedEncodingException e ) {
         VolleyError ve = new VolleyError(e);
         return Response.error(ve);
      }
   } // end parseNetworkResponse()

   @Override
   protected void deliverResponse(final String responseBody) {
      if (responseBody != null) {
         try {
            // Only a JSON body with status 200 counts as success. A non-JSON body, a missing
            // status or any other value logs a failure.
            if (new JSONObject(responseBody).getInt("status") == 200) {
               Common.logHttpRequest(httpRequestUrl, true);
            } else {
               Common.logHttpRequest(httpRequestUrl, false);
            }
         } catch (JSONException ignored) {
            Common.logHttpRequest(httpRequestUrl, false);
         }
      } else {
         Common.logHttpRequest(httpRequestUrl, false);
      }
      // The buffer is cleared whatever the status field said, so data from an answered post is not
      // resent. Locking the list object keeps this clear apart from any code that holds the same
      // lock.
      synchronized (FCDData.getInstance().getFcd()) {
         FCDData.getInstance().getFcd().clear();
      }
   } // end deliverResponse()

   @Override
   public void deliverError(final VolleyError volleyError) {
      Common.logHttpRequest(httpRequestUrl, false);
      // Timeout is tested first, then no-connection or network errors, then server or auth errors
      // that carry a response. A 500 with body x, for example, gives "SERVER PROBLEM: 500x", with
      // no separator. Unlike a delivered response, this path leaves the FCD buffer intact.
      String errorMessage = volleyError instanceof TimeoutError ? "SERVER DOWN: " + volleyError.getMessage() : ((volleyError instanceof NoConnectionError) || (volleyError instanceof NetworkError)) ? "NETWORK PROBLEM: " + volleyError.getMessage() : (((volleyError instanceof ServerError) || (volleyError instanceof AuthFailureError)) && volleyError.networkResponse != null) ? "SERVER PROBLEM: " + volleyError.networkResponse.statusCode + new String(volleyError.networkResponse.data, StandardCharsets.UTF_8) : "OTHER ERROR: " + volleyError.getMessage();
      VolleyLog.d("FCDGarvidexPostRequest: %s", errorMessage);
   } // end deliverError()

} // end class FCDGarvidexPostRequest
