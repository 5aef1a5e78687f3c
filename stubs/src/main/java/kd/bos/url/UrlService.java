// Stand-in of the host platform's URL service (setting kd.domain.url).
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("kd.domain.url", "http://localhost:8080/ierp");
    }

    public static String getImageFullUrl(String path) {
        return getDomainContextUrl() + "/image/" + path;
    }
}
