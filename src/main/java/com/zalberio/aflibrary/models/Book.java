/*
 * Holds a book's catalogue data, people, classification and rating counts, and presents it to
 * generic list code through `Itemable`. The title is the list title, the author names joined make
 * the subtitle, the publisher name is the details, and the cover link is the image. The rating
 * fields start with fixed nonzero values instead of zeros. The list fields hold whatever lists the
 * setters received, and nothing here copies them.
 */
package com.zalberio.aflibrary.models;

import com.zalberio.afcommonlibrary.models.Itemable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Book implements Serializable, Itemable {
    @Override
    public String details() {return publisher==null ? null : publisher.getName();}

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public String subtitle() {
        // Appends each author's name followed by ", ", including after the last one. Authors A and
        // B give "A, B, ", and an empty or null list gives "". A null name appends the text
        // "null".
        StringBuilder sb = new StringBuilder();
        if(authors!=null) {
            for (Author author : authors) {
                sb.append(author.getName());
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    @Override
    public String title() {
        // Unlike `toString`, this throws when the title is unset, so callers of the `Itemable`
        // view need a titled book.
        if(title==null)
            throw new NullPointerException();
        return title;
    }

    @Override
    public String toString() {
        // Gives the title followed by one space, or "" when the title is null.
        StringBuilder sb = new StringBuilder();
        if(title!=null)
            sb.append(getTitle()).append(" ");
        return sb.toString();
    }

    @Override
    public String toJson() {
        // Returns null rather than a JSON form of the book.
        return null;
    }

    @Override
    public String url() {
        return cover_url;
    }

    public ArrayList<Author> getAuthors() {
        return authors;
    }

    /**
     * Returns 4.5 unless set, because of the field's initial value.
     */
    public float getAvg_rating() {
        return avg_rating;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getEdition() {
        return edition;
    }

    public ArrayList<Author> getEditors() {
        return editors;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    public String getId() {
        return id;
    }

    public String getIsbn_no() {
        return isbn_no;
    }

    public Double getPrice() {
        return price;
    }

    public String getPrice_currency() {
        return price_currency;
    }

    public Date getPublished_at() {
        return published_at;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public String getSummary() {
        return summary;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public long getTotal_1_stars() {
        return total_1_stars;
    }

    public long getTotal_2_stars() {
        return total_2_stars;
    }

    public long getTotal_3_stars() {
        return total_3_stars;
    }

    public long getTotal_4_stars() {
        return total_4_stars;
    }

    public long getTotal_5_stars() {
        return total_5_stars;
    }

    public Integer getTotal_pages() {
        return total_pages;
    }

    public long getTotal_reviews() {
        return total_reviews;
    }

    public ArrayList<Author> getTranslators() {
        return translators;
    }

    public void setAuthors(ArrayList<Author> x) {
        authors = x;
    }

    public void setAvg_rating(float x) {
        avg_rating = x;
    }

    public void setCover_url(String x) {
        cover_url = x;
    }

    public void setEdition(String x) {
        edition = x;
    }

    public void setEditors(ArrayList<Author> x) {
        editors = x;
    }

    public void setGenres(List<Genre> x) {
        genres = x;
    }

    public void setId(String x) {
        id = x;
    }

    public void setIsbn_no(String x) {
        isbn_no = x;
    }

    public void setPrice(Double x) {
        price = x;
    }

    public void setPrice_currency(String x) {
        price_currency = x;
    }

    public void setPublisher(Publisher x) {
        publisher = x;
    }

    public void setSummary(String x) {
        summary = x;
    }

    public void setTags(List<Tag> x) {
        tags = x;
    }

    public void setTitle(String x) {
        title = x;
    }

    public void setTotal_1_stars(long x) {
        total_1_stars = x;
    }

    public void setTotal_2_stars(long x) {
        total_2_stars = x;
    }

    public void setTotal_3_stars(long x) {
        total_3_stars = x;
    }

    public void setTotal_4_stars(long x) {
        total_4_stars = x;
    }

    public void setTotal_5_stars(long x) {
        total_5_stars = x;
    }

    public void setTotal_pages(Integer x) {
        total_pages = x;
    }

    public void setTotal_reviews(long x) {
        total_reviews = x;
    }

    public void setTranslators(ArrayList<Author> x) {
        translators = x;
    }

    /**
     * Field names match the snake_case keys used by the accessors. A field-name based mapper such
     * as Gson reads and writes them under these names.
     */
    private String id;
    private String title;
    private String summary;
    private String cover_url;
    private String edition;
    private String isbn_no;
    private String price_currency;
    private Double price;
    /**
     * Only a getter exists for this field, so within this class it changes only through
     * reflection-based population.
     */
    private Date published_at;
    private Publisher publisher ;
    private List<Genre> genres;
    private List<Tag> tags;
    private ArrayList<Author> authors;
    private ArrayList<Author> editors ;
    private ArrayList<Author> translators;
    private Integer total_pages ;
    /**
     * Rating and review counts start at fixed nonzero values. A book whose rating data was never
     * filled still reports a 4.5 average and these counts.
     */
    private float avg_rating = 4.5f ;
    private long total_reviews = 300 ;
    private long total_5_stars = 500 ;
    private long total_4_stars = 200 ;
    private long total_3_stars = 800 ;
    private long total_2_stars = 100 ;
    private long total_1_stars = 500 ;
}
