/*
 * Client for a geo social web service: it posts form data over HTTP, reads JSON replies and turns
 * them into status values or GeoNode objects. One shared instance from getInstance holds the base
 * URL, the login flag and the cookie store sent with the position update. The last server code and
 * message are static, so every caller and the static parsers share them. Replies are read by
 * convertStreamToString; processMessage then records code, message and id, or parseNodes builds
 * ECUser nodes through parseNode and parseECUser. The static access point and share calls take
 * their URLs from string resources, go through the retrying callWebServiceAtUrl and keep the lives
 * count in shared preferences.
 */
package com.evbevel.apps.ARviewerPlaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evbevel.findfriendsar.R;
import com.evbevel.sdk.ARviewer.Types.ECUser;
import com.evbevel.sdk.ARviewer.Types.GeoNode;
import com.evbevel.sdk.ARviewer.Types.User;
import com.evbevel.sdk.ARviewer.Utils.BitmapUtils;
import com.evbevel.sdk.ARviewer.Utils.Constants;
import com.evbevel.sdk.ARviewer.Utils.Utilities;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibreGeoSocial {
	private static String TAG = "LibreGeoSocial";
	private static LibreGeoSocial singleton = null;
	private String mFormat = "JSON";
	private String mUrl = null;
	/**
	 * Static, so a code or message written by one call, instance or static parser is what
	 * getLastMsgServer reports next.
	 */
	private static String lastMsg = null;
	private static Integer lastCode = 0;
	/**
	 * Per instance and set only by processMessage, which stores -1 when the reply has no id key.
	 */
	private Integer lastId = 0;
	private LGSCookieStore cookieStore;
	/**
	 * Gates setUserPosition; resetUser clears it.
	 */
	private boolean logged =false;

	
	public void resetUser(){
		logged =false;
	}

	/*
	 * Singleton proporcionado para el acceso global al API
	 */
	public static LibreGeoSocial getInstance() {
		// Created on the first call; later calls get the same object, so the URL set by setUrl and
		// the login state carry over between callers.
		if (singleton == null)
			singleton = new LibreGeoSocial();
		return singleton;
	}

	/*
	 * Establece el formato de respuesta esperado por parte del servidor. Valor
	 * por defecto: JSON
	 */
	public void setFormat(String format) {
		// Any other value is logged but still stored.
		if ((format.compareTo("JSON") != 0) && (format.compareTo("XML") != 0))
			Log.e("TAG", "Unknow format\n");
		mFormat = format;
	}

	/*
	 * Obtiene la URL configurada
	 */
	public String getUrlServer() {
		return mUrl;
	}

	/*
	 * Establece la URL relativa del servidor. Debe de incluir la barra final
	 */
	public void setUrl(String Url) {
		// Paths such as user/create/ are appended straight onto this value, so it needs the
		// trailing slash; getLayerNodes and callWebServiceAtUrl post to it with no path added.
		mUrl = Url;
	}

	/*
	 * Recupera el ultimo mensaje text devuelto en las respuesta
	 */
	public String getLastMsgServer() {
		// Formats as [code]: message, e.g. code 200 with description OK gives [200]: OK; before
		// any reply it reads [0]: null.
		return "[" + lastCode.toString() + "]: " + lastMsg;
	}
	/*
	 * Recupera el ultimo ID asignado
	 */
	public Integer getLastId(){
		return lastId;
	}
	/*
	 * Registramos un nuevo usuario en el servidor
	 */
	public boolean registerUser(User user) {
		// True only when the reply parses and its body code is 200; an IOException is logged and
		// leaves false.
		boolean res = false;
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httpost = new HttpPost(this.mUrl + "user/create/?format=JSON");
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("username", user.getUsername()));
			nvps.add(new BasicNameValuePair("password", user.getPassword()));
			nvps.add(new BasicNameValuePair("first_name", user.getName()));
			// last_name is always sent empty, and the user's name goes into first_name.
			nvps.add(new BasicNameValuePair("last_name", ""));
			nvps.add(new BasicNameValuePair("email", user.getEmail()));
			// These toString calls need non-null latitude, longitude and radius on the user.
			nvps.add(new BasicNameValuePair("latitude", user.getLatitude().toString()));
			nvps.add(new BasicNameValuePair("longitude", user.getLongitude().toString()));
			nvps.add(new BasicNameValuePair("radius", user.getRadius().toString()));
			nvps.add(new BasicNameValuePair("country",user.getCountry()));
			
			// The form body is encoded as UTF-8, so names and emails outside ASCII are sent
			// intact.
			httpost.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
			HttpResponse response = httpclient.execute(httpost);
			HttpEntity entity = response.getEntity();
			String result =convertStreamToString(entity.getContent());
			// Besides the result, this updates lastCode, lastMsg and lastId.
			res = processMessage(result);

		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}

		return res;
	}
	/*
	 * @return: obtiene los nodos de la capa para en la region especificada por 'latitud' y 'longitud'
	 */
	public ArrayList<GeoNode> getLayerNodes(final Double latitude, final Double longitude) {
		HashMap<String, String> mParams = new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;

            {
                put("latitude", String.valueOf(latitude));
                put("longitude", String.valueOf(longitude));
            }
        };
        // Goes through the retrying POST helper; a null here means every attempt failed or the
        // thread was interrupted.
        String str = LibreGeoSocial.callWebServiceAtUrl(mUrl, mParams);
        System.err.println(str);                                                                           
		ArrayList<GeoNode> array = new ArrayList<GeoNode>();
		// A null reply is never parsed, and parseNodes gives null on a non-200 code or bad JSON.
		ArrayList<GeoNode> aux = str == null ? null : parseNodes(str);
		// parseNodes returns null on a non-200 code or bad JSON, and no reply is parsed. This method
		// then returns an empty list, never null.
		if (aux != null) array.addAll(aux);
		Log.e("LGS: size array=",String.valueOf(array.size()));
		return array;
	}

	/*
	 * Obtiene un stream desde la URL indicada
	 */
	public InputStream getStream(String url) {
		InputStream stream = null;

		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet httpost = new HttpGet(mUrl+url);

			HttpResponse response = httpclient.execute(httpost);
			HttpEntity entity = response.getEntity();
			// The content stream is handed back open; the caller owns it and must close it.
			stream = entity.getContent();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		// Null when the request throws an IOException.
		return stream;
	}
	/*	
	 * Comprueba si el usuario está logeado en el servidor
	 */
	public Boolean isLogged(){
		if (!logged){
			return false;
		}else{
			return true;
		}
	}
	/*
	 * Actualiza la posición del usuario en el servidor
	 */
	public boolean setUserPosition(Double latitude, Double longitude,Double altitude) {
		boolean res = false;
		// Without the login flag no request is sent and false is returned.
		if (isLogged()){
			try {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpPost httpost = new HttpPost(mUrl + "user/position/?format=JSON");
	
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("latitude", latitude.toString()));
				nvps.add(new BasicNameValuePair("longitude", longitude.toString()));
				nvps.add(new BasicNameValuePair("altitude", altitude.toString()));
				
				httpost.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
				// The stored cookie store supplies the session cookies for this request.
				httpclient.setCookieStore(cookieStore);
				HttpResponse response = httpclient.execute(httpost);
				HttpEntity entity = response.getEntity();
				String result =convertStreamToString(entity.getContent());
				Log.e(TAG, result);
				res = processMessage(result);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		return res;
	}
	/*
	 * Función que lee una imagen desde la URL
	 */
	public Bitmap getBitmap(String url){
		Bitmap bitmap = null;
		try{
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httpost = new HttpPost(mUrl+url);
			Log.e("getBitMap:",mUrl+url);
			HttpResponse response = httpclient.execute(httpost);
			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
	        // The whole body is buffered in memory before decoding, in 4096-byte chunks through
	        // the buffered stream.
	        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
	        BufferedOutputStream out = new BufferedOutputStream(dataStream, 4096);
	        BitmapUtils.copy(in, out);            
	        out.flush();
	        byte[] data = dataStream.toByteArray();
	        // decodeByteArray returns null when the bytes are not a readable image, so callers see
	        // null both for that and for an IOException.
	        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		return bitmap;
	}
	/*
	 * Convierte un stream en una cadena texto
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine strips line ends, so each line gets a newline back; a one-line body
				// {"code":200} becomes {"code":200} followed by a newline.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// On a read error the text read so far is returned.
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed in every case, so callers must not reuse it.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	/*
	 * Obtenemos los identificadores de capa y foto de la respuesta
	 */
	private int[] parsePhotosComparation(String st) {
		// Returns an array of layer_id then photo_id only for code 200 with both keys present;
		// otherwise null.
		int res[] = null;
		int code = 0;
		try {
			JSONObject json = new JSONObject(st);
			//Obtenemos el código
			code = json.getInt("code");
			// A non-200 code returns null without touching lastCode or lastMsg.
			if (code != 200)
				return null;
			if (json.has("photo_id") && json.has("layer_id")){
				res = new int[2];
				res[0]= json.getInt("layer_id");
				res[1]= json.getInt("photo_id");
			}
			return res;
		} catch (JSONException e) {
			// Establecemos código de error
			lastCode = 500;
			lastMsg = "Error in json parsed: " + e.getMessage();
			Log.e(TAG, e.toString());
			return null;
		}
	}

	/*
	 * Parseamos el mensaje y establecemos el último mensaje y código
	 */
	private boolean processMessage(String st) {
		JSONObject json;
		try {
			json = new JSONObject(st);
			// A missing code or description throws into the 500 branch, and lastId then keeps its
			// previous value.
			lastCode = json.getInt("code");
			lastMsg = json.getString("description");
			if (json.has("id")){
				lastId = json.getInt("id");
			}else{
				lastId = -1;
			}
			// Success is judged from the code in the JSON body, not from the HTTP status.
			if (lastCode == 200)
				return true;
			else
				return false;
		} catch (JSONException e) {
			// Establecemos código de error
			lastCode = 500;
			lastMsg = "Error in json parsed: " + e.getMessage();
			Log.e(TAG, e.toString());
			return false;
		}

	}
	/*
	 * Parseamos el mensaje y creamos los nodos
	 */
	private ArrayList<GeoNode> parseNodes(String st) {
		JSONObject json;
		ArrayList<GeoNode> res = new ArrayList<GeoNode>();
		try {
			json = new JSONObject(st);
			lastCode = json.getInt("code");
			// A non-200 code returns null with lastMsg left from the previous reply.
			if (lastCode != 200)
				return null;
			
			JSONArray array = json.getJSONArray("results");
			Log.d("PARSE", array.toString());
			for (int i = 0; i < array.length(); i++) {
				 Log.d("PARSE", array.getJSONObject(i).toString());
				 // parseNode yields null for an entry it cannot read, and that null is added as it
				 // is, so callers may see null elements.
				 GeoNode s = parseNode(array.getJSONObject(i));
				 res.add(s);
			}
			return res;
		} catch (JSONException e) {
			// Establecemos código de error
			lastCode = 500;
			lastMsg = "Error in json parsed: " + e.getMessage();
			Log.e(TAG, e.toString());
			// An error outside parseNode, such as a missing results array, discards the whole
			// list.
			return null;
		}
	}
	/**
	 * Parses a JSON array of nodes
	 */
	public static ArrayList<GeoNode> parseNodesArray(String st) {
		JSONArray json;
		ArrayList<GeoNode> res = new ArrayList<GeoNode>();
		try {
			json = new JSONArray(st);
			Log.d("PARSE", json.toString());
			for (int i = 0; i < json.length(); i++) {
				Log.i("PARSE "+i, json.getJSONObject(i).toString());
				GeoNode s = parseNode(json.getJSONObject(i));
				res.add(s);
			}
			return res;
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}

	/*
	 * Parseo de los nodos
	 */
	private static GeoNode parseNode(JSONObject obj){
		// Define default values
		GeoNode n = null;
		// Defaults mark absent data: -1 for coordinates and radius, -10000 for altitude, 0 for ids
		// and empty strings for text.
		Double latitude = -1.0;
		Double longitude = -1.0;
		Double altitude = -10000.0;
		String since = "";
		String position_since = "";
		Integer id = 0;
		Double radius = -1.0;
		String rank ="";
		String points ="";
		String username = "";
		Integer user_id = 0;
		try {
			
			// Parse optional params
			if (obj.has("rank")){
				// Keeps the text before the first slash, e.g. 3/120 becomes 3; a value without a
				// slash is kept whole.
				rank = obj.getString("rank").split("/")[0];
			}
			if (obj.has("points")){
				points = obj.getString("points");
			}
			if (obj.has("id")){
				id = obj.getInt("id");
			}
			if (obj.has("since")){
				since = obj.getString("since");
			}
			// Obtain GeoCoodenadas (latitude,longitud,altitud,radius)
			if (obj.has("position")){
				JSONObject position = obj.getJSONObject("position");
				if (position.has("latitude")){
					latitude = position.getDouble("latitude");
				}
				if (position.has("longitude")){
					longitude = position.getDouble("longitude");
				}
				if (position.has("altitude")){
					altitude = position.getDouble("altitude");
				}
				if (position.has("since")){
					position_since = position.getString("since");
				}
				if (position.has("radius")){
					radius = position.getDouble("radius");
				}
			}else{
				if (obj.has("latitude")){
					latitude = obj.getDouble("latitude");
				}
				if (obj.has("longitude")){
					longitude = obj.getDouble("longitude");
				}
				if (obj.has("altitude")){
					altitude = obj.getDouble("altitude");
				}
			}
			// Uploader name and id are read only from the nested uploader object.
			if (obj.has("uploader")){
				JSONObject uploader = obj.getJSONObject("uploader");
				if (uploader.has("username")){
					username = uploader.getString("username");
				}
				if (uploader.has("id")){
					user_id = uploader.getInt("id");
				}
			}
			
			// Here obtain the specific node
			ECUser ecu = parseECUser(obj,rank,points);
			if (ecu == null){
				Log.e(TAG,"Parse sound returns NULL");
				return null;
			}
			n = ecu;
			// Altitude is narrowed to float when stored on the node.
			ecu.setAltitude(altitude.floatValue());
			ecu.setLatitude(latitude);
			ecu.setLongitude(longitude);
			ecu.setRadius(radius);
			ecu.setSince(since);
			ecu.setId(id);
			ecu.setPosition_since(position_since);
			ecu.setUsername(username);
			ecu.setUser_id(user_id);
			
		} catch (JSONException e) {
			// Establecemos código de error
			lastCode = 500;
			// A wrong type on any key read here, e.g. a non-numeric latitude, sets the shared code
			// to 500 and drops this node.
			lastMsg = "Error in json parsed: " + e.getMessage();
			Log.e(TAG, e.toString());
			return null;
		}
		return n;
	}
	/*
	 * Obtiene un usuario extendido 
	 */
	private static ECUser parseECUser(JSONObject obj,String rank,String points) {
		// Name and description default to null and the icone value to an empty string; the other
		// constructor arguments are fixed zeros, empty strings and nulls.
		ECUser n = null;
		String name = null;
		String desc = null;
		String img = "";
		try {
			// Obtenemos los valores opcionales
			if (obj.has("name")){
				name = obj.getString("name");
			}
			if (obj.has("description")){
				desc = obj.getString("description");
			}
			if (obj.has("icone")){
				img = obj.getString("icone");
			}
			// getInt on id throws when the key is absent, which sends the method to the 500
			// branch.
			n = new ECUser(obj.getInt("id"),name, desc, "",img,"",0.0,0.0, 0.0,0.0,null,null,0.0);

		} catch (JSONException e) {
			// Establecemos código de error
			lastCode = 500;
			lastMsg = "Error in json parsed: " + e.getMessage();
			Log.e(TAG, e.toString());
			return null;
		}

		return n;
	}
	// use the platform's default host name and certificate checks
	public static void allowAllSSL() {
		// Builds a TLS context with the default key and trust managers and sets it as the default
		// socket factory for every later HttpsURLConnection in the process.
		SSLContext context = null;

		try {
			context = SSLContext.getInstance("TLS");
			context.init(null, null, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			Log.e("allowAllSSL", e.toString());
		} catch (KeyManagementException e) {
			Log.e("allowAllSSL", e.toString());
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	private static TrustManager trustManagers[];

	/**
	 * Delegates each check to the first X509TrustManager from the platform's default
	 * TrustManagerFactory, looked up again on every call.
	 */
	public static class _FakeX509TrustManager implements
			X509TrustManager {
		private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[] {};

		private static X509TrustManager platformTrustManager() throws CertificateException {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						return (X509TrustManager) tm;
					}
				}
			} catch (GeneralSecurityException e) {
				// Factory errors surface as CertificateException, so a check fails instead of
				// passing.
				throw new CertificateException(e);
			}
			throw new CertificateException("No X509TrustManager available");
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			platformTrustManager().checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			platformTrustManager().checkServerTrusted(chain, authType);
		}

		public boolean isClientTrusted(X509Certificate[] chain) {
			return (true);
		}

		public boolean isServerTrusted(X509Certificate[] chain) {
			return (true);
		}

		public X509Certificate[] getAcceptedIssuers() {
			try {
				return platformTrustManager().getAcceptedIssuers();
			} catch (CertificateException e) {
				// When no platform manager can be obtained, an empty issuer list is returned.
				return (_AcceptedIssuers);
			}
		}
	}


	/**
	 * Makes a webservice call at {@param url} with the form parameters
	 * {@param params} using the http post method. Retries up to 5 times in
	 * case of an IOException or a status code other than 200.
	 * 
	 * @param url
	 * @param params
	 * @return the response body or null
	 */
	private static String callWebServiceAtUrl(String url, Map<String, String> params) {
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httpost = new HttpPost(url);
			if (params != null) {
				System.err.println(params);
				Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				while (it.hasNext()) {
					Map.Entry<String, String> pairs = it.next();
					nameValuePairs.add(new BasicNameValuePair(pairs.getKey(), pairs.getValue()));
				} 
				// The same POST object, with this body, is sent again on each retry.
				httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} 
			// The first wait is BACKOFF_MILLI_SECONDS plus 0 to 999 ms of jitter, and it doubles
			// after each failure: a start of b gives waits of b, 2b, 4b.
			long backoff = Constants.BACKOFF_MILLI_SECONDS + Constants.random.nextInt(1000);
			for (int i = 1; i <= Constants.MAX_WS_CALL_ATTEMPTS; i++) {
				Log.d("LIBRESOFTSOCIAL", "Attempt #" + i + " to call service : " + url);
				try {
					HttpResponse resEntity = httpclient.execute(httpost);
					HttpEntity httpEntity = resEntity.getEntity();
					int statusCode = resEntity.getStatusLine().getStatusCode();
					// Non-200 statuses are turned into IOException so that they share the retry
					// path.
					if (statusCode != HttpStatus.SC_OK) {
						throw new IOException("Post failed with error code " + statusCode);
					}
					// The body is read only after a 200 status.
					return convertStreamToString(httpEntity.getContent());
				} catch (IOException e) {
					// Retries on any error
					if (i == Constants.MAX_WS_CALL_ATTEMPTS) {
						break;
					}
					try {
						Log.d("LIBRESOFTSOCIAL", "Sleeping for " + backoff + " ms before retry");
						Thread.sleep(backoff);
					} catch (InterruptedException e1) {
						// Interrupted - exit.
						Log.d("LIBRESOFTSOCIAL", "Thread interrupted: abort remaining retries!");
						// Restores the interrupt flag for the caller and gives up at once,
						// returning null.
						Thread.currentThread().interrupt();
						return null;
					}
					// increase backoff exponentially
					backoff *= 2;
				} 
			} 
		} catch (IOException e) {
			// This outer catch covers only building the form entity; request errors are handled by
			// the retry loop.
			e.printStackTrace();
		}
		return null;
	} 

	/**
	 * Verifies the access point {@param mPOIid} for the given Facebook user and
	 * stores the returned number of lives.
	 * 
	 * @param mContext
	 *            the Application's context
	 * @param mfacebookID
	 *            the Facebook user id
	 * @param mPOIid
	 *            the point of interest id
	 * @return the returned value, an error message or null
	 * 
	 */
	public static String verifyAccessPoint(Context mContext, String mfacebookID, String mPOIid) { 
		HashMap<String, String> mParams = new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;

            {
                put("facebook_id", mfacebookID);
                put("poi_id", mPOIid);
            }
        };
        String str = LibreGeoSocial.callWebServiceAtUrl(mContext.getString(R.string.url_verify_access_point), mParams);
        System.err.println(str);
		String mMessage = null; 
		try {

			// The reply is parsed once for each part; a null reply or a missing header or response
			// throws, is caught below, and the method returns null.
			JSONObject mJsonHeader = new JSONObject(str).getJSONObject("header");
			JSONObject mJsonResponse = new JSONObject(str).getJSONObject("response");

			// Lives are saved whenever the response has them, before the status is checked, so an
			// error reply can still update the stored count.
			if (mJsonResponse.has("lives")) {
				Utilities.saveToSharedPreferences(mContext, Constants.SHARED_PREFERENCES_LIVES, String.valueOf(mJsonResponse.getInt("lives") ));
			}

			if (mJsonHeader.getString("status").equals("OK")) {

				// An OK reply without a value key also returns null.
				if (mJsonResponse.has("value")) {
					mMessage = mJsonResponse.getString("value");
				}

			} else {
				// Error text is the Erreur : prefix followed by the header's messages value.
				mMessage = "Erreur : "+mJsonHeader.getString("messages");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mMessage;
	}

	/**
	 * Verifies the access point {@param mPOIid} for this device without a
	 * logged-in user.
	 * 
	 * @param mContext
	 *            the Application's context
	 * @param mPOIid
	 *            the point of interest id
	 * @return the returned value, an error message or null
	 * 
	 */
	public static String verifyAccessPoint(Context mContext, String mPOIid) { 
		// Identifies the caller by the id from Utilities.getDeviceUniqueID rather than by a
		// Facebook id and posts to a separate URL; this variant never stores lives.
		final String mDeviceID = Utilities.getDeviceUniqueID(mContext);
		HashMap<String, String> mParams = new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;

            {
                put("device_id", mDeviceID);
                put("poi_id", mPOIid);
            }
        };
        String str = LibreGeoSocial.callWebServiceAtUrl(mContext.getString(R.string.url_verify_access_point_unauthenticated), mParams);
        System.err.println(str);
		String mMessage = null;

		try {

			JSONObject mJsonHeader = new JSONObject(str).getJSONObject("header");
			JSONObject mJsonResponse = new JSONObject(str).getJSONObject("response");

			if (mJsonHeader.getString("status").equals("OK")) {

				if (mJsonResponse.has("value")) {
					mMessage = mJsonResponse.getString("value");
				}

			} else { 
				mMessage = "Erreur : "+mJsonHeader.getString("messages");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mMessage;
	}

	/**
	 * Updates the Lives number from the response of Facebook Share
	 */
	public static String shareOnFacebook(Context mContext, String mfacebookID) {
		HashMap<String, String> mParams = new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;

            {
                put("facebook_id", mfacebookID);
            }
        };
        String str = LibreGeoSocial.callWebServiceAtUrl(mContext.getString(R.string.url_share_on_facebook), mParams);
        System.err.println(str);
		String mMessage = null;
		try {

			JSONObject mJsonHeader = new JSONObject(str).getJSONObject("header");

			// Lives are stored only on OK, as 0 when the response lacks the key; a missing message
			// key then throws after lives are saved, so the result is null.
			if (mJsonHeader.getString("status").equals("OK")) {

				JSONObject mJsonResponse = new JSONObject(str).getJSONObject("response");
				int mLivesCount = 0;

				if (mJsonResponse.has("lives")) {
					mLivesCount = mJsonResponse.getInt("lives");
				}

				Utilities.saveToSharedPreferences(mContext, Constants.SHARED_PREFERENCES_LIVES, String.valueOf(mLivesCount));

				mMessage = mJsonResponse.getString("message");

			} else {
				// Unlike verifyAccessPoint, the error text carries no prefix.
				mMessage = mJsonHeader.getString("messages");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mMessage;
	}
}
