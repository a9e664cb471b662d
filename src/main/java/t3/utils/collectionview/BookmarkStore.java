/*
 * Keeps the bookmark list in a static field that each constructor reloads from bookmarks.settings,
 * and rewrites the whole file after every change. The file holds a map keyed "0", "1" and so on,
 * whose values are the maps from Bookmark.toMap. Loading walks those keys in order and rebuilds
 * each bookmark through JSON. Callers see the list reversed, so the latest addition comes first.
 */
package t3.utils.collectionview;

import com.google.common.collect.Lists;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import app.utils.AppPaths;
import app.utils.MapFiles;

/**
 * Manages bookmarks stored in the bookmarks settings file.
 *
 */
class BookmarkStore {

    /**
     * Static, so every store instance shares one list, and constructing a new store replaces that
     * list with the file's contents.
     */
    private static List bookmarks = null;

    BookmarkStore() {
        bookmarks = loadBookmarks();
    }

    List getBookmarks() {
        return Lists.reverse(bookmarks);
    }

    boolean addBookmark(final Bookmark bookmark) {
        if (bookmark == null) return false;
        // Any equal bookmark is removed first, so adding it again moves it to the end of the list,
        // which is the top of getBookmarks. The method returns true only if the save also
        // succeeds.
        bookmarks.removeIf(it -> it.equals(bookmark));
        return bookmarks.add(bookmark) && saveBookmarks();
    }

    boolean clearBookmarks() {
        bookmarks.clear();
        return saveBookmarks();
    }

    boolean removeBookmark(final Bookmark bookmark) {
        return bookmarks.remove(bookmark) && saveBookmarks();
    }

    boolean containsBookmark(final Bookmark bookmark) {
        // Uses sameQuery, so a bookmark with the same query under a different name counts as
        // present.
        return bookmarks.stream()
                .filter(it -> ((Bookmark) it).sameQuery(bookmark))
                .findFirst()
                .isPresent();
    }

    private List loadBookmarks() {

        List maps = readBookmarkMaps();
        if (maps == null) return new ArrayList();

        ArrayList bookmarks = new ArrayList();
        maps.forEach(it -> {
            Document d = new Document((Map) it);
            bookmarks.add(new Bookmark(d.toJson()));
        });
        return bookmarks;
    }

    /**
     * A null map from MapFiles makes loadBookmarks start with an empty list. Otherwise keys "0" up
     * to the entry count minus one are looked up in ascending order, so the list order matches the
     * order saveBookmarks wrote.
     */
    private List readBookmarkMaps() {
        Map map = MapFiles.readMap(getSettingsPath());
        if (map == null) return null;

        List l = new ArrayList();
        for (int i = 0; i < map.entrySet().size(); i++) {
            Object o = map.get(Integer.toString(i));
            if (o != null) {
                l.add((Map) o);
            }
        }
        return l;
    }

    boolean saveBookmarks() {
        Map map = new LinkedHashMap();
        // Index keys follow list order, so the oldest bookmark is stored under "0".
        for (int i = 0; i < bookmarks.size(); i++) {
            map.put(Integer.toString(i), ((Bookmark) bookmarks.get(i)).toMap());
        }
        return MapFiles.writeMap(getSettingsPath(), map);
    }

    private static Path getSettingsPath() {
        return AppPaths.resolve("bookmarks.settings");
    }
}
