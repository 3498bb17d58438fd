package com.prirevio.webjimbo;

import com.prirevio.applelib.ARSecurity;
import com.prirevio.applelib.AppleFileType;
import com.prirevio.applelib.ExportedFile;
import com.prirevio.cocoa.AutoreleasePoolUtil;
import com.prirevio.cocoa.NSImage;
import com.prirevio.cocoa.NSKeyedUnarchiver;
import com.prirevio.cocoa.NSUserDefaults;
import com.prirevio.cocoa.SBObject;
import com.prirevio.farsuite.ConnectionSource;
import com.prirevio.farsuite.Suite;
import com.prirevio.files.TempFileFactory;
import com.prirevio.keychain.Keychain;
import com.prirevio.lifecycle.Disposable;
import com.prirevio.scripting.bridge.CacheEntry;
import com.prirevio.scripting.bridge.DatabaseCache;
import com.prirevio.scripting.bridge.PackageResolver;
import com.prirevio.servlet.RequestProvider;
import com.prirevio.text.StringDecoder;
import com.prirevio.util.BeanMapper;
import com.prirevio.util.FileCopier;
import com.prirevio.webjimbo.model.BookmarkItem;
import com.prirevio.webjimbo.model.Collection;
import com.prirevio.webjimbo.model.DatabaseItem;
import com.prirevio.webjimbo.model.ImageItem;
import com.prirevio.webjimbo.model.Label;
import com.prirevio.webjimbo.model.NoteItem;
import com.prirevio.webjimbo.model.PasswordItem;
import com.prirevio.webjimbo.model.PdfArchiveItem;
import com.prirevio.webjimbo.model.SearchResult;
import com.prirevio.webjimbo.model.SerialNumberItem;
import com.prirevio.webjimbo.model.WebArchiveItem;
import com.prirevio.webjimbo.servlet.FileStore;
import com.prirevio.webjimbo.shared.BadPasswordException;
import com.prirevio.webjimbo.shared.GenericWebjimboException;
import com.prirevio.webjimbo.shared.KeychainLockedException;
import com.prirevio.webjimbo.shared.NoKeychainPasswordException;
import com.prirevio.webjimbo.shared.ServerPreferences;
import com.prirevio.webjimbo.shared.WebjimboConstants;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSAutoreleasePool;
import org.rococoa.cocoa.foundation.NSData;
import org.rococoa.cocoa.foundation.NSObject;

public class DatabaseGateway implements DatabaseCache, Disposable
{
    public static final String PREFS_KEY_PREFIX_A = StringDecoder.decode("383d3d0d361a3635353c3a2d303637");
    public static final String PREFS_KEY_PREFIX_B = StringDecoder.decode("2b3c34362f3c1f2b36341a3635353c3a2d303637");
    public static final String DATA_DIR_NAME = StringDecoder.decode("2d2b382a31102d3c34");
    public static final String DATA_FILE_NAME = StringDecoder.decode("2c372d2b382a31102d3c34");
    public static final String KEYCHAIN_ENTRY_NAME = StringDecoder.decode("3f35383e18373d15383b3c35102d3c34");
    public static final String CACHE_KEY_A = StringDecoder.decode("383d3d1a3635353c3a2d303637");
    public static final String CACHE_KEY_B = StringDecoder.decode("383d3d0d383e1a3635353c3a2d303637");
    public static final String CACHE_KEY_C = StringDecoder.decode("2b3c3738343c1a3635353c3a2d303637");
    public static final String CACHE_KEY_D = StringDecoder.decode("3d3c353c2d3c1a3635353c3a2d303637");
    public static final String EXPORT_EXTENSION = StringDecoder.decode("3c34292d200d2b382a31");

    public static final String[] SUPPORTED_VERSIONS =
            new String[] {StringDecoder.decode("6b776b"), StringDecoder.decode("6a7769") };

    /**
     * Added to the number matched in a header value, but only when ExportedFile.isOffsetRequired()
     * is true. Changing it moves every such number by the same amount.
     */
    private static final int VALUE_OFFSET = 6;

    private Map cachedCaches = new HashMap();

    private YojimboApplication application;

    private String databaseVersion; /** Cached version string. */

    private PackageResolver modelResolver =
            new PackageResolver(DatabaseItem.class.getPackage());

    @Inject
    SearchService searchService;

    @Inject
    FileStore fileStore;

    @Inject
    TempFileFactory tempFiles;

    @Inject
    WebjimboAgent connectionSource;

    @Inject
    KeychainService keychainService;

    @Inject
    ConnectionSource passwordService;

    @Inject
    RequestProvider requestProvider;

    @Inject
    Suite suite;

    private Logger log = Logger.getLogger(getClass());

    @Override
    @PostConstruct
    public void initialise()
    {
        // Runs after injection. Until then application is null and every method that uses it
        // fails.
        application = YojimboApplication.createInstance();
    }

    /**
     * Gets the server preferences for this request, reading them from the
     * user defaults of the suite's main bundle and caching them on the
     * current request.
     *
     * @return The value of the property.
     */

    public ServerPreferences getServerPreferences()
    {
        // An autorelease pool is needed on this thread.
        
        NSAutoreleasePool pool = NSAutoreleasePool.new_();

        HttpServletRequest request = requestProvider.getRequest();

        ServerPreferences preferences = (ServerPreferences)
                request.getAttribute(ServerPreferences.class.getName());

        if (preferences == null)
        {
            log.debug(StringDecoder.decode("3536383d30373e792a3c2b2f3c2b79292b3c3f3c2b3c373a3c2a"));
            preferences = new ServerPreferences();

            Map map = NSUserDefaults.standardUserDefaults().
                    persistentDomainForName(suite.mainBundleId());

            if (map != null)
            {
                Map properties = new HashMap();

                for (Iterator i = map.keySet().iterator(); i.hasNext(); )
                {
                    String key = (String) i.next();

                    if (key.startsWith(StringDecoder.decode("2e3c3b3330343b3677"))) /** Property prefix. */
                    {
                        Object object = map.get(key);
                        // The first nine characters are dropped and the rest is used as the bean
                        // property name. This count and the prefix tested above must change
                        // together.
                        properties.put(key.substring(9), object);
                    }
                }

                BeanMapper.populate(preferences, properties);
                request.setAttribute(ServerPreferences.class.getName(), preferences);
            }
            else
            {
                log.warn(StringDecoder.decode("3536383d30373e792a3c2b2f3c2b79292b3c3f3c2b3c373a3c2a793f3830353c3d"));
            }
        }

        // The pool is released only on normal return. An exception above skips this line.
        AutoreleasePoolUtil.release(pool);

        return preferences;
    }

    @Override
    public CacheEntry getCache(String key)
    {
        // One CacheEntry per key is built and reused for the life of this object. It is stored
        // only if construction succeeded.
        CacheEntry cache = (CacheEntry) cachedCaches.get(key);
        if (cache == null)
        {
            try
            {
                cache = new CacheEntry(StringDecoder.decode("382929353c2a3a2b30292d76") + key, modelResolver,
                        StringDecoder.decode("2e2b3829293c2b"), tempFiles);
            }
            catch (IOException ex)
            {
                // Rethrow as an unchecked exception.

                throw new RuntimeException(ex);
            }

            cachedCaches.put(key, cache);
        }

        return cache;
    }

    public SearchResult search(String text, Collection collection,
                               String sortField, String searchField, boolean ascending, int page, int pageSize)
            throws Exception
    {
        return searchService.search(text, collection, sortField, searchField,
                ascending, page, pageSize);
    }

    public DatabaseItem loadItem(String id, String templateHtml, String keychainPassword)
            throws Exception
    {
        DatabaseItem item = application.databaseItemWithId(id);
        DatabaseItem returnValue;

        if (item instanceof NoteItem)
        {
            returnValue = prepareNote((NoteItem)item, templateHtml, keychainPassword);
        }
        else if (item instanceof BookmarkItem)
        {
            returnValue = prepareBookmark((BookmarkItem)item);
        }
        else if (item instanceof PasswordItem)
        {
            returnValue = preparePassword((PasswordItem)item, keychainPassword);
        }
        else if (item instanceof SerialNumberItem)
        {
            returnValue = prepareSerialNumber((SerialNumberItem)item);
        }
        else if (item instanceof WebArchiveItem)
        {
            returnValue = prepareWebArchive((WebArchiveItem)item);
        }
        else if (item instanceof PdfArchiveItem)
        {
            returnValue = preparePdfArchive((PdfArchiveItem)item);
        }
        else if (item instanceof ImageItem)
        {
            returnValue = prepareImage((ImageItem)item);
        }
        else
            throw new IllegalArgumentException(StringDecoder.decode("0e31382d7e2a792d31302a6379") + item);

        // This runs after the type-specific step, so read-only tags can only set the flag, never
        // clear it.
        applyReadOnlyTags(returnValue);
        return returnValue;
    }

    private void applyReadOnlyTags(DatabaseItem item)
    {
        // Any tag shared between the item and the preference list makes the item read-only.
        if (CollectionUtils.intersection(item.getTagNames(),
                getServerPreferences().getReadOnlyTags()).size() > 0)
        {
            item.setReadOnly(true);
        }
    }

    private BookmarkItem prepareBookmark(BookmarkItem item)
            throws Exception
    {
        return item;
    }

    /**
     * Prepares a password item.
     * <p/>
     * Checks that passwords may be viewed and that the keychain is unlocked.
     * When the preferences require a password and none was supplied, the
     * password of the item is cleared; a supplied one is checked against the
     * login of the current user.
     *
     * @param item     The item to be prepared.
     * @param password The password supplied as a parameter.
     * @return The prepared item.
     */

    private PasswordItem preparePassword(PasswordItem item, String password)
            throws Exception
    {
        // Ensure password viewing is enabled

        if (!getServerPreferences().isViewPasswords())
        {
            throw new GenericWebjimboException(StringDecoder.decode("00362c793d367937362d7931382f3c79293c2b34302a2a303637792d36792f303c2e7929382a2a2e362b3d2a777900362c793a3837793a3138373e3c792d31302a793037790e3c3b3330343b367e2a792a3c2d2d30373e2a7936377920362c2b7914383a77"));
        }

        // Next ensure the keychain is unlocked.

        if (!Keychain.CLASS.defaultKeychain().isUnlocked())
        {
            throw new KeychainLockedException();
        }

        // Get, or set, the value of the passwords key.

        keychainService.refresh();

        if (!keychainService.hasPasswordsKey())
        {
            log.info(StringDecoder.decode("3f302130373e7920363330343b36793f362b792f303c2e30373e7929382a2a2e362b3d2a"));

            // Set the key, save and re-get the item.

            keychainService.setPasswordsKey(true);
            keychainService.save();

            // The item was loaded before the key was set, so it is fetched again to pick up the
            // value. From here on the caller's instance is no longer the one that is changed.
            item = (PasswordItem) application.databaseItemWithId(item.getId());
        }

        // Ensure that there is actually a password set, even if it's the empty
        // string.

        if (item.getPassword() == null)
        {
            // Only null is rejected. An empty password is accepted as a real value.
            throw new NoKeychainPasswordException();
        }

        // Set it to readonly if editing passwords is disabled.

        if (!getServerPreferences().isEditPasswords())
        {
            item.setReadOnly(true);
        }

        // With the password preference on, a missing password does not fail the request. The item
        // is returned with its password cleared. A supplied password is checked against the login
        // of the OS user the JVM runs as.
        if (getServerPreferences().isPasswordForPasswords())
        {
            if (password == null)
            {
                //  If no password was supplied, remove the key.

                item.setPassword(null);
            }
            else
            {
                //  Otherwise check the password against the one supplied
                //  by the user.

                if (!ARSecurity.authoriseLogin(SystemUtils.USER_NAME, password))
                {
                    //  The password is bad.

                    throw new BadPasswordException();
                }
            }
        }

        // Done and out of here.

        return item;
    }

    private SerialNumberItem prepareSerialNumber(SerialNumberItem item)
            throws Exception
    {
        return item;
    }

    private WebArchiveItem prepareWebArchive(WebArchiveItem item)
            throws Exception
    {
        return item;
    }

    private PdfArchiveItem preparePdfArchive(PdfArchiveItem item)
            throws Exception
    {
        return item;
    }


    /**
     * Prepares an image item.
     * <p/>
     * Looks up the UTI of the item in the database and sets the file
     * extension from it.
     *
     * @param item The item to be prepared.
     * @return The prepared item.
     */

    private ImageItem prepareImage(ImageItem item)
            throws Exception
    {
        // Get the row from the database that contains the file type. Use the
        // JDBC raw connection here to allow the use of raw SQL

        Connection connection = connectionSource.openConnection(false);
        String uti;
        try
        {
            PreparedStatement statement =
                    connection.prepareStatement(StringDecoder.decode("2a3c353c3a2d79233034383e3c2d20293c793f2b36347923302d3c34792e313c2b3c79232c2c303d79647966"));

            statement.setString(1, item.getId());
            ResultSet resultSet = statement.executeQuery();
            // The result of next() is ignored. When no row matches the ID, getString throws
            // SQLException.
            resultSet.next();
            uti = resultSet.getString(1);
            resultSet.close();
            statement.close();
        }
        finally
        {
            // Also frees the statement and result set when reading fails.
            connection.close();
        }

        item.setFileExtension(AppleFileType.CLASS.utiToExtension(uti));

        return item;
    }

    /**
     * Prepares a note item.
     * <p/>
     * Encrypted notes are checked against the preferences and the keychain;
     * other notes are exported to a temporary location from which their HTML
     * and text contents are read.
     *
     * @param item             The item to be prepared.
     * @param template         Template in which the path segment used to
     *                         build links to the exported files is searched.
     * @param keychainPassword Password checked against the login of the
     *                         current user when the item is encrypted and the
     *                         server preferences require a password.
     * @return The prepared item.
     */

    private DatabaseItem prepareNote(NoteItem item, String template, String keychainPassword)
            throws Exception
    {
        // First prepare items that are encrypted, then unencrypted.

        if (item.isEncrypted())
        {
            // Ensure viewing encrypted items is enabled

            if (!getServerPreferences().isViewEncrypted())
            {
                throw new GenericWebjimboException(StringDecoder.decode("00362c793d367937362d7931382f3c79293c2b34302a2a303637792d36792f303c2e793c373a2b20292d3c3d79302d3c342a777900362c793a3837793a3138373e3c792d31302a793037790e3c3b3330343b367e2a792a3c2d2d30373e2a7936377920362c2b7914383a77"));
            }

            // Next ensure the keychain is unlocked

            if (!Keychain.CLASS.defaultKeychain().isUnlocked())
            {
                throw new KeychainLockedException();
            }

            // Get, or set, the value of the encrypted key.

            keychainService.refresh();

            // The key is set and saved only when missing. The note is then reloaded, so later
            // checks see contents read with the key in place.
            if (!keychainService.hasEncryptedKey())
            {
                // Set the key, save and re-get the item.

                keychainService.setEncryptedKey(true);
                keychainService.save();

                item = (NoteItem) application.databaseItemWithId(item.getId());
            }

            // Ensure that there are actually contents set, even if it's the
            // empty string.

            if (item.getContents() == null)
            {
                // Null contents mean the keychain gave no value. Empty contents are accepted.
                throw new NoKeychainPasswordException();
            }

            // Next set it to readonly if we need to do so.

            if (!getServerPreferences().isEditEncrypted())
            {
                item.setReadOnly(true);
            }

            // Then, finally, deal with a password supplied

            if (getServerPreferences().isPasswordForEncrypted())
            {
                // Same rule as for passwords. With no password supplied, the contents are cleared
                // rather than an error raised.
                if (keychainPassword == null)
                {
                    //  If no password was supplied, remove the contents.

                    item.setContents(null);
                }
                else
                {
                    //  Otherwise check the password against the one supplied
                    //  by the user.

                    if (!ARSecurity.authoriseLogin(SystemUtils.USER_NAME,
                            keychainPassword))
                    {
                        //  The password is bad.

                        throw new BadPasswordException();
                    }
                }
            }
        }

        //  Strip out all placeholders.

        item.setContents(stripPlaceholders(item.getContents()));

        //  Handle unencrypted items

        if (item.isEncrypted())
        {
            // Encrypted notes are never exported. Their contents come only from the item itself,
            // and may have been cleared above.
            item.setFileExtension(StringDecoder.decode("2d212d"));
            return item;
        }
        else
        {
            final String noteInternalFile = StringDecoder.decode("3c2129");

            //  Export the item to a temporary directory to get the contents.

            File itemTempDirectory =
                    tempFiles.createDirectory(StringDecoder.decode("37362d3c"), StringDecoder.decode(""));
            File tempFile = new File(itemTempDirectory, noteInternalFile);

            exportItem(item.getId(), tempFile);
            // The three candidate files sit at fixed suffixes of the export path. Whichever exists
            // first, in the order web, encrypted, plain, picks the branch below.
            File contentsFile = new File(tempFile.getAbsolutePath() +
                    StringDecoder.decode("77292c3b35303a772935383037742d3c212d"));
            File webFile = new File(tempFile.getAbsolutePath() +
                    StringDecoder.decode("773a363477382929353c772b2d3f3d"));
            File encryptedFile = new File(tempFile.getAbsolutePath() +
                    StringDecoder.decode("77292c3b35303a772b2d3f"));

            // In this branch the HTML is written into the item's directory in the file store.
            if (webFile.exists())
            {
                log.debug(StringDecoder.decode("0b0d1f1d"));

                item.setFileExtension(StringDecoder.decode("233029"));

                //  Get the directory in the file store where the content will go.

                File noteTempDirectory =
                        fileStore.
                                getStore().getItemDirectory(item.getId(), StringDecoder.decode(""));
                File finalHtmlFile = new File(noteTempDirectory, StringDecoder.decode("0d010d77312d3435"));

                //  Convert into the HTML file.

                FileCopier.copy(StringDecoder.decode("762c2a2b763b3037762d3c212d2c2d3035"), StringDecoder.decode("743a36372f3c2b2d"),
                        StringDecoder.decode("312d3435"), StringDecoder.decode("74362c2d292c2d"), finalHtmlFile, webFile);

                // Read the HTML back in and, if a template was passed in, find
                // the path prefix to use for the links to the stored files.

                String html = FileUtils.readFileToString(finalHtmlFile, StringDecoder.decode("0c0d1f7461"));
                // Template values are expanded before the links are rewritten, so the link pattern
                // is also matched inside expanded values.
                html = expandTemplate(html);

                if (template != null)
                {
                    String searchTerm = StringDecoder.decode("76") + WebjimboConstants.SEARCH + StringDecoder.decode("76");
                    int offset = template.indexOf(searchTerm);

                    if (offset < 0)
                    {
                        // Retry with IPhone search term

                        searchTerm = StringDecoder.decode("76") + WebjimboConstants.IPHONE + StringDecoder.decode("76");
                        offset = template.indexOf(searchTerm);
                    }

                    // Any index from zero up counts as found; a missing term is only logged.
                    if (offset >= 0)
                    {
                        // Keeps the template up to and including the search term, then appends
                        // TMP_DIR. For example, a term 8 characters long found at index 4 keeps the
                        // first 12 characters.
                        String remoteAttributePrefix =
                                template.substring(0, offset + searchTerm.length()) + WebjimboConstants.TMP_DIR;

                        // The replacement is quoted, so any '$' or '\' coming from the template
                        // prefix stays literal text.
                        html = html.replaceAll(StringDecoder.decode("3f30353c63767676"),
                                Matcher.quoteReplacement(remoteAttributePrefix + StringDecoder.decode("76") +
                                noteTempDirectory.getName() + StringDecoder.decode("76")));
                    }
                    else
                    {
                        log.warn(StringDecoder.decode("3138373d353c792b2d3f79382d2d383a31343c372d2a63793a38377e2d793438323c792a3c372a3c79363f792b3c3f3c2b2b3c2b6379") +
                                template);
                    }
                }
                else
                {
                    log.warn(StringDecoder.decode("3138373d353c792b2d3f79382d2d383a31343c372d2a63793736792b3c3f3c2b2b3c2b"));
                }

                html = stripPlaceholders(html);
                item.setHtml(html);

                // Now convert the contents into the contents file and read it in.

                FileCopier.copy(StringDecoder.decode("762c2a2b763b3037762d3c212d2c2d3035"), StringDecoder.decode("743a36372f3c2b2d"),
                        StringDecoder.decode("2d212d"), StringDecoder.decode("74362c2d292c2d"), contentsFile,
                        new File(webFile, StringDecoder.decode("0d010d772b2d3f")));

                String content = FileUtils.readFileToString(contentsFile, StringDecoder.decode("0c0d1f7461"));
                content = stripPlaceholders(content);
                item.setContents(content);

                // Free up the temporary directory; the HTML stays in the file store.

                FileUtils.deleteDirectory(itemTempDirectory);
            }
            else if (encryptedFile.exists())
            {
                log.debug(StringDecoder.decode("0b0d1f"));

                item.setFileExtension(StringDecoder.decode("2b2d3f"));

                File htmlFile = new File(tempFile.getAbsolutePath() +
                        StringDecoder.decode("77312d3435"));

                // Convert into the HTML file, so that it can be read by FileUtils.

                FileCopier.copy(StringDecoder.decode("762c2a2b763b3037762d3c212d2c2d3035"), StringDecoder.decode("743a36372f3c2b2d"),
                        StringDecoder.decode("312d3435"), StringDecoder.decode("74362c2d292c2d"), htmlFile, encryptedFile);

                String html = FileUtils.readFileToString(htmlFile, StringDecoder.decode("0c0d1f7461"));
                html = expandTemplate(html);
                item.setHtml(html);

                // Convert into the contents file and read it in.

                FileCopier.copy(StringDecoder.decode("762c2a2b763b3037762d3c212d2c2d3035"), StringDecoder.decode("743a36372f3c2b2d"),
                        StringDecoder.decode("2d212d"), StringDecoder.decode("74362c2d292c2d"), contentsFile,
                                encryptedFile);
                String content = FileUtils.readFileToString(contentsFile, StringDecoder.decode("0c0d1f7461"));
                content = stripPlaceholders(content);
                item.setContents(content);

                // We're done. Free up and get out of here.

                FileUtils.deleteDirectory(itemTempDirectory);
            }
            else
            {
                log.debug(StringDecoder.decode("0915181017"));

                // Only the file extension is set; the text is already held
                // in contents.

                item.setFileExtension(StringDecoder.decode("2d212d"));

                // Free up temporary file and get out of here.

                FileUtils.deleteDirectory(itemTempDirectory);
            }

            return item;
        }
    }

    /**
     * Collects values from the first part of the HTML and substitutes them
     * into the second part.
     */

    private String expandTemplate(String html)
    {
        // DOTALL lets the patterns span line breaks.

        Pattern pattern = Pattern.compile(StringDecoder.decode("652a2d20353c792d20293c647b2d3c212d763a2a2a7b67717773667065762a2d20353c67777366653b363d20677177737065763b363d2067"),
                Pattern.DOTALL);
        Matcher matcher = pattern.matcher(html);
        // The result of find() is not checked. If the HTML lacks the expected shape, group(1)
        // throws IllegalStateException and the whole note load fails.
        matcher.find();
        String headerVariables = matcher.group(1);
        String contents = matcher.group(2);

        // Collect the values from the first group.

        Map values = new HashMap();

        // Whether matched numbers get the offset added.

        boolean offsetRequired = ExportedFile.isOffsetRequired();

        Matcher tokenMatcher = Pattern.compile(StringDecoder.decode("052e72057771052e72707972052271777366700524"), Pattern.DOTALL).matcher(headerVariables);
        Pattern offsetPattern = Pattern.compile(StringDecoder.decode("3f36372d637971053d727166630577053d727066702921"));

        //  While there are matches to be had.

        while (tokenMatcher.find())
        {
            String variable = tokenMatcher.group(2);

            variable = variable.replaceAll(StringDecoder.decode("34303774313c303e312d6379053d727166630577053d7270666266"), StringDecoder.decode(""));

            // Add the offset to the matched number if required.

            if (offsetRequired)
            {
                Matcher offsetMatcher = offsetPattern.matcher(variable);

                if (offsetMatcher.find())
                {
                    // Integer.parseInt throws NumberFormatException if what is left after
                    // replaceFirst is not a plain integer.
                    int value = Integer.parseInt(offsetMatcher.group(1).
                            replaceFirst(StringDecoder.decode("05777773"), StringDecoder.decode("")));
                    // The parsed number is shifted by VALUE_OFFSET before it is spliced back in
                    // place. For example, a matched 12 is written back as 18.
                    value += VALUE_OFFSET;
                    // The new number replaces only the span of group 1, so the text before and
                    // after it is kept unchanged.
                    variable = variable.substring(0, offsetMatcher.start(1)) +
                            value + variable.substring(offsetMatcher.end(1));
                }
            }

            // A later token with the same name overwrites an earlier one in the map.
            values.put(tokenMatcher.group(1), variable);
        }

        //  Now substitute the collected values into the second group.

        StringBuffer buffer = new StringBuffer(contents);
        Matcher secondMatcher = Pattern.compile(StringDecoder.decode("793a35382a2a647b71052e72707b"), Pattern.DOTALL).
                matcher(buffer);

        // While there are matches to be had.

        while (secondMatcher.find())
        {
            String token = secondMatcher.group(1);
            // A token with no collected value gives null here, and string concatenation then
            // writes the literal text "null" into the output.
            String value = (String) values.get(token);

            buffer.replace(secondMatcher.start(), secondMatcher.end(),
                    StringDecoder.decode("792a2d20353c647b") + value + StringDecoder.decode("7b"));

            //  Restart the search, as the buffer has changed.

            secondMatcher.reset();
        }

        // Get the HTML content and out of here.

        contents = buffer.toString();

        // Strip out all the place holders.

        contents = stripPlaceholders(contents);

        return contents;
    }

    /**
     * Strips the place holders from the contents; null stays null.
     */

    private String stripPlaceholders(String html)
    {
        if (html == null)
        {
            return null;
        }
        else
        {
            String expression = StringDecoder.decode("02052c6b696b61052c6b696b6004");
            html = html.replaceAll(expression, StringDecoder.decode("53"));
            return html;
        }
    }

    /**
     * Creates an item.
     *
     * @param item The item to be created.
     * @return True if successful.
     */

    public boolean createItem(DatabaseItem item)
            throws Exception
    {
        String rpcCallReturnValue;

        //  You cannot create an item that already has an ID

        if (item.getId() != null)
        {
            throw new IllegalArgumentException(StringDecoder.decode("302d3c347931382a79383779303d6379") + item.getId());
        }

        if (item instanceof NoteItem)
        {
            NoteItem note = (NoteItem) item;

            File contentsFile = null;

            // Contents must not be null. Empty contents send a null file instead of a temporary
            // one.
            if (note.getContents().length() > 0)
            {
                // Write the contents to a temporary file to pass on

                contentsFile = tempFiles.createFile(StringDecoder.decode("373c2e17362d3c"), StringDecoder.decode("772d212d"));
                FileUtils.writeStringToFile(contentsFile, note.getContents(), StringDecoder.decode("0c0d1f7461"));
            }
            rpcCallReturnValue = (String) getCache(StringDecoder.decode("383d3d17362d3c")).
                    start().arg(contentsFile).arg(note.getName()).arg(note.getComments()).
                    arg(item.getTagNames()).execute();

            //  Tidy up the temporary file.

            if (contentsFile != null)
            {
                FileUtils.forceDelete(contentsFile);
            }
        }
        else if (item instanceof BookmarkItem)
        {
            BookmarkItem bookmark = (BookmarkItem) item;

            rpcCallReturnValue = (String) getCache(StringDecoder.decode("383d3d1b36363234382b32")).
                    start().arg(new String[]{bookmark.getName(), bookmark.getLocation(), bookmark.getComments()}).
                    arg(item.getTagNames()).execute();
        }
        else if (item instanceof SerialNumberItem)
        {
            SerialNumberItem serial = (SerialNumberItem) item;

            rpcCallReturnValue = (String) getCache(StringDecoder.decode("383d3d0a3c2b303835")).
                    start().arg(new String[]{serial.getName(), serial.getSerialNumber(),
                    serial.getOwnerName(), serial.getEmailAddress(),
                    serial.getOrganization(), serial.getComments()}).arg(item.getTagNames()).
                    execute();
        }
        else if (item instanceof WebArchiveItem)
        {
            WebArchiveItem archive = (WebArchiveItem) item;

            rpcCallReturnValue = (String) getCache(StringDecoder.decode("383d3d0e3c3b182b3a31302f3c")).
                    start().arg(archive.getSourceURL()).arg(archive.getName()).
                    arg(archive.getComments()).arg(archive.getTagNames()).execute();
        }
        else if (item instanceof PasswordItem)
        {
            // If we aren't allowed to edit passwords, throw an exception

            if (!getServerPreferences().isEditPasswords())
            {
                throw new GenericWebjimboException(StringDecoder.decode("00362c793d367937362d7931382f3c79293c2b34302a2a303637792d3679383d3d7929382a2a2e362b3d2a777900362c793a3837793a3138373e3c792d31302a793037790e3c3b3330343b367e2a792a3c2d2d30373e2a7936377920362c2b7914383a77"));
            }

            //  Make sure the keychain is unlocked and the key is set

            ensureKeychainUnlocked();

            PasswordItem password = (PasswordItem) item;
            rpcCallReturnValue = (String) getCache(StringDecoder.decode("383d3d09382a2a2e362b3d")).
                    start().arg(password.getName()).arg(password.getLocation()).
                    arg(password.getAccount()).
                    arg(password.getPassword()).arg(password.getComments()).arg(item.getTagNames()).execute();
        }
        else
        {
            // Only notes, bookmarks, serial numbers, web archives and passwords can be created.
            // Other types end here.
            throw new IllegalArgumentException(item.toString());
        }

        // Get the item

        DatabaseItem newItem = loadItem(rpcCallReturnValue, null, null);
        // Copies the loaded values, including the new ID, onto the caller's object. The object
        // passed in is the one updated.
        BeanUtils.copyProperties(item, newItem);
        applyReadOnlyTags(item);
        // Always true. Failures surface as exceptions instead.
        return true;
    }

    /**
     * Updates an item, optionally with the text contents.
     *
     * @param item            The encapsulated item.
     * @param updateTextField Whether to send the text contents.
     */

    public void updateItem(DatabaseItem item, boolean updateTextField)
            throws Exception
    {
        if (item.getId() == null)
        {
            throw new IllegalArgumentException(StringDecoder.decode("373679303d"));
        }

        DatabaseItem updatedItem;  // Retrieved from remote.

        if (item instanceof NoteItem)
        {
            NoteItem note = (NoteItem) item;

            // Keychain and preference checks run only when encrypted text is actually being sent.
            // A name or tag change skips them.
            if (note.isEncrypted() && updateTextField)
            {
                // Ensure editing encrypted items is enabled

                if (!getServerPreferences().isEditEncrypted())
                {
                    throw new GenericWebjimboException(StringDecoder.decode("00362c793d367937362d7931382f3c79293c2b34302a2a303637792d36793c3d302d793c373a2b20292d3c3d79302d3c342a777900362c793a3837793a3138373e3c792d31302a793037790e3c3b3330343b367e2a792a3c2d2d30373e2a7936377920362c2b7914383a77"));
                }

                //  Check the keychain is unlocked

                if (!Keychain.CLASS.defaultKeychain().isUnlocked())
                {
                    throw new KeychainLockedException();
                }

                // Get, or set, the value of the key.

                keychainService.refresh();

                if (!keychainService.hasKey())
                {
                    keychainService.setKey(true);
                    keychainService.save();
                }
            }

            //  The contents are only sent when updateTextField is set.

            updatedItem = (DatabaseItem) getCache(StringDecoder.decode("3c3d302d17362d3c")).
                    start().arg(new String[]{note.getId(), note.getName(), updateTextField + StringDecoder.decode(""),
                    updateTextField ? note.getContents() : StringDecoder.decode(""), note.getComments()}).
                    arg(item.getTagNames()).execute();
            ((NoteItem) updatedItem).setContents(note.getContents());
        }
        else if (item instanceof BookmarkItem)
        {
            BookmarkItem bookmark = (BookmarkItem) item;

            updatedItem = (DatabaseItem) getCache(StringDecoder.decode("3c3d302d1b36363234382b32")).
                    start().arg(new String[]{bookmark.getId(), bookmark.getName(), bookmark.getLocation(),
                    bookmark.getComments()}).
                    arg(item.getTagNames()).execute();
        }
        else if (item instanceof SerialNumberItem)
        {
            SerialNumberItem serial = (SerialNumberItem) item;

            updatedItem = (DatabaseItem) getCache(StringDecoder.decode("3c3d302d0a3c2b303835")).
                    start().arg(new String[]{serial.getId(), serial.getName(),
                    serial.getSerialNumber(), serial.getOwnerName(),
                    serial.getEmailAddress(), serial.getOrganization(),
                    serial.getComments()}).arg(item.getTagNames()).execute();
        }
        else if (item instanceof PdfArchiveItem)
        {
            updatedItem = (DatabaseItem) getCache(StringDecoder.decode("3c3d302d093d3f")).
                    start().arg(new String[]{item.getId(), item.getName(), item.getComments()}).
                    arg(item.getTagNames()).execute();
        }
        else if (item instanceof WebArchiveItem)
        {
            updatedItem = (DatabaseItem) getCache(StringDecoder.decode("3c3d302d0e3c3b182b3a31302f3c")).
                    start().arg(new String[] {item.getId(), item.getName(), item.getComments() }).
                    arg(item.getTagNames()).execute();
                
        }
        else if (item instanceof PasswordItem)
        {
            // If we aren't allowed to edit  passwords, throw an exception

            if (!getServerPreferences().isEditPasswords())
            {
                throw new GenericWebjimboException(StringDecoder.decode("00362c793d367937362d7931382f3c79293c2b34302a2a303637792d36793c3d302d7929382a2a2e362b3d2a777900362c793a3837793a3138373e3c792d31302a793037790e3c3b3330343b367e2a792a3c2d2d30373e2a7936377920362c2b7914383a77"));
            }

            //  Make sure the keychain is unlocked and the key is set

            ensureKeychainUnlocked();

            PasswordItem password = (PasswordItem) item;
            // A separate flag is sent so the remote side can tell a null password from an empty
            // one. That is why this array is Object[] and not String[].
            boolean isPasswordThere = password.getPassword() != null;

            updatedItem = (DatabaseItem) getCache(StringDecoder.decode("3c3d302d09382a2a2e362b3d")).
                    start().arg(new Object[]{
                password.getId(), password.getName(), password.getLocation(),
                password.getAccount(), isPasswordThere,
                password.getPassword(), password.getComments()}).
                    arg(item.getTagNames()).execute();
        }
        else if (item instanceof ImageItem)
        {
            updatedItem = (DatabaseItem) getCache(StringDecoder.decode("3c3d302d1034383e3c")).
                    start().arg(new String[]{item.getId(), item.getName(), item.getComments()}).
                    arg(item.getTagNames()).execute();
        }
        else
        {
            throw new IllegalArgumentException();
        }

        //  Copy the retrieved values onto the supplied item.

        assert item.getId().equals(updatedItem.getId());
        BeanUtils.copyProperties(item, updatedItem);

        applyReadOnlyTags(item);
    }

    /**
     * Ensures the keychain is unlocked and the key is set.
     */

    private void ensureKeychainUnlocked()
            throws Exception
    {
        //  Check the keychain is unlocked

        if (!Keychain.CLASS.defaultKeychain().isUnlocked())
        {
            throw new KeychainLockedException();
        }

        //  Get, or set, the value of the key.

        keychainService.refresh();

        if (!keychainService.hasKey())
        {
            keychainService.setKey(true);
            keychainService.save();
        }
    }

    /**
     * Makes a call without arguments.
     *
     * @param methodName The name of the method.
     * @return The results of the call.
     */

    public Object callRemote(String methodName)
            throws Exception
    {
        // An empty array is passed as the single argument, not as no argument.
        return callRemoteWithArg(methodName, new Object[]{});
    }

    /**
     * Makes a call with an argument.
     *
     * @param methodName The name of the method.
     * @param arg1       The first argument.
     * @return The results of the call.
     */

    public Object callRemoteWithArg(String methodName, Object arg1)
            throws Exception
    {
        return getCache(methodName).start().arg(arg1).execute();
    }

    /**
     * Exports an item to a file.
     *
     * @param id   Identity of item to export to.
     * @param file The File to write to.
     */

    public void exportItem(String id, File file)
            throws Exception
    {
        SBObject yojimboItem = application.databaseItems().objectWithID(id);
        // objectWithID gives back a reference even for an unknown ID, so the null test is made on
        // the Objective-C object itself.
        if (AutoreleasePoolUtil.isNull(yojimboItem))
        {
            throw new IllegalArgumentException(StringDecoder.decode("373679302d3c34792e302d3179303d79") + id);
        }
        application.export_to(yojimboItem, file);
    }

    /**
     * Exports an item to a temporary file and wraps it; the temporary file
     * is deleted afterwards.
     *
     * @param id The ID of the item.
     * @return The ExportedFile that encapsulates the contents of the exported
     *         file.
     */

    public ExportedFile exportItemToFile(String id)
            throws Exception
    {
        File file = tempFiles.createFile(id, StringDecoder.decode("772e3c3b382b3a31302f3c"));
        exportItem(id, file);
        ExportedFile exportedFile = new ExportedFile(file);
        // The temporary file is removed right after wrapping. ExportedFile must have read what it
        // needs by then. The result of delete() is ignored.
        file.delete();
        return exportedFile;
    }

    /**
     * Verifies that the version of the database matches that supported by the current
     * version of Webjimbo.
     *
     * @return null if the database is at the correct version, or a description of how
     *         to rectify the situation if it isn't.
     */

    public String verifyDatabaseVersion()
    {
        try
        {
            boolean found = false;

            // Any one matching version prefix is enough.
            for (int i = 0; i < SUPPORTED_VERSIONS.length; i++)
            {
                if (getDatabaseVersion().startsWith(SUPPORTED_VERSIONS[i]))
                {
                    found = true;
                }
            }

            if (!found)
            {
                // Reads the field directly; getDatabaseVersion above has already filled it.
                log.warn(StringDecoder.decode("0e2b36373e7900363330343b36792f3c2b2a3036376379") + databaseVersion);
                return StringDecoder.decode("00362c79382b3c792b2c373730373e792f3c2b2a30363779") + databaseVersion +
                        StringDecoder.decode("79363f7900363330343b3677790d31302a792f3c2b2a30363779302a7937362d792a2c2929362b2d3c3d77");
            }
            else
            {
                // The result is discarded. The call only proves the remote side answers. A failure
                // goes to the catch and comes back as a message, not an exception.
                callRemote(StringDecoder.decode("3e3c2d15383b3c352a"));

                return null;
            }
        }
        catch (final Exception ex)
        {
            log.error(StringDecoder.decode("00363330343b367937362d792b3c2a2936373d30373e"), ex);

            return StringDecoder.decode("65296700363330343b36793d363c2a7937362d792a3c3c34792d36793b3c792b3c2a2936373d30373e793a362b2b3c3a2d352077657629676529670d31302a79302a792c2a2c38353520793b3c3a382c2a3c79302d79302a793d302a2935382030373e7938377938353c2b2d79292b3634292d7779103f7920362c79382b3c792c2a30373e792d313c7900363330343b36793d3c343675793438323c792a2c2b3c7920362c792a2d382b2d7900363330343b367938373d793d302a34302a2a793837207938353c2b2d2a793b3c3f362b3c79353c382f30373e7920362c2b7914383a7765762967");
        }
    }

    /**
     * Gets the version of the Yojimbo database.
     * <p/>
     * Retrieves the version from Yojimbo and caches it in
     * the private variable databaseVersion.
     *
     * @return The version of the Yojimbo database that is running.
     */

    private String getDatabaseVersion()
            throws Exception
    {
        // Cached once fetched. A failed fetch leaves the field null, so the next call tries again.
        if (databaseVersion == null)
        {
            // We retrieve from Yojimbo -- if this fails, the exception
            // will fall up the stack.

            databaseVersion = (String) callRemote(StringDecoder.decode("2f3c2b2a303637"));
        }

        return databaseVersion;
    }

    /**
     * List collections.
     */

    public List<Collection> listCollections()
            throws Exception
    {
        List collections = (List) getCache(StringDecoder.decode("3e3c2d1a3635353c3a2d3036372a")).load();

        // Use the database to work out whether there is a custom icon set

        Connection connection = connectionSource.openConnection(false);
        List customIconIds = new ArrayList();
        try
        {
            Statement statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery(StringDecoder.decode("2a3c353c3a2d79232c2c303d793f2b363479233a3635353c3a2d303637792e313c2b3c79233a2c2a2d3634303a36373d382d3879302a7937362d79372c3535"));

            while (resultSet.next())
            {
                String id = resultSet.getString(1);
                customIconIds.add(id);
            }

            resultSet.close();
            statement.close();
        }
        finally
        {
            // Also frees the statement and result set when the query fails.
            connection.close();
        }

        // Now iterate through each collection whether it has a custom icon

        if (customIconIds.size() > 0)
        {
            for (Iterator i = collections.iterator(); i.hasNext(); )
            {
                Collection collection = (Collection) i.next();
                // IDs are compared with equals, so the collection ID and the database column must
                // give the same string form.
                collection.setHasCustomIcon(customIconIds.contains(collection.getId()));
            }
        }

        return collections;
    }

    public byte[] loadCollectionIcon(String id)
            throws Exception
    {
        Connection connection = connectionSource.openConnection(false);
        byte[] bytes;
        try
        {
            PreparedStatement statement =
                    connection.prepareStatement(StringDecoder.decode("2a3c353c3a2d79233a2c2a2d3634303a36373d382d38793f2b363479233a3635353c3a2d303637792e313c2b3c79232c2c303d79647966"));
            statement.setString(1, id);
            ResultSet resultSet = statement.executeQuery();
            // With no row for the ID, SQLException is thrown here, before any pool is created.
            resultSet.next();
            bytes = resultSet.getBytes(1);
            resultSet.close();
            statement.close();
        }
        finally
        {
            // Also frees the statement and result set when reading fails.
            connection.close();
        }

        NSAutoreleasePool pool = NSAutoreleasePool.new_();

        try
        {
            NSData data = NSData.dataWithBytes(bytes);
            NSObject archive = NSKeyedUnarchiver.CLASS.unarchiveObjectWithData(data);
            log.info(StringDecoder.decode("303a363779363b333c3a2d793a35382a2a79")+ archive.className());

            NSImage image = Rococoa.cast(archive, NSImage.class);
            // The icon is scaled down to fit 32 by 32 and padded to that size.
            image = image.scaleDownToMaxWidth_maxHeight_pad(32, 32, true);
            return image.convertToPng();
        }
        catch (Exception ex)
        {
            log.error(StringDecoder.decode("3e3c2d1a3635353c3a2d3036371a2c2a2d3634103a3637793f3830353c3d793f362b79")+ id + StringDecoder.decode("6379") + ex);
            // Any failure in unarchiving, casting or converting, including a null archive, yields
            // null instead of an exception.
            return null;
        }
        finally
        {
            AutoreleasePoolUtil.release(pool);
        }
    }

    /**
     * Reloads the database.
     */

    public void reloadDatabase()
            throws Exception
    {
        getCache(StringDecoder.decode("282c302d")).load();
    }

    public void unlockKeychain(String password)
            throws Exception
    {
        log.debug(StringDecoder.decode("0c3735363a3230373e79323c203a31383037792e302d317929382a2a2e362b3d"));

        if (!Keychain.CLASS.defaultKeychain().unlockWithPassword(password))
        {
            log.debug(StringDecoder.decode("2c3735363a32793f3830353c3d"));
            throw new KeychainLockedException();
        }

        // Reloaded only after a successful unlock, so data held behind the keychain is read again.
        reloadDatabase();
    }

    public List<Label> listLabels()
            throws Exception
    {
        // Uses the same remote call that verifyDatabaseVersion makes as its probe.
        return (List<Label>) callRemote(StringDecoder.decode("3e3c2d15383b3c352a"));
    }

    public YojimboApplication getApplication()
    {
        return application;
    }
}
