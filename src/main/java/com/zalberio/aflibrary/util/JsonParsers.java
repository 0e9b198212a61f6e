/*
 * Turns API data wrappers into typed model objects. fromWrapper serializes a DataWrapper back to
 * JSON with Gson and hands the text to fromJson. fromJson reads the top-level "type" string and
 * "attributes" object, then deserializes the attributes into the model class whose simple name
 * equals the type. fromWrappers applies fromWrapper to each element of a list and keeps only the
 * results that parsed. No state is shared between calls: each parse builds its own Gson instance,
 * and every failure prints the stack trace and yields null rather than throwing.
 */
package com.zalberio.aflibrary.util;

import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.models.Permission;
import com.zalberio.afcommonlibrary.models.Role;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.aflibrary.book.models.BookReview;
import com.zalberio.aflibrary.crypto.models.Crypto;
import com.zalberio.aflibrary.event.models.Event;
import com.zalberio.aflibrary.event.models.EventType;
import com.zalberio.aflibrary.event.models.Exhibitor;
import com.zalberio.aflibrary.event.models.FairBook;
import com.zalberio.aflibrary.event.models.Stall;
import com.zalberio.aflibrary.library.membertype.models.LibraryMemberType;
import com.zalberio.aflibrary.library.models.LibraryBookIssue;
import com.zalberio.aflibrary.library.models.LibraryBookRequest;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.library.models.LibraryMemberRequest;
import com.zalberio.aflibrary.models.Author;
import com.zalberio.aflibrary.models.Book;
import com.zalberio.aflibrary.models.Genre;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.models.LibraryBook;
import com.zalberio.aflibrary.models.Publisher;
import com.zalberio.aflibrary.models.Tag;
import com.zalberio.aflibrary.newsfeed.models.Comment;
import com.zalberio.aflibrary.newsfeed.models.Like;
import com.zalberio.aflibrary.newsfeed.models.Post;
import com.zalberio.aflibrary.user.models.UserDevice;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class JsonParsers {

    /**
     * Single shared Companion through which callers reach the parsers; its constructor is private,
     * so this is the only instance.
     */
    public static final Companion instance = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the parsed model, or null when serialization or parsing fails. A null wrapper
         * serializes to the JSON literal null, which JSONObject rejects, so it also yields null.
         */
        public final Object fromWrapper(DataWrapper dataWrapper) {
            try {
                // The wrapper is round-tripped through JSON text because fromJson works on
                // strings, so its serialized form must have top-level "type" and "attributes"
                // keys.
                return fromJson(new Gson().toJson(dataWrapper).toString());
            } catch (Exception exc) {
                exc.printStackTrace();
                return null;
            }
        }

        // Picks the model class by the "type" field and parses "attributes" into it.
        public final Object fromJson(String json) {
            // A missing "type" or "attributes", or an "attributes" value that is not an object,
            // makes JSONObject throw, and the catch turns that into null.
            try {
                JSONObject jsonObject = new JSONObject(json);
                String string = jsonObject.getString("type");
                JSONObject attributes = jsonObject.getJSONObject("attributes");
                // Matching is by exact, case-sensitive equality with Class.getSimpleName(), so
                // renaming a model class changes the type string it accepts. For example, type
                // "Book" with an attributes object yields a Book, while "book" matches nothing.
                // Tests run top to bottom and the first match returns.
                if (string.equals(Author.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), Author.class);
                }
                if (string.equals(Book.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), Book.class);
                }
                if (string.equals(BookReview.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), BookReview.class);
                }
                if (string.equals(Comment.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), Comment.class);
                }
                if (string.equals(Crypto.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), Crypto.class);
                }
                if (string.equals(Event.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), Event.class);
                }
                if (string.equals(EventType.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), EventType.class);
                }
                if (string.equals(Exhibitor.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), Exhibitor.class);
                }
                if (string.equals(FairBook.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), FairBook.class);
                }
                if (string.equals(Genre.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), Genre.class);
                }
                if (string.equals(Library.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), Library.class);
                }
                if (string.equals(LibraryBook.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), LibraryBook.class);
                }
                if (string.equals(LibraryBookIssue.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), LibraryBookIssue.class);
                }
                if (string.equals(LibraryBookRequest.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), LibraryBookRequest.class);
                }
                if (string.equals(LibraryMember.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), LibraryMember.class);
                }
                if (string.equals(LibraryMemberType.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), LibraryMemberType.class);
                }
                if (string.equals(LibraryMemberRequest.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), LibraryMemberRequest.class);
                }
                if (string.equals(Like.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), Like.class);
                }
                // Permission, Role and User come from the common library package but are
                // dispatched the same way as the local models.
                if (string.equals(Permission.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), Permission.class);
                }
                if (string.equals(Post.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), Post.class);
                }
                if (string.equals(Publisher.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), Publisher.class);
                }
                if (string.equals(Role.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), Role.class);
                }
                if (string.equals(Stall.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), Stall.class);
                }
                if (string.equals(Tag.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), Tag.class);
                }
                if (string.equals(User.class.getSimpleName())) {
                    return new Gson().fromJson(attributes.toString(), User.class);
                }
                // UserDevice is the last candidate. Any other type string falls through to null
                // without a stack trace being printed.
                return string.equals(UserDevice.class.getSimpleName()) ? new Gson().fromJson(attributes.toString(), UserDevice.class) : null;
            } catch (Exception exc) {
                exc.printStackTrace();
                return null;
            }
        }

        /**
         * A null list gives an empty list, and wrappers that parse to null are dropped. The result
         * can therefore be shorter than the input, and its positions need not line up with it.
         * Never returns null.
         */
        public final ArrayList<Object> fromWrappers(List<DataWrapper> list) {
            ArrayList<Object> arrayList = new ArrayList<>();
            if (list != null) {
                Iterator<DataWrapper> it = list.iterator();
                while (it.hasNext()) {
                    Object parsed = JsonParsers.instance.fromWrapper(it.next());
                    if (parsed != null) {
                        arrayList.add(parsed);
                    }
                }
            }
            return arrayList;
        }
    }
}
