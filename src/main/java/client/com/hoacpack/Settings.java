/*
 * Shared constants: the server base address for service URLs, and the app version.
 */
package client.com.hoacpack;

public class Settings {

    public static String ip = "http://server.example:8080/HoacServer/";
    public static String app_version="1.0.3";
}
