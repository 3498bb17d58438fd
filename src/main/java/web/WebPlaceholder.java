package web;

/**
 * PATH evaluates to "web", the package name with dots replaced by slashes.
 */
public class WebPlaceholder {

    /**
     * Path for this package, can be used to fetch resources accessible from
     * this package.
     */
    public static final String PATH = WebPlaceholder.class.getPackage().getName().replace('.', '/');

}
