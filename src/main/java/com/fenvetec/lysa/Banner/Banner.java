package com.fenvetec.lysa.Banner;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

/**
 * A tappable banner bound to one screen, holding its link and its image as raw bytes.
 */
public class Banner {
	private int screen;
	private String url;
	private byte[] image;
	private String hash;
	private int ID;
	
	/**
	 * Constructor for Banner.
	 * 
	 * @param id Int of banner ID
	 * @param hash String to identify banner 
	 * @param screen Screen number for which the banner will be displayed
	 * @param linkURL Link (with or without protocol) to open when the banner is clicked
	 * @param imageSrcURL Image source URL for the banner image
	 */
	public Banner(int id, String hash, int screen, String linkURL, String imageSrcURL)
	{
		this.screen = screen;
		this.url = cleanUrl(linkURL);
		// Downloads the image during construction, blocking on network I/O; the image is null if
		// the download fails.
		this.image = getBlobFromURL(imageSrcURL);
		this.hash = hash;
		this.ID = id;
	}

	/**
	 * Constructor for Banner.
	 * 
	 * @param id int of banner ID
	 * @param imageHash string to identify banner 
	 * @param screen screen number for which the banner will be displayed
	 * @param linkURL link (with or without protocol) to open when the banner is clicked
	 * @param image byte[] of image for this banner
	 */
	public Banner(int id, String imageHash, int screen, String linkURL, byte[] image)
	{
		this.screen = screen;
		this.url = cleanUrl(linkURL);
		this.image = image;
		this.hash = imageHash;
		this.ID = id;
	}


	/**
	 * Reads the whole response byte by byte; 500 is only the buffer's starting capacity. Any
	 * failure, including a null or malformed URL, returns null.
	 */
	private byte[] getBlobFromURL(String imageSrcURL)
	{
		byte[] blob = null;

		try {
			// Only spaces are escaped, e.g. "a b.png" becomes "a%20b.png".
			String cleanedUrl = imageSrcURL.replace(" ", "%20");

			URL url = new URL(cleanedUrl);
			URLConnection ucon = HttpInstrumentation.openConnection(url.openConnection());
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			ByteArrayBuffer baf = new ByteArrayBuffer(500);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			
			return baf.toByteArray();
		} catch(Exception ex) {
			
		}

		return blob;
	}

	/**
	 * Gets the 1-based screen to which the banner will be bound.
	 * 
	 * @return int representing the screen number 
	 */
	public int getScreen() {
		return screen;
	}


	/**
	 * Gets the full URL to which the banner will direct on tap
	 * 
	 * @return string representing the link to direct user to
	 */
	public String getUrl() {
		return url;
	}


	/**
	 * Gets the image for this banner
	 * 
	 * @return byte array representing the image
	 */
	public byte[] getImage() {
		return image;
	}
	
	/**
	 * Gets the hash that is used to identify this banner in the DB
	 */
	public String getHash() {
		return hash;
	}
	
	/**
	 * Gets the ID for a given banner
	 */
	public int getID() {
		return ID;
	}

	private String cleanUrl(String url)
	{
		String http = "http://";
		String https = "https://";

		if ((url.contains(https)) || (url.contains(http))) {
			return url;
		} else {
			return http + url;
		}
	}
}
