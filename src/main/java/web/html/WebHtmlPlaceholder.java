package web.html;

/**
 * Dots become slashes, so PATH is "web/html", usable as a resource path prefix.
 */
public class WebHtmlPlaceholder {

    /**
     * Path for this package, can be used to fetch resources accessible from
     * this package.
     */
    public static final String PATH = WebHtmlPlaceholder.class.getPackage().getName().replace('.', '/');

}
