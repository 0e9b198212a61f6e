/*
 * Describes a library: location, contact details, membership and lending rules, and running
 * counts. It exposes name, address and logo to generic list code through `Itemable`, and its
 * coordinates through `Locationable`. `CompanionObject` saves one chosen library as Gson JSON in a
 * local file named "primary_library.json" and reads it back, so both calls share that file. A read
 * before any save, or after a failed save, yields null. The available-book count is derived from
 * three stored totals rather than stored itself.
 */
package com.zalberio.aflibrary.models;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.zalberio.afcommonlibrary.models.Itemable;
import com.zalberio.afcommonlibrary.models.Locationable;
import com.zalberio.afcommonlibrary.util.FileStorage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

public final class Library implements Serializable, Itemable , Locationable {
    @Override
    public String title() {
        // Empty string when `name` is null, so list titles never come back null.
        return name!=null ? name : "";
    }

    @Override
    public String subtitle() {
        return address ;
    }

    @Override
    public String details() {
        return null;
    }

    @Override
    public String toJson() {
        return null;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public String url() {
        return logo_url;
    }

    /**
     * Not derived from the coordinates here; it holds whatever a caller last stored with the
     * setter.
     */
    public double getDistanceFromMe() {
        return distanceFromMe;
    }

    public void setDistanceFromMe(double x) {
        distanceFromMe = x;
    }
    private double distanceFromMe ;

    /**
     * Any non-null `made_private_at` value marks the library private, whatever its content.
     */
    public boolean isPrivateLibrary() {
        return this.made_private_at!=null;
    }

    @Override
    public LatLng getLatLng() {
        // Builds a new `LatLng` on every call from `lat` and `lng` only; `alt` is not part of it.
        return new LatLng(lat, lng);
    }

    /**
     * Reads and writes the default library through one file, so a save replaces whatever the last
     * save stored.
     */
    public static final class CompanionObject {

        public final void setDefaultLibrary(Context context, Library library) {
            try {
                // `overwrite` replaces the whole file with the Gson form of every field, including
                // `distanceFromMe`.
                FileStorage storage = new FileStorage(context, "primary_library.json");
                storage.overwrite(new Gson().toJson(library));
            } catch (Exception e) {
            }
        }

        public final Library getDefaultLibrary(Context context) {
            try {
                FileStorage storage = new FileStorage(context, "primary_library.json");
                // If `readFile` returns null, the `toString` call below throws, and the catch
                // turns that into a null result.
                String str = storage.readFile();
                // `TypeToken` supplies the `Library` type to Gson. The `instanceof` check also
                // maps a null parse result to null.
                Object x = new Gson().fromJson(str.toString(), new TypeToken<Library>() {}.getType());
                return x instanceof Library ? (Library) x : null;
            } catch (Exception e) {
                // Any failure, such as a missing file or malformed JSON, gives null, so null
                // covers both "never saved" and "unreadable".
                return null;
            }
        }

        private CompanionObject() {
        }

        /**
         * The marker is ignored; this constructor exists so the static `Companion` field can
         * create the single instance.
         */
        public CompanionObject(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    public String getAbout() {
        return about;
    }

    public String getAddress() {
        return address;
    }

    public double getAlt() {
        return alt;
    }

    public int getBook_code_length() {
        return book_code_length;
    }

    public String getEmail() {
        return email;
    }

    public String getFb_page_url() {
        return fb_page_url;
    }

    public String getFounded_at() {
        return founded_at;
    }

    public String getFounded_by_member_id() {
        return founded_by_member_id;
    }

    public String getGovt_reg_no() {
        return govt_reg_no;
    }

    public boolean getHas_member_type() {
        return has_member_type;
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getMade_private_at() {
        return made_private_at;
    }

    public int getMax_books_to_issue() {
        return max_books_to_issue;
    }

    public int getMax_days_to_read_a_book() {
        return max_days_to_read_a_book;
    }

    public int getMember_code_length() {
        return member_code_length;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getPost_code() {
        return post_code;
    }

    /**
     * Computed on each call as total minus issued minus trashed. For example, 100 − 20 − 5 gives
     * 75. Nothing clamps the result, so it goes negative when issued plus trashed exceed the
     * total.
     */
    public long getTotal_available_books() {
        return this.total_books - total_issued_books - this.total_trashed_books;
    }

    public long getTotal_book_collects() {
        return total_book_collects;
    }

    public long getTotal_book_requests() {
        return total_book_requests;
    }

    public long getTotal_books() {
        return total_books;
    }

    public long getTotal_female_members() {
        return total_female_members;
    }

    public long getTotal_issued_books() {
        return total_issued_books;
    }

    public long getTotal_male_members() {
        return total_male_members;
    }

    public long getTotal_member_requests() {
        return total_member_requests;
    }

    public long getTotal_members() {
        return total_members;
    }

    public long getTotal_trashed_books() {
        return total_trashed_books;
    }

    public long getTotal_trashed_members() {
        return total_trashed_members;
    }

    public String getVerified_at() {
        return verified_at;
    }

    public String getWeb_site_url() {
        return web_site_url;
    }

    /**
     * Getter and setter names keep the field's `is_` prefix, unlike the JavaBean form.
     */
    public boolean is_used_mobile_as_member_code() {
        return is_used_mobile_as_member_code;
    }

    public boolean is_verified() {
        return is_verified;
    }

    public void setAbout(String x) {
        about = x;
    }

    public void setAddress(String x) {
        address = x;
    }

    public void setAlt(double x) {
        alt = x;
    }

    public void setBook_code_length(int x) {
        book_code_length = x;
    }

    public void setEmail(String x) {
        email = x;
    }

    public void setFb_page_url(String x) {
        fb_page_url = x;
    }

    public void setFounded_at(String x) {
        founded_at = x;
    }

    public void setFounded_by_member_id(String x) {
        founded_by_member_id = x;
    }

    public void setGovt_reg_no(String x) {
        govt_reg_no = x;
    }

    public void setHas_member_type(boolean x) {
        has_member_type = x;
    }

    public void setId(String x) {
        id = x;
    }

    public void setLat(double x) {
        lat = x;
    }

    public void setLng(double x) {
        lng = x;
    }

    public void setLogo_url(String x) {
        logo_url = x;
    }

    public void setMade_private_at(String x) {
        made_private_at = x;
    }

    public void setMax_books_to_issue(int x) {
        max_books_to_issue = x;
    }

    public void setMax_days_to_read_a_book(int x) {
        max_days_to_read_a_book = x;
    }

    public void setMember_code_length(int x) {
        member_code_length = x;
    }

    public void setMobile(String x) {
        mobile = x;
    }

    public void setName(String x) {
        name = x;
    }

    public void setPost_code(String x) {
        post_code = x;
    }

    public void setTotal_book_requests(long x) {
        total_book_requests = x;
    }

    public void setTotal_books(long x) {
        total_books = x;
    }

    public void setTotal_member_requests(long x) {
        total_member_requests = x;
    }

    public void setTotal_members(long x) {
        total_members = x;
    }

    public void setTotal_trashed_members(long x) {
        total_trashed_members = x;
    }

    public void setVerified_at(String x) {
        verified_at = x;
    }

    public void setWeb_site_url(String x) {
        web_site_url = x;
    }

    public void set_used_mobile_as_member_code(boolean x) {
        is_used_mobile_as_member_code = x;
    }

    public void set_verified(boolean x) {
        is_verified = x;
    }

    /**
     * Snake_case names are also the JSON keys Gson uses when the companion saves and loads a
     * library.
     */
    private String id ;
    private double lat ;
    private double lng ;
    private double alt ;
    private String address ;
    private String name ;
    private String post_code ;
    private String mobile ;
    private String email ;
    private String fb_page_url ;
    private String web_site_url ;
    private String founded_at ;
    private String verified_at ;
    private String made_private_at ;
    private String about ;
    private String logo_url ;
    private String govt_reg_no ;
    private boolean is_verified ;
    private boolean is_used_mobile_as_member_code ;
    private String founded_by_member_id ;
    private boolean has_member_type ;
    private int max_days_to_read_a_book ;
    private int max_books_to_issue ;
    private int member_code_length ;
    private int book_code_length ;
    /**
     * Counts default to 0. Several, such as issued and trashed books, have getters but no setters
     * here.
     */
    private long total_members ;
    private long total_male_members ;
    private long total_female_members ;
    private long total_trashed_members ;
    private long total_member_requests ;
    private long total_books ;
    private long total_issued_books ;
    private long total_book_requests ;
    private long total_book_collects ;
    private long total_trashed_books ;

    /**
     * The single shared `CompanionObject` instance through which callers save and load the default
     * library.
     */
    public final static CompanionObject Companion = new CompanionObject(null);
}
