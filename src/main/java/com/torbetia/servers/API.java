/*
 * Holds the endpoint URLs that App posts its requests to.
 */
package com.torbetia.servers;

public class API {
	public static String appGet = "http://appserver.example/api/app_get.php";
	public static String appUpdate = "http://appserver.example/api/app_update.php";
}
