package de.lordetor.requests;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.emoji2.text.flatbuffer.Utf8Safe;

import com.android.volley.Cache$Entry;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request$1;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.VolleyLog$MarkerLog;
import com.google.gson.Gson;
import com.larvalabs.svgandroid.SVG;

import de.lordetor.requests.fcd.FCDData;
import de.lordetor.util.Common;

import io.grpc.internal.CallTracer;
import io.grpc.stub.ServerCalls;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST request for the FCD data, carrying the lifecycle fields and methods of a Volley request.
 * Queue ordering comes from mSequence.
 */
public final class FCDGarvidexPostRequest implements Comparable {

   /** The retry policy for this request. */
   public DefaultRetryPolicy mRetryPolicy;

   /** Cache entry of this request. */
   public Cache$Entry mCacheEntry = null;

   /** An event log tracing the lifetime of this request; for debugging. */
   public final VolleyLog$MarkerLog mEventLog = VolleyLog$MarkerLog.ENABLED ? new VolleyLog$MarkerLog() : null;

   /** Request listener; may be null. */
   public CallTracer mRequestCompleteListener;

   /** The request queue this request is associated with. */
   public RequestQueue mRequestQueue;

   /** Whether or not responses to this request should be cached. */
   public boolean mShouldCache = true;

   /** Whether or not a response has been delivered for this request yet. */
   public boolean mResponseDelivered = false;

   /** Sequence number of this request, used to enforce FIFO ordering. */
   public Integer mSequence;

   /**
    * Guards reads of mRequestCompleteListener and mResponseDelivered.
    */
   public final Object mLock = new Object();
   // POST
   public final int mMethod = 1;

   public final SVG errorListener;
   public final Utf8Safe successListener;

   public final int mDefaultTrafficStatsTag;
   public final Gson gson;

   private String httpRequestUrl = "https://fcdgate.service.example/api/v1/";

   public FCDGarvidexPostRequest() {
	   this.successListener = new Utf8Safe();
	   this.errorListener = new SVG(13,this);
	   this.gson = new Gson();

	   this.mRetryPolicy = new DefaultRetryPolicy( 1 );
	   Uri parsedUri = null;
	   if (TextUtils.isEmpty(null) == false) {
		   parsedUri = Uri.parse(null);
	   }
	   int hash = 0;
	   if (parsedUri != null) {
		   String host = parsedUri.getHost();
		   if (host != null) {
			   hash = host.hashCode();
		   }
	   }
	   mDefaultTrafficStatsTag = hash;
	   // Responses to this request are never cached.
	   mShouldCache = false;
	   this.mRetryPolicy = new DefaultRetryPolicy( 0 );
   }



   public final void addMarker(final String tag) {
      if (VolleyLog$MarkerLog.ENABLED) {
         // Record the event on the request thread.
         final long threadId = Thread.currentThread().getId();
         mEventLog.add(threadId, tag);
      }
   } // end addMarker()

   @Override
   public final int compareTo(final Object other) {
      final FCDGarvidexPostRequest left = this;
      final FCDGarvidexPostRequest right = (FCDGarvidexPostRequest) other;

      // Requests are sorted by sequence number to provide FIFO ordering.
      return left.mSequence - right.mSequence;

   } // end compareTo()


   /**
    * Removes this request from the queue's current set and then sends the queue event. Any
    * registered finished listener makes this throw: NullPointerException if the first one is null,
    * ClassCastException otherwise. The queue must therefore have none.
    */
   public final void finish(final String tag) {
      if (mRequestQueue != null) {
         synchronized ((HashSet) mRequestQueue.mCurrentRequests) {
            ((HashSet) mRequestQueue.mCurrentRequests).remove(this);
         }
         synchronized ((ArrayList) mRequestQueue.mFinishedListeners) {
            final Iterator iterator = ((ArrayList) mRequestQueue.mFinishedListeners).iterator();
            // Finished listeners are not supported for this request.
            if (iterator.hasNext()) {
               if (iterator.next() == null) {
                  throw new NullPointerException();
               }
               throw new ClassCastException();
            }
         }
         mRequestQueue.sendRequestEvent();
      }
      if (VolleyLog$MarkerLog.ENABLED) {
         final long threadId = Thread.currentThread().getId();
         // Returning after the post means the event log is finished only once, on the main thread,
         // with the original thread id.
         if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread, the marker is added on the main thread.
            final Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Request$1(this, tag, threadId));
            return;
         }
         mEventLog.add(threadId, tag);
         mEventLog.finish(this.toString());
      }
   } // end finish()

   /**
    * Serialises FCDData and keeps only fcdstatus, fcd and REPORT. The result is gzipped as UTF-8.
    * Returns null when a key is missing or compression fails.
    */
   public final byte[] getBody() {
      String requestData = "";
      try {

         requestData = gson.toJson(FCDData.getInstance());
         JSONObject jObjectPart = new JSONObject(requestData);

         // getString throws JSONException when REPORT is absent or null, so the whole body becomes
         // null.
         String mREPORT_POINTS = jObjectPart.getString("REPORT");
         JSONArray jArray = jObjectPart.getJSONArray("fcd");
         JSONObject jObjectPartStatus = jObjectPart.getJSONObject("fcdstatus");
         JSONObject jObjectPartNew = new JSONObject();
         jObjectPartNew.put("fcdstatus", jObjectPartStatus);
         jObjectPartNew.put("fcd", jArray);
         jObjectPartNew.put("REPORT", mREPORT_POINTS);
         ServerCalls.logGeneral("FCD-Data sent to server: " + requestData);
         return Common.gzip( jObjectPartNew.toString().getBytes("utf-8") );
      } catch (final JSONException je) {
         VolleyLog.e("FCDGarvidexPostRequest" + " - JSONException: ", je);
      } catch (final UnsupportedEncodingException e) {
         VolleyLog.e("FCDGarvidexPostRequest" + " - UnsupportedEncodingException: ", e);
      } catch (final IOException e) {
         VolleyLog.e("FCDGarvidexPostRequest" + " - IOException: ", e);
      }
      return null;
   } // end getBody()

   /**
    * mMethod is fixed at 1, so the key is always "1-" followed by the URL.
    */
   public final String getCacheKey() {
      if (mMethod == 0 || mMethod == -1) {
         // GET requests use the URL alone as cache key.
         return httpRequestUrl;
      }

      // For other methods the method is prefixed to the URL.
      return Integer.toString(mMethod) + "-" + httpRequestUrl;
   } // end getCacheKey()

   public final boolean hasHadResponseDelivered() {
      synchronized (mLock) {
         return mResponseDelivered;
      }
   }

   // Notifies the listener that no usable response was received.
   public final void notifyListenerResponseNotUsable() {
      // The listener is copied under the lock and called outside it, so the callback never runs
      // while mLock is held.
      final CallTracer listener;
      synchronized ( mLock ) {
         listener = mRequestCompleteListener;
      }
      if (listener != null) {
         listener.onNoUsableResponseReceived(this);
      }
   } // end notifyListenerResponseNotUsable()

   public final void notifyListenerResponseReceived(Response response) {
      final CallTracer listener;
      synchronized (mLock) {
         listener = mRequestCompleteListener;
      }
      if (listener!= null) {
         final Cache$Entry cacheEntry = (Cache$Entry) response.cacheEntry;
         // A ttl equal to the current millisecond still counts as unexpired.
         if ( cacheEntry != null && cacheEntry.ttl >= System.currentTimeMillis() ) {
            // An unexpired cache entry releases the requests waiting on the same cache key
            final String cacheKey = getCacheKey();
            List<FCDGarvidexPostRequest> waitingRequests;
            synchronized (listener) {
               // Using remove rather than get releases each waiting list only once.
               waitingRequests = (List) ((HashMap) listener.timeProvider).remove(cacheKey);
            }
            if (waitingRequests != null) {
               // Deliver the response to all waiting requests
               if (VolleyLog.DEBUG) {
                  VolleyLog.v(
                           "Releasing %d waiting requests for cacheKey=%s.",
                           waitingRequests.size(), cacheKey);
               }
               for (FCDGarvidexPostRequest waiting : waitingRequests) {
                  ((SVG) listener.callsStarted).postResponse(waiting, response, null);
               }
            }
         }
         else {
            // The listener is also told when the cache entry is missing or expired.
            listener.onNoUsableResponseReceived(this);
         }
      }
   } // end notifyListenerResponseReceived()

   public final Response parseNetworkResponse(final NetworkResponse response) {
      try {
         // The body is decoded as UTF-8 whatever charset the response headers state.
         final String parsed = new String(response.data, "utf-8");
         return new Response(parsed, ServerCalls.parseCacheHeaders(response));
      }
      catch ( final UnsupportedEncodingException e ) {
         VolleyError ve = new VolleyError(e);
         return new Response(ve);
      }
   } // end parseNetworkResponse()


	public final void sendEvent()  {
		if (this.mRequestQueue != null) {
			this.mRequestQueue.sendRequestEvent();
		}
	} // end sendEvent()

   @Override
   public final String toString() {
      // The tag is printed in hex, so 255 becomes "0xff".
      final String trafficStatsTag = "0x" + Integer.toHexString(mDefaultTrafficStatsTag);
      final StringBuilder sb = new StringBuilder();
      sb.append( "[ ] " ).append(httpRequestUrl).append(" ");
      sb.append(trafficStatsTag).append(" ").append("NORMAL").append(" ");
      synchronized (mLock) {

      }
      sb.append(mSequence);
      return sb.toString();
   } // end toString()


} // end class FCDGarvidexPostRequest
