/*
 * Sends one local file as a hand-built multipart/form-data POST and reads the whole reply body as
 * text. The body is assembled byte by byte on the connection's output stream, and the reply is
 * read only after that stream has been closed.
 */
package com.ralnetec.wififreecommunity.photos;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoUploader {

	/**
	 * Uploads the photo (multipart, field uploaded_file) and returns the uploaded photo's url, null if the upload failed
	 */
	public static String getUrlPhotoUploaded(String path, String uploadUrl) {
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		try {
			FileInputStream fileInputStream = new FileInputStream(path);

			HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("ENCTYPE", "multipart/form-data");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			conn.setRequestProperty("uploaded_file", path);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// The body is laid out as: boundary line, a part header naming the file by its full
			// path, a blank line, the file bytes, a line end, then the closing boundary with two
			// trailing hyphens.
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + path + "\"" + lineEnd);
			dos.writeBytes(lineEnd);

			byte[] buffer = new byte[1024 * 1024];
			int bytesRead;
			// The file is copied in 1 MB chunks until read returns -1 at end of file.
			while ((bytesRead = fileInputStream.read(buffer)) > 0) {
				dos.write(buffer, 0, bytesRead);
			}

			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			fileInputStream.close();
			dos.flush();
			dos.close();

			// getResponseCode sends the request and waits for the answer, so the body must be
			// complete and closed before it is called. Any status other than 200 gives null.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// Lines are joined without separators, so a reply spread over several lines comes back
			// as one string.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return sb.toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
