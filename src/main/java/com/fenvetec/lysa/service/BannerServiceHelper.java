/*
 * Downloads the banner list for one league with an HTTP GET and turns the JSON array reply into
 * Banner objects, checking each one's hash against the local banner store. getBanners creates the
 * shared BannerDataHandler before it calls processJSONArray, which opens and closes it, and
 * getBanners then clears it, so processJSONArray only works inside getBanners. Any network or
 * parse failure gives an empty list.
 */
package com.fenvetec.lysa.service;

import android.content.Context;

import com.fenvetec.lysa.Banner.Banner;
import com.fenvetec.lysa.database.BannerDataHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BannerServiceHelper {

	/**
	 * Set only for the length of one getBanners call and read by processJSONArray.
	 */
	private static BannerDataHandler dh;

	public static List<Banner> getBanners(Context mContext) {
		List<Banner> updatedBannerList = new ArrayList<Banner>();
		// Must exist before processJSONArray runs, which calls open() on it.
		dh = new BannerDataHandler(mContext);
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://clubapp.example/services/banner.php?");
		urlBuilder.append("league_Id=").append(46);
		String url = urlBuilder.toString();
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(url);
			HttpResponse response = httpClient.execute(getRequest);
			HttpEntity httpEntity = response.getEntity();
			String responseText = EntityUtils.toString(httpEntity);
			// A body that is not a JSON array throws here, leaving the empty list.
			updatedBannerList = processJSONArray(new JSONArray(responseText));
		} catch (Exception e) {
		} finally {
			dh = null;
		}
		return updatedBannerList;
	}

	private static List<Banner> processJSONArray(JSONArray resultArr) {
		List<Banner> banners = new ArrayList<Banner>();
		// No banners: return the empty list
		List<String> bannersAlreadyInDB = new ArrayList<String>();
		// An empty reply returns at once, without opening the store or calling removeOrphans.
		if (resultArr.length() != 0) {
		try{
			dh.open();
			for (int i = 0; i < resultArr.length(); i++) {
				JSONObject childJSONObject = resultArr.getJSONObject(i);

				int screen = childJSONObject.getInt("screen");
				int id = childJSONObject.getInt("bannerID");
				String hash = childJSONObject.getString("hash");
				JSONObject bannerJSON = childJSONObject.getJSONObject("banners");
				String imgSrcUrl = bannerJSON.getString("banner");
				String linkUrl = bannerJSON.getString("url");
				if(dh.doesExistInDB(hash)){
					// Listed without its image, which is cached already, so that its hash is kept
					bannersAlreadyInDB.add(hash);
					banners.add(new Banner(id, hash, screen, linkUrl, (byte[]) null));
				}else{
					Banner b = new Banner(id, hash, screen, linkUrl,imgSrcUrl);
					// A new banner whose getImage() is null is dropped from the result.
					if(b.getImage() != null){
						banners.add(b);	
					}
				}
			}
			
		}catch(Exception e){
			// A reply that fails partway keeps every stored banner and saves none
			bannersAlreadyInDB.clear();
			banners.clear();
		}finally{
			// Runs after a failure as well, then with the emptied hash list.
			dh.removeOrphans(bannersAlreadyInDB);
			dh.close();
		}
		}//end if
		return banners;
	}
}
