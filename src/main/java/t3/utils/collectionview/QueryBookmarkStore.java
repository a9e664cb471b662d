/*
 * Keeps one default query per combination of connection, query criteria and projection in a cached
 * property store backed by a settings file resolved through AppPaths. Each combination is hashed
 * into a property key. Saving writes the bookmark's map as XML under that key and flushes the
 * store; loading parses the XML back into a Document and rebuilds the Bookmark from its JSON.
 */
package t3.utils.collectionview;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

import org.bson.Document;

import app.utils.AppPaths;
import app.utils.StringUtils3;
import app.utils.XmlSerializer;
import t3.utils.connman.Connection3;
import t3.utils.settings.ManagedPropertyStore;

/**
 * Stores query bookmarks in a persistent map.
 *
 */
class QueryBookmarkStore {

    /**
     * Returned for every missing or blank entry. It is one shared instance, so changes a caller
     * makes to it are seen by later lookups.
     */
    private static final Bookmark emptyQuery =
            new Bookmark("{ query: \"{}\", projection: \"{}\", sort: \"{}\" }");

    private ManagedPropertyStore settings;

    {
        settings = openSettings(AppPaths.resolve("default-queries.settings").toFile());
    }

    private static ManagedPropertyStore openSettings(File settingsFile) {
        return ManagedPropertyStore.openCached(1024 * 1024, settingsFile);
    }

    private static String cacheKey(Connection3 conn, String queryCriteria, String queryProjection) {
        // The NUL separators keep the parts apart: criteria "ab" with projection "c" and criteria
        // "a" with projection "bc" give different strings and so different keys. A null connection
        // or null text contributes nothing between the separators.
        String unsafeHashData = Optional.ofNullable(conn)
                .map(c -> c.getId().toString())
                .orElse("") + "\0" +
                StringUtils3.nullToEmpty(queryCriteria) +
                "\0" + StringUtils3.nullToEmpty(queryProjection);
        // MD5 gives a fixed-length hex key however long the criteria are.
        return Hashing.md5().hashString(unsafeHashData, StandardCharsets.UTF_8).toString();
    }

    void saveBookmark(Connection3 conn, String queryCriteria, String queryProjection, Bookmark defaultQuery) {
        // Saving null blanks the entry, which loadBookmark then answers with emptyQuery.
        if (defaultQuery == null)
            settings.setProperty(cacheKey(conn, queryCriteria, queryProjection), "");
        else
            settings.setProperty(cacheKey(conn, queryCriteria, queryProjection), XmlSerializer.toXML(defaultQuery.toMap()));
        settings.write();
    }

    Bookmark loadBookmark(Connection3 conn, String queryCriteria, String queryProjection) {
        String xml = settings.getProperty(cacheKey(conn, queryCriteria, queryProjection));
        if (Strings.isNullOrEmpty(xml))
            return emptyQuery;

        // Expects the XML written by saveBookmark, which is the bookmark's map.
        Map m = (Map) XmlSerializer.fromXML(xml);
        Document d = new Document(m);
        return new Bookmark(d.toJson());
    }

}
