/*
 * Holds the base server URL as one shared compile-time constant.
 */
package hi.hhcoco15914.com.lanmaomarket.data;

public class MyAppConfig {

    public static final String SERVER_URL = "http://203.0.113.10:8080/";
}
