/*
 * Fetches integer settings over plain HTTP from a fixed host and port and returns them as strings
 * keyed by id. readSystemInfo opens a GET connection through createHttpURLConnection, reads the
 * whole body with readStream and decodes it as UTF-8. It then hands the text to parseJSONObj,
 * which finds the object stored under the url key and pulls one integer per requested id. One
 * shared instance comes from getInstance, and readSystemInfo is synchronized, so requests on it
 * run one at a time.
 */
package jp.co.velralio.dsdk.decolet.system;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CATSにリクエストを送信するにあたり使用するclient.
 */
public class CATSClient {

	private static final String TAG = "CSPF_SWS";
	private final static String CLASS_NAME = "[" + CATSClient.class.getSimpleName() + "]";

	private final String mHost = "gw.machine.address";
	private final int mPort = 18305;

	/**
	 * Timeouts in milliseconds: 2 s to connect, 60 s for each read.
	 */
	private final int connectTimeout = 2000;
	private final int readTimeout = 60000;

	/**
	 * Eager singleton; with the private constructor, getInstance is the only way to get one.
	 */
	private static final CATSClient instance = new CATSClient();

	public static final String SYSTEM_INFO_PATH = "/service/systeminfo";
	public static final String JAVAVM_INFO = "java_vm_info";
	public static final String SP_PARAM = "/spparam/";
	public static final String[] JAVAVM_SETTING_INFO = { "setting_info" };

	private static final String CharSet = "UTF-8";

	public static CATSClient getInstance() {
		return instance;
	}

	private CATSClient() {
	}

	/**
	 * read system info (thread safe)
	 * @return 取得した値のマップ。応答コードが2xx以外の場合はnull
	 */
	public synchronized Map<String, String> readSystemInfo(final String serviceVendor, final String url, final String[] response_id) {
		// Starts empty, so a failed connect or read below still returns an empty map; null comes
		// back only for a non-2xx status.
		Map<String, String> devidInfo = new HashMap<String, String>();
		InputStream inputStream = null;
		HttpURLConnection con = null;
		try {
			// serviceVendor and url are joined into the request path, e.g. "/v" +
			// "/service/systeminfo" gives "/v/service/systeminfo"; url alone is also the JSON key
			// read in parseJSONObj.
			con = createHttpURLConnection(serviceVendor + url, "GET");
			con.connect();

			int respCode = con.getResponseCode();
			// Only 200 to 299 pass, e.g. 204 is read while 304 returns null.
			if (respCode < 200 || 300 <= respCode)
				return null;

			inputStream = con.getInputStream();
			byte[] data = readStream(inputStream);
			String content = new String(data, CharSet);
			Log.i(TAG, CLASS_NAME + "content : " + content);
			// An IllegalArgumentException from createHttpURLConnection is not caught here and
			// reaches the caller.
			devidInfo = parseJSONObj(content, url, response_id);

		} catch (IOException e) {
			Log.w(TAG, CLASS_NAME + "HttpURLConnection failed : " + e.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.w(TAG, CLASS_NAME + "Connection inputStream close failed : " + e.getMessage());
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
		return devidInfo;
	}

	/**
	 * JSONの指定オブジェクトから各キーの整数値を文字列として取り出す
	 */
	private Map<String, String> parseJSONObj(final String content, final String url, final String[] response_id) {
		// Entries parsed before a JSON error are kept, so a partial map can come back: with ids
		// {"a","b"} and "b" missing, only "a" is present.
		Map<String, String> resp = new HashMap<String, String>();
		try {
			JSONObject jobj = new JSONObject(content);
			// The top-level key is the same url string that formed the request path.
			JSONObject jObjArr = jobj.getJSONObject(url);
			int length = response_id.length;
			for (int ii = 0; ii < length; ++ii) {
				// A missing key or a value that cannot be read as an int throws JSONException and
				// ends the loop.
				int val = jObjArr.getInt(response_id[ii]);
				String str_val = Integer.toString(val);
				String str_nb = Integer.toString(ii);
				Log.d(TAG, CLASS_NAME + "item" + str_nb + " : " + str_val);
				// Each value is stored as its decimal string, e.g. 42 becomes "42".
				resp.put(response_id[ii], str_val);
			}
		} catch (JSONException e) {
			Log.w(TAG, CLASS_NAME + e.getMessage());
			return resp;
		}
		return resp;
	}

	/**
	 * InputStreamから読み込み
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private byte[] readStream(final InputStream in) throws IOException {
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();
		int len = 0;
		final byte[] bindata = new byte[1024];
		// Copies up to 1024 bytes at a time until read returns -1 at end of stream.
		while ((len = in.read(bindata)) != -1) {
			bout.write(bindata, 0, len);
		}
		bout.close();
		in.close();
		return bout.toByteArray();
	}

	/**
	 * リクエストを送信するためのHttpURLConnectionを生成
	 * 
	 * @param path バインドサーバからみたパス
	 * @return
	 * @throws IOException
	 */
	private HttpURLConnection createHttpURLConnection(final String path, final String method) throws IOException {
		URL url = null;
		try {
			// Only the path varies; scheme, host and port are fixed. A malformed URL becomes an
			// unchecked IllegalArgumentException rather than an IOException.
			url = new URL("http", mHost, mPort, path);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid path: " + path, e);
		}

		// openConnection does not connect yet, so the settings below apply before readSystemInfo
		// calls connect.
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod(method);
		con.setConnectTimeout(connectTimeout);
		con.setReadTimeout(readTimeout);
		con.setRequestProperty("User-Agent", "using Android CookieManager");
		return con;
	}
}
